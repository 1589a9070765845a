package com.solsadex.game.ft;

import static com.solsadex.android.engine.GameDriver.field;
import static com.solsadex.android.engine.GameDriver.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;

import com.solsadex.android.engine.GameDriver;
import com.solsadex.game.FTChatManager;
import com.solsadex.game.Scenario;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;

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
 * names GAME_TYPE=RPG (FT) for ClientGS.init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FTGameTest.FTConfig.class)
public class FTGameTest {

	/** The app's assets, with FT's GAME_TYPE in config.properties. */
	@Implements(AssetManager.class)
	public static class FTConfig extends ShadowArscAssetManager14 {
		@RealObject
		AssetManager assets;

		@Implementation
		public InputStream open(String fileName, int accessMode) throws IOException {
			InputStream in = reflector(Assets.class, assets).open(fileName, accessMode);
			if (!fileName.equals("config.properties")) {
				return in;
			}
			String config = new String(in.readAllBytes(), UTF_8).replace("GAME_TYPE=OMEGA", "GAME_TYPE=RPG");
			return new ByteArrayInputStream(config.getBytes(UTF_8));
		}
	}

	@ForType(AssetManager.class)
	interface Assets {
		@Direct
		InputStream open(String fileName, int accessMode);
	}

	private GameDriver driver;

	@Before
	public void startServer() throws Exception {
		driver = new GameDriver();
	}

	@After
	public void stopServer() {
		driver.stop();
	}

	@Test
	public void theGameStartsWithTheFTGUIAndItsToolboxBackpackAndChatOpen() {
		driver.play("hero", "secret");
		Scenario scenario = field(driver.game, "scenario");
		assertTrue(field(scenario, "gui") instanceof FTGUI);
		FTGUI gui = field(scenario, "gui");

		// on screen, with the backpack's medkit on the toolbox (the server puts it there); a tap uses it up
		Map<Integer, Playable> tools = field(gui.getToolbox(), "toolboxButtons");
		Playable[] medkit = new Playable[1];
		waitFor(() -> field(scenario, "screenSize") != V2d.V0 && (medkit[0] = tools.get(3)) != null);
		driver.tap(position(medkit[0]));
		waitFor(() -> !tools.containsKey(3));

		driver.tap(position(field(gui, "backpackButton")));
		waitFor(gui.getBackpack()::isVisible);
		driver.back();
		waitFor(() -> !gui.getBackpack().isVisible());

		driver.tap(position(field(gui, "chat")));
		driver.enterText("hello all");
		FTChatManager chat = (FTChatManager) gui.getChatManager();
		List<String> lines = field(chat, "msgs");
		waitFor(() -> lines.contains("hero: hello all"));
	}

	private static V2d position(Playable button) {
		return button.getSpriteModel().getPosition().toV2d();
	}
}
