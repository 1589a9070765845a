package com.solsadex.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.GamePack;
import com.solsadex.game.view.texture.Pack;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The sheets that the game's packs name ship in the assets (plain placeholders where there is no art),
 * and the texture cache keeps one pack for each texture and colours.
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

	@Test
	public void anEqualColorMatrixInAnotherArrayGetsTheSamePack() {
		assertSame(TexturePack.getTexture("items", V2d.V48, "1,0.5"), TexturePack.getTexture("items", V2d.V48, "1,0.5"));
		assertSame(TexturePack.getTexture("walk_n", V2d.V48, new float[] {1, 0.5f}, "2"),
				TexturePack.getTexture("walk_n", V2d.V48, new float[] {1, 0.5f}, "2"));
	}
}
