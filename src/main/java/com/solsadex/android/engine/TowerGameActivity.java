/*
 * Hosts the running game. onCreate builds the managers, puts a hidden text field over the
 * SpriteRenderer view, reads the saved login, password and server address, and starts a "game"
 * thread. Each frame, that thread runs the queued tasks, updates the Scenario, centres the camera
 * on the hero and draws. Touch, key, layout and text-entry callbacks never call the game directly;
 * they queue events on the TaskExecutor for that thread. The game calls back through GameListener
 * to show text input, zoom, buy items or end, and onEndGame clears running, releases everything
 * and finishes the activity.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belteza.FieldsImpl;
import com.fenrivo.mmo.EngineStatics;
import com.fenrivo.mmo.network.ServerAddress;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.inappbillingv3.InAppBilling;
import com.solsadex.android.inappbillingv3.InAppBillingListener;
import com.solsadex.game.Analytics;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListener;
import com.solsadex.game.Scenario;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.TexturePack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEndEvent;
import com.solsadex.game.event.JoystickEvent;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.event.TextInputEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.Pack;

import org.acra.ACRA;

import java.util.List;

/**
 * The game's host activity: LoginActivity starts it after a successful login. It runs the Scenario
 * of the saved login on one game thread (tasks, update and drawing each frame); other threads only
 * queue events for it. Screen positions given to the game have y upwards; the view is centred on
 * the hero.
 */
public class TowerGameActivity extends Activity implements GameListener, Analytics, View.OnTouchListener {

	/**
	 * Target frame length in milliseconds, about 30 frames a second.
	 */
	private static final long FRAME_TIME = 33;
	private static final String BILLING_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkgMrDFDZXsnnq5SbkUedUc+koylb730d++6DDe56Gti4zQbaNS91TuU5pP+zP0IQJrONjgZnhAcv0qMj/WAqEBnDr5F/vFpGBj2hBNPUC0+Ya6V1Ry+iCxZZC91m/lVnDaCwBv02ymXvTqlStbVFoQCYgjDDbfpS94ZldZu92B49OdQyXEQWcUZijd7THbP/1ezXgh7dlclC5qGzJHX6OF1vn7NmYp5yHX5vz2UuQ5ZIbuWFxtXc0q2THm1iXRVYPXE2jMT7cV68Fh/EI/Lro8Np7zFns/CnJtbyXhndeyQU+DRs8WT8PDFMjaXsTV1JJXAcbS3mAECGP6PQ2vVHEQIDAQAB";
	// joystick parameters 1..8 are the buttons of these directions; parameter 0 is their half size
	private static final Direction[] JOYSTICK = { null, Direction.N, Direction.S, Direction.E, Direction.W,
			Direction.NW, Direction.NE, Direction.SE, Direction.SW };

	private FilesManagerImpl filesManager;
	private NotificationsManagerImpl notificationsManager;
	private EffectsManagerImpl effectsManager;
	private GameContext ctx;
	private TaskExecutor taskExecutor;
	private Scenario scenario;
	private SpriteRenderer renderer;
	private EditText textInput;
	private InAppBilling inAppBilling;
	private String login;
	/**
	 * volatile, so the game loop's check sees at once a change made on another thread.
	 */
	private volatile boolean running;
	private TiledBackground tiledBackground;
	/**
	 * Replaced on each layout size change.
	 */
	private V2d screenSize = V2d.V0;
	/**
	 * World units per screen pixel; above 1 more of the world is visible.
	 */
	private float zoom = 1;
	private V2f camera = new V2f();
	private Paint textPaint = new Paint();

	/**
	 * Gesture state: long-click threshold and movement tolerance from the game, the time and
	 * position of the last touch down, and the joystick direction currently held, or null when
	 * none is held.
	 */
	private int longClickTime;
	private int movingMinimumRange;
	private List<V2d> joystickParameters;
	private long downTime;
	private V2d downPosition;
	private Direction joystickDirection;

