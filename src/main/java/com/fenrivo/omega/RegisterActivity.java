/*
 * Runs the account creation screen. onStart builds the form, applies the custom font, adds four
 * hero choices as radio buttons paired with scaled portraits, and wires the register button. A
 * click checks that the passwords match, the required version, the email format, and that login,
 * password and hero are set, then calls registerNewUser. That method connects a KryoNet client on
 * a background thread and sends the registration. Its listener stores the credentials and opens
 * the login screen on success, with the Handler carrying all UI work back to the main thread.
 * currentHeroId is the state linking the radio group to the request.
 */
package com.fenrivo.omega;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivo.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.solsadex.android.engine.BackupExecutor;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.L;
import com.solsadex.game.util.TextUtil;

import java.io.IOException;

/**
 * 
 * Registration screen
 */
public class RegisterActivity extends FTActivity {
	private Typeface font;
	private Handler handler;
	/**
	 * -1 means no hero chosen yet; the register click does nothing while it keeps this value.
	 */
	protected int currentHeroId = -1;

	// main view
	@Override
	protected void onStart() {
		super.onStart();
		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.register);
		// A new Handler is made on the main thread at each start; the network callbacks read this
		// field when they post, so they use whichever was made last.
		handler = new Handler();
		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());

		final TextView loginLabelTextView = (TextView) findViewById(R.id.username_label);
		final TextView passwordLabelTextView = (TextView) findViewById(R.id.password_label);
		final TextView passwordConfirmLabelTextView = (TextView) findViewById(R.id.password_confirm_label);
		final TextView emailLabelTextView = (TextView) findViewById(R.id.email_label);
		final TextView loginTextView = (TextView) findViewById(R.id.username);
		final TextView passwordTextView = (TextView) findViewById(R.id.password);
		final TextView passwordConfirmView = (TextView) findViewById(R.id.password_confirm);
		final TextView emailTextView = (TextView) findViewById(R.id.recovery_email);
		final TextView chooseClassTextView = (TextView) findViewById(R.id.choose_class);

		font = FontChooser.getCustomFont(this);
		loginLabelTextView.setTypeface(font);
		passwordLabelTextView.setTypeface(font);
		passwordConfirmLabelTextView.setTypeface(font);
		emailLabelTextView.setTypeface(font);
		chooseClassTextView.setTypeface(font);
		passwordTextView.setTypeface(font);
		loginTextView.setTypeface(font);
		passwordConfirmView.setTypeface(font);
		emailTextView.setTypeface(font);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// create hero types
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The numbers 1 to 4 are the hero types sent to the server; addCharacterView turns them
		// into view ids 1001 to 1004.
		addCharacterView(radioGroup, R.drawable.hero_asian_male, 1);
		addCharacterView(radioGroup, R.drawable.hero_white_male, 2);
		addCharacterView(radioGroup, R.drawable.hero_arab_male, 3);
		addCharacterView(radioGroup, R.drawable.hero_black_male, 4);

		Button button = (Button) findViewById(R.id.button_register);
		button.setTypeface(font);

		// listener for register button
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				try {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(20);
				} catch (Exception e) {
				}

				if (passwordTextView.getText().toString()
						.equals(passwordConfirmView.getText().toString())) {

					// If the version check fails, nothing further happens in this handler.
					if (CheckRequiredVersion.valid(RegisterActivity.this)) {
						// perform registration
						String login = loginTextView.getText().toString();
						String password = passwordTextView.getText().toString();
						String email = emailTextView.getText().toString();

						if (TextUtil.isValidEmailAddress(email)) {
							// An empty login or password, or no hero picked, ends the click with
							// no message.
							if (login.length() > 0 && password.length() > 0
									&& currentHeroId != -1) {
								// Only one trailing space is cut and written back to the field: a
								// login ending in two spaces keeps one, and is sent that way.
								if (login.charAt(login.length() - 1) == ' ') {
									login = login.substring(0,
											login.length() - 1);
									loginTextView.setText(login);
								}
								registerNewUser(login, password, currentHeroId,
										email);
							}
						} else {
							Toast toast = Toast
									.makeText(
											getApplicationContext(),
											RegisterActivity.this
													.getString(R.string.invalid_email),
											Toast.LENGTH_SHORT);
							toast.show();
						}

					}
				} else {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									RegisterActivity.this
											.getString(R.string.passwords_dont_match),
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		fileManager.release();
	}

	@Override
	protected void onResume() {
		// Built each time the screen resumes, before the base class resume runs.
		new RemoteConfiguration(RegisterActivity.this);
		
		super.onResume();
	}

	// create single radiobutton
	private void addCharacterView(RadioGroup radioGroup, int heroRes,
			int heroType) {
		RadioButton radioButton = new RadioButton(this);
		// The offset of 1000 is undone by the listener below: checked id 1003 gives hero type 3.
		radioButton.setId(heroType + 1000);
		radioButton.setButtonDrawable(R.drawable.button_radio);
		LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, radioButtonParams);
		// Each call replaces the group's listener with an identical one, so only the last one set
		// remains, and it serves all four buttons.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currentHeroId = checkedId - 1000;
			}
		});

		Resources resources = getResources();
		// Portraits are 46 by 64 dp converted to pixels and truncated to int; at a density of 1.5
		// that gives 69 by 96.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 64, resources.getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 46, resources.getDisplayMetrics());

		LinearLayout.LayoutParams pixelViewParams = new LinearLayout.LayoutParams(width,
				height);
		PixelView pixelView = new PixelView(this, heroRes, width, height);
		radioGroup.addView(pixelView, pixelViewParams);
	}

	/**
	 * Draws a hero portrait that is scaled without filtering, keeping hard pixel edges instead of
	 * blurring them when enlarged.
	 */
	public class PixelView extends ImageView {
		private Bitmap bitmap;
		private Paint paint = new Paint();

		public PixelView(Context context, int res, int width, int height) {
			super(context);
			Bitmap origBitmap = BitmapFactory.decodeResource(getResources(),
					res);
			// With filtering off, scaling picks the nearest source pixels; the decoded original is
			// recycled once the scaled copy exists.
			bitmap = Bitmap.createScaledBitmap(origBitmap, width, height, false);
			origBitmap.recycle();
			// The paint also turns off antialiasing and bitmap filtering, so drawing keeps the
			// same sharp pixels.
			paint.setAntiAlias(false);
			paint.setDither(true);
			paint.setFilterBitmap(false);
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			canvas.drawColor(0x00FFFFFF);
			// The scaled bitmap is drawn at the top-left corner, then the ImageView's own drawing
			// runs over it.
			canvas.drawBitmap(bitmap, 0, 0, paint);
			super.onDraw(canvas);
		}
	}

	// sends register info to remote server
	protected void registerNewUser(final String login,
			final String password, final int characterType, final String email) {
		final Client clientInitial = new Client();
		InitialNetwork.register(clientInitial);
		clientInitial.addListener(new Listener() {

			@Override
			public void received(Connection conn, Object object) {
				if (object instanceof InitialNetwork.PacketRegisterUserResponse) {

					L.d(this, "on register response");

					final InitialNetwork.PacketRegisterUserResponse packet = (InitialNetwork.PacketRegisterUserResponse) object;
					// Success stores the login as the current save slot and the password under
					// level plus login, then requests a backup on API level 8 and above.
					if (packet.status == InitialNetwork.RegisterStatus.OK) {
						L.d(this, "registered!");
						FilesManagerImpl fileManager = new FilesManagerImpl(
								getBaseContext());
						fileManager.saveSetting("save_slot", login);
						fileManager.saveSetting("level" + login, password);
						fileManager.release();

						// Build.VERSION.SDK is a string, so it is parsed before being compared
						// with FROYO, which is 8.
						if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
							new BackupExecutor(getBaseContext());
						}

						handler.post(new Runnable() {
							public void run() {

								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												RegisterActivity.this
														.getString(R.string.registration_successful),
												Toast.LENGTH_SHORT);
								toast.show();

								Intent startIntent = new Intent(
										RegisterActivity.this,
										LoginActivity.class);
								startActivity(startIntent);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												RegisterActivity.this
														.getString(R.string.registration_unsuccessful),
												Toast.LENGTH_LONG);
								toast.show();
							}
						});
					}

					// The client is stopped after either outcome, so it handles one registration
					// reply only.
					clientInitial.stop();
				}
			}
		});

		clientInitial.start();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					FilesManagerImpl fileManager = new FilesManagerImpl(
							getBaseContext());
					String server = fileManager.readSetting("server_address",
							"");
					fileManager.release();
					// The server address must be host:port; with the empty default the split
					// yields one part, so the client stops and the click produces no message.
					String[] parts = server.split(":");
					if (parts.length > 1) {
						// connect blocks for up to 10000 ms, and the send needs the connection,
						// hence the background thread.
						clientInitial.connect(10000, parts[0],
								Integer.valueOf(parts[1]));

						L.d(this, "send register " + login);
						clientInitial
								.sendTCP(new InitialNetwork.PacketRegisterUserV2(
										login, password, characterType, email));
					} else {
						clientInitial.stop();
					}

				} catch (IOException e) {
					// On an IO failure the client stops and RemoteConfiguration is built on the
					// main thread through the handler.
					clientInitial.stop();
					handler.post(new Runnable() {
						public void run() {
							new RemoteConfiguration(RegisterActivity.this);
						}
					});
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
}
