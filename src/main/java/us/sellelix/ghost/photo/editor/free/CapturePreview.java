/*
 * A SurfaceView that draws a picture centred on the screen and overlays one of fourteen drawable
 * frames, which the user can switch, rotate in 10 degree steps, zoom and move. The constructor
 * picks the picture from MainActivity's static state. It uses the original path when time is 0 or
 * usePicturePath is set, and otherwise the PNG that AllowRotateActivity saved. onDraw decodes the
 * frame again on every draw and applies the current rotation, zoom and offsets. saveImage then
 * merges the picture with that last drawn frame into a new PNG. MainActivity.beforeSave and
 * afterSave are called around the save.
 */
package us.sellelix.ghost.photo.editor.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CapturePreview extends SurfaceView implements SurfaceHolder.Callback{

	SurfaceHolder holder;
	/**
	 * Static, so the decoded picture is shared by every instance and outlives the view.
	 */
	public static Bitmap pictureBitmap;
	/**
	 * Rebuilt on every draw, so after a draw it is the rotated and zoomed frame shown on screen,
	 * which saveImage composites.
	 */
	static Bitmap frameBitmap;
	static Context context;
	/**
	 * frameIndex selects from these; nextFrame and previousFrame wrap around at both ends.
	 */
	int[] frameIds = new int[]{
			R.drawable.b0,
			R.drawable.b1,
			R.drawable.b2,
			R.drawable.b3,
			R.drawable.b4,
			R.drawable.b5,
			R.drawable.b6,
			R.drawable.b7,
			R.drawable.b8,
			R.drawable.b9,
			R.drawable.b10,
			R.drawable.b11,
			R.drawable.b12,
			R.drawable.b13
	};
	Paint paint;
	/**
	 * rotation is in degrees and changes in steps of 10. zoomStep, used only in onDraw, is the
	 * pixels added per zoom level. zoom stays within -9..9.
	 */
	int screenWidth,screenHeight,frameIndex = 0,rotation = 0,zoomStep = 90,zoom = 0;
	/**
	 * offsetX and offsetY are the frame centre in canvas pixels; 0 or a value outside the canvas
	 * means the canvas centre.
	 */
	int canvasHeight = 0,canvasWidth = 0,offsetX = 0,offsetY = 0;
	String folderPath;

	@SuppressWarnings("deprecation")
	public CapturePreview(Context context,AttributeSet attrs) {
		super(context, attrs);
		//pass to static methods
		CapturePreview.context = context;
		//Get the current screen
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		paint = new Paint();
		holder = getHolder();
		holder.addCallback(this);
		//Load Picture and rotate if needed
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Takes the original picture when no saved image exists (time 0) or when MainActivity asks
		// for it.
		if (MainActivity.time == 0 || MainActivity.usePicturePath) {// Load the picture from its original path
			if ( MainActivity.picturePath != null) {
				try {
					try {
						// If decoding returns null, the getHeight call below throws
						// NullPointerException, and the outer catch sends the user to
						// StartActivity.
						pictureBitmap = BitmapFactory.decodeFile(MainActivity.picturePath,bitmapFactoryOptions);
						 // A landscape picture is scaled to the swapped screen size, then rotated
						 // upright. On a 480x800 screen, 1000x500 becomes 800x480 and then
						 // 480x800.
						 if (pictureBitmap.getHeight() < pictureBitmap.getWidth()) {
							 pictureBitmap = scaleBitmap(pictureBitmap, screenHeight, screenWidth);
							 pictureBitmap = rotateBitmap(pictureBitmap, 90);
						}
						 // Forces the exact screen size in both cases, so a rotated picture passes
						 // through unchanged and a portrait one is stretched.
						 pictureBitmap = scaleBitmap(pictureBitmap,screenWidth, screenHeight);
					} catch (OutOfMemoryError e) {
						try {
							BitmapFactory.Options bFactoryOptions = new BitmapFactory.Options();
							bFactoryOptions.inJustDecodeBounds = false;
							bFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
							bFactoryOptions.inDither = true;
							pictureBitmap = BitmapFactory.decodeFile(MainActivity.picturePath,bFactoryOptions);
							 if (pictureBitmap.getHeight() < pictureBitmap.getWidth()) {
								 pictureBitmap = scaleBitmap(pictureBitmap, screenHeight, screenWidth);
								 pictureBitmap = rotateBitmap(pictureBitmap, 90);
							}
							 pictureBitmap = scaleBitmap(pictureBitmap,screenWidth, screenHeight);
						} catch (OutOfMemoryError e1) {
							try {
								BitmapFactory.Options bFactoryOptions = new BitmapFactory.Options();
								bFactoryOptions.inJustDecodeBounds = false;
								// The last attempt halves each side before decoding, cutting
								// memory to a quarter of the RGB_565 attempt.
								bFactoryOptions.inSampleSize=2;
								bFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
								bFactoryOptions.inDither = true;
								pictureBitmap = BitmapFactory.decodeFile(MainActivity.picturePath,bFactoryOptions);
								 if (pictureBitmap.getHeight() < pictureBitmap.getWidth()) {
									 pictureBitmap = scaleBitmap(pictureBitmap, screenHeight, screenWidth);
									 pictureBitmap = rotateBitmap(pictureBitmap, 90);
								}
								 pictureBitmap = scaleBitmap(pictureBitmap,screenWidth, screenHeight);
							} catch (OutOfMemoryError e2) {
								Toast.makeText(CapturePreview.context, "Please select another photo", Toast.LENGTH_LONG).show();	
								CapturePreview.context.startActivity(new Intent(CapturePreview.context, StartActivity.class));
							}
						}
					}
				}catch (Exception e) {
					CapturePreview.context.startActivity(new Intent(CapturePreview.context, StartActivity.class));
				}
			}
		}else{// Preview photo saved into drive
			folderPath=Environment.getExternalStorageDirectory().getAbsolutePath()+AllowRotateActivity.folderName;
			// This file was already scaled and oriented by AllowRotateActivity, so it is drawn as
			// decoded.
			pictureBitmap = BitmapFactory.decodeFile(folderPath+"/"+MainActivity.time+".png",bitmapFactoryOptions);
		}	
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// A SurfaceView skips onDraw by default; clearing this flag lets invalidate() trigger
			// onDraw.
			setWillNotDraw(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Load frame image from resources;
		if (frameBitmap != null) {
			// The old frame is freed before decoding again, so each draw starts from the original
			// resource and rotation or zoom is never applied twice.
			frameBitmap.recycle();
		}
		frameBitmap = BitmapFactory.decodeResource(getResources(),
				frameIds[frameIndex]);
		if (canvas == null || frameBitmap == null) {
			return;
		}
		// draw background
		if (pictureBitmap != null) {
			// Centres the picture. A picture of exactly screen size lands at 0,0.
			canvas.drawBitmap(pictureBitmap, screenWidth/2 -  pictureBitmap.getWidth()/2, screenHeight/2 - pictureBitmap.getHeight()/2,null);
		}
		if (canvasHeight == 0) { // Initialising canvas

			canvasHeight = canvas.getHeight();
			canvasWidth = canvas.getWidth();
		}
		if (rotation != 0) // rotating
		{
			Matrix matrix = new Matrix();
			// The angle is the running total, for example 30 after three right turns. createBitmap
			// enlarges the bounds to fit the rotated frame.
			matrix.postRotate(rotation);
			frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0,
					frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
		}

		// On a 720 px wide canvas, offsetX 0 or 720 is reset to 360. This runs on every draw, so
		// an out-of-range offset is never kept.
		if (offsetX <= 0 || offsetX >= canvas.getWidth()) 
			offsetX = canvas.getWidth() / 2;
		
		if (offsetY <= 0 || offsetY >= canvas.getHeight())
			offsetY = canvas.getHeight() / 2;
	
        if (zoom != 0){
        	 	// Each zoom level adds 90 px to both sides: a 300x200 frame at zoom 3 becomes
        	 	// 570x470. A side of 0 or less, such as a 180 px side at zoom -2, is raised to 1.
        	 	int width = frameBitmap.getWidth() + zoomStep*zoom;
                int height = frameBitmap.getHeight() + zoomStep*zoom;
                if(width<=0)
                	width = 1;
                if (height<=0)
					height = 1; 
                // Zoom runs after rotation, so the 90 px steps grow the rotated bounding box, not
                // the frame itself.
                frameBitmap=scaleBitmap(frameBitmap, width, height);
           
        }
		// Draws the frame centred on the offsets: a 300 px wide frame at offsetX 360 starts at x
		// 210.
		canvas.drawBitmap(frameBitmap, (-frameBitmap.getWidth() / 2) + offsetX,
				(-frameBitmap.getHeight() / 2) + offsetY, null);
	}
	
	/**
	 * Same stretch to an exact size as in AllowRotateActivity, with x and y factors computed
	 * separately.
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
	
	/**
	 * Capped at 9, so zoom adds at most 810 px per side.
	 */
	public void zoomIn() {
		if (zoom < 9) {
			zoom++;
			invalidate();
		}
	}

	public void zoomOut() {
		if (zoom > -9) {
			zoom--;
			invalidate();
		}
	}

	/**
	 * A new frame starts unrotated and unzoomed; past the last index it wraps to 0.
	 */
	public void nextFrame() {
		rotation = 0;
		zoom = 0;
		if (frameIndex < frameIds.length - 1) {
			frameIndex++;
		} else {
			frameIndex = 0;
		}
		invalidate();
	}

	public void previousFrame() {
		rotation = 0;
		zoom = 0;
		if (frameIndex > 0) {
			frameIndex--;
		} else {
			frameIndex = frameIds.length - 1;
		}
		invalidate();
	}

	/**
	 * The angle has no bound; 36 presses give 360, which draws like 0.
	 */
	public void rotateRight() {
		rotation += 10;
		invalidate();
	}

	public void rotateLeft() {
		rotation -= 10;
		invalidate();
	}

	/**
	 * Takes canvas coordinates; 0 or a value off the canvas is recentred on the next draw.
	 */
	public void setOffsetY(int oY) {
		offsetY = oY;
		invalidate();
	}

	public void setOffsetX(int oX) {
		offsetX = oX;
		invalidate();
	}

	/**
	 * afterSave runs after the write even when it fails with an IOException, because saveComposite
	 * calls it outside its try.
	 */
	public void saveImage() {
		MainActivity.beforeSave();
		saveComposite(pictureBitmap, frameBitmap);
	}
	
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(angle);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

	/**
	 * The result has the background's size and config, with the background at 0,0. For the
	 * screen-sized picture this matches where onDraw places it, so the frame lands where it was
	 * previewed.
	 */
	public Bitmap composite(Bitmap background, Bitmap foreground) {
		Bitmap newBitmap = Bitmap.createBitmap(background.getWidth(),
				background.getHeight(), background.getConfig());
		Canvas c = new Canvas(newBitmap);
		c.drawBitmap(background, new Matrix(), null);
		// The position uses frameBitmap's size, not the foreground argument's, so it matches the
		// preview only when the foreground is frameBitmap, as saveImage passes.
		c.drawBitmap(foreground, (-frameBitmap.getWidth() / 2) + offsetX,
				(-frameBitmap.getHeight() / 2) + offsetY, null);
		return newBitmap;
	}

	public Bitmap saveComposite(Bitmap background, Bitmap foreground) {
		Bitmap newBitmap = composite(background, foreground);
		try {
			String folder = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + ScanActivity.folderName;
			File folderDir = new File(folder);
			// Create the output folder if it doesn't exist yet.
			if (!folderDir.exists()) {
				folderDir.mkdirs();
			}

			// The file is named by the current milliseconds, so each save adds a new file and
			// never overwrites an earlier one.
			File file = new File(folderDir, System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
			out.flush();
			out.close();
			Toast.makeText(context, "Image saved!", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, "Image could not be saved", Toast.LENGTH_LONG).show();
		}
		MainActivity.afterSave();
		return newBitmap;
	}
	
}
