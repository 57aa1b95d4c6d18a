/*
 * Robolectric tests of the rotate screen, using native graphics. Each test writes a PNG where the
 * camera would leave it, at <storage><folder>/<TIME>.png. It then opens the screen with the same
 * "time" extra and checks the shown bitmap's size and pixels, the file written on save, and the
 * next activity started.
 */
package us.sellelix.ghost.photo.editor.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllowRotateActivityTest {

	static final long TIME = 1234L;
	/**
	 * The same path StartActivity gives the camera, built from the time and the folder name.
	 */
	File photo = new File(Environment.getExternalStorageDirectory() + AllowRotateActivity.folderName, TIME + ".png");

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect and the colours come back exact.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static void writePng(Bitmap bitmap, File file) throws Exception {
		// Creates the folder first, because the photo file is written before the screen exists.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), png(bitmap));
	}

	/** Opens the screen as the start screen does after the camera wrote the photo. */
	AllowRotateActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllowRotateActivity.class).putExtra("time", TIME);
		// setup runs create, start and resume, so the photo is already loaded and shown when this
		// returns.
		return Robolectric.buildActivity(AllowRotateActivity.class, intent).setup().get();
	}

	static Bitmap shown(AllowRotateActivity activity) {
		// Assumes the ImageView holds a BitmapDrawable, which is what the screen sets.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	@Test
	public void turnedPhotoIsSavedAndOpenedInTheEditor() throws Exception {
		writePng(solid(60, 30, Color.BLUE), photo);
		AllowRotateActivity activity = open();
		// landscape: fitted to the swapped 320x470 screen
		assertEquals(470, shown(activity).getWidth());
		// After one turn the 60x30 picture is portrait and fills the 320x470 screen.
		activity.findViewById(R.id.rotate1).performClick();
		assertEquals(320, shown(activity).getWidth());
		assertEquals(470, shown(activity).getHeight());
		activity.findViewById(R.id.save).performClick();

		// Saving overwrites the same photo path with the turned, fitted bitmap, so the editor
		// reads the result and not the camera original.
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(320, saved.getWidth());
		assertEquals(470, saved.getHeight());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The time is passed on unchanged so MainActivity opens the file just written.
		assertEquals(TIME, next.getLongExtra("time", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotateButtonsTurnEachWay() throws Exception {
		// a portrait picture, red on its left half: turned right the red is on top, turned left at the bottom
		Bitmap picture = solid(40, 60, Color.BLUE);
		// Paints the left 20 of the 40 columns red.
		new Canvas(picture).drawBitmap(solid(20, 60, Color.RED), 0, 0, null);
		writePng(picture, photo);
		AllowRotateActivity activity = open();
		activity.findViewById(R.id.rotate1).performClick();
		// Turned once, the picture is landscape and shown 470 wide. x 235 is its middle column, y
		// 20 is near its top, and y 300 is far down.
		assertEquals(Color.RED, shown(activity).getPixel(235, 20));
		assertEquals(Color.BLUE, shown(activity).getPixel(235, 300));
		// Two left turns after one right turn leave a net left turn, so the red half moves to the
		// bottom.
		activity.findViewById(R.id.rotate2).performClick();
		activity.findViewById(R.id.rotate2).performClick();
		assertEquals(Color.BLUE, shown(activity).getPixel(235, 20));
		assertEquals(Color.RED, shown(activity).getPixel(235, 300));
	}

	@Test
	public void againOrAMissingPhotoGoesBackToTheStart() throws Exception {
		// Opened before any photo is written, the screen sends the user back to the start.
		AllowRotateActivity missing = open();
		assertEquals(StartActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());

		writePng(solid(30, 60, Color.BLUE), photo);
		AllowRotateActivity activity = open();
		activity.findViewById(R.id.again).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
