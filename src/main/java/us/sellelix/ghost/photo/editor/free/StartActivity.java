/*
 * Start screen that gets a picture and routes it. A camera photo goes to AllowRotateActivity, with
 * its capture time as the "time" extra. A gallery pick goes straight to MainActivity, with the
 * file path left in MainActivity's static fields. The time field links the camera click to
 * onActivityResult, so the file name and the extra agree. Back replaces this screen with the offer
 * screen.
 */
package us.sellelix.ghost.photo.editor.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * The start screen: takes a photo with the camera or picks one from the gallery.
 */
public class StartActivity extends Activity {

	/**
	 * The request codes tell onActivityResult which of the two pickers answered.
	 */
	static final int CAMERA_REQUEST = 1;
	static final int GALLERY_REQUEST = 2;
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes <folder>/<time>.png, the file AllowRotateActivity reads.
				time = System.currentTimeMillis();
				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AllowRotateActivity.folderName);
				// The camera needs the folder to exist before it can write the output file; the
				// result of mkdirs is not checked.
				folder.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, time + ".png")));
				startActivityForResult(intent, CAMERA_REQUEST);
			}
		});

		findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick starts nothing and leaves the static fields as
		// they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA_REQUEST) {
			// Cleared so that a path left over from an earlier gallery pick is not shown instead
			// of the new photo.
			MainActivity.usePicturePath = false;
			Intent intent = new Intent(this, AllowRotateActivity.class);
			intent.putExtra("time", time);
			startActivity(intent);
		} else if (requestCode == GALLERY_REQUEST) {
			String[] columns = {MediaStore.Images.Media.DATA};
			// The DATA column gives the picked picture's file path, which the editor later opens
			// directly.
			Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
			cursor.moveToFirst();
			MainActivity.picturePath = cursor.getString(cursor.getColumnIndex(columns[0]));
			cursor.close();
			MainActivity.usePicturePath = true;
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the start screen opens the offer screen.
		startActivity(new Intent(this, Fullscreen.class));
		// Finishing takes this screen off the back stack, so Back on the offer screen does not
		// return here.
		finish();
	}
}
