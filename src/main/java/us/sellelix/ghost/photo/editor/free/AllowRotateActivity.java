/*
 * Loads a PNG named after the long "time" extra from a folder on external storage, stretches it to
 * the screen size and shows it. The user can rotate it by 90 degrees either way, then save it back
 * over the same file, which starts MainActivity with the same time. If the image cannot be
 * decoded, the activity returns to StartActivity instead. The bitmap field holds the working image
 * and is replaced by each scale or rotation. loadBitmap depends on folderPath and time, which
 * onCreate sets first.
 */
package us.sellelix.ghost.photo.editor.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Lets the user rotate the image and save it before editing.
 */

public class AllowRotateActivity extends Activity
{
	/**
	 * CapturePreview also reads this name to find the PNG that this screen writes.
	 */
	public static String folderName = "/WithoutGhosts";
    ImageView imageView;
    Button rotateRightButton;
    Button rotateLeftButton;
    Button saveButton;
    Button againButton;
    Bitmap bitmap;
    /**
     * Captured at construction so the anonymous click listeners can reach the activity, where
     * "this" would mean the listener.
     */
    Context context = this;
    /**
     * Names the file both for loading and saving (time + ".png"), and is passed on so MainActivity
     * can find the same file.
     */
    long time;
    String folderPath;

	/**
	 * The x and y factors are computed separately, so aspect ratio is not kept: 1000x500 to
	 * 480x800 uses factors 0.48 and 1.6.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) 
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) wantedWidth) / width;
		float scaleHeight = ((float) wantedHeight) / height;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        Toast.makeText(getApplicationContext(), "Please rotate the image and save it to add a tattoo", Toast.LENGTH_LONG).show();
        // The launching intent must carry extras; if it has none, getExtras() returns null and
        // this line throws.
        time = getIntent().getExtras().getLong("time");
        folderPath= Environment.getExternalStorageDirectory().getAbsolutePath() + folderName;
        //Get The Screen Resolution
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        
        // Must follow the two assignments above, since the decoded path is built from folderPath
        // and time.
        loadBitmap();
        if(bitmap==null){
        	startActivity(new Intent(getApplicationContext(), StartActivity.class));
        	finish();
        }else{
	        // A wider-than-tall image gets the screen size with width and height swapped: on a
	        // 480x800 screen, a 1000x500 image becomes 800x480, while a portrait image becomes
	        // 480x800.
	        if (bitmap.getHeight() < bitmap.getWidth()) {
	        	bitmap = scaleBitmap(bitmap, screenHeight, screenWidth);
			}else{
				bitmap = scaleBitmap(bitmap,screenWidth, screenHeight);
			}
	        
	        imageView = (ImageView) findViewById(R.id.imageView1);
	        if (bitmap!=null) {
	        	imageView.setImageBitmap(bitmap);
	        }
	        //Manage View objects
	        rotateRightButton = (Button) findViewById(R.id.rotate1);
	        rotateLeftButton = (Button) findViewById(R.id.rotate2);
	        saveButton = (Button) findViewById(R.id.save);
	        againButton = (Button) findViewById(R.id.again);
	        
	        saveButton.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	            	try {
	                    // Writes to the same path loadBitmap read, so the rotated image replaces
	                    // the one that was loaded.
	                    File file = new File(folderPath, time + ".png");
	                    OutputStream os = new FileOutputStream(file);
	                    // PNG is lossless, so the quality value 85 has no effect.
	                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, os);
	                    //Clean
	                    os.flush();
	                    os.close();
	                    //Media provider
	                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
	                    
	                    Intent intent = new Intent(context,MainActivity.class);
	                    intent.putExtra("time", time);
	                    startActivity(intent);
	                    finish();
	            	} catch (Exception e) {
	                    // Any failure while writing or publishing leaves the user on this screen
	                    // with the exception message.
	                    Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_LONG).show();
	                }
	            }
	        });
	        
	        rotateRightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            if (bitmap!=null) {
		            	// A 90 degree turn swaps the dimensions, so an 800x480 bitmap becomes
		            	// 480x800.
		            	bitmap = rotateBitmap(bitmap,90);
			            imageView.setImageBitmap(bitmap);
					}
				}
			});
	        
	        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            if (bitmap!=null) {
		            	bitmap = rotateBitmap(bitmap,-90);
			            imageView.setImageBitmap(bitmap);
					}
				}
			});
	        
	        // Discards the current image and goes back to choosing a photo.
	        againButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), StartActivity.class));
					finish();
				}
			});
        }
    }
    
	// Decodes the saved image, falling back to smaller formats when memory runs out
	private void loadBitmap() {
		// Each fallback needs less memory. For 4000x3000, ARGB_8888 takes 4 bytes per pixel (48
		// MB), RGB_565 takes 2 (24 MB), and sample size 2 halves each side (2000x1500, 6 MB).
		try {
			BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeFile returns null without throwing when the file is missing or unreadable;
			// onCreate checks for that.
			bitmap=BitmapFactory.decodeFile(folderPath+"/"+time+".png",bitmapFactoryOptions);
		} catch (OutOfMemoryError e) 
		{
			try {
				BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
				bitmapFactoryOptions.inJustDecodeBounds = false;
				bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmapFactoryOptions.inDither = true;
				bitmap=BitmapFactory.decodeFile(folderPath+"/"+time+".png", bitmapFactoryOptions);				
			} catch (OutOfMemoryError oe) {
				try {
					BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
					bitmapFactoryOptions.inJustDecodeBounds = false;
					bitmapFactoryOptions.inSampleSize=2;
					bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmapFactoryOptions.inDither = true;
					bitmap=BitmapFactory.decodeFile(folderPath+"/"+time+".png", bitmapFactoryOptions);
				} catch (OutOfMemoryError ooe) {
					// Here bitmap stays null, so onCreate's null branch also starts StartActivity
					// and finishes.
					Toast.makeText(context, "Please select another photo", Toast.LENGTH_LONG).show();	
					context.startActivity(new Intent(context, StartActivity.class));
				}
			}
		}
	}
	
    /**
     * Rotating with filtering on makes createBitmap size the result to the rotated bounds, so 90
     * or -90 gives an h x w bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(angle);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }
}
