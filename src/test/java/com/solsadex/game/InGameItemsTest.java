/*
 * Exercises the item screens through the real GUI: each test logs in the hero, waits for the map,
 * then taps sprites by screen position and reads the results from private fields of the backpack,
 * toolbox, gravepack and shop, and from the server's own item state. Each step waits for the game
 * thread or the server instead of asserting at once, because replies arrive asynchronously. The
 * helpers at the end find buttons by pack and frame and add up relative positions, so taps land on
 * nested sprites.
 */
package com.solsadex.game;

import static com.solsadex.android.engine.GameDriver.field;
import static com.solsadex.android.engine.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.network.MMONetwork.PacketBackpackCapacity;
import com.fenrivo.omega.R;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.WeaponType;
import com.solsadex.android.engine.GameDriver;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.ShopView;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.impl.CraftingContent;
import com.solsadex.game.model.ui.impl.PerksContent;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.omega.OmegaGUI;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.texture.Pack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backpack, equipment, shop, crafting and loot as the player uses them, against the stand-in
 * server's ItemJobs (the hero starts with a machete, a leather jacket, a medkit, two cloth scraps
 * and 30 gold).
 */
@RunWith(RobolectricTestRunner.class)
public class InGameItemsTest {

	/** The stand-in world's trader (WorldJobs). */
	private static final int TRADER = 1003;
	/** The stand-in's chest (ItemJobs), holding a crossbow and a bandage. */
	private static final int CHEST = 1004;

	private GameDriver driver;
	private Scenario scenario;
	private OmegaGUI gui;
	private OmegaBackGUI backpack;

	@Before
	public void play() throws Exception {
		driver = new GameDriver();
		driver.play("hero", "secret");
		scenario = field(driver.game, "scenario");
		// The scenario's gui and backpack are read only once the hero exists.
		waitFor(() -> field(scenario, "hero") != null);
		gui = field(scenario, "gui");
		backpack = (OmegaBackGUI) gui.getBackpack();
		// the login's capacity packet, the medkit on the toolbox, and the buttons laid out
		waitFor(() -> backpack.getCapacity() == 20 && toolboxItems().equals(Arrays.asList(3))
				&& settingsButton().getSpriteModel().getPosition().getX() > 0);
	}

	@After
	public void stop() {
		driver.stop();
	}

	@Test
	public void theSettingsButtonOpensTheBackpackAndAWeaponPutOnStaysOn() {
		openBackpack();
		// Ids are 1 machete, 2 jacket, 3 medkit and 4 cloth scrap twice; free space is capacity 20
		// minus these 5 items, which is 15.
		assertEquals(Arrays.asList(1, 2, 3, 4, 4), backpack.getItems());
		assertEquals(WeaponType.SWORD, backpack.getWeaponType());
		assertEquals(15, backpack.getFreeSpace());
		// the machete, first in the backpack, is selected: its first button puts it on
		tap(actionButtons().get(0));
		// Keeps the list object itself, so the later wait detects a newly received list by
		// identity, not by contents.
		List<Integer> worn = backpack.getUnitItems();

		// The settings button toggles the backpack: this tap closes it, and the next open shows it
		// again.
		tap(settingsButton());
		waitFor(() -> !backpack.isVisible());
		openBackpack();
		waitFor(() -> backpack.getUnitItems() != worn);
		// The machete has moved from the backpack to the worn items.
		assertEquals(Arrays.asList(1), backpack.getUnitItems());
		assertEquals(Arrays.asList(2, 3, 4, 4), backpack.getItems());
	}

	@Test
	public void aScavengedJacketLeavesItsScrapsAsLootATapTakesOneAndClearDropsTheRest() {
		openBackpack();
		// Selects the jacket at index 1; the last action button then scavenges it.
		tap(this.<ArrayList<ItemView>>field2("items").get(1));
		ArrayList<Button> buttons = actionButtons();
		tap(buttons.get(buttons.size() - 1));
		Gravepack gravepack = gui.getGravepack();
		ArrayList<ItemView> loot = field(gravepack, "items");
		// Three loot entries appear and the jacket leaves the backpack.
		waitFor(() -> loot.size() == 3 && !backpack.getItems().contains(2));

		tap(settingsButton());
		tap(loot.get(0));
		// Free space back at 15 means the backpack again holds five items, the taken scrap
		// included.
		waitFor(() -> loot.size() == 2 && backpack.getFreeSpace() == 15);
		// the clear button empties the rest, here and on the server
		tap((Button) field(gravepack, "clearButton"));
		// The server keeps the hero's gravepack list, reached by reflection through its items
		// object and players map.
		List<Integer> left = field(GameDriver.<Map<String, Object>>field(field(driver.server, "items"), "players").get("hero"), "gravepack");
		waitFor(() -> loot.isEmpty() && left.isEmpty());
		openBackpack();
		// The jacket is gone and two scraps were dropped, which leaves the original two scraps
		// plus the one taken.
		waitFor(() -> backpack.getItems().equals(Arrays.asList(1, 3, 4, 4, 4)));
	}

