/*
 * Lets a player change their password on the game server. onCreate loads the language, inflates
 * the form and creates a Handler on the main thread. onResume fills the username label from the
 * stored login and wires the button, which checks the new password against its confirmation before
 * calling changePassword. That method opens a KryoNet client, connects and sends the request from
 * a background thread, and its listener handles the reply, storing the new credentials and
 * returning to the login screen on success. All UI work from those threads goes through the
 * handler.
 */
package com.fenrivo.omega;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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

import java.io.IOException;

/**
 * 
 * Change password screen
 */
public class PasswordChangeActivity extends Activity {
	private Handler handler;

	// creates activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initialize(savedInstanceState, R.layout.password_change);

		// Created here on the main thread, so the runnables that the network listener and the
		// connect thread post to it run on the UI thread, where the toasts and activity starts
		// happen.
		handler = new Handler();
	}

	// upon activity is visible to user
	@Override
	protected void onResume() {
		super.onResume();

		Typeface font = FontChooser.getCustomFont(this);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		// With the empty default, a player with no stored login sees only the username label text,
		// and that empty string is what gets sent as the login.
		final String login = fileManager.readSetting("save_slot", "");
		fileManager.release();

		TextView passwordLabelTextView = (TextView) findViewById(R.id.password_label);
		TextView currentPasswordLabelTextView = (TextView) findViewById(R.id.current_password_label);
		TextView passwordConfirmLabelTextView = (TextView) findViewById(R.id.password_confirm_label);

		currentPasswordLabelTextView.setTypeface(font);
		passwordLabelTextView.setTypeface(font);
		passwordConfirmLabelTextView.setTypeface(font);

		TextView userNameLabel = (TextView) findViewById(R.id.username_label);
		userNameLabel.setText(getString(R.string.username) + " " + login);
		userNameLabel.setTypeface(font);

		Button changePasswordButton = (Button) findViewById(R.id.change_password);
		changePasswordButton.setTypeface(font);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView currentPassTextView = (TextView) findViewById(R.id.current_password);
				TextView passTextView = (TextView) findViewById(R.id.password);
				TextView passConfirmationTextView = (TextView) findViewById(R.id.password_confirm);

				// Only the two new-password fields are compared, exactly and case-sensitively; two
				// empty fields match and go to the server, and the current password is not checked
				// here.
				if (passTextView.getText().toString()
						.equals(passConfirmationTextView.getText().toString())) {
					changePassword(login, currentPassTextView.getText()
							.toString(), passTextView.getText().toString());
				} else {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									PasswordChangeActivity.this
											.getString(R.string.passwords_dont_match),
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	// changes password on remote server
	protected void changePassword(final String login,
			final String oldPassword, final String password) {
		final Client clientInitial = new Client();
		InitialNetwork.register(clientInitial);
		clientInitial.addListener(new Listener() {

			@Override
			public void received(Connection conn, Object object) {
				// The reply to a change request arrives as the registration response type; any
				// other packet is ignored and leaves the client running.
				if (object instanceof InitialNetwork.PacketRegisterUserResponse) {

					L.d(this, "on register response");

					final InitialNetwork.PacketRegisterUserResponse packet = (InitialNetwork.PacketRegisterUserResponse) object;
					if (packet.status == InitialNetwork.RegisterStatus.OK) {
						L.d(this, "password changed!");

						FilesManagerImpl fileManager = new FilesManagerImpl(
								getBaseContext());
						// On success the login and new password are rewritten, the password under
						// a key built from the login, for example login ana gives key levelana.
						fileManager.saveSetting("save_slot", login);
						fileManager.saveSetting("level" + login, password);
						fileManager.release();

						if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
							new BackupExecutor(PasswordChangeActivity.this
									.getBaseContext());
						}

						handler.post(new Runnable() {
							public void run() {

								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												PasswordChangeActivity.this
														.getString(R.string.password_changed),
												Toast.LENGTH_SHORT);
								toast.show();

								Intent startIntent = new Intent(
										PasswordChangeActivity.this,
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
												PasswordChangeActivity.this
														.getString(R.string.password_change_failed),
												Toast.LENGTH_LONG);
								toast.show();
							}
						});
					}

					// Stopping after either outcome closes the connection, so each client serves
					// one request.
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
					// The stored address must have the form host:port; the empty default splits
					// into one part, so the client is stopped and nothing is sent or shown.
					String[] parts = server.split(":");
					if (parts.length > 1) {
						// Connecting blocks for up to 10000 ms, which is why this runs off the
						// main thread; the request is sent only after the connection is made.
						clientInitial.connect(10000, parts[0],
								Integer.valueOf(parts[1]));

						L.d(this, "send change password " + login);

						clientInitial
								.sendTCP(new InitialNetwork.PacketChangePassword(
										login, oldPassword, password));

					} else {
						clientInitial.stop();
					}
				} catch (IOException e) {
					// A failed connect or send stops the client and posts RemoteConfiguration to
					// the main thread.
					clientInitial.stop();
					handler.post(new Runnable() {
						public void run() {
							new RemoteConfiguration(PasswordChangeActivity.this);
						}
					});
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	// loads language and sets the layout
	private void initialize(Bundle savedInstanceState, int layout) {
		
		GeneralUtils.loadLanguage(getBaseContext());
		super.onCreate(savedInstanceState);

		setContentView(layout);
	}
}
