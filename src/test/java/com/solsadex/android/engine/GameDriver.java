package com.solsadex.android.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.MMONetwork.PacketLoginPacket;
import com.fenrivo.mmo.network.MMONetwork.PacketProtocolVersion;
import com.fenrivo.mmo.server.GameServer;
import com.fenrivo.omega.LoginActivity;
import com.fenrivo.omega.R;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.model.Playable;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.Layer;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextureInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Plays the game as a player does, for the tests: the stand-in server in-process, login through
 * LoginActivity, taps on the game's view, text input and the back key.
 */
public class GameDriver {

	public final Context context = RuntimeEnvironment.getApplication();
	public final FilesManagerImpl settings = new FilesManagerImpl(context);
	public final GameServer server = new GameServer();
	public ActivityController<LoginActivity> login;
	public TowerGameActivity game;
	private ActivityController<TowerGameActivity> gameController;

	/** Starts the stand-in server knowing the player hero with password secret. */
	public GameDriver() throws Exception {
		server.start();
		GameServer.Player player = new GameServer.Player();
		player.login = "hero";
		player.password = "secret";
		player.heroType = 3;
		server.players.put("hero", player);
	}

	/** Ends a game still running, as the system's destroying the activity does, then the server. */
	public void stop() {
		if (game != null) {
			gameController.destroy();
			waitFor(() -> !GameDriver.<Boolean>field(game, "running"));
		}
		server.stop();
	}

	/** Logs in on the login screen and starts the game it asks for. */
	public TowerGameActivity play(String user, String password) {
		login = Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> settings.readSetting("min_version", "").equals("1"));
		((TextView) login.get().findViewById(R.id.username)).setText(user);
		((TextView) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.button_new).performClick();
		login.pause();
		gameController = Robolectric.buildActivity(TowerGameActivity.class,
				shadowOf(login.get()).getNextStartedActivity()).setup();
		game = gameController.get();
		return game;
	}

	/**
	 * Logs a second player, known to the server, in to the map through a plain client of the game's
	 * protocol; what it receives goes to received.
	 */
	public Client secondPlayer(String user, String password, List<Object> received) throws IOException {
		Client client = new Client(65536, 32768);
		MMONetwork.register(client);
		client.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				received.add(object);
			}
		});
		client.start();
		client.connect(5000, "localhost", server.mapPort);
		client.sendTCP(new PacketProtocolVersion(102));
		client.sendTCP(new PacketLoginPacket(user, password));
		return client;
	}

	/** The view the game draws in and takes touches from. */
	public View renderer() {
		return ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Taps a screen position of the game (y upwards), held for the given time. */
	public void tap(V2d position, long millis) {
		View view = renderer();
		float x = position.getX();
		float y = view.getHeight() - position.getY();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
		handled();
	}

	public void tap(V2d position) {
		tap(position, 50);
	}

	/** Types text into the game's text field once the game shows it and ends it as the keyboard does. */
	public void enterText(String text) {
		EditText input = (EditText) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		waitFor(() -> input.getVisibility() == View.VISIBLE);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		handled();
	}

	public void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handled();
	}

	/**
	 * Waits until the game thread has handled what was queued for it (or the game has ended): a
	 * marker queued now, which queues itself once more, comes back in a later round of the game's
	 * tasks than every event queued before it; then what it showed on the main thread is shown.
	 */
	private void handled() {
		TaskExecutor tasks = field(game, "taskExecutor");
		AtomicInteger rounds = new AtomicInteger();
		EventReceiver marker = new EventReceiver() {
			public boolean onEvent(Event event) {
				if (rounds.incrementAndGet() == 1) {
					tasks.addTask(this, event, 1);
				}
				return true;
			}
		};
		tasks.addTask(marker, new Event(0), 0);
		waitFor(() -> rounds.get() == 2 || !GameDriver.<Boolean>field(game, "running"));
		run(0);
	}

	/** A private field of the game's objects, e.g. field(field(game, "scenario"), "gui"). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Waits until the layer shows a playable of that kind, and returns it. */
	public static Playable shown(Layer layer, Predicate<Playable> what) {
		waitFor(() -> find(layer, what) != null);
		return find(layer, what);
	}

	public static Playable find(Layer layer, Predicate<Playable> what) {
		return new ArrayList<Playable>(layer.getContainedPlayables()).stream().filter(p -> p.getSpriteModel() != null && what.test(p))
				.findFirst().orElse(null);
	}

	/** A playable drawn with that frame of the pack. */
	public static Predicate<Playable> drawn(Pack pack, int frame) {
		return p -> {
			TextureInfo t = p.getSpriteModel() == null ? null : p.getSpriteModel().getTextureInfo();
			return t != null && t.getPack() == pack && t.getPosition() == frame;
		};
	}

	/** Runs the main looper until done, for up to 10 seconds. */
	public static void waitFor(BooleanSupplier done) {
		// asked once a round: the game thread may change the answer between two asks
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 500 && !ok; i++) {
			run(20);
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	public static void run(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
