/*
 * Holds a constructor that accepts a GameContext and does nothing.
 */
package com.fenrivo.mmo.tools;

import com.solsadex.game.GameContext;

public class TexturesExcratorTool {

	public TexturesExcratorTool(GameContext ct) {
	}

}
