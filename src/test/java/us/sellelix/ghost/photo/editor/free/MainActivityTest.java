/*
 * Robolectric tests of the editor. Each test opens it on a gray 320x470 picture picked through the
 * real start screen. It then draws the preview onto a bitmap of the same size, so screen and
 * picture pixels line up one to one. Frames are recognised by the centre pixel colour of their
 * drawable. Dragging, frame stepping, zoom limits, rotation, saving and the choice between the
 * gallery path and the camera photo are each checked this way.
 */
package us.sellelix.ghost.photo.editor.free;

import static org.junit.Assert.*;
import static us.sellelix.ghost.photo.editor.free.AllowRotateActivityTest.png;
import static us.sellelix.ghost.photo.editor.free.AllowRotateActivityTest.solid;
import static us.sellelix.ghost.photo.editor.free.AllowRotateActivityTest.writePng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Any pixel the frame does not cover shows this colour.
	 */
	static final int PICTURE = Color.GRAY;
	MainActivity editor;

	/** Opens the editor as the start screen does on a picture picked in the gallery. */
	void openGalleryPicture() throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// galleryPicture puts the PNG into the media store, and pick returns the MainActivity
		// intent the start screen launches.
		Intent intent = StartActivityTest.pick(start, StartActivityTest.galleryPicture(png(solid(320, 470, PICTURE))));
		editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Draws the editor as the screen would. */
	Bitmap draw() {
		// Same size as the picture, so coordinates match those of the saved file.
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		editor.findViewById(R.id.preview).draw(new Canvas(screen));
		return screen;
	}

	void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			editor.findViewById(id).performClick();
		}
	}

	/**
	 * Assumes the drawable's centre pixel is what appears where the frame's centre is drawn.
	 */
	static int frameColor(int frame) {
		Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), frame);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void frameIsMovedByTouchAndSavedMergedWithThePicture() throws Exception {
		openGalleryPicture();
		Bitmap screen = draw();
		// At first, frame b0 is centred on the canvas, at (160, 235), and the corner at (5, 5)
		// shows the picture.
		assertEquals(frameColor(R.drawable.b0), screen.getPixel(160, 235));
		assertEquals(PICTURE, screen.getPixel(5, 5));

		View preview = editor.findViewById(R.id.preview);
		long now = SystemClock.uptimeMillis();
		// The listener ignores DOWN but consumes it, which lets the following MOVE through. The
		// MOVE to (60, 100) puts the frame's centre there.
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 200, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 100, 0));
		screen = draw();
		assertEquals(frameColor(R.drawable.b0), screen.getPixel(60, 100));
		// The old centre now shows the picture again.
		assertEquals(PICTURE, screen.getPixel(160, 235));

		click(R.id.save, 1);
		// Exactly one file, so each save adds a single merged picture.
		File[] saved = new File(Environment.getExternalStorageDirectory() + ScanActivity.folderName).listFiles();
		assertEquals(1, saved.length);
		Bitmap merged = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved picture has the frame at the same spot as on screen.
		assertEquals(frameColor(R.drawable.b0), merged.getPixel(60, 100));
		assertEquals(PICTURE, merged.getPixel(160, 235));
		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
		// The saving overlay is hidden again after the save.
		assertEquals(View.GONE, editor.findViewById(R.id.saving).getVisibility());
	}

	@Test
	public void framesWrapAroundAndZoomStopsAtNine() throws Exception {
		openGalleryPicture();
		// Stepping back from the first frame wraps around to b13.
		click(R.id.previous, 1);
		assertEquals(frameColor(R.drawable.b13), draw().getPixel(160, 235));
		click(R.id.next, 1);
		assertEquals(frameColor(R.drawable.b0), draw().getPixel(160, 235));

		CapturePreview preview = (CapturePreview) editor.findViewById(R.id.preview);
		// Ten steps stop at 9, and twenty steps the other way stop at -9.
		click(R.id.zoom_in, 10);
		assertEquals(9, preview.zoom);
		click(R.id.zoom_out, 20);
		assertEquals(-9, preview.zoom);
		draw();
		// At zoom -9 the frame is drawn only 1 pixel wide.
		assertEquals(1, CapturePreview.frameBitmap.getWidth());
	}

	@Test
	public void failedSaveIsNotReportedAsSaved() throws Exception {
		openGalleryPicture();
		// A plain file where the folder belongs makes the save fail.
		new File(Environment.getExternalStorageDirectory() + ScanActivity.folderName).createNewFile();
		click(R.id.save, 1);
		assertNotEquals("Image saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateButtonsTurnTheDrawnFrame() throws Exception {
		openGalleryPicture();
		Bitmap upright = draw();
		click(R.id.rotate_right, 1);
		// A right turn changes the drawing, and the following left turn restores it pixel for
		// pixel.
		assertFalse(upright.sameAs(draw()));
		click(R.id.rotate_left, 1);
		assertTrue(upright.sameAs(draw()));
	}

	@Test
	public void turnedPhotoIsShownInsteadOfPicturePath() throws Exception {
		File gallery = new File(Environment.getExternalStorageDirectory(), "gallery.png");
		writePng(solid(320, 470, PICTURE), gallery);
		MainActivity.picturePath = gallery.getPath();
		// With the flag false, the blue camera photo for time 99 is shown although picturePath
		// names the gray file.
		MainActivity.usePicturePath = false;
		writePng(solid(320, 470, Color.BLUE), new File(Environment.getExternalStorageDirectory() + AllowRotateActivity.folderName, "99.png"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("time", 99L);
		editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(Color.BLUE, draw().getPixel(5, 5));
	}
}
