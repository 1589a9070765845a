/*
 * Checks that a TiledBackground places its big tiles at their index times the tile size.
 */
package com.solsadex.game.model;

import static org.junit.Assert.assertEquals;

import com.solsadex.game.util.V2d;

import org.junit.Test;

public class TiledBackgroundTest {

	@Test
	public void bigTilesLieTheirSizeApart() {
		// With 256-unit tiles, tile (1,1) sits at 1 × 256 on each axis.
		assertEquals(new V2d(256, 256), new TiledBackground(new V2d(2, 2), 256).getBigTile(1, 1).getPosition());
	}
}
