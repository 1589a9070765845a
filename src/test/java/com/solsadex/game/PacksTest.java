package com.solsadex.game;

import static org.junit.Assert.assertTrue;

import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.view.texture.GamePack;
import com.solsadex.game.view.texture.Pack;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The sheets that the game's packs name ship in the assets (plain placeholders where there is no art).
 */
public class PacksTest {

	@Test
	public void everySheetThatAPackNamesShips() {
		for (Class<? extends Pack> packs : Arrays.asList(SpecificPack.class, RpgPack.class, OmegaPack.class, AlphaPack.class, GamePack.class)) {
			for (Pack pack : packs.getEnumConstants()) {
				assertTrue(pack.getName(), new File("src/main/assets/textures", pack.getName() + ".png").isFile());
			}
		}
	}
}
