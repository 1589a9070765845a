/*
 * Runs the FT client under Robolectric against the GameServer that GameDriver drives, rewriting
 * the app's config.properties as it is opened so that GAME_TYPE=OMEGA reads as GAME_TYPE=RPG. Each
 * test gets a fresh driver and calls play(), which logs in as hero/secret and waits for the
 * layout. The tests then read private GUI state through GameDriver.field and tap sprite positions.
 * tool() and tab() wait for toolbox buttons and backpack tabs, since these only appear once server
 * packets arrive after login. The server behaviour the tests rely on, such as the starting
 * backpack, perks, crafting and skills, comes from ItemJobs.
 */
package com.solsadex.game.ft;

import static com.solsadex.android.engine.GameDriver.drawn;
import static com.solsadex.android.engine.GameDriver.field;
import static com.solsadex.android.engine.GameDriver.shown;
import static com.solsadex.android.engine.GameDriver.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;

import com.fenrivo.mmo.network.MMONetwork.PacketClanCreate;
import com.fenrivo.mmo.network.MMONetwork.PacketEnablePerk;
import com.fenrivo.mmo.network.MMONetwork.PacketLearnPerk;
import com.fenrivo.mmo.network.MMONetwork.PacketOpenCraftV2;
import com.pelnonor.logic.WorkType;
import com.solsadex.android.engine.GameDriver;
import com.solsadex.game.FTChatManager;
import com.solsadex.game.Scenario;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.gui.FTBackpack;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.impl.SkillsContent;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The FT game type, played against the stand-in server: the app's assets, but its config.properties
 * names GAME_TYPE=RPG (FT) for ClientGS.init. Its toolbox, backpack, chat, crafting, skills and
 * clan building info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FTGameTest.FTConfig.class)
public class FTGameTest {

	/** The app's assets, with FT's GAME_TYPE in config.properties. */
	@Implements(AssetManager.class)
	public static class FTConfig extends ShadowArscAssetManager14 {
		/**
		 * The AssetManager behind this shadow, needed to reach its real open.
		 */
		@RealObject
		AssetManager assets;

		@Implementation
		public InputStream open(String fileName, int accessMode) throws IOException {
			// Goes through the reflector's @Direct path so the real open runs; calling assets.open
			// here would re-enter this shadow without end.
			InputStream in = reflector(Assets.class, assets).open(fileName, accessMode);
			if (!fileName.equals("config.properties")) {
				return in;
			}
			// Reads the whole file into a string, and if GAME_TYPE=OMEGA is absent the text passes
			// through unchanged. The original stream is used up by this read, so a new one is
			// handed back.
			String config = new String(in.readAllBytes(), UTF_8).replace("GAME_TYPE=OMEGA", "GAME_TYPE=RPG");
			return new ByteArrayInputStream(config.getBytes(UTF_8));
		}
	}

	@ForType(AssetManager.class)
	interface Assets {
		@Direct
		InputStream open(String fileName, int accessMode);
	}

	/**
	 * Created fresh before each test and stopped after it.
	 */
	private GameDriver driver;

	@Before
	public void startServer() throws Exception {
		driver = new GameDriver();
	}

	@After
	public void stopServer() {
		driver.stop();
	}

	/**
	 * Filled by play(), and null until a test calls it.
	 */
	private Scenario scenario;
	private FTGUI gui;
	/** The toolbox's buttons: items by id, skills by id + 100000. */
	private Map<Integer, Playable> tools;

	/** Logs in and waits for the FT game laid out, with the backpack's medkit on the toolbox (the server puts it there). */
	private void play() {
		driver.play("hero", "secret");
		scenario = field(driver.game, "scenario");
		assertTrue(field(scenario, "gui") instanceof FTGUI);
		gui = field(scenario, "gui");
		tools = field(gui.getToolbox(), "toolboxButtons");
		// The != compares identity, so this waits until the screen size is a different V2d object
		// than the V0 constant, after which sprite positions can be used for taps.
		waitFor(() -> field(scenario, "screenSize") != V2d.V0);
		// ItemJobs puts key 3 on the toolbox because its starting backpack holds that usable item,
		// so seeing it proves the login packets reached the GUI.
		tool(3);
	}

	/** The toolbox's button of that key, once shown. */
	private Playable tool(int key) {
		// A one-element array lets the lambda hand back the found button, since a local captured
		// by a lambda must be effectively final.
		Playable[] button = new Playable[1];
		// The map is the toolbox's live field, so buttons added by later packets show up here.
		waitFor(() -> (button[0] = tools.get(key)) != null);
		return button[0];
	}

	/** Opens the backpack and taps its tab; returns the backpack's window. */
	private Object tab(int i) {
		driver.tap(position(field(gui, "backpackButton")));
		Object back = field(gui, "backGUI");
		List<Playable> tabs = field(back, "tabs");
		// The tab list fills in later; indexing it before all five tabs exist could throw.
		waitFor(() -> tabs.size() == 5);
		driver.tap(position(tabs.get(i)));
		// Returned so that callers can watch its tabContent field change to the tapped tab's
		// content.
		return back;
	}

	@Test
	public void theGameStartsWithTheFTGUIAndItsToolboxBackpackAndChatOpen() {
		play();
		// a tap uses the medkit up
		driver.tap(position(tool(3)));
		// Using the item makes ItemJobs remove it from the backpack and send
		// PacketRemoveToolboxItem, so the key leaves the map.
		waitFor(() -> !tools.containsKey(3));

		driver.tap(position(field(gui, "backpackButton")));
		waitFor(gui.getBackpack()::isVisible);
		// back() must hide the backpack, and the wait before it shows that the backpack really
		// opened first.
		driver.back();
		waitFor(() -> !gui.getBackpack().isVisible());

		driver.tap(position(field(gui, "chat")));
		driver.enterText("hello all");
		FTChatManager chat = (FTChatManager) gui.getChatManager();
		List<String> lines = field(chat, "msgs");
		// The line comes back prefixed with the sender's login.
		waitFor(() -> lines.contains("hero: hello all"));
	}

