/*
 * Login screen for the game: it restores the last saved login and password, and on submit writes
 * the credentials, referrer, language and server address into settings before starting
 * TowerGameActivity. It also drives in-app billing: InAppBilling reports owned or new purchases
 * back to this activity, each purchase is sent to a purchase server over a KryoNet client, and it
 * is consumed locally once the server accepts it or reports it as a duplicate. A counter of
 * purchases still in progress decides when the shared loading dialog is shown or dismissed. On
 * resume it shows any stored error message and, after a bad password or unknown user, offers
 * password recovery over a separate network client. The settings reads and writes in onStart, the
 * login click and onResume are wrapped in synchronized blocks on one shared lock object.
 */
package com.fenrivo.omega;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivo.mmo.network.InitialNetwork;
import com.fenrivo.mmo.network.PurchaseNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemLoader;
import com.pelnonor.logic.LogicGS;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.inappbilling.Base64;
import com.solsadex.android.inappbillingv3.InAppBilling;
import com.solsadex.android.inappbillingv3.InAppBillingListener;
import com.solsadex.android.inappbillingv3.Purchase;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends FTActivity implements InAppBillingListener, OnClickListener {

	/**
	 * Monitor held around the FilesManagerImpl settings access in onStart, the login button
	 * handler and onResume, so those read-then-write sequences do not interleave.
	 */
	public Object lock = new Object();

	private Typeface font;
	private Dialog dialog;

	private Button buyExtraStuffButton;
	private Button shareButton;

	private InAppBilling inAppBilling;
	private String login = "";

	/**
	 * Item texture sheets are decoded as 16-bit ARGB_4444, which uses half the memory of the
	 * default ARGB_8888.
	 */
	private static BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();
	static {
		BITMAP_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_4444;
	}

	/**
	 * Purchases sent for server verification whose onConsumed has not yet arrived. The loading
	 * dialog is shown when this rises from 0 and dismissed when it returns to 0. For example, two
	 * owned items raise it to 2, and the dialog closes only after the second onConsumed.
	 */
	private int consumingItemsCount;

	/**
	 * Created on the main thread, so network threads and KryoNet listeners post their toasts and
	 * billing calls through it.
	 */
	private Handler handler;

	private ProgressDialog loadingDialog;

	@Override
	public void onStart() {
		super.onStart();
		L.d(this, "onStart");

		GeneralUtils.loadLanguage(this.getBaseContext());

		setContentView(R.layout.login);

		handler = new Handler();

		font = FontChooser.getCustomFont(this);

		// Stays up until billing answers: onReceivedOwnedItems or onBillingNotSupported dismisses
		// it.
		loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_wait), true);
		loadingDialog.show();

		buyExtraStuffButton = (Button) findViewById(R.id.extra_stuff_button);
		shareButton = (Button) findViewById(R.id.share_fb_button);

		// Turn off "extra" button
		buyExtraStuffButton.setVisibility(View.GONE);

		// Build.VERSION.SDK is a string, so it is parsed to an int before being compared with the
		// FROYO version code.
		if (GeneralUtils.isBlackBerry() || (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)) {
			// Hide share button on BlackBerry and below Android 2.2
			shareButton.setVisibility(View.GONE);
		}

		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkgMrDFDZXsnnq5SbkUedUc+koylb730d++6DDe56Gti4zQbaNS91TuU5pP+zP0IQJrONjgZnhAcv0qMj/WAqEBnDr5F/vFpGBj2hBNPUC0+Ya6V1Ry+iCxZZC91m/lVnDaCwBv02ymXvTqlStbVFoQCYgjDDbfpS94ZldZu92B49OdQyXEQWcUZijd7THbP/1ezXgh7dlclC5qGzJHX6OF1vn7NmYp5yHX5vz2UuQ5ZIbuWFxtXc0q2THm1iXRVYPXE2jMT7cV68Fh/EI/Lro8Np7zFns/CnJtbyXhndeyQU+DRs8WT8PDFMjaXsTV1JJXAcbS3mAECGP6PQ2vVHEQIDAQAB";

		// The activity is passed as both context and listener, so the billing callbacks
		// (onReceivedOwnedItems, onPurchased, onConsumed, onConsumedFailed, onBillingNotSupported)
		// all arrive in this class.
		inAppBilling = new InAppBilling(this, base64EncodedPublicKey, this);

		login = "";

		String password = "";

		// The password is stored under a key built from the login, so login "bob" keeps its
		// password under "levelbob". The login handler saves it the same way, which lets each
		// login keep its own password.
		synchronized (lock) {
			FilesManagerImpl fileManager = new FilesManagerImpl(this.getBaseContext());
			login = fileManager.readSetting("save_slot", "");
			password = fileManager.readSetting("level" + login, "");
			fileManager.release();
		}

		final TextView loginTextView = (TextView) findViewById(R.id.username);
		final TextView passwordTextView = (TextView) findViewById(R.id.password);

		loginTextView.setText(login);
		passwordTextView.setText(password);

		loginTextView.setTypeface(font);
		passwordTextView.setTypeface(font);

		TextView loginLabelTextView = (TextView) findViewById(R.id.username_label);
		TextView passwordLabelTextView = (TextView) findViewById(R.id.password_label);

		loginLabelTextView.setTypeface(font);
		passwordLabelTextView.setTypeface(font);

		// Keeps the keyboard closed when the screen opens, even though the fields are prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Button button = (Button) findViewById(R.id.button_new);
		button.setTypeface(font);

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A missing or failing vibrator is ignored so that the login still proceeds.
				try {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(20);
				} catch (Exception e) { }

				// Fades the layout in while logging in; fadeout() reverses this when validation
				// fails here and again in onResume.
				Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fadein);
				animation.reset();

				LinearLayout ll = (LinearLayout) findViewById(R.id.main_layout);

				ll.clearAnimation();
				ll.startAnimation(animation);

				String password = passwordTextView.getText().toString();
				String login = loginTextView.getText().toString();

				synchronized (lock) {

					FilesManagerImpl fileManager = new FilesManagerImpl(LoginActivity.this.getBaseContext());

					// Proceeds only if CheckRequiredVersion accepts the app and both fields are
					// non-empty; otherwise the file manager is released and the layout fades back
					// out.
					if (CheckRequiredVersion.valid(LoginActivity.this) && (login.length() > 0) && (password.length() > 0)) {
						String host = fileManager.readSetting("server_address", "");
						// Only one trailing space is removed, so "bob " is saved as "bob" but "bob
						// " keeps a single space.
						if (login.charAt(login.length() - 1) == ' ') {
							// if login ends with space remove it
							login = login.substring(0, login.length() - 1);
						}

						// The referrer is moved from the "refferal" preferences into settings and
						// removed there, so it is handed over only once.
						SharedPreferences storage = getSharedPreferences("refferal", 0);
						String playerRecommendation = storage.getString("referrer", "");
						storage.edit().remove("referrer").commit();
						
						fileManager.saveSetting("player_recommendation", playerRecommendation);
						
						fileManager.saveSetting("SHOW_ADS", "0");
						// The server address is copied into the "AVAILABLE_MAPS" setting, and ads
						// are switched off by saving "0".
						fileManager.saveSetting("AVAILABLE_MAPS", host);
						fileManager.saveSetting("save_slot", login);
						fileManager.saveSetting("level" + login, password);
						
						// Chinese is split by country: zh with CN becomes "zh_CN", and zh with any
						// other country becomes "zh_TW". Other languages keep the bare code, such
						// as "en".
						String lang = getResources().getConfiguration().locale.getLanguage();
						if (lang.equals("zh")) {
							if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
								lang += "_CN";
							} else {
								lang += "_TW";
							}
						}
						
						
						L.d(this, "save lang " + lang);
						fileManager.saveSetting("language", lang);
						fileManager.release();

						Intent intent = new Intent(LoginActivity.this, TowerGameActivity.class);
						startActivity(intent);
					} else {
						fileManager.release();
						fadeout();
					}
				}
			}
		});

		buyExtraStuffButton.setTypeface(font);
		buyExtraStuffButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final TextView loginTextView = (TextView) findViewById(R.id.username);
				// The extra-items dialog opens only with a non-empty username; the button itself
				// is hidden until onReceivedOwnedItems shows it.
				if (loginTextView.getText().length() > 0) {

					dialog = new Dialog(LoginActivity.this, R.style.NewBorderDialogTheme);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.extra_stuff);

					FilesManagerImpl filesManager = new FilesManagerImpl(LoginActivity.this);

					ItemLoader itemLoader = new ItemLoader(filesManager);
					String language = LogicGS.getLanguageFile(LoginActivity.this.getResources().getConfiguration().locale);
					HashMap<Integer, Item> items = itemLoader.loadItems(language);

					FilesManagerImpl fileManager = new FilesManagerImpl(LoginActivity.this.getBaseContext());

					// Colon-separated item ids, for example "3:17" gives ["3","17"]. An empty
					// setting leaves the array null, so the loop below adds no rows.
					String purchasable = fileManager.readSetting("purchasable_items", "");

					String[] purchasableItems = null;

					if (!purchasable.equals("")) {
						purchasableItems = purchasable.split(":");
					}

					LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.parent_layout);

					// Converts 64 dp to pixels for the square item button.
					int sizeDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
							LoginActivity.this.getResources().getDisplayMetrics());

					for (int i = 0; (purchasableItems != null) && (i < purchasableItems.length); i++) {
						View lineView = getLayoutInflater().inflate(R.layout.line_separator, null);
						parentLayout.addView(lineView);

						int itemId = Integer.valueOf(purchasableItems[i]);

						Item item = items.get(itemId);

						LinearLayout linearLayout = new LinearLayout(LoginActivity.this);
						LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						linearLayout.setLayoutParams(layoutParams);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);

						ImageButton imageButton = new ImageButton(LoginActivity.this);
						// The tag is read back in onClick and passed to InAppBilling as the
						// product id, for example "item_17".
						imageButton.setTag("item_" + String.valueOf(itemId));
						imageButton.setOnClickListener(LoginActivity.this);
						imageButton.setLayoutParams(new LinearLayout.LayoutParams(sizeDP, sizeDP));

						// Each sheet holds 256 icons in a 16x16 grid of 64-pixel cells. Position
						// 300 gives set 2 and pos 44, so x = 12 and y = 2, and the icon is cropped
						// at (768,128) from textures/items/2.png.
						int set = (int) Math.floor(item.getTexturePosition() / 256) + 1;
						int pos = item.getTexturePosition() - (set - 1) * 256;

						String path = "textures/items/" + set + "." + "png";
						InputStream is = filesManager.openAssetsInputStream(path);
						// The button and the texts are added only when the sheet asset opens; the
						// separator line inflated at the top of the iteration is added either way.
						if (is != null) {
							Bitmap bmp = BitmapFactory.decodeStream(is, null, BITMAP_OPTIONS);
							int x = pos % 16;
							int y = pos / 16;
							Bitmap itemBmp = Bitmap.createBitmap(bmp, x * 64, y * 64, 64, 64);
							Drawable drawable = new BitmapDrawable(LoginActivity.this.getResources(), itemBmp);
							imageButton.setBackgroundDrawable(drawable);

							// CREATE TEXTS FOR ITEM
							LinearLayout linearLayout2 = new LinearLayout(LoginActivity.this);
							linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							linearLayout2.setOrientation(LinearLayout.VERTICAL);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
									LoginActivity.this.getResources().getDisplayMetrics());

							params.setMargins(margin, margin, margin, margin);

							TextView textView1 = new TextView(LoginActivity.this);
							textView1.setLayoutParams(params);
							textView1.setTextColor(Color.parseColor("#b5f985"));
							textView1.setTypeface(font, Typeface.BOLD);
							textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

							TextView textView2 = new TextView(LoginActivity.this);
							textView2.setLayoutParams(params);
							textView2.setTextColor(Color.parseColor("#b5f985"));
							textView2.setTypeface(font);
							textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

							textView1.setText(item.getName());
							textView2.setText(item.getDescription());

							// END CREATE TEXTS FOR ITEM

							linearLayout.setGravity(Gravity.CENTER_VERTICAL);
							linearLayout.addView(imageButton);

							linearLayout2.addView(textView1);
							linearLayout2.addView(textView2);

							linearLayout.addView(linearLayout2);
							parentLayout.addView(linearLayout);

							// A separator image goes between rows but not after the last one.
							if (i < purchasableItems.length - 1) {
								ImageView line = new ImageView(LoginActivity.this);
								line.setImageDrawable(getResources().getDrawable(R.drawable.separator));
								parentLayout.addView(line);
							}

						}
					}

					dialog.show();
				}
			}
		});

		shareButton.setTypeface(font);
		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final TextView loginTextView = (TextView) findViewById(R.id.username);
				// Sharing opens only when a username has been entered.
				if (loginTextView.getText().length() > 0) {
					Intent i = new Intent(LoginActivity.this, ShareActivity.class);
					startActivity(i);
				}
			}
		});

		TextView additionalInfo = (TextView) findViewById(R.id.introduction_additional_info);
		// Turns web addresses, emails, phone numbers and map addresses in the text into tappable
		// links.
		Linkify.addLinks(additionalInfo, Linkify.ALL);
		additionalInfo.setTypeface(font);

		ImageButton gotoFacebookLink = (ImageButton) findViewById(R.id.facebook_button);
		gotoFacebookLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
				startActivity(i);
			}
		});

		ImageButton gotoTwitterLink = (ImageButton) findViewById(R.id.twitter_button);
		gotoTwitterLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url)));
				startActivity(i);
			}
		});

		ImageButton gotoInstagramLink = (ImageButton) findViewById(R.id.instagram_button);
		gotoInstagramLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_url)));
				startActivity(i);
			}
		});

		ImageButton gotoVKLink = (ImageButton) findViewById(R.id.vk_button);
		gotoVKLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.vk_url)));
				startActivity(i);
			}
		});

		ImageButton gotoForumLink = (ImageButton) findViewById(R.id.forum_button);
		gotoForumLink.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forum_url)));
				startActivity(i);
			}
		});

	}

	@Override
	protected void onResume() {
		GeneralUtils.loadLanguage(this.getBaseContext());

		// Retitled after the language reload so the dialog matches the current locale.
		loadingDialog.setTitle(getString(R.string.loading_wait));

		new RemoteConfiguration(this);

		synchronized (lock) {

			FilesManagerImpl fileManager = new FilesManagerImpl(this.getBaseContext());

			// An error message is cleared right after it is read, so each one is shown once.
			String errorMessage = fileManager.readSetting("error_message", "");

			if (errorMessage.length() > 0) {
				fileManager.saveSetting("error_message", "");
				Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
				toast.show(); // alert to user

				// Matched against localized strings, so only these two messages open the recovery
				// dialog.
				if (errorMessage.equals(getString(R.string.notification_bad_password))
						|| errorMessage.equals(getString(R.string.notification_no_such_user))) {
					
					final EditText loginOrEmail = new EditText(this);
					
					new AlertDialog.Builder(this).setTitle(getString(R.string.wrong_login_password)).setMessage(getString(R.string.password_recovery_msg))
							.setView(loginOrEmail).setPositiveButton(getString(R.string.password_recover), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									final String input = loginOrEmail.getText().toString();
									if (input.length() > 0) {
										// KryoNet client with a 32768-byte write buffer and an
										// 8192-byte object buffer; the packet classes must be
										// registered before it starts.
										final Client clientInitial = new Client(32768, 8192);
										InitialNetwork.register(clientInitial);
										clientInitial.start();

										Thread thread = new Thread() {
											public void run() {
												try {
													FilesManagerImpl fileManager = new FilesManagerImpl(LoginActivity.this.getBaseContext());
													// The address has the form
													// "host:port[:purchasePort]", so "h:5000:5001"
													// connects to h on port 5000 here. With no port
													// part, nothing is sent and the client is stopped.
													String[] hostParts = fileManager.readSetting("server_address", "").split(":");
													if (hostParts.length > 1) {

														// Blocks this background thread for at most 10
														// seconds while connecting.
														clientInitial.connect(10000, hostParts[0], Integer.valueOf(hostParts[1]));

														String lang = fileManager.readSetting("language", "");

														clientInitial.sendTCP(new InitialNetwork.PacketForgotPassword(input, lang));
														handler.post(new Runnable() {
															public void run() {
																Toast toast = Toast.makeText(LoginActivity.this,
																		getText(R.string.password_recovery_sent).toString(), Toast.LENGTH_LONG);
																toast.show();
															}
														});

														// The client is stopped 3 seconds later rather than
														// at once, which gives the recovery packet time to
														// be sent.
														handler.postDelayed(new Runnable() {
															public void run() {
																clientInitial.stop();
															}
														}, 3000);

													} else {
														clientInitial.stop();
													}
													fileManager.release();
												} catch (IOException e) {
													clientInitial.stop();
													handler.post(new Runnable() {
														public void run() {
															Toast toast = Toast.makeText(LoginActivity.this,
																	getText(R.string.no_connection).toString(), Toast.LENGTH_LONG);
															toast.show();
														}
													});
													e.printStackTrace();
												}
											}
										};

										thread.start();
									}
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				}
			}

			// The thank-you toast is shown on every resume while the setting reads "yes"; it is
			// not reset here.
			if (fileManager.readSetting("FB_SHARED", "").equals("yes")) {
				Toast toast = Toast.makeText(this, getText(R.string.fbshare_thx).toString(), Toast.LENGTH_LONG);
				toast.show(); // alert to user
			}

			fileManager.release();
		}

		fadeout();
		super.onResume();
	}

	/**
	 * Plays the fade-out animation on the main layout, reversing the fade-in started by the login
	 * button.
	 */
	public void fadeout() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		animation.reset();

		ViewGroup ll = (ViewGroup) findViewById(R.id.main_layout);

		ll.clearAnimation();
		ll.startAnimation(animation);
	}

	/**
	 * Dismisses the initial loading dialog and reveals the extra-items button, then sends each
	 * owned item through processPurchasedItem, which raises the counter and shows the dialog
	 * again.
	 */
	public void onReceivedOwnedItems(java.util.List<String> items) {
		L.d(this, "onReceivedOwnedItems");
		loadingDialog.dismiss();
		buyExtraStuffButton.setVisibility(View.VISIBLE);
		for (int i = 0; i < items.size(); i++) {
			String itemId = items.get(i);
			processPurchasedItem(itemId);
		}
	}

	/**
	 * Sends the purchase to the server for verification. If the server accepts it or reports a
	 * duplicate, the item is consumed on the main thread and the connection is closed. A
	 * disconnect or an IO failure posts onConsumed(""), which decrements the counter.
	 */
	private void processPurchasedItem(final String itemId) {
		L.d(this, "processPurchasedItem " + itemId);
		L.d(this, "consume item " + itemId);

		if (consumingItemsCount == 0) {
			loadingDialog.show();
		}

		consumingItemsCount++;

		Purchase purchase = inAppBilling.getPurchase(itemId);

		// The purchase's original JSON is Base64-encoded and sent together with its signature.
		final String signedData = Base64.encode(purchase.getOriginalJson().getBytes());
		final String signature = purchase.getSignature();

		final Client purchaseClient = new Client();
		PurchaseNetwork.register(purchaseClient);
		purchaseClient.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				// A duplicate is handled like an acceptance, so an item the server has already
				// recorded is still consumed locally.
				if ((object instanceof PurchaseNetwork.PacketPurchaseAccepted) || (object instanceof PurchaseNetwork.PacketPurchaseDuplicated)) {
					L.d(this, "purchase accepted by server");

					handler.post(new Runnable() {
						public void run() {
							inAppBilling.consumeItem(itemId);
						}
					});

					connection.close();
				}
			}

			// Runs on KryoNet's thread for any disconnect, including the close above, so
			// onConsumed is posted to the main thread.
			public void disconnected(Connection connection) {
				handler.post(new Runnable() {
					public void run() {
						onConsumed("");
					}
				});
			}
		});

		purchaseClient.start();

		FilesManagerImpl fileManager = new FilesManagerImpl(this.getBaseContext());
		final String serverAddress = fileManager.readSetting("server_address", "");
		fileManager.release();

		Thread thread = new Thread() {
			public void run() {

				try {
					L.d(this, "connect to purchase server");
					if (!serverAddress.equals("")) {
						String[] host = serverAddress.split(":");
						// the purchase port is the third part of the address
						if (host.length > 2) {
							// With "h:5000:5001" the purchase client connects to h on port 5001,
							// waiting at most 10 seconds.
							purchaseClient.connect(10000, host[0], Integer.valueOf(host[2]));
							purchaseClient.sendTCP(new PurchaseNetwork.PacketPurchase(signedData, signature));
						}
					}
				} catch (IOException e) {
					// A failed connect posts onConsumed("") so that the counter is decremented for
					// this purchase.
					L.d(this, "exception", e);
					handler.post(new Runnable() {
						public void run() {
							onConsumed("");
						}
					});
				}
			};
		};
		thread.start();
	}

	/**
	 * Billing is unavailable: the loading dialog is dismissed and the extra-items button stays
	 * hidden.
	 */
	public void onBillingNotSupported() {
		loadingDialog.dismiss();
	}

	/**
	 * A new purchase takes the same server-verification path as items that are already owned.
	 */
	public void onPurchased(String item, java.util.List<String> items) {
		L.d(this, "onPurchased " + item);
		processPurchasedItem(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// InAppBilling handles the purchase-flow result first; other results go to the superclass.
		if (!inAppBilling.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Decrements the in-progress counter and dismisses the loading dialog when it reaches 0.
	 */
	public void onConsumed(String item) {
		L.d(this, "onConsumed " + item);
		consumingItemsCount--;
		if (consumingItemsCount == 0) {
			loadingDialog.dismiss();
		}

	}

	/**
	 * Dismisses the dialog without changing the counter.
	 */
	public void onConsumedFailed(String item) {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void onStop() {
		// Cleared so that onClick does not try to dismiss a dialog from before the stop.
		dialog = null;
		L.d(this, "onStop");
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		final TextView loginTextView = (TextView) findViewById(R.id.username);
		String login = loginTextView.getText().toString();
		String itemId = (String) v.getTag();

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		inAppBilling.buyItem(this, itemId, login);
		L.d(this, "buy=" + itemId + "<");
	}

}
