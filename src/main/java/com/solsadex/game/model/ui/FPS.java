/*
 * Counts frames between calls, and once at least a second has passed, turns the count into a rate
 * shown as "FPS: n".
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.ClientGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;

/**
 * Shows the frames drawn per second. countFPS is called once per frame; the text is renewed
 * once a second.
 */
public class FPS extends Playable {

	/**
	 * Frames counted since startTime. The counter restarts at 0 with each text update.
	 */
	private int frames = 0;
	private long startTime = System.currentTimeMillis();

	public FPS(GameContext ctx, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(new TextInfo("", UIHelper.getIconSize().getX() / 3, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()), position);
		spriteModel.setShiftable(false);
	}

	public void countFPS() {
		frames++;
		long now = System.currentTimeMillis();
		if (now - startTime >= 1000) {
			TextInfo oldInfo = spriteModel.getTextInfo();
			// The rate is scaled by the real elapsed time: 62 frames in 1033 ms gives 62000 /
			// 1033, truncated to 60. Font size, colour and font carry over from the old text.
			spriteModel.setTextInfo(new TextInfo("FPS: " + (frames * 1000 / (now - startTime)), oldInfo.getFontSize(), oldInfo.getColor(), oldInfo.getFont()));
			frames = 0;
			startTime = now;
		}
	}
}
