package com.solsadex.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivo.mmo.server.GameServer;
import com.fenrivo.omega.LoginActivity;
import com.fenrivo.omega.R;
import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * The game host, started from the login screen as the app does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerGameActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final FilesManagerImpl settings = new FilesManagerImpl(context);
	private final GameServer server = new GameServer();
	private ActivityController<LoginActivity> login;

	@Before
	public void startServer() throws Exception {
		server.start();
		GameServer.Player player = new GameServer.Player();
		player.login = "hero";
		player.password = "secret";
		player.heroType = 3;
		server.players.put("hero", player);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginReachesTheMapWithTheHeroDrawnAndTheBackKeyEndsTheGame() throws Exception {
		TowerGameActivity game = play("hero", "secret");
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view = ((ViewGroup) view).getChildAt(0);
		// the view follows the hero: its sprite (a frame of its stop sheet) is at the centre
		InputStream in = context.getAssets().open("textures/units/hero/stop.png");
		Bitmap hero = BitmapFactory.decodeStream(in);
		in.close();
		final View renderer = view;
		waitFor(() -> {
			int centre = pixel(renderer, renderer.getWidth() / 2, renderer.getHeight() / 2);
			for (int frame = 0; frame < hero.getWidth() / 64; frame++) {
				if (hero.getPixel(frame * 64 + 32, 32) == centre) {
					return true;
				}
			}
			return false;
		});

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(game::isFinishing);
		assertEquals("", settings.readSetting("error_message", ""));
	}

	@Test
	public void aWrongPasswordReturnsToTheLoginScreenWithItsMessage() {
		endsWith(play("hero", "wrong"), R.string.notification_bad_password);
	}

	@Test
	public void anUnknownLoginReturnsToTheLoginScreenWithItsMessage() {
		endsWith(play("nobody", "secret"), R.string.notification_no_such_user);
	}

	/** Logs in on the login screen and starts the game it asks for. */
	private TowerGameActivity play(String user, String password) {
		login = Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> settings.readSetting("min_version", "").equals("1"));
		((TextView) login.get().findViewById(R.id.username)).setText(user);
		((TextView) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.button_new).performClick();
		login.pause();
		return Robolectric.buildActivity(TowerGameActivity.class, shadowOf(login.get()).getNextStartedActivity())
				.setup().get();
	}

	private void endsWith(TowerGameActivity game, int message) {
		waitFor(game::isFinishing);
		login.resume();
		assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Runs the main looper until done, for up to 10 seconds. */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
