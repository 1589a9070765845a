/*
 * Drives the app from start to finish under Robolectric with native graphics: it starts an
 * in-process GameServer holding one known player, clicks from the main menu to the login screen,
 * fills the credentials from system properties and starts the game. After the -Dseconds run it
 * presses Back and returns to the login screen. Each screen it passes is drawn into a numbered
 * PNG, and between steps it repeatedly calls GameDriver.run with bounded loops, so a screen that
 * never changes state cannot hang it.
 */
package com.fenrivo.omega;

import static com.solsadex.android.engine.GameDriver.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrivo.mmo.server.GameServer;
import com.solsadex.android.engine.TowerGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program (README): the stand-in server, knowing the player hero with password secret, and
 * the app from MainMenuActivity through the login screen, with -Dlogin and -Dpassword, into the
 * game for -Dseconds; leaves a PNG of each screen it passes in target/screens. Not a test: surefire
 * runs it only when asked for (-Dtest=Play).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	/**
	 * The counter prefixes each file name, so the files sort in the order they were taken and the
	 * two login shots stay apart.
	 */
	private int screens;

	@Test
	public void play() throws Exception {
		GameServer server = new GameServer();
		server.start();
		GameServer.Player player = new GameServer.Player();
		player.login = "hero";
		player.password = "secret";
		player.heroType = 1;
		server.players.put(player.login, player);

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		save(menu, "main-menu");
		menu.findViewById(R.id.login_button).performClick();
		// Each next screen is built from the intent the previous click started, so it gets that
		// intent's component and extras.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		// the remote configuration comes from the server
		for (int i = 0; i < 500 && !CheckRequiredVersion.valid(login.get()); i++) {
			// The wait is capped at 500 rounds; the fields are filled even if the version check
			// never passes.
			run(20);
		}
		((TextView) login.get().findViewById(R.id.username)).setText(System.getProperty("login", "hero"));
		((TextView) login.get().findViewById(R.id.password)).setText(System.getProperty("password", "secret"));
		save(login.get(), "login");
		login.get().findViewById(R.id.button_new).performClick();
		// Login is paused while the game covers it and resumed after the game finishes, so it can
		// show any message the game left.
		login.pause();

		TowerGameActivity game = Robolectric.buildActivity(TowerGameActivity.class,
				shadowOf(login.get()).getNextStartedActivity()).setup().get();
		// With the default of 5 seconds this makes 250 rounds of run(20), and it stops early if
		// the game finishes on its own.
		for (int i = 0; i < Integer.parseInt(System.getProperty("seconds", "5")) * 50 && !game.isFinishing(); i++) {
			run(20);
		}
		save(game, "game");
		if (!game.isFinishing()) {
			game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		for (int i = 0; i < 500 && !game.isFinishing(); i++) {
			run(20);
		}
		login.resume();
		run(200);
		save(login.get(), "login");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Login screen message: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			// The dialog has its own window, so the login screen's decor view does not include it
			// and it is drawn separately.
			save(dialog.getWindow().getDecorView(), "login-dialog");
		}
		server.stop();
	}

	private void save(Activity screen, String name) throws IOException {
		save(screen.getWindow().getDecorView(), name);
	}

	private void save(View view, String name) throws IOException {
		// Every shot is preceded by run(200), so each screen gets the same settling time before it
		// is drawn.
		run(200);
		// The bitmap takes the view's current size; a view not yet laid out, with a width or
		// height of 0, makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The pre-increment numbers the first file 1, giving target/screens/1-main-menu.png.
		File file = new File("target/screens/" + ++screens + "-" + name + ".png");
		// The directory is created on the first save; mkdirs does nothing once it exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + file);
	}
}