	@Test
	public void anItemWithAStatLineForEachLabelOpensItsInfo() {
		openBackpack();
		// the machete (damage, level) with 13 more stat lines fills the info's 15 labels
		Map<ItemParam, Integer> params = this.<ArrayList<ItemView>>field2("items").get(0).getItem().getParams();
		for (ItemParam p : Arrays.asList(ItemParam.ARMOR_PENETRATION, ItemParam.CRITIC_CHANCE, ItemParam.CRITIC_DAMAGE,
				ItemParam.CRITIC_RESIST, ItemParam.ARMOR, ItemParam.SPEED, ItemParam.CLIP_SIZE, ItemParam.RELOAD_TIME,
				ItemParam.AIMING, ItemParam.DODGE, ItemParam.MOVE_SPEED, ItemParam.POISON, ItemParam.TOOL_DELAY)) {
			params.put(p, 1);
		}
		// its info button
		tap(actionButtons().get(3));
		// Success is a playable drawn with ARROWS frame 12 appearing on the popup layer.
		GameDriver.shown(((GameContext) field(scenario, "ctx")).getLayerManager().getPopupLayer(), GameDriver.drawn(RpgPack.ARROWS, 12));
	}

	@Test
	public void aBackpackOf25ShowsItsLastItemOnTheSecondPage() {
		// 16 more cloth scraps make 21 items
		List<Integer> held = field(GameDriver.<Map<String, Object>>field(field(driver.server, "items"), "players").get("hero"), "backpack");
		// The server-side list is changed directly, then a capacity packet is sent on the hero's
		// connection, and the client is waited on for the new capacity.
		held.addAll(Collections.nCopies(16, 4));
		driver.server.players.get("hero").connection.sendTCP(new PacketBackpackCapacity(25, 4));
		waitFor(() -> backpack.getCapacity() == 25);
		openBackpack();
		// 21 items fill the first page's 20 item views; the ARROWS frame 9 button, found at its
		// absolute position, leads to a page with 21 − 20 = 1.
		waitFor(() -> backpack.getItems().size() == 21 && this.<ArrayList<ItemView>>field2("items").size() == 20);
		LayerManager layers = ((GameContext) field(scenario, "ctx")).getLayerManager();
		driver.tap(find(layers.getWindowLayer().getContainedPlayables(), V2d.V0, p -> is(p, RpgPack.ARROWS, 9)));
		waitFor(() -> this.<ArrayList<ItemView>>field2("items").size() == 1);
	}

	@Test
	public void theCraftingTabMakesABandageFromTwoScrapsThenLacksThem() {
		openBackpack();
		ArrayList<Button> tabs = field(backpack, "tabs");
		// Tab 4 is crafting; its content is drawn again once the server's recipes arrive, marked
		// by waitingForPacket turning false.
		tap(tabs.get(4));
		// the recipes come with the server's answer, which draws the tab anew
		waitFor(() -> content() instanceof CraftingContent && !(boolean) field(content(), "waitingForPacket"));
		Icon frameIn = field(content(), "frameIn");
		// the craft button, placed in its frame
		Playable craft = frameIn.getContainedPlayables().get(frameIn.getContainedPlayables().size() - 1);
		// The craft button's position is relative to frameIn, so the two positions are added.
		V2d button = V2d.add(frameIn.getSpriteModel().getPosition().toV2d(), craft.getSpriteModel().getPosition().toV2d());
		driver.tap(button);
		// The two scraps (4) become a bandage (6), which the toolbox then lists after the medkit.
		waitFor(() -> backpack.getItems().equals(Arrays.asList(1, 2, 3, 6)));
		waitFor(() -> toolboxItems().equals(Arrays.asList(3, 6)));

		driver.tap(button);
		// With no scraps left the craft is refused, and the message template's %1 is filled with
		// the item's name.
		waitFor(() -> shown(driver.context.getString(R.string.not_enough_item).replace("%1", "Cloth scrap")));
		assertEquals(Arrays.asList(1, 2, 3, 6), backpack.getItems());
	}

