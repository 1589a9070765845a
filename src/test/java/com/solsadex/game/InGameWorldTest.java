/*
 * Plays one hero through the running game under Robolectric and checks the results in the game's
 * state and in what the driver's server recorded. The server's world keeps a "received" list
 * holding each packet and chat line the client sent, in order. play() logs in and waits until the
 * map's entities and the joystick layout exist. screen() turns world positions into taps from the
 * camera field and the renderer's size. The fight helpers count the raider's seven lives down:
 * armed blows take two each and bare-handed ones take one. Each blow back costs the hero two of
 * its seven lives.
 */
package com.solsadex.game;

import static com.solsadex.android.engine.GameDriver.field;
import static com.solsadex.android.engine.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.esotericsoftware.kryonet.Client;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.MMONetwork.PacketAFKAnswer;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsg;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsgColored;
import com.fenrivo.mmo.network.MMONetwork.PacketClickedMapPoint;
import com.fenrivo.mmo.network.MMONetwork.PacketConversationCancelled;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommand;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommandV2;
import com.fenrivo.mmo.network.MMONetwork.PacketMoveHero;
import com.fenrivo.mmo.server.GameServer;
import com.solsadex.android.engine.GameDriver;
import com.solsadex.game.gui.Conversation;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.SimpleProgressBar;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.Direction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The in-game jobs of moving, fighting, chat, talk, context menus, world map, zoom and leaving,
 * played through the running game against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameWorldTest {

	/**
	 * Unique ids of the raider, villager, trader and pet entities on the starting map.
	 */
	private static final int RAIDER = 1001, VILLAGER = 1002, TRADER = 1003, PET = 2000;

	private GameDriver driver;
	private Scenario scenario;
	private GUI gui;
	/**
	 * Packets the client sent, with chat lines stored as their text.
	 */
	private List<Object> received;

	@Before
	public void startServer() throws Exception {
		driver = new GameDriver();
		received = field(field(driver.server, "world"), "received");
	}

	@After
	public void stopServer() {
		driver.stop();
	}

	private void play() {
		driver.play("hero", "secret");
		scenario = field(driver.game, "scenario");
		gui = field(scenario, "gui");
		// Trader's entity and a non-empty joystick layout show that the map and the GUI are ready
		// for taps.
		waitFor(() -> scenario.isLogged() && scenario.getHero() != null && entity(TRADER) != null
				&& !gui.getJoystickParameters().isEmpty());
	}

	private EntityView entity(int uniqueId) {
		return GameDriver.<Map<Integer, EntityView>>field(scenario, "entities").get(uniqueId);
	}

	/** The screen position of a world position, the view centred on the camera. */
	private V2d screen(V2f world) {
		V2f camera = field(driver.game, "camera");
		View view = driver.renderer();
		return new V2d(view.getWidth() / 2 + world.getX() - camera.getX(), view.getHeight() / 2 + world.getY() - camera.getY());
	}

	private static boolean near(V2f a, V2d b) {
		// Within 16 pixels on each axis, since the glide may stop a little short.
		return Math.abs(a.getX() - b.getX()) < 16 && Math.abs(a.getY() - b.getY()) < 16;
	}

	private V2d screen(Playable p) {
		V2f position = p.getSpriteModel().getPosition();
		// Only shiftable sprites sit in world coordinates; the others already hold screen
		// positions.
		return p.getSpriteModel().isShiftable() ? screen(position) : new V2d(position.getX(), position.getY());
	}

	private Conversation conversation() {
		// Waits until the scenario is talking, because the conversation is built only after a tap.
		waitFor(() -> scenario.isTalking());
		return field(scenario, "conversation");
	}

	private void say(String text) {
		// The chat button opens the input that the text goes into.
		driver.tap(screen((Button) field(gui, "chat")));
		driver.enterText(text);
	}

	/** Taps the entity and then its menu's first button. */
	private void talkTo(EntityView entity) {
		driver.tap(screen(entity));
		waitFor(() -> !entity.getContextButtons().isEmpty());
		// The first menu button's position is relative to the entity's sprite.
		V2f button = entity.getContextButtons().get(0).getSpriteModel().getPosition();
		driver.tap(screen(new V2f(V2d.add(entity.getSpriteModel().getPosition(), button.toV2d()))));
	}

	private void takeQuest() {
		talkTo(entity(VILLAGER));
		Conversation conversation = conversation();
		// Two OK taps go through the villager's conversation before quest 1 is logged.
		driver.tap(screen(conversation.getButtonOk()));
		driver.tap(screen(conversation.getButtonOk()));
		waitFor(() -> scenario.getQuestLog().containsKey(1));
	}

	/** Puts on the machete (item 1), which starts in the backpack: the backpack shows, the back key closes it. */
	private void arm() {
		// Puts the machete on through the game's client directly; the backpack then opens and is
		// closed again.
		scenario.getClient().sendTCP(new MMONetwork.PacketPutOnItem(1));
		waitFor(() -> gui.getBackpack().isVisible());
		driver.back();
		waitFor(() -> !gui.getBackpack().isVisible());
	}

	/** Fires once, then waits for the raider's life to show the blow. */
	private void fire(int raiderLife) {
		driver.tap(screen(gui.getFireButton()));
		// Each blow is awaited so that the next tap doesn't come before the server answers.
		waitFor(() -> entity(RAIDER).getLife() == raiderLife);
	}

	/** Arms the hero and fires three times: the raider is left one life, and by its blows back the hero too. */
	private void fightToTheLastLife() {
		arm();
		// Raider lives 5, 3 and 1 after the three armed blows, while the hero falls to 1 life.
		for (int life = 5; life > 0; life -= 2) {
			fire(life);
		}
		waitFor(() -> scenario.getHero().getLife() == 1);
	}

	/** Fires until the raider dies and answers the AFK check that follows. */
	private void killRaider() {
		fightToTheLastLife();
		// The killing blow leaves the raider at 0, which starts the AFK check.
		fire(0);
		Conversation afk = conversation();
		driver.tap(screen(afk.getButtonOk()));
	}

	/** Taps the tile and waits until the hero stands there, the view centred on it. */
	private void walkTo(V2d tile) {
		driver.tap(screen(new V2f(SpriteModel.toSpriteModelPosition(tile))));
		V2d there = SpriteModel.toSpriteModelPosition(tile);
		// the glide ends within a few pixels of the tile, as frames fall
		waitFor(() -> scenario.getHero().getPosition().equals(tile)
				&& scenario.getHero().getSpriteModel().getPosition().toV2d().equals(GameDriver.<V2f>field(driver.game, "camera").toV2d())
				&& near(scenario.getHero().getSpriteModel().getPosition(), there));
	}

	@Test
	public void aTapWalksTheHeroThereStepByStepAndTheViewFollows() {
		play();
		V2d tile = new V2d(5, 2);
		walkTo(tile);
		// The tap alone is sent, as a map point holding the tile.
		assertEquals(tile, ((PacketClickedMapPoint) received.get(0)).mapPoint);
	}

	@Test
	public void theJoystickWalksTheHeroItsWay() {
		// Saved before play, so the game starts with the joystick instead of tap-to-walk.
		driver.settings.saveSetting("joystick", "true");
		play();
		List<V2d> buttons = gui.getJoystickParameters();
		// parameter 1 is the up button
		driver.tap(buttons.get(1));
		// One tap leads to two recorded moves, first N and then O, ending at tile (5,6).
		waitFor(() -> scenario.getHero().getPosition().equals(new V2d(5, 6)));
		waitFor(() -> received.size() == 2);
		assertEquals(Direction.N, ((PacketMoveHero) received.get(0)).direction);
		assertEquals(Direction.O, ((PacketMoveHero) received.get(1)).direction);
	}

	@Test
	public void theFireButtonKillsTheRaiderWhichDropsLootAndTheAFKCheckAnswersItsSeed() {
		play();
		fightToTheLastLife();
		// The last blow puts the raider in the graves layer and fills the grave pack before the
		// AFK check opens.
		driver.tap(screen(gui.getFireButton()));
		waitFor(() -> scenario.getLayerManager().getGravesLayer().getContainedPlayables().contains(entity(RAIDER)));
		Conversation afk = conversation();
		assertFalse(GameDriver.<List<?>>field(gui.getGravepack(), "items").isEmpty());
		driver.tap(screen(afk.getButtonOk()));
		waitFor(() -> received.get(received.size() - 1) instanceof PacketAFKAnswer);
		// the right seed cleared the check
		Object hero = GameDriver.<Map<String, Object>>field(field(driver.server, "world"), "heroes").get("hero");
		assertEquals(0, GameDriver.<Integer>field(hero, "afkSeed").intValue());
	}

	@Test
	public void aLongPressOnFireSwapsTheWeaponsAndBareHandedTheHeroDiesAndTheGameEnds() {
		play();
		arm();
		Button fire = gui.getFireButton();
		// A 700 ms press swaps weapons: the machete goes to the second slot and no weapon is left
		// in hand.
		driver.tap(screen(fire), 700);
		waitFor(() -> gui.getBackpack().getSecondWeapon() == 1);
		assertNull(field(gui, "currentweapon"));
		// bare-handed blows take one life each, and each blow back two of the hero's seven
		for (int life = 6; life > 2; life--) {
			fire(life);
		}
		waitFor(() -> GameDriver.<Boolean>field(scenario, "finished"));
		driver.tap(screen((Button) field(scenario, "endGameButton")));
		waitFor(driver.game::isFinishing);
	}

	@Test
	public void aMedkitUsedFromTheToolboxHealsTheHeroAndItsLifeBar() {
		play();
		fightToTheLastLife();
		// Toolbox button 3 is the medkit; the hero and its life bar both return to 7.
		Button medkit = GameDriver.<Map<Integer, Button>>field(gui.getToolbox(), "toolboxButtons").get(3);
		driver.tap(screen(medkit));
		SimpleProgressBar lifeBar = field(gui, "lifeBar");
		waitFor(() -> scenario.getHero().getLife() == 7 && lifeBar.getProgress() == 7);
	}

	@Test
	public void chatGoesToTheMapAndAWhisperComesBackInItsColourButAnEmptyLineSendsNothing() {
		play();
		List<String> lines = field(gui.getChatManager(), "msgs");
		say("hello");
		waitFor(() -> lines.contains("> hero: hello"));
		say("/w hero psst");
		waitFor(() -> lines.contains("> hero: psst"));
		List<Integer> colours = field(gui.getChatManager(), "colors");
		// The whisper's line keeps its own colour at the same index in colors.
		assertEquals(0xFFFF80FF, colours.get(lines.indexOf("> hero: psst")).intValue());
		// An empty line sends nothing, so only "bye" adds to the count.
		int sent = received.size();
		say("");
		say("bye");
		waitFor(() -> received.contains("bye"));
		assertEquals(sent + 1, received.size());
	}

	@Test
	public void theVillagersTalkButtonOpensTheConversationWhoseOkTakesTheQuest() {
		play();
		EntityView villager = entity(VILLAGER);
		// The villager shows its quest icon until the quest is taken.
		waitFor(() -> villager.getForeGroundPlayables().contains(field(villager, "questIcon")));
		takeQuest();
		assertNull(field(villager, "questIcon"));
	}

	@Test
	public void cancellingTheTradersTalkTellsTheServer() {
		play();
		EntityView trader = entity(TRADER);
		talkTo(trader);
		driver.tap(screen(conversation().getButtonCancel()));
		waitFor(() -> received.get(received.size() - 1) instanceof PacketConversationCancelled);
	}

	@Test
	public void theServerClosingLosesTheConnectionWhosePopupsTapEndsTheGame() {
		play();
		// Stopping the server drops the connection, and the loss shows two playables in the popup
		// layer; tapping the centre ends the game.
		driver.server.stop();
		waitFor(() -> scenario.getLayerManager().getPopupLayer().getContainedPlayables().size() == 2);
		driver.tap(new V2d(driver.renderer().getWidth() / 2, driver.renderer().getHeight() / 2));
		waitFor(driver.game::isFinishing);
		// the popup was the message: none is left for the login screen
		assertEquals("", driver.settings.readSetting("error_message", ""));
	}

	@Test
	public void aTapOffersThePetsOrderThereWhoseButtonSendsIt() {
		play();
		V2d tile = new V2d(5, 4);
		// A tap on tile (5,4) walks there and offers context buttons, whose first one sends the
		// pet command 15 to that tile.
		driver.tap(screen(new V2f(SpriteModel.toSpriteModelPosition(tile))));
		waitFor(() -> !scenario.getContextButtons().isEmpty() && scenario.getHero().getPosition().equals(tile)
				&& near(GameDriver.<V2f>field(driver.game, "camera"), SpriteModel.toSpriteModelPosition(tile)));
		driver.tap(screen(scenario.getContextButtons().get(0)));
		waitFor(() -> received.get(received.size() - 1) instanceof PacketFollowerCommand);
		PacketFollowerCommand order = (PacketFollowerCommand) received.get(received.size() - 1);
		assertEquals(tile, order.position);
		assertEquals(15, order.command);
	}

	@Test
	public void lettingThePetGoAsksFirstAndTheConfirmedOrderTakesItAway() {
		play();
		talkTo(entity(PET));
		Conversation confirmation = conversation();
		assertEquals("Let this pet go?", GameDriver.<TextLabel>field(confirmation, "text").getText());
		// Nothing is sent before the confirmation; after OK the pet entity is removed, and command
		// 3 is the last packet.
		assertFalse(received.stream().anyMatch(o -> o instanceof PacketFollowerCommandV2));
		driver.tap(screen(confirmation.getButtonOk()));
		waitFor(() -> entity(PET) == null);
		assertEquals(3, ((PacketFollowerCommandV2) received.get(received.size() - 1)).command);
	}

	@Test
	public void theRaidersDeathMarksTheVillagerWhoEndsTheQuestWithItsSoundOverTheMapsMusic() {
		play();
		Object effects = field(driver.game, "effectsManager");
		// The map's music is loaded at start; quest_done is played once the villager's quest ends.
		assertTrue(GameDriver.<List<String>>field(effects, "melodies").contains("soundtrack_lost_time"));
		takeQuest();
		EntityView villager = entity(VILLAGER);
		killRaider();
		// The raider's death marks the villager again, ready to end the quest.
		waitFor(() -> field(villager, "questIcon") != null);
		talkTo(villager);
		driver.tap(screen(conversation().getButtonOk()));
		waitFor(() -> scenario.getQuestLog().isEmpty() && field(villager, "questIcon") == null);
		waitFor(() -> GameDriver.<Map<String, Integer>>field(effects, "sounds").containsKey("quest_done"));
	}

	@Test
	public void theMinimapsCentreOpensTheWorldMapWithTheQuestsMarkATapTogglesItsGridBackClosesItAndBackAgainLeaves() {
		play();
		takeQuest();
		driver.tap(screen((Button) field(gui, "miniMapCenter")));
		// Opening the map also sends "/friends"; the map holds two marks, and a tap adds the grid.
		waitFor(() -> received.contains("/friends") && field(scenario, "worldMap") != null);
		Button map = field(scenario, "worldMap");
		// this map's place and the raider's mark
		waitFor(() -> map.getContainedPlayables().size() == 2);
		driver.tap(screen(map));
		waitFor(() -> map.getContainedPlayables().contains(field(scenario, "mapGrid")));
		// The first back closes the map without leaving; the second leaves without leaving an
		// error message for the login screen.
		driver.back();
		waitFor(() -> scenario.getLayerManager().getPopupLayer().getContainedPlayables().isEmpty());
		assertFalse(driver.game.isFinishing());
		driver.back();
		waitFor(driver.game::isFinishing);
		assertEquals("", driver.settings.readSetting("error_message", ""));
	}

	/** Turns the screen: the game's view takes the sides swapped. */
	private V2d rotate() {
		View view = driver.renderer();
		// The width and height are swapped, and the new size is returned.
		view.layout(0, 0, view.getHeight(), view.getWidth());
		return new V2d(view.getWidth(), view.getHeight());
	}

	@Test
	public void aRotationShowsTheWorldMapAgainWithoutItsGridAndTheEndGamePopupAgainWhoseTapEndsTheGame() {
		play();
		driver.tap(screen((Button) field(gui, "miniMapCenter")));
		waitFor(() -> field(scenario, "worldMap") != null);
		Button map = field(scenario, "worldMap");
		driver.tap(screen(map));
		waitFor(() -> field(scenario, "mapGrid") != null);
		rotate();
		// After the rotation the world map is rebuilt as a new object in the popup layer, and the
		// grid is not restored.
		waitFor(() -> field(scenario, "worldMap") != map
				&& scenario.getLayerManager().getPopupLayer().getContainedPlayables().contains(field(scenario, "worldMap")));
		assertNull(field(scenario, "mapGrid"));
		driver.back();
		waitFor(() -> scenario.getLayerManager().getPopupLayer().getContainedPlayables().isEmpty());
		assertFalse(driver.game.isFinishing());
		arm();
		driver.tap(screen(gui.getFireButton()), 700);
		waitFor(() -> gui.getBackpack().getSecondWeapon() == 1);
		// Bare-handed blows bring the raider to 3 and the hero to its death.
		for (int life = 6; life > 2; life--) {
			fire(life);
		}
		waitFor(() -> GameDriver.<Boolean>field(scenario, "finished"));
		Button end = field(scenario, "endGameButton");
		// A second rotation swaps the sides back, and the end button must move to the new centre
		// before the tap there.
		V2d centre = V2d.div(rotate(), 2);
		waitFor(() -> end.getSpriteModel().getPosition().toV2d().equals(centre)
				&& scenario.getLayerManager().getPopupLayer().getContainedPlayables().contains(end));
		driver.tap(centre);
		waitFor(driver.game::isFinishing);
	}

	@Test
	public void theZoomButtonsNarrowAndWidenTheViewButNotBeyondTheServersLimit() {
		play();
		int height = scenario.getVisibleMapSize().getY();
		driver.tap(screen(gui.getZoomIn()));
		waitFor(() -> scenario.getVisibleMapSize().getY() < height);
		// 36 taps zoom out past any cap; the visible height ends above 1920 and at most 50 over
		// it.
		for (int i = 0; i < 36; i++) {
			driver.tap(screen(gui.getZoomOut()));
		}
		assertTrue(scenario.getVisibleMapSize().getY() > 1920);
		assertTrue(scenario.getVisibleMapSize().getY() <= 1920 + 50);
	}

	@Test
	public void walkingOffTheMapsEdgeLogsInToTheMapBeyond() {
		play();
		Object client = field(scenario, "client");
		// next to the left edge, then a tap there: the first step is on the edge
		walkTo(new V2d(1, 4));
		driver.tap(screen(new V2f(SpriteModel.toSpriteModelPosition(new V2d(0, 4)))));
		waitFor(() -> field(scenario, "client") != client && scenario.isLogged() && scenario.getHero() != null
				&& entity(TRADER) != null);
		// A new client logs in to the next map, where the hero starts at tile (5,5).
		assertEquals(new V2d(5, 5), scenario.getHero().getPosition());
	}

	@Test
	public void aWhisperKeptWhileAwayLightsTheBadgeWhoseTapShowsItAndTheMenusMessageButtonWhispersBack() throws Exception {
		GameServer.Player friend = new GameServer.Player();
		friend.login = "friend";
		friend.password = "pw";
		friend.heroType = 1;
		driver.server.players.put("friend", friend);
		// the other player plays through a plain client of the game's protocol
		List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		// The friend connects before the hero plays, so the whisper is kept for the hero, and the
		// friend walks to tile (5,2).
		Client other = driver.secondPlayer("friend", "pw", got);
		other.sendTCP(new PacketChatMsg("/w hero see you"));
		other.sendTCP(new PacketClickedMapPoint(new V2d(5, 2)));
		waitFor(() -> received.contains("/w hero see you"));

		play();
		CountButton badge = field(gui, "settingsButton");
		// The settings button counts one unread whisper; tapping it shows the line and clears the
		// count.
		waitFor(() -> badge.getCount() == 1);
		driver.tap(screen(badge));
		List<String> lines = field(gui.getChatManager(), "msgs");
		waitFor(() -> lines.contains("> friend: see you") && badge.getCount() == 0);

		// The friend's entity is keyed by its connection's id.
		EntityView them = GameDriver.<Map<Integer, EntityView>>field(scenario, "entities").get(friend.connection.getID());
		// its glide there over
		waitFor(() -> them.getPosition().equals(new V2d(5, 2)) && them.getSpriteModel().getPositionModifier() == null);
		driver.tap(screen(them));
		// Waits for more than three menu buttons, since the fourth is used.
		waitFor(() -> them.getContextButtons().size() > 3);
		// the fourth of SocialJobs' menu of a player: 10, a private message
		V2f button = them.getContextButtons().get(3).getSpriteModel().getPosition();
		driver.tap(screen(new V2f(V2d.add(them.getSpriteModel().getPosition(), button.toV2d()))));
		driver.enterText("hi");
		// The reply reaches the friend as a coloured chat packet.
		waitFor(() -> got.stream().anyMatch(o -> o instanceof PacketChatMsgColored && "hi".equals(((PacketChatMsgColored) o).msg)));
		other.stop();
	}
}
