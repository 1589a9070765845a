/*
 * Tests the screens' network jobs and the raw login protocol against an in-process GameServer,
 * which is started before each test and stopped after it. Results arrive asynchronously, so every
 * check after a click polls with GameDriver.waitFor on a setting, a toast or the server's recorded
 * state. The protocol test reads server replies from a shared queue in arrival order, and
 * InAppBilling's static flags are reset after each test so purchases do not carry over.
 */
package com.fenrivo.omega;

import static com.solsadex.android.engine.GameDriver.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.network.InitialNetwork;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.server.GameServer;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.inappbillingv3.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The screens' server jobs, against the stand-in game server on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final FilesManagerImpl settings = new FilesManagerImpl(context);
	/**
	 * JUnit builds a new instance per test, so each test gets a new server.
	 */
	private final GameServer server = new GameServer();

	@Before
	public void startServer() throws Exception {
		// Set before start so the remote configuration carries it; the tests expect "3" in
		// purchasable_items.
		server.purchasableItems = "3";
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// InAppBilling's state is static and outlives the test instance, so it is reset here.
		InAppBilling.paid = false;
		InAppBilling.owned.clear();
	}

	@Test
	public void remoteConfigurationFillsTheSettingsAndTheVersionCheckFollowsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without a saved min_version the check fails, toasts no_connection and starts a fetch,
		// which the waitFor then waits out.
		assertFalse(CheckRequiredVersion.valid(activity)); // no configuration yet: it is fetched
		assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		waitFor(() -> settings.readSetting("min_version", "").equals("1"));
		assertEquals("localhost:47811:47813", settings.readSetting("server_address", ""));
		assertEquals("3", settings.readSetting("purchasable_items", ""));
		assertTrue(CheckRequiredVersion.valid(activity));

		// Raising the server's minimum and fetching again turns the same check to false and shows
		// the update dialog.
		server.minVersion = 2; // above the app's versionCode 1
		new RemoteConfiguration(activity);
		waitFor(() -> settings.readSetting("min_version", "").equals("2"));
		assertFalse(CheckRequiredVersion.valid(activity));
		assertEquals(context.getString(R.string.update_required_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void registerSavesTheNewPlayerAndTellsATakenLogin() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// No settings are seeded here, so the test waits for the screen's own configuration fetch
		// to arrive before registering.
		waitFor(() -> settings.readSetting("min_version", "").equals("1"));
		text(screen, R.id.username, "hero");
		text(screen, R.id.password, "secret");
		text(screen, R.id.password_confirm, "secret");
		text(screen, R.id.recovery_email, "hero@example.org");
		((RadioGroup) screen.findViewById(R.id.radio_group)).check(1002);
		screen.findViewById(R.id.button_register).performClick();
		waitForToast(R.string.registration_successful);
		assertEquals("hero", settings.readSetting("save_slot", ""));
		assertEquals("secret", settings.readSetting("levelhero", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, server.players.get("hero").heroType);

		// Registering the same login again must fail and leave the saved password unchanged.
		text(screen, R.id.password, "other");
		text(screen, R.id.password_confirm, "other");
		screen.findViewById(R.id.button_register).performClick();
		waitForToast(R.string.registration_unsuccessful);
		assertEquals("secret", settings.readSetting("levelhero", ""));
	}

	@Test
	public void changePasswordNeedsTheRightOldPassword() {
		addPlayer("hero", "secret");
		settings.saveSetting("server_address", "localhost:47811:47813");
		settings.saveSetting("save_slot", "hero");
		PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
		text(screen, R.id.current_password, "wrong");
		text(screen, R.id.password, "new");
		text(screen, R.id.password_confirm, "new");
		screen.findViewById(R.id.change_password).performClick();
		// The wrong old password must leave the server's password unchanged.
		waitForToast(R.string.password_change_failed);
		assertEquals("secret", server.players.get("hero").password);

		text(screen, R.id.current_password, "secret");
		screen.findViewById(R.id.change_password).performClick();
		waitForToast(R.string.password_changed);
		assertEquals("new", server.players.get("hero").password);
		// A successful change updates the locally saved password as well.
		assertEquals("new", settings.readSetting("levelhero", ""));
	}

	@Test
	public void forgotPasswordFromTheLoginErrorDialogReachesTheServer() {
		settings.saveSetting("server_address", "localhost:47811:47813");
		// A saved no_such_user message makes the login screen open the recovery dialog whose text
		// field takes the e-mail.
		settings.saveSetting("error_message", context.getString(R.string.notification_no_such_user));
		Robolectric.buildActivity(LoginActivity.class).setup();
		AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(recovery).getView()).setText("hero@example.org");
		recovery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.forgotPasswords.contains("hero@example.org"));
		waitForToast(R.string.password_recovery_sent);
	}

	@Test
	public void loginServerSendsAKnownPlayerToTheMapServerWhichChecksThePassword() throws Exception {
		// as Scenario logs in: the login server first, then the map server it names
		BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		// KryoNet's Client takes the write buffer size and then the object buffer size; the map
		// client below uses larger ones.
		Client initial = client(new Client(32768, 8192), replies);
		// The packet classes are registered before connecting, so this client serializes them the
		// same way the server does.
		InitialNetwork.register(initial);
		initial.start();
		initial.connect(10000, "localhost", 47811);
		// Registration must answer OK before the logins below can succeed.
		initial.sendTCP(new InitialNetwork.PacketRegisterUserV2("hero", "secret", 3, "hero@example.org"));
		assertEquals(InitialNetwork.RegisterStatus.OK, ((InitialNetwork.PacketRegisterUserResponse) next(replies)).status);
		initial.sendTCP(new MMONetwork.PacketProtocolVersion(102));
		// The password travels in the pass= entry of the second field; the unknown login "nobody"
		// must get PacketLoginError.
		initial.sendTCP(new InitialNetwork.PacketInitialLoginV2("nobody", "lang_en platform=Android uid=1 pass=secret"));
		assertTrue(next(replies) instanceof InitialNetwork.PacketLoginError);
		initial.sendTCP(new InitialNetwork.PacketInitialLoginV2("hero", "lang_en platform=Android uid=1 pass=secret"));
		InitialNetwork.PacketInitialLogged logged = (InitialNetwork.PacketInitialLogged) next(replies);
		// The login reply names map "1.1" and the map server's address and port, which the second
		// client connects to.
		assertEquals("1.1", logged.mapName);
		initial.close();

		Client map = client(new Client(65536, 32768), replies);
		MMONetwork.register(map);
		map.start();
		map.connect(10000, logged.serverAddress.address, logged.serverAddress.port);
		map.sendTCP(new MMONetwork.PacketProtocolVersion(102));
		// The wrong password must be refused before the right one is accepted, on the same
		// connection.
		map.sendTCP(new MMONetwork.PacketLoginPacket("hero", "wrong"));
		assertTrue(next(replies) instanceof MMONetwork.PacketAuthorizationFailed);
		map.sendTCP(new MMONetwork.PacketLoginPacket("hero", "secret"));
		// next takes replies in arrival order, so Logged, ClientSettings and then the entity
		// creation must come in exactly this order.
		assertEquals("1.1", ((MMONetwork.PacketLogged) next(replies)).mapName);
		assertTrue(next(replies) instanceof MMONetwork.PacketClientSettings);
		MMONetwork.PacketCreateEntityV3 hero = (MMONetwork.PacketCreateEntityV3) next(replies);
		assertEquals(-2, hero.type);
		assertEquals(Integer.valueOf(3), hero.entityId);
		map.stop();
		// The initial client was only closed above, so its update thread is still running and is
		// stopped here as well.
		initial.stop();
	}

	@Test
	public void extraStuffUnpaidShowsTheItemsAndSendsNothing() {
		View item = extraStuffItem();
		// While unpaid, the click must neither mark the item as owned nor send anything to the
		// server.
		item.performClick();
		// a paid purchase is owned at once, before it goes to the purchase port
		assertTrue(InAppBilling.owned.isEmpty());
		assertTrue(server.purchases.isEmpty());
	}

	@Test
	public void paidExtraStuffReachesThePurchasePortAndIsConsumed() {
		InAppBilling.paid = true;
		extraStuffItem().performClick();
		// The wait ends when the server has recorded exactly one purchase and the owned set is
		// empty again.
		waitFor(() -> server.purchases.size() == 1 && InAppBilling.owned.isEmpty());
		// The server keeps purchases Base64-encoded; the decoded JSON is also the assertion
		// message, so a failure prints it.
		String purchase = new String(Base64.getDecoder().decode(server.purchases.iterator().next()));
		assertTrue(purchase, purchase.contains("\"productId\":\"item_3\""));
	}

	/** Opens buy extra stuff on the login screen and returns the button of item 3. */
	private View extraStuffItem() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The dialog lists items from purchasable_items, so the test waits for the configuration
		// to save "3" before opening it.
		waitFor(() -> settings.readSetting("purchasable_items", "").equals("3"));
		text(screen, R.id.username, "hero");
		screen.findViewById(R.id.extra_stuff_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View item = dialog.getWindow().getDecorView().findViewWithTag("item_3");
		assertNotNull(item);
		return item;
	}

	private void addPlayer(String login, String password) {
		GameServer.Player player = new GameServer.Player();
		player.login = login;
		player.password = password;
		server.players.put(login, player);
	}

	private static Client client(Client client, final BlockingQueue<Object> replies) {
		client.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				// KryoNet's framework messages are dropped, so the queue holds only game packets.
				if (!(object instanceof com.esotericsoftware.kryonet.FrameworkMessage)) {
					replies.add(object);
				}
			}
		});
		return client;
	}

	private static Object next(BlockingQueue<Object> replies) throws InterruptedException {
		// Waits up to 10 seconds; when no reply arrives, poll returns null and assertNotNull
		// fails.
		Object reply = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull(reply);
		return reply;
	}

	private static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private void waitForToast(int text) {
		// waitFor repeats the check, comparing the latest toast each time against the text for the
		// given resource id.
		waitFor(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}
}