	@Test
	public void aLevelPointRaisesStrength() {
		openBackpack();
		ArrayList<Button> tabs = field(backpack, "tabs");
		// Tab 1 shows the portrait, whose level button is OmegaPack.BUTTONS frame 5.
		tap(tabs.get(1));
		LayerManager layers = ((GameContext) field(scenario, "ctx")).getLayerManager();
		// the level button on the portrait, then the first attribute's plus in the popup
		waitFor(() -> levelButton(layers.getWindowLayer().getContainedPlayables()) != null);
		driver.tap(levelButton(layers.getWindowLayer().getContainedPlayables()));
		waitFor(() -> levelButton(layers.getPopupLayer().getContainedPlayables()) != null);
		// The first button with the same frame found in the popup is the first attribute's plus.
		driver.tap(levelButton(layers.getPopupLayer().getContainedPlayables()));
		// After one point is spent 2 remain, and the first of the five attributes is 2 while the
		// rest stay 1.
		waitFor(() -> backpack.getLevelPoints() == 2);
		assertEquals(Arrays.asList(2, 1, 1, 1, 1), backpack.getAtributes());
	}

	@Test
	public void aLearnedPerkShownInTheToolboxIsUsedThenCoolsDown() {
		openBackpack();
		ArrayList<Button> tabs = field(backpack, "tabs");
		// Tab 2 holds perks; the perk is found by its SKILLS frame, and the popup's first
		// TextButton learns it.
		tap(tabs.get(2));
		waitFor(() -> content() instanceof PerksContent && !(boolean) field(content(), "waitingForPacket"));
		LayerManager layers = ((GameContext) field(scenario, "ctx")).getLayerManager();
		// War cry (4): its learn button, then its show-in-toolbox button
		driver.tap(find(layers.getWindowLayer().getContainedPlayables(), V2d.V0, p -> is(p, SpecificPack.SKILLS, 4)));
		driver.tap(find(layers.getPopupLayer().getContainedPlayables(), V2d.V0, p -> p instanceof TextButton));
		waitFor(() -> (int) field(content(), "perkPoints") == 0);
		// Once learned, the perk is drawn with the SKILLS_ACTIVE frame, and the popup's UI_ICONS
		// frame 2 button puts it in the toolbox.
		driver.tap(find(layers.getWindowLayer().getContainedPlayables(), V2d.V0, p -> is(p, SpecificPack.SKILLS_ACTIVE, 4)));
		driver.tap(find(layers.getPopupLayer().getContainedPlayables(), V2d.V0, p -> is(p, RpgPack.UI_ICONS, 2)));
		waitFor(() -> Arrays.asList(4).equals(field(gui.getToolbox(), "skills")));

		// the back key closes the perk's window, then the backpack
		driver.back();
		driver.back();
		waitFor(() -> !backpack.isVisible());
		HashMap<Integer, Button> toolbox = field(gui.getToolbox(), "toolboxButtons");
		// Toolbox buttons for perks are keyed by perk id plus 100000, here 100004.
		tap(toolbox.get(4 + 100000));
		waitFor(() -> Arrays.asList(4).equals(field(gui.getToolbox(), "activeSkills")));
		// The perk is first listed as active and then as cooling down.
		waitFor(() -> Arrays.asList(4).equals(field(gui.getToolbox(), "cooldownSkills")));
	}

	@Test
	public void theShopSellsWhatTheGoldPaysForAndRefusesTheRest() {
		// the trader's context menu (a tap on the trader asks for it), then its shop action
		HashMap<Integer, EntityView> entities = field(scenario, "entities");
		// The trader is present only once the server has sent it; getContextMenu asks for its
		// actions, and the second of the two opens the shop.
		waitFor(() -> entities.containsKey(TRADER));
		EntityView trader = entities.get(TRADER);
		scenario.getContextMenu(trader);
		waitFor(() -> trader.getContextButtons().size() == 2);
		((Button) trader.getContextButtons().get(1)).trigger();
		waitFor(() -> field(scenario, "openedShop") != null);
		ShopView shop = field(scenario, "openedShop");

		// 100 gold for the crossbow is more than the hero has
		buy(shop, 5);
		waitFor(() -> shown(driver.context.getString(R.string.NOT_ENOUGH_MONEY)));
		// The refused purchase leaves the shop's gold at 30.
		assertEquals(30L, (long) field(shop, "gold"));

		buy(shop, 3);
		waitFor(() -> Arrays.asList(1, 2, 3, 4, 4, 3).equals(field(shop, "backpackItemIds")));
		// Buying the medkit takes 5 of the 30 gold and appends id 3 to the backpack; sell prices
		// follow item by item, with 0 for each cloth scrap.
		assertEquals(25L, (long) field(shop, "gold"));
		assertEquals(Arrays.asList(10, 7, 2, 0, 0, 2), field(shop, "backpackPrices"));
	}

