/*
 * Editor screen that forwards the layout's buttons and finger drags on the preview to
 * CapturePreview, which does the drawing and saving. The static fields carry state across screens:
 * StartActivity fills usePicturePath and picturePath, and the "time" extra names the camera photo.
 * onCreate must run before beforeSave or afterSave, because those static methods show or hide the
 * saving overlay through savingView, which onCreate sets.
 */
package us.sellelix.ghost.photo.editor.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * The ghost editor: hosts CapturePreview and passes the controls and finger moves on to it.
 */
public class MainActivity extends Activity {

	static long time;
	/**
	 * When true, the editor shows the gallery file in picturePath; when false, it shows the camera
	 * photo named by time, even if a picturePath is still set.
	 */
	static boolean usePicturePath;
	static String picturePath;
	static View savingView;
	CapturePreview preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CapturePreview reads time in its constructor, while the layout is inflated.
		time = getIntent().getLongExtra("time", 0);
		setContentView(R.layout.activity_main);
		savingView = findViewById(R.id.saving);
		preview = (CapturePreview) findViewById(R.id.preview);
		preview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only moves reposition the frame, and the frame follows the finger's coordinates.
				// Returning true for ACTION_DOWN as well is what makes Android keep sending the
				// MOVE events.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					preview.setOffsetX((int) event.getX());
					preview.setOffsetY((int) event.getY());
				}
				return true;
			}
		});
	}

	/** Called by each control of the layout. */
	public void onControl(View v) {
		// Views with any other id fall through and do nothing.
		switch (v.getId()) {
		case R.id.previous: preview.previousFrame(); break;
		case R.id.next: preview.nextFrame(); break;
		case R.id.rotate_left: preview.rotateLeft(); break;
		case R.id.rotate_right: preview.rotateRight(); break;
		case R.id.zoom_out: preview.zoomOut(); break;
		case R.id.zoom_in: preview.zoomIn(); break;
		case R.id.save: preview.saveImage(); break;
		}
	}

	static void beforeSave() {
		savingView.setVisibility(View.VISIBLE);
	}

	static void afterSave() {
		savingView.setVisibility(View.GONE);
	}
}