	@Test
	public void theBackpackTabIsNotVisibleOnceAnotherTabIsOpen() {
		play();
		driver.tap(position(field(gui, "backpackButton")));
		Object back = field(gui, "backGUI");
		waitFor(() -> field(back, "tabContent") instanceof FTBackpack);
		// Kept before the switch so the old content can still be checked once tabContent is
		// replaced.
		FTBackpack items = field(back, "tabContent");
		List<Playable> tabs = field(back, "tabs");
		waitFor(() -> tabs.size() == 5);
		driver.tap(position(tabs.get(1)));
		waitFor(() -> !(field(back, "tabContent") instanceof FTBackpack));
		// The replaced backpack must have hidden itself, not merely been swapped out of the field.
		assertFalse(items.isVisible());
	}

	@Test
	public void theCraftWindowsButtonMakesTheItemItShows() {
		play();
		// crafting category 0 (craft.list: a bandage from two cloth scraps), as a crafting place opens it
		scenario.getClient().sendTCP(new PacketOpenCraftV2(0));
		// ItemJobs negates the packet's id to get the category, so 0 picks category 0. It answers
		// with PacketCraftList for that category and the current backpack, which shows up as
		// ItemViews on the window layer.
		LayerManager layers = scenario.getLayerManager();
		// Taps the shown ItemView of item 6, the recipe's result, to select it.
		driver.tap(position(shown(layers.getWindowLayer(),
				p -> p instanceof ItemView && ((ItemView) p).getItem() != null && ((ItemView) p).getItem().getId() == 6)));
		// Taps action button 2 in the popup the selection opens; ItemJobs crafts only when the
		// backpack holds every element of the recipe.
		driver.tap(position(shown(layers.getPopupLayer(), drawn(RpgPack.ACTION_BUTTONS, 2))));
		// A usable made item goes onto the toolbox through PacketAddToolboxItem, so the test ends
		// once key 6 appears.
		tool(6);
	}

	@Test
	public void aSkillUsedFromTheToolboxIsReadyAgainOnceItsTimeIsOver() {
		play();
		// War cry (skills.list 4): a second active, three cooling down
		scenario.getClient().sendTCP(new PacketLearnPerk(4));
		// Enabling works as a toggle for a learned perk, after which ItemJobs sends the available
		// skills and then PacketSkillsReady; sending it a second time would disable the skill.
		scenario.getClient().sendTCP(new PacketEnablePerk(4));
		Object toolbox = gui.getToolbox();
		// Skill buttons are keyed at id + 100000 so they don't clash with item ids, and both the
		// button and the ready flag must be in place before the tap.
		waitFor(() -> tools.containsKey(4 + 100000) && GameDriver.<Boolean>field(toolbox, "skillsReady"));
		driver.tap(position(tool(4 + 100000)));
		// Checked with no wait, so the flag has to drop as part of the tap itself.
		assertFalse(GameDriver.<Boolean>field(toolbox, "skillsReady"));
		// The flag returns only when the server's delayed PacketSkillsReady arrives, scheduled at
		// active time plus cooldown time after the use.
		waitFor(() -> GameDriver.<Boolean>field(toolbox, "skillsReady"));
	}

	@Test
	public void theSkillsTabShowsTheHerosWorkSkills() {
		play();
		// Index 3 opens the Skills tab. ItemJobs seeds one SkillLevel for every WorkType except
		// FINISHED, so the map's size is the enum's length minus one.
		Object back = tab(3);
		// every work but FINISHED
		waitFor(() -> field(back, "tabContent") instanceof SkillsContent
				&& GameDriver.<Map<?, ?>>field(field(back, "tabContent"), "skills") != null
				&& GameDriver.<Map<?, ?>>field(field(back, "tabContent"), "skills").size() == WorkType.values().length - 1);
	}

	@Test
	public void aClanBuildingsInfoOpensTheFTWindow() {
		// Set before play() so the server treats the client as FT from login on.
		driver.server.ftGame = true;
		play();
		// Creates the clan straight over the client's connection rather than through menus; the
		// next line waits until the client knows of it.
		scenario.getClient().sendTCP(new PacketClanCreate("WOLF", "Grey Wolves"));
		waitFor(() -> scenario.getClan().exists());
		// Tab 2 holds the clan content, which has four tab buttons of its own.
		Object back = tab(2);
		List<Playable> clanTabs = field(field(back, "tabContent"), "tabButtons");
		waitFor(() -> clanTabs.size() == 4);
		driver.tap(position(clanTabs.get(2)));
		LayerManager layers = scenario.getLayerManager();
		// Taps the shown sprite drawn from CLAN_BUILDINGS index 0 to open that building's info.
		driver.tap(position(shown(layers.getWindowLayer(), drawn(SpecificPack.CLAN_BUILDINGS, 0))));
		// BuildingInfoWindow's description
		shown(layers.getPopupLayer(), drawn(RpgPack.FACTORS, 1));
	}

	/**
	 * Taps go to the sprite model's position, converted to a V2d.
	 */
	private static V2d position(Playable button) {
		return button.getSpriteModel().getPosition().toV2d();
	}
}
