/*
 * A full-screen promotion page showing a title, description and icon read from this app's
 * SharedPreferences, using the first key of each OfferWall key array. DownloadImageTask fetches
 * the icon from the stored URL on a background thread, then sets it on the UI thread. The action
 * button opens the store's details page for the stored package name. If that name is empty or
 * opening the page throws, it shows a StartApp ad instead. The ad object is told about onPause and
 * onResume so it follows the activity's lifecycle.
 */
package us.sellelix.ghost.photo.editor.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fullscreen extends Activity {

	ImageView iconView;
	ImageView closeButton;
	TextView titleView;
	TextView descriptionView;
	Button actionButton;
	SharedPreferences prefs;
	private StartAppAd ad = new StartAppAd(this);
		
	@Override
	protected void onPause() {
		// Sets the fade animations used when leaving this screen.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onPause();
		ad.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ad.onResume();
	}
	
	private void showAd() {
		ad.showAd();
		ad.loadAd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID", true);
		
		setContentView(R.layout.fullscreen);
		// The preferences file is named after the package, so these are the values the OfferWall
		// keys refer to.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		iconView = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		descriptionView = (TextView) findViewById(R.id.description);
		actionButton = (Button) findViewById(R.id.button1);
		// The icon arrives after onCreate returns; the text fields below are filled first. The
		// string argument is not read, since downloadImage takes the URL from prefs.
		new DownloadImageTask().execute(new String[]{""});
		// Index 0 selects the first offer; a missing key gives an empty title.
		String title = prefs.getString(OfferWall.titleKeys[0], "");
		titleView.setText(title);
		
		String description = prefs.getString(OfferWall.descriptionKeys[0], "");
		descriptionView.setText(description);
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String packageName = prefs.getString(OfferWall.packageNameKeys[0], "");
				// An empty package name means no offer is stored, so an ad is shown instead.
				if (!packageName.equals("")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
			    	    intent.setData(Uri.parse("market://details?id=" + packageName));
			    	    startActivity(intent);
			    	    finish();
					} catch (Exception e) {
						showAd();
					}
				} else {
				    showAd();
				}
			}
		});
		
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns null when the connection fails with an IOException or the body is not a decodable
	 * image. It does network work, so it runs inside doInBackground.
	 */
	public Bitmap downloadBitmap(String url) {
    	Bitmap returnBitmap = null;
    	try {
			URL u = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream is = urlConnection.getInputStream();
			returnBitmap = BitmapFactory.decodeStream(is);
			is.close();
			urlConnection.disconnect();
		} catch (IOException e) {
		}
		return returnBitmap;
    }
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread afterwards, so the
	 * field set in one is read in the other.
	 */
	class DownloadImageTask extends AsyncTask {
		Bitmap downloadedBitmap;
		
		@Override
		protected Object doInBackground(Object... params) {
			 // execute received a String[], which is passed as the varargs array itself, so this
			 // cast succeeds.
			 return downloadImage((String[]) params);
		}
		
		@Override
        protected void onPostExecute(Object result) {
            // downloadImage always returns "", so the cast to String holds.
            showImage((String) result);
        }

        protected String downloadImage(String... urls) {
        	// With no stored URL, downloadedBitmap stays null and setImageBitmap(null) leaves the
        	// icon empty.
        	String url = prefs.getString(OfferWall.iconUrlKeys[0], "");
        	if (!url.equals("")) {
        		downloadedBitmap = downloadBitmap(url);
        	}
			return "";
        }

        protected void showImage(String url) {
        	iconView.setImageBitmap(downloadedBitmap);
            super.onPostExecute(url);
        }
	}
}