	@Test
	public void theOpenedChestShowsItsItemsAsLootAndATapTakesOne() {
		HashMap<Integer, EntityView> entities = field(scenario, "entities");
		waitFor(() -> entities.containsKey(CHEST));
		EntityView chest = entities.get(CHEST);
		// Opening the chest moves its sprite to the next texture number.
		int closed = chest.getSpriteModel().getTextureNumber();
		scenario.getContextMenu(chest);
		waitFor(() -> chest.getContextButtons().size() == 1);
		((Button) chest.getContextButtons().get(0)).trigger();
		ArrayList<ItemView> loot = field(gui.getGravepack(), "items");
		// Two loot entries, the crossbow and the bandage, appear; tapping the first adds the
		// crossbow (5) to the backpack.
		waitFor(() -> loot.size() == 2);
		assertEquals(closed + 1, chest.getSpriteModel().getTextureNumber());

		tap(loot.get(0));
		openBackpack();
		waitFor(() -> Arrays.asList(1, 2, 3, 4, 4, 5).equals(backpack.getItems()));
	}

	/** The screen position of the first level button among these playables and theirs. */
	private static V2d levelButton(List<Playable> playables) {
		return find(playables, V2d.V0, p -> is(p, OmegaPack.BUTTONS, 5));
	}

	private static boolean is(Playable p, Pack pack, int frame) {
		// Only Buttons match, and a sprite without texture info never matches.
		return p instanceof Button && p.getSpriteModel().getTextureInfo() != null
				&& p.getSpriteModel().getTextureInfo().getPack() == pack && p.getSpriteModel().getTextureInfo().getPosition() == frame;
	}

	/**
	 * A depth-first search that returns the first match's absolute position: a child whose sprite
	 * is relatively positioned gets its parent's position added, so a child at (10, 5) inside a
	 * parent at (100, 50) is found at (110, 55), and sprite-less playables are skipped along with
	 * their children.
	 */
	private static V2d find(List<Playable> playables, V2d origin, Predicate<Playable> matches) {
		// Iterates a copy, as the game thread may change the list while the test reads it.
		for (Playable p : new ArrayList<Playable>(playables)) {
			if (p.getSpriteModel() == null) {
				continue;
			}
			V2d at = p.getSpriteModel().getPosition().toV2d();
			if (p.getSpriteModel().isContainsRelativePositioning()) {
				at = V2d.add(origin, at);
			}
			V2d found = matches.test(p) ? at : find(p.getContainedPlayables(), at, matches);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The game's notifications, which this game type writes in the chat. */
	private boolean shown(String notification) {
		// A notification counts as shown when the chat holds it as a line with a "> " prefix.
		ArrayList<String> chat = field(gui.getChatManager(), "msgs");
		return chat.contains("> " + notification);
	}

	/**
	 * Only the storage page keyed 0 is searched; the item view is selected and then the buy/sell
	 * button pressed, and a missing id fails the test.
	 */
	private void buy(ShopView shop, int id) {
		HashMap<Integer, ArrayList<ItemView>> storage = field(shop, "storageItems");
		for (ItemView view : storage.get(0)) {
			if (view.getItem().getId() == id) {
				tap(view);
				tap((Button) field(shop, "buySellButton"));
				return;
			}
		}
		throw new AssertionError("not in the shop: " + id);
	}

	/**
	 * Expects the backpack to be closed, since the settings button toggles it; the wait also
	 * covers the action buttons the tests tap next.
	 */
	private void openBackpack() {
		tap(settingsButton());
		waitFor(() -> backpack.isVisible() && content() != null && actionButtons().size() > 0);
	}

	private Button settingsButton() {
		return field(gui, "settingsButton");
	}

	private TabContent content() {
		return field(backpack, "tabContent");
	}

	/**
	 * Reads from the tab content shown now, so the same name can resolve to a different object
	 * after a tab change.
	 */
	private <T> T field2(String name) {
		return field(content(), name);
	}

	private ArrayList<Button> actionButtons() {
		return field2("actionButtons");
	}

	private ArrayList<Integer> toolboxItems() {
		return field(gui.getToolbox(), "toolboxItems");
	}

	/**
	 * Taps the sprite's own position, which lands correctly only for playables not positioned
	 * relative to a parent.
	 */
	private void tap(Playable playable) {
		driver.tap(playable.getSpriteModel().getPosition().toV2d());
	}
}
