/*
 * Drives the whole client through GameDriver: a login from LoginActivity against an in-process
 * GameServer, then either the map drawn with the hero at its centre and ended by the back key, or
 * a bad login that closes the game and leaves its message as a toast. NATIVE graphics mode lets
 * the view be drawn into real pixels for comparison.
 */
package com.solsadex.android.engine;

import static com.solsadex.android.engine.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.fenrivo.omega.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * The game host, started from the login screen as the app does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerGameActivityTest {

	private GameDriver driver;

	@Before
	public void startServer() throws Exception {
		// A new server and player for each test, stopped after it, so one test's game never
		// reaches the next.
		driver = new GameDriver();
	}

	@After
	public void stopServer() {
		driver.stop();
	}

	@Test
	public void loginReachesTheMapWithTheHeroDrawnAndTheBackKeyEndsTheGame() throws Exception {
		TowerGameActivity game = driver.play("hero", "secret");
		// the view follows the hero: its sprite (a frame of its stop sheet) is at the centre
		InputStream in = driver.context.getAssets().open("textures/units/hero/stop.png");
		Bitmap hero = BitmapFactory.decodeStream(in);
		in.close();
		final View renderer = driver.renderer();
		// Stop-sheet frames are 64 pixels wide; the middle pixel of each, at x = frame * 64 + 32
		// and y = 32, is compared with the view's centre pixel, so a 256-pixel sheet is sampled at
		// x = 32, 96, 160 and 224.
		waitFor(() -> {
			int centre = pixel(renderer, renderer.getWidth() / 2, renderer.getHeight() / 2);
			for (int frame = 0; frame < hero.getWidth() / 64; frame++) {
				if (hero.getPixel(frame * 64 + 32, 32) == centre) {
					return true;
				}
			}
			return false;
		});

		driver.back();
		waitFor(game::isFinishing);
		// An empty error_message setting shows the back key ended the game without an error.
		assertEquals("", driver.settings.readSetting("error_message", ""));
	}

	@Test
	public void aWrongPasswordReturnsToTheLoginScreenWithItsMessage() {
		endsWith(driver.play("hero", "wrong"), R.string.notification_bad_password);
	}

	@Test
	public void anUnknownLoginReturnsToTheLoginScreenWithItsMessage() {
		endsWith(driver.play("nobody", "secret"), R.string.notification_no_such_user);
	}

	private void endsWith(TowerGameActivity game, int message) {
		waitFor(game::isFinishing);
		// The login screen is resumed only after the game finishes, and then the latest toast is
		// read.
		driver.login.resume();
		assertEquals(driver.context.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
