/*
 * Robolectric tests of the start screen's routing. They cover the camera intent and its output
 * file, a gallery pick made through the media store, cancelled results, and Back. Each test gets a
 * fresh StartActivity from the field initialisers. pick and galleryPicture are also used by
 * MainActivityTest to open the editor.
 */
package us.sellelix.ghost.photo.editor.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	StartActivity start = Robolectric.setupActivity(StartActivity.class);
	ShadowActivity shadow = shadowOf(start);

	/**
	 * The phone's media provider as far as the camera intent needs it: for an app that targets
	 * an Android before 11, the platform has it scan the file of EXTRA_OUTPUT and hands the
	 * camera the content Uri it answers.
	 */
	public static class ScanningMediaProvider extends ContentProvider {
		static final Uri SCANNED_URI = Uri.parse("content://media/external/images/media/1");
		/**
		 * The path of the last file the provider was asked to scan, which is the camera's output
		 * file.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// Returns a fixed Uri, so its presence as EXTRA_OUTPUT proves the file went through
			// this provider.
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED_URI);
			return out;
		}

		/**
		 * The remaining operations are not needed and return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPhotoGoesToTheRotateScreen() {
		// Registered under the "media" authority so calls to the media provider reach this class.
		Robolectric.setupContentProvider(ScanningMediaProvider.class, "media");
		// Set to true first, so the check at the end shows the camera result clearing it.
		MainActivity.usePicturePath = true;
		start.findViewById(R.id.camera).performClick();
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(ScanningMediaProvider.SCANNED_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File output = new File(ScanningMediaProvider.scanned);
		assertEquals(new File(Environment.getExternalStorageDirectory(), AllowRotateActivity.folderName), output.getParentFile());

		// The camera result carries no data; the screen relies only on the stored time.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(AllowRotateActivity.class.getName(), next.getComponent().getClassName());
		// The started screen's time plus ".png" is the file the camera was given.
		assertEquals(next.getLongExtra("time", -1) + ".png", output.getName());
		assertFalse(MainActivity.usePicturePath);
	}

	/** Puts a picture into the phone's media store, as the gallery holds it, and returns its Uri. */
	static Uri galleryPicture(byte[] content) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "ghost.png");
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		// Robolectric's media store gives the new row a file path in its DATA column, which the
		// start screen later reads.
		Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The bytes written here are what a read of picturePath returns, as
		// galleryPictureGoesToTheEditor checks.
		try (OutputStream out = media.openOutputStream(picked)) {
			out.write(content);
		}
		return picked;
	}

	/** Picks the picture in the gallery and returns the intent the start screen starts. */
	static Intent pick(StartActivity start, Uri picked) {
		start.findViewById(R.id.gallery).performClick();
		ShadowActivity shadow = shadowOf(start);
		Intent gallery = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// Hands the picked Uri back as the result data, as a gallery app would.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		return shadow.getNextStartedActivity();
	}

	@Test
	public void galleryPictureGoesToTheEditor() throws Exception {
		// Set to false first, so the check can show the pick setting it.
		MainActivity.usePicturePath = false;
		Intent next = pick(start, galleryPicture(new byte[]{1, 2, 3}));
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(MainActivity.picturePath).toPath()));
		assertTrue(MainActivity.usePicturePath);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void cancelledCameraOrGalleryStartsNothing() {
		Robolectric.setupContentProvider(ScanningMediaProvider.class, "media");
		start.findViewById(R.id.camera).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		start.findViewById(R.id.gallery).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// getNextStartedActivity removes each intent it returns, so null here means no result
		// started anything.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void backOpensTheOfferScreen() {
		start.onBackPressed();
		assertEquals(Fullscreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
