/*
 * Plays the social features through the running game under Robolectric, with a second player on
 * the same server. That player is a kryonet client logged in as "buddy", whose incoming packets
 * collect in toBuddy. start registers buddy on the driver's server, logs the hero in, and waits
 * until the camera sits on the hero. This matters because onScreen converts world positions to
 * taps by assuming the view is centred on the hero. Tests reach the game's private state through
 * GameDriver.field and act only by taps, the back key and typed text. received() drains what the
 * buddy got, so each call waits for a fresh packet.
 */
package com.solsadex.game;

import static com.solsadex.android.engine.GameDriver.drawn;
import static com.solsadex.android.engine.GameDriver.field;
import static com.solsadex.android.engine.GameDriver.find;
import static com.solsadex.android.engine.GameDriver.shown;
import static com.solsadex.android.engine.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.fenrivo.mmo.network.ClanRank;
import com.fenrivo.mmo.network.MMONetwork.*;
import com.fenrivo.mmo.server.GameServer;
import com.fenrivo.omega.R;
import com.solsadex.android.engine.GameDriver;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.layer.Layer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Trade, multi-trade, clan, clan buildings, friends, info, pet skins and player view as the player
 * uses them, against the stand-in, with a second player: a client of the game's own protocol code.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameSocialTest {

	private GameDriver driver;
	private Scenario scenario;
	/**
	 * Null until login() connects it, which only the tests that need the buddy call; stop() checks
	 * for null.
	 */
	private Client buddy;
	/**
	 * A copy-on-write list, so streaming it in received() cannot fail with a concurrent
	 * modification while entries are being added.
	 */
	private final List<Object> toBuddy = new CopyOnWriteArrayList<Object>();

	@Before
	public void start() throws Exception {
		driver = new GameDriver();
		// The buddy account must be on the server before login() connects with the same name and
		// password.
		GameServer.Player p = new GameServer.Player();
		p.login = "buddy";
		p.password = "pw";
		p.heroType = 1;
		driver.server.players.put("buddy", p);
		// The clan tests found a clan from this fresh hero, so the server's minimum level for
		// clans is lowered to 1.
		driver.server.clanMinimumLevel = 1;
		driver.play("hero", "secret");
		scenario = field(driver.game, "scenario");
		// the view is centred on the hero, as onScreen takes it
		waitFor(() -> scenario.getHero() != null && screen() != null && scenario.getHero().getSpriteModel().getPosition()
				.toV2d().equals(GameDriver.<V2f>field(driver.game, "camera").toV2d()));
	}

	@After
	public void stop() {
		if (buddy != null) {
			buddy.stop();
		}
		driver.stop();
	}

	@Test
	public void aTradeSellsTheChosenItemAtThePriceTyped() throws Exception {
		// Context action 4 opens the sale: the item with id 2 is picked, the popup's text button
		// confirms, and the price is typed.
		tapMenu(buddyOnTheMap(), 4);
		tap(item(2));
		tap(shown(popup(), p -> p instanceof TextButton));
		type("25");
		PacketPlayerSellItemV2 offer = received(PacketPlayerSellItemV2.class);
		assertEquals("hero", offer.heroId);
		assertEquals(2, offer.itemId);
		// Once the buddy accepts, the price moves to the hero, whose backpack gold rises to 25.
		buddy.sendTCP(new PacketPlayerBuyItem("hero", 2));
		waitFor(() -> ((GUI) field(scenario, "gui")).getBackpack().getGold() == 25);
		// the buddy's 30 gold less 25, and the jacket (2)
		buddy.sendTCP(new PacketOpenBackpack());
		PacketBackpackItemsV3 bag = received(PacketBackpackItemsV3.class);
		assertEquals(5, bag.gold);
		assertTrue(bag.items.contains(2));
	}

	@Test
	public void aMultiTradeSwapsBothOffersOnceBothAccept() throws Exception {
		// Context action 5 starts a multi-trade in which the hero offers item 2; the buddy's copy
		// of the trade must list it before the buddy answers.
		tapMenu(buddyOnTheMap(), 5);
		tap(item(2));
		tap(shown(popup(), p -> p instanceof TextButton));
		waitFor(() -> toBuddy.stream().anyMatch(o -> o instanceof PacketMultiTrade && ((PacketMultiTrade) o).playerItems.contains(2)));
		// The buddy offers 10 gold and no items, then accepts; the hero's window then shows
		// playerAccepted.
		buddy.sendTCP(new PacketMultiTradeOffer("hero", "", 10));
		buddy.sendTCP(new PacketMultiTradeAccept("hero", true));
		waitFor(() -> {
			MultiTradeWindow w = field(scenario, "multiTradeWindow");
			return w != null && (Boolean) field(w, "playerAccepted");
		});
		// The hero's accept closes the window, and the buddy ends with its 30 gold less the 10 it
		// offered, plus item 2.
		tap(shown(window(), drawn(RpgPack.UI_CONTROLLS, 2)));
		waitFor(() -> field(scenario, "multiTradeWindow") == null);
		buddy.sendTCP(new PacketOpenBackpack());
		PacketBackpackItemsV3 bag = received(PacketBackpackItemsV3.class);
		assertEquals(20, bag.gold);
		assertTrue(bag.items.contains(2));
	}

	@Test
	public void closingAMultiTradeCancelsItForTheOtherPlayer() throws Exception {
		tapMenu(buddyOnTheMap(), 5);
		waitFor(() -> field(scenario, "multiTradeWindow") != null);
		// Closing the window with the back key tells the other side that the hero declined.
		close();
		PacketMultiTradeAccept answer = received(PacketMultiTradeAccept.class);
		assertEquals("hero", answer.player);
		assertFalse(answer.accept);
	}

	@Test
	public void aClanIsFoundedFromTheClanTabAndListsItsFounder() {
		foundClan();
		assertEquals("Grey Wolves", scenario.getClan().fullName);
		shown(window(), p -> p.getContainedPlayables().stream().anyMatch(says("hero")));
	}

	@Test
	public void aClanShortNameLongerThanFourCharactersIsAskedForAgain() {
		// Tab 3 is the clan tab; its text button starts the short-name prompt.
		tab(3);
		tap(shown(window(), p -> p instanceof TextButton));
		type("WOLVES");
		// the next prompt is the short name's again, not the full name's
		waitFor(() -> input().getText().length() == 0);
		assertEquals(driver.context.getString(R.string.short_clan_name), hint());
		// Four letters pass, and the prompt moves on to the full name; no clan exists until that
		// is given.
		type("WOLF");
		waitFor(() -> driver.context.getString(R.string.clan_full_name).equals(hint()));
		assertFalse(scenario.getClan().exists());
	}

	@Test
	public void aRecruitGetsAMessageAndARankFromItsPopup() throws Exception {
		// The buddy is brought onto the map before the clan windows open, while its entity can
		// still be tapped.
		EntityView other = buddyOnTheMap();
		foundClan();
		close();
		// Context action 9 recruits the buddy, who joins at rank MEMBER.
		tapMenu(other, 9);
		waitFor(() -> scenario.getClan().getClanRank("buddy") == ClanRank.MEMBER);
		tab(3);
		tap(shown(window(), p -> p.getContainedPlayables().stream().anyMatch(says("buddy"))));
		// The buddy's row opens a popup whose message button leads to a text prompt; the typed
		// line reaches the buddy as a chat packet.
		tap(shown(popup(), drawn(SpecificPack.CONTEXT_BUTTONS, 10)));
		type("hi");
		assertEquals("hi", ((PacketChatMsg) received(PacketChatMsg.class)).msg);
		tap(shown(window(), p -> p.getContainedPlayables().stream().anyMatch(says("buddy"))));
		// The rank buttons are drawn with the rank's value as their frame, so tapping MARSHAL's
		// frame promotes the buddy.
		tap(shown(popup(), drawn(OmegaPack.RANKS, ClanRank.MARSHAL.getVal())));
		waitFor(() -> scenario.getClan().getClanRank("buddy") == ClanRank.MARSHAL);
	}

	@Test
	public void theClanAnnouncementIsKeptAndClanChatReachesTheClan() {
		foundClan();
		// Clan sub-tab 1 holds the announcement (button 23) and clan chat (button 10); the chat
		// line shows in the hero's own chat.
		tap(clanTab(1));
		tap(shown(window(), drawn(RpgPack.CONTEXT_BUTTONS, 23)));
		type("Meet at dawn");
		tap(shown(window(), drawn(RpgPack.CONTEXT_BUTTONS, 10)));
		type("hello");
		waitFor(() -> ((List<?>) field(field(scenario, "chatManager"), "msgs")).contains("> hero: hello"));
		// a new clan tab asks the server for the announcement
		close();
		tab(3);
		tap(clanTab(1));
		shown(window(), says("Meet at dawn"));
	}

	@Test
	public void anAllianceTypedInChatIsListedAndEndedFromTheAlliesView() throws Exception {
		// The buddy logs in and founds clan BUD first, so the hero's "/ally BUD" typed in chat
		// names a clan that exists.
		login();
		buddy.sendTCP(new PacketClanCreate("BUD", "Buddies"));
		foundClan();
		close();
		tap(field(field(scenario, "gui"), "chat"));
		type("/ally BUD");
		tab(3);
		// Sub-tab 3 lists allies; the row's icon opens a popup whose first text button ends the
		// alliance and removes the row.
		tap(clanTab(3));
		tap(shown(window(), drawn(RpgPack.LIST_ICONS, 1)));
		tap(shown(popup(), drawn(RpgPack.TEXT_BUTTONS, 0)));
		waitFor(() -> find(window(), drawn(RpgPack.LIST_ICONS, 1)) == null);
	}

	@Test
	public void aClanBuildingIsPaidFromTheClanGoldPlacedUpgradedAndStores() {
		foundClan();
		// the hero gives all its 30 gold
		tap(clanTab(1));
		// Button 14 gives gold to the clan.
		tap(shown(window(), drawn(RpgPack.CONTEXT_BUTTONS, 14)));
		type("30");
		waitFor(() -> scenario.getClan().getGold() == 30);
		// Sub-tab 2 offers the buildings; the first is chosen and confirmed, which starts placing
		// it with an OK button.
		tap(clanTab(2));
		tap(shown(window(), drawn(SpecificPack.CLAN_BUILDINGS, 0)));
		tap(shown(popup(), p -> p instanceof TextButton));
		// another place, two tiles off the hero, then its OK button
		waitFor(() -> field(scenario, "okButton") != null);
		Object first = field(scenario, "okButton");
		// With the camera on the hero, the screen centre is the hero. 64 pixels up is the other
		// place, and choosing it gives a new OK button.
		driver.tap(V2d.add(V2d.div(screen(), 2), 0, -64));
		waitFor(() -> field(scenario, "okButton") != null && field(scenario, "okButton") != first);
		driver.tap(onScreen(((Playable) field(scenario, "okButton")).getSpriteModel().getPosition().toV2d()));
		// The placed building appears as entity 100000, and the clan gold drops from 30 to 20.
		waitFor(() -> entities().containsKey(100000));
		assertEquals(20, scenario.getClan().getGold());
		// Action 12 upgrades the building, taking the remaining 20 gold.
		tapMenu(entities().get(100000), 12);
		tap(shown(popup(), p -> p instanceof TextButton));
		waitFor(() -> scenario.getClan().getGold() == 0);
		close();
		// Action 13 opens storage, where item 2 is put in. Reopening storage shows its item list
		// with id 2.
		tapMenu(entities().get(100000), 13);
		tap(item(2));
		tap(shown(popup(), p -> p instanceof TextButton));
		close();
		tapMenu(entities().get(100000), 13);
		waitFor(() -> field(scenario, "buildingStorage") != null
				&& ((List<?>) field(field(scenario, "buildingStorage"), "buildingItemsIds")).contains(2));
	}

	@Test
	public void theFriendsTabListsAFriendWhoseStatsOpenAndWhoIsRemoved() throws Exception {
		// Context action 7 adds the buddy as a friend, and tab 5 lists it with the first list
		// icon.
		tapMenu(buddyOnTheMap(), 7);
		tab(5);
		tap(shown(window(), drawn(RpgPack.LIST_ICONS, 0)));
		// the buddy's level (1)
		shown(popup(), p -> text(p).endsWith(": 1"));
		// The stats popup's button 3 removes the friend after the first text button confirms.
		tap(shown(popup(), drawn(SpecificPack.CONTEXT_BUTTONS, 3)));
		tap(shown(popup(), drawn(RpgPack.TEXT_BUTTONS, 0)));
		waitFor(() -> find(window(), drawn(RpgPack.LIST_ICONS, 0)) == null);
	}

	@Test
	public void theInfoTabShowsTheServersInformations() {
		// Tab 7 shows the server's information text, which counts players on the hero's map.
		tab(7);
		shown(window(), p -> text(p).startsWith("Players on the map: 1"));
	}

	@Test
	public void aPetSkinIsChosenFromTheHerosMenuThroughItsInfoButtonAndThePetTakesIt() {
		// Action 11 on the hero's own menu opens the skin window, whose entries are drawn with
		// frame 0.
		tapMenu(scenario.getHero(), 11);
		shown(window(), drawn(RpgPack.FRAMES, 0));
		// the second skin: the villager (entities.list 20); the pet (2000) is a raider
		tap(window().getContainedPlayables().stream().filter(drawn(RpgPack.FRAMES, 0)).skip(1).findFirst().get());
		// The info popup's control 0 picks the skin; the window and popup close, and pet 2000's
		// entity takes id 20.
		tap(shown(popup(), drawn(RpgPack.UI_CONTROLLS, 0)));
		waitFor(() -> field(scenario, "petSkinChooseWindow") == null && popup().getContainedPlayables().isEmpty());
		waitFor(() -> entities().get(2000) != null && entities().get(2000).getId() == 20);
	}

	@Test
	public void thePlayerViewShowsWhatTheOtherPlayerWears() throws Exception {
		EntityView other = buddyOnTheMap();
		// The buddy puts on item 1; action 6 then shows a popup whose control 7 holds the worn
		// item's view.
		buddy.sendTCP(new PacketPutOnItem(1));
		tapMenu(other, 6);
		Playable shadow = shown(popup(), drawn(RpgPack.UI_CONTROLLS, 7));
		assertTrue(shadow.getContainedPlayables().stream().anyMatch(p -> p instanceof ItemView && ((ItemView) p).getItem().getId() == 1));
	}

	private void login() throws Exception {
		// Later packets assume a logged-in buddy, so this waits for PacketLogged.
		buddy = driver.secondPlayer("buddy", "pw", toBuddy);
		received(PacketLogged.class);
	}

	/** The buddy walks two tiles left of the entrance, where the hero sees it. */
	private EntityView buddyOnTheMap() throws Exception {
		login();
		// The buddy moves to tile (3,5). The wait ends only when the glide's position modifier is
		// gone, so the sprite position used for taps is final.
		buddy.sendTCP(new PacketClickedMapPoint(new V2d(3, 5)));
		// its glide there over
		waitFor(() -> entities().containsKey(buddy.getID()) && entities().get(buddy.getID()).getPosition().equals(new V2d(3, 5))
				&& entities().get(buddy.getID()).getSpriteModel().getPositionModifier() == null);
		// Entities are keyed by unique id, and a player's key is its connection id.
		return entities().get(buddy.getID());
	}

	private Map<Integer, EntityView> entities() {
		return field(scenario, "entities");
	}

	/** Taps the entity, then its context menu's button of the action. */
	private void tapMenu(EntityView e, int action) {
		// Entities with a center offset are tapped at that offset from their sprite position.
		V2d at = onScreen(e.getSpriteModel().getPosition().toV2d());
		V2d center = field(e, "center");
		driver.tap(center == null ? at : V2d.add(at, center));
		// The menu builds after the tap, so this waits for the button drawn with the action's
		// frame.
		waitFor(() -> e.getContextButtons().stream().anyMatch(drawn(RpgPack.CONTEXT_BUTTONS, action)));
		Playable b = e.getContextButtons().stream().filter(drawn(RpgPack.CONTEXT_BUTTONS, action)).findFirst().get();
		// Context button positions are relative to the entity's sprite, so the two are added
		// before converting to the screen.
		driver.tap(onScreen(V2d.add(e.getSpriteModel().getPosition().toV2d(), b.getSpriteModel().getPosition().toV2d())));
	}

	/** Opens the backpack with the settings button and taps the tab. */
	@SuppressWarnings("unchecked")
	private void tab(int i) {
		tap(field(field(scenario, "gui"), "settingsButton"));
		OmegaBackGUI back = field(field(scenario, "gui"), "backGUI");
		// The tab list is only ready once all 8 tabs exist; i indexes them.
		waitFor(() -> back.isVisible() && ((List<?>) field(back, "tabs")).size() == 8);
		tap(((List<Playable>) field(back, "tabs")).get(i));
	}

	@SuppressWarnings("unchecked")
	private Playable clanTab(int i) {
		Object back = field(field(scenario, "gui"), "backGUI");
		// Waits until the clan tab has built its 4 sub-tab buttons.
		waitFor(() -> ((List<?>) field(field(back, "tabContent"), "tabButtons")).size() == 4);
		return ((List<Playable>) field(field(back, "tabContent"), "tabButtons")).get(i);
	}

	private void foundClan() {
		tab(3);
		// The short name and then the full name are typed into two prompts that follow each other.
		tap(shown(window(), p -> p instanceof TextButton));
		type("WOLF");
		type("Grey Wolves");
		waitFor(() -> scenario.getClan().exists());
	}

	/** The back key, then nothing open. */
	private void close() {
		// Nothing may stay open, because later steps look up targets in the window and popup
		// layers.
		driver.back();
		waitFor(() -> window().getContainedPlayables().isEmpty() && popup().getContainedPlayables().isEmpty());
	}

	/**
	 * The camera sits on the hero, so a world point is moved by its offset from the hero, from the
	 * screen centre. For example, hero (96,160), screen 480x800 and world (128,160) give
	 * (272,400).
	 */
	private V2d onScreen(V2d world) {
		V2d camera = scenario.getHero().getSpriteModel().getPosition().toV2d();
		return V2d.add(V2d.sub(world, camera), V2d.div(screen(), 2));
	}

	private void tap(Playable p) {
		// UI playables keep screen coordinates, so their position is tapped as it is.
		driver.tap(p.getSpriteModel().getPosition().toV2d());
	}

	private ItemView item(int id) {
		return (ItemView) shown(window(), p -> p instanceof ItemView && ((ItemView) p).getItem() != null && ((ItemView) p).getItem().getId() == id);
	}

	private V2d screen() {
		return scenario.getLayerManager().getScreenSize();
	}

	private Layer window() {
		return scenario.getLayerManager().getWindowLayer();
	}

	private Layer popup() {
		return scenario.getLayerManager().getPopupLayer();
	}

	private static Predicate<Playable> says(String text) {
		return p -> text(p).equals(text);
	}

	private static String text(Playable p) {
		// Returns "" for playables without a sprite or text, so the says predicates can test any
		// playable.
		return p.getSpriteModel() == null || p.getSpriteModel().getTextInfo() == null ? "" : String.valueOf(p.getSpriteModel().getTextInfo().getText());
	}

	private TextView input() {
		// The game's text field is the second child of the content view's first child.
		return (TextView) ((ViewGroup) ((ViewGroup) driver.game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	private String hint() {
		return String.valueOf(input().getHint());
	}

	/** Types once the game shows its (emptied) text field. */
	private void type(String text) {
		// Waiting for a visible, emptied field keeps text from landing in a previous prompt, as in
		// the two prompts of foundClan.
		waitFor(() -> input().getVisibility() == View.VISIBLE && input().getText().length() == 0);
		driver.enterText(text);
	}

	@SuppressWarnings("unchecked")
	private <T> T received(Class<T> type) {
		// Waits for a packet of the type, keeps the latest one, and removes every one of that
		// type. The next call therefore waits for a new packet.
		waitFor(() -> toBuddy.stream().anyMatch(type::isInstance));
		Object found = toBuddy.stream().filter(type::isInstance).reduce((a, b) -> b).get();
		toBuddy.removeIf(type::isInstance);
		return (T) found;
	}
}
