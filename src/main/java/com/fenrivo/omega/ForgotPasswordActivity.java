/*
 * Lets the saved user set a new password by sending a change request to the game server and
 * storing the new credentials when the server accepts. onResume reads the saved login and the
 * current password from settings and binds the button, which checks that the two password fields
 * match before calling changePassword. changePassword starts a KryoNet client whose listener
 * handles the server's response, then connects and sends the request from a background thread.
 * Results reach the user through the shared Handler, which runs the toasts and navigation on the
 * thread that created the activity.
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

public class ForgotPasswordActivity extends Activity {

	/**
	 * Created in onCreate on the UI thread; network callbacks post Runnables through it so that UI
	 * work runs on that thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved language is loaded before super.onCreate and the layout inflation, so the
		// screen's strings use the chosen locale.
		this.initialize(savedInstanceState, R.layout.password_change);
		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Typeface font = FontChooser.getCustomFont(this);
		FilesManagerImpl fileManager = new FilesManagerImpl(this.getBaseContext());
		final String login = fileManager.readSetting("save_slot", "");
		// The current password is stored under "level" plus the login; for login "anna" the key is
		// "levelanna".
		final String oldPassword = fileManager.readSetting("level" + login, "");
		fileManager.release();

		TextView username = (TextView) this.findViewById(R.id.username_label);
		username.setText(this.getString(R.string.username) + " " + login);

		Button button = (Button) this.findViewById(R.id.change_password);
		button.setTypeface(font);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView passTextView = (TextView) ForgotPasswordActivity.this.findViewById(R.id.password);
				TextView passConfirmationTextView = (TextView) ForgotPasswordActivity.this
						.findViewById(R.id.password_confirm);
				// The request is sent only when both fields hold exactly the same text; otherwise
				// a short toast reports the mismatch and nothing is sent.
				if (passTextView.getText().toString().equals(passConfirmationTextView.getText().toString())) {
					changePassword(login, oldPassword, passTextView.getText().toString());
				} else {
					CharSequence text = ForgotPasswordActivity.this.getString(R.string.passwords_dont_match);
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(ForgotPasswordActivity.this.getApplicationContext(), text, duration);
					toast.show();
				}
			}
		});
	}

	protected void changePassword(final String login, final String oldPassword, final String password) {
		final Client clientInitial = new Client();
		// Registers the packet classes with the client's serializer, which must happen before any
		// packet is sent or received.
		InitialNetwork.register(clientInitial);
		clientInitial.addListener(new Listener() {

			@Override
			public void received(Connection connection, Object object) {

				// The server answers a password change with a register-user response packet; any
				// other received object is ignored.
				if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
					L.d(this, "on register response");
					final InitialNetwork.PacketRegisterUserResponse packet = (InitialNetwork.PacketRegisterUserResponse) object;
					if (packet.status == InitialNetwork.RegisterStatus.OK) {
						L.d(this, "password changed!");
						FilesManagerImpl fileManager = new FilesManagerImpl(ForgotPasswordActivity.this
								.getBaseContext());
						// On success the login and new password replace the locally saved
						// credentials, so the next login uses the new password.
						fileManager.saveSetting("save_slot", login);
						fileManager.saveSetting("level" + login, password);
						fileManager.release();

						// A settings backup is started only on FROYO and later.
						if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
							new BackupExecutor(ForgotPasswordActivity.this.getBaseContext());
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								CharSequence text = ForgotPasswordActivity.this.getString(R.string.password_changed);
								int duration = Toast.LENGTH_SHORT;

								Toast toast = Toast.makeText(ForgotPasswordActivity.this.getApplicationContext(), text,
										duration);
								toast.show();

								// After success the user is sent to the login screen.
								ForgotPasswordActivity.this.startActivity(new Intent(ForgotPasswordActivity.this,
										LoginActivity.class));
							}
						});
					} else {
						/* Password change error */
						handler.post(new Runnable() {

							@Override
							public void run() {
								CharSequence text = ForgotPasswordActivity.this
										.getString(R.string.password_change_failed);
								int duration = Toast.LENGTH_LONG;

								Toast toast = Toast.makeText(ForgotPasswordActivity.this.getApplicationContext(), text,
										duration);
								toast.show();

							}
						});
					}
					// The client is stopped after handling the first response, whatever its
					// status.
					clientInitial.stop();
				}
			}

		});
		clientInitial.start();
		// Connecting blocks, so it runs on its own thread rather than on the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					FilesManagerImpl fileManager = new FilesManagerImpl(ForgotPasswordActivity.this.getBaseContext());
					String server = fileManager.readSetting("server_address", "");
					fileManager.release();
					String[] split = server.split(":");
					if (split.length > 1) {
						// The connection attempt times out after 10000 milliseconds, which throws
						// IOException and leads to the catch block.
						clientInitial.connect(10000, split[0], Integer.valueOf(split[1]));
						L.d(this, "send change password " + login);
						clientInitial.sendTCP(new InitialNetwork.PacketChangePassword(login, oldPassword, password));
					} else {
						clientInitial.stop();
					}
				} catch (IOException e) {
					clientInitial.stop();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// On a connection failure, a new remote configuration is requested on
							// the UI thread.
							new RemoteConfiguration(ForgotPasswordActivity.this);
						}
					});
					/* Connection error */
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	private void initialize(Bundle savedInstanceState, int layout) {
		GeneralUtils.loadLanguage(this.getBaseContext());
		super.onCreate(savedInstanceState);
		this.setContentView(layout);

	}

}
