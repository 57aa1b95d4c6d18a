/*
 * Robolectric tests of the offer screen. Slot 0 is seeded in the preferences, and the icon is
 * served from a local HTTP server. The screen is always opened by pressing Back on the start
 * screen. A tapped offer either opens the market page or, when there is no package or no market
 * app, asks for an ad. That ad is detected only through the log line of the StartAppAd stub.
 */
package us.sellelix.ghost.photo.editor.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenTest {

	/**
	 * Created per test and stopped afterwards, so its port is freed between tests.
	 */
	HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Leaves an offer in the preferences as the offer feed does. */
	static void putOffer(String packageName, String iconUrl) {
		// The preferences file is named after the package. commit writes synchronously, so the
		// values exist before the screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("us.sellelix.ghost.photo.editor.free", Context.MODE_PRIVATE).edit()
				.putString(OfferWall.titleKeys[0], "Ghost Camera")
				.putString(OfferWall.descriptionKeys[0], "More ghosts")
				.putString(OfferWall.packageNameKeys[0], packageName)
				.putString(OfferWall.iconUrlKeys[0], iconUrl)
				.commit();
	}

	/** Opens the offer screen the way the app does: Back on the start screen. */
	static Fullscreen open() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.onBackPressed();
		// Takes the intent StartActivity actually started, so the screen gets exactly what the app
		// sends.
		Intent intent = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(Fullscreen.class, intent).setup().get();
	}

	static boolean adShown() {
		// The stub's showAd logs under this tag, so any entry means an ad was asked for.
		return !ShadowLog.getLogsForTag("StartAppAd").isEmpty();
	}

	@Test
	public void offerShowsItsIconAndOpensTheMarket() throws Exception {
		byte[] icon = AllowRotateActivityTest.png(AllowRotateActivityTest.solid(12, 12, Color.RED));
		// Port 0 lets the system pick a free port, which is read back for the icon URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, icon.length);
			exchange.getResponseBody().write(icon);
			exchange.close();
		});
		server.start();
		putOffer("com.example.ghosts", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");

		Fullscreen offer = open();
		assertEquals("Ghost Camera", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		assertEquals("More ghosts", ((TextView) offer.findViewById(R.id.description)).getText().toString());
		ImageView iconView = (ImageView) offer.findViewById(R.id.icon);
		// The icon arrives asynchronously. The loop waits up to 500 x 10 ms, or five seconds,
		// idling the main looper each time so a posted result is applied.
		for (int i = 0; i < 500 && iconView.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// (6, 6) is the centre of the 12x12 red icon.
		assertEquals(Color.RED, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getPixel(6, 6));

		offer.findViewById(R.id.button1).performClick();
		Intent market = shadowOf(offer).getNextStartedActivity();
		// The market link is built from the offer's package name.
		assertEquals("market://details?id=com.example.ghosts", market.getDataString());
		assertTrue(offer.isFinishing());
		assertFalse(adShown());
	}

	@Test
	public void withoutAPackageOrAMarketAppAnAdIsShown() {
		// With an empty package there is nothing to open, so an ad is asked for and the screen
		// stays open.
		putOffer("", "");
		Fullscreen offer = open();
		offer.findViewById(R.id.button1).performClick();
		assertTrue(adShown());
		assertFalse(offer.isFinishing());

		// Clearing the log makes the next assertion see only the ad from the second tap.
		ShadowLog.clear();
		putOffer("com.example.ghosts", "");
		// Makes Robolectric throw ActivityNotFoundException for intents that nothing handles, as
		// on a phone without a market app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		offer.findViewById(R.id.button1).performClick();
		assertTrue(adShown());
		assertFalse(offer.isFinishing());
	}

	@Test
	public void closeEndsTheScreen() {
		Fullscreen offer = open();
		offer.findViewById(R.id.close).performClick();
		assertTrue(offer.isFinishing());
	}
}