	private TextInputListener textInputListener;
	/**
	 * Set by setTextInputParameters and applied each time showTextInput opens the field.
	 */
	private int textInputHeight;
	private String textInputFont;
	private int textInputColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesManager = new FilesManagerImpl(this);
		ClientGS.init(filesManager, "Android");
		notificationsManager = new NotificationsManagerImpl(this, new FieldsImpl());
		effectsManager = new EffectsManagerImpl(this, filesManager);

		renderer = new SpriteRenderer(this, filesManager);
		renderer.setOnTouchListener(this);
		renderer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Only a real size change counts; a layout pass with the same width and height
				// queues nothing.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					screenSize = new V2d(right - left, bottom - top);
					UIHelper.init(filesManager, screenSize, null);
					// UIHelper is re-initialised before the event is queued, and the game thread
					// picks up the new size between frames.
					taskExecutor.addTask(scenario, new ScreenResizeEvent(screenSize, false), 0);
				}
			}
		});
		textInput = new EditText(this);
		textInput.setSingleLine();
		textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textInput.setVisibility(View.GONE);
		textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// the enter key comes down and up: one entry
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					taskExecutor.addTask(scenario, new TextInputEvent(v.getText().toString(), textInputListener), 0);
				}
				return true;
			}
		});
		FrameLayout layout = new FrameLayout(this);
		layout.addView(renderer);
		layout.addView(textInput, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
		// Immersive full screen; showNavigationBar undoes this.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// The password is read from "level" followed by the login, so login "abc" reads
		// "levelabc".
		login = filesManager.readSetting("save_slot", "");
		String password = filesManager.readSetting("level" + login, "");
		// "host:port:purchasePort"
		String[] host = filesManager.readSetting("AVAILABLE_MAPS", "").split(":");
		ServerAddress serverAddress = new ServerAddress();
		// Only the host and port are used; any third part is ignored here.
		serverAddress.address = host[0];
		serverAddress.port = Integer.parseInt(host[1]);

		// bought items stay owned; LoginActivity hands them to the purchase server when it starts
		inAppBilling = new InAppBilling(this, BILLING_KEY, new InAppBillingListener() {
			// The callbacks are left empty; nothing here reacts to billing results.
			public void onReceivedOwnedItems(List<String> items) {
			}

			public void onBillingNotSupported() {
			}

			public void onPurchased(String item, List<String> items) {
			}

			public void onConsumed(String item) {
			}

			public void onConsumedFailed(String item) {
			}
		});

		ctx = new GameContext(this);
		taskExecutor = new TaskExecutor();
		ctx.setTaskExecutor(taskExecutor);
		scenario = new Scenario(ctx, login, password, serverAddress);

		// Set before the thread starts so that the loop's first check passes.
		running = true;
		new Thread("game") {
			@Override
			public void run() {
				while (running) {
					long start = System.currentTimeMillis();
					// Queued events run first, and running is checked again because a task may end
					// the game through onEndGame, so a released scenario is neither updated nor
					// drawn.
					taskExecutor.execute();
					if (!running) {
						break;
					}
					scenario.preUpdate();
					// Until a hero exists, the camera keeps its last position.
					if (scenario.getHero() != null) {
						camera.setXY(scenario.getHero().getSpriteModel().getPosition());
					}
					renderer.draw(scenario, tiledBackground, camera, getVisibleGameWorld());
					try {
						// Sleeps for the rest of the frame: a 10 ms frame sleeps 23 ms, and a
						// frame over 33 ms still sleeps 1 ms.
						Thread.sleep(Math.max(1, FRAME_TIME - (System.currentTimeMillis() - start)));
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and handed to the game instead of closing the activity.
			taskExecutor.addTask(scenario, new Event(Event.KEY_BACK), 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A game still running when the activity is destroyed is asked to end through a queued
		// GameEndEvent; once onEndGame has run, nothing is queued.
		if (running) {
			taskExecutor.addTask(scenario, new GameEndEvent(null), 0);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen y grows downwards, so it is flipped using the view height: y 100 on a 1080 pixel
		// high view becomes 980.
		V2d position = new V2d((int) event.getX(), v.getHeight() - (int) event.getY());
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downTime = event.getEventTime();
			downPosition = position;
			// A touch down on a joystick button starts joystick mode; later moves are followed
			// only while a direction is held.
			moveJoystick(position);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (joystickDirection != null) {
				moveJoystick(position);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Lifting the finger after joystick use sends Direction.O and counts as no click,
			// however little the finger moved.
			if (joystickDirection != null) {
				joystickDirection = null;
				taskExecutor.addTask(scenario, new JoystickEvent(Direction.O), 0);
			} else if (Math.abs(position.getX() - downPosition.getX()) < movingMinimumRange
					&& Math.abs(position.getY() - downPosition.getY()) < movingMinimumRange) {
				int type = event.getEventTime() - downTime < longClickTime ? Event.SINGLE_CLICK : Event.LONG_CLICK;
				// the world position: the camera at the screen's centre; the event carries its
				// offset from the screen position
				V2d world = new V2d(camera.getX() + (position.getX() - screenSize.getX() / 2) * zoom,
						camera.getY() + (position.getY() - screenSize.getY() / 2) * zoom);
				// Example: camera (500, 400), screen 800x600, zoom 1, touch (600, 300) gives world
				// (500 + 200, 400 + 0) = (700, 400) and an offset of (100, 100).
				taskExecutor.addTask(scenario, new UIEvent(type, position, V2d.sub(world, position)), 0);
			}
		}
		return true;
	}

	private void moveJoystick(V2d position) {
		// Buttons are tested from 1 to 8, and the first whose box of half size
		// joystickParameters[0] contains the point wins. A point outside every button changes
		// nothing, so sliding off keeps the last direction. An event is queued only when the
		// direction changes.
		for (int i = 1; isJoystickEnabled() && joystickParameters != null && i < joystickParameters.size(); i++) {
			V2d button = joystickParameters.get(i);
			if (Math.abs(position.getX() - button.getX()) < joystickParameters.get(0).getX()
					&& Math.abs(position.getY() - button.getY()) < joystickParameters.get(0).getY()) {
				if (JOYSTICK[i] != joystickDirection) {
					joystickDirection = JOYSTICK[i];
					taskExecutor.addTask(scenario, new JoystickEvent(joystickDirection), 0);
				}
				return;
			}
		}
	}

	@Override
	public V2d getVisibleGameWorld() {
		// An 800x600 screen at zoom 1.5 shows 1200x900 world units.
		return new V2d(screenSize.getX() * zoom, screenSize.getY() * zoom);
	}

	@Override
	public V2d getTextInputSize() {
		return new V2d(textInput.getWidth(), textInput.getHeight());
	}

	/**
	 * The game passes the text field's height, font and text colour.
	 */
	@Override
	public void setTextInputParameters(int height, String font, int color) {
		textInputHeight = height;
		textInputFont = font;
		textInputColor = color;
	}

	/**
	 * The text is shown as the field's hint.
	 */
	@Override
	public void showTextInput(final TextInputType type, TextInputListener listener, final String text) {
		// Stored for the editor action listener, which passes it with the entered text.
		textInputListener = listener;
		runOnUiThread(new Runnable() {
			public void run() {
				textInput.setInputType(type == TextInputType.NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
				textInput.setHint(text);
				textInput.setText("");
				textInput.setTypeface(renderer.getTypeface(textInputFont));
				textInput.setTextColor(textInputColor);
				// The text size is half the requested field height, in pixels.
				textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textInputHeight / 2);
				textInput.setVisibility(View.VISIBLE);
				textInput.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, 0);
			}
		});
	}

	@Override
	public void hideTextInput() {
		runOnUiThread(new Runnable() {
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
				textInput.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Widens (d > 0) or narrows the longer side of the visible world by d pixels.
	 */
	@Override
	public void zoom(float d) {
		V2d world = getVisibleGameWorld();
		int longer = Math.max(world.getX(), world.getY());
		if (longer + d > 0) {
			// Example: with 1200x900 visible and d = 120, zoom is multiplied by (1200 + 120) /
			// 1200 = 1.1. A d that would bring the longer side to zero or below is ignored.
			zoom = zoom * (longer + d) / longer;
		}
	}

	@Override
	public void setUserInputParameters(int longClickTime, int movingMinimumRange, List<V2d> joystickParameters) {
		this.longClickTime = longClickTime;
		this.movingMinimumRange = movingMinimumRange;
		this.joystickParameters = joystickParameters;
	}

	/**
	 * Saves the message of the key for LoginActivity, releases the game and goes back.
	 */
	@Override
	public void onEndGame(String key) {
		if (key != null) {
			// The key gets the notification_ prefix: key k saves the string notification_k, or
			// that name itself when no such string exists.
			filesManager.saveSetting("error_message", notificationsManager.getString("notification_" + key));
		}
		// Cleared first, so the game loop leaves after its current task run.
		running = false;
		scenario.release();
		taskExecutor.release();
		ctx.release();
		renderer.release();
		TexturePack.release();
		effectsManager.release();
		runOnUiThread(new Runnable() {
			public void run() {
				// finish is posted to the UI thread, so this method can be called from the game
				// thread.
				finish();
			}
		});
	}

	@Override
	public void showNavigationBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		});
	}

	@Override
	public boolean isJoystickEnabled() {
		// Read from the settings on each call, so a change takes effect without a restart.
		return Boolean.parseBoolean(filesManager.readSetting(EngineStatics.PREFERENCE_JOYSTICK, EngineStatics.DEFAULT_JOYSTICK));
	}

	@Override
	public FilesManager getFilesManager() {
		return filesManager;
	}

	@Override
	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	@Override
	public EffectsManager getEffectsManager() {
		return effectsManager;
	}

	@Override
	public Analytics getAnalytics() {
		return this;
	}

	@Override
	public boolean hasVirtualNavigationKeys() {
		// A device without a hardware back key is taken to have on-screen navigation keys.
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	@Override
	public void buyItem(final String name) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The purchase flow starts on the UI thread, and the saved login is passed along
				// with the item name.
				inAppBilling.buyItem(TowerGameActivity.this, name, login);
			}
		});
	}

	@Override
	public void putCustomDataForBugReport(String key, String value) {
		ACRA.getErrorReporter().putCustomData(key, value);
	}

	@Override
	public void loadEntityPack(Object entity, Pack pack) {
		renderer.load(pack);
	}

	@Override
	public String getPlatform() {
		return "Android";
	}

	@Override
	public String getUniqueId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public float measureText(String txt, String font, int size) {
		// Uses the renderer's typeface for the font name, so measured widths match the drawn text.
		textPaint.setTypeface(renderer.getTypeface(font));
		textPaint.setTextSize(size);
		return textPaint.measureText(txt);
	}

	@Override
	public void registerTiledBackground(TiledBackground tiledBackground) {
		// The game loop draws it from the next frame on.
		this.tiledBackground = tiledBackground;
	}

	@Override
	public void trackError(String action, String message) {
		L.d(this, "error " + action + ": " + message);
	}

	@Override
	public void setScreenName(String screenName) {
		// Screen names are only recorded as bug report data.
		putCustomDataForBugReport("screen", screenName);
	}

	@Override
	public void trackGameEnd(boolean success, String gameType) {
		L.d(this, "game end " + (success ? "won " : "lost ") + gameType);
	}
}
