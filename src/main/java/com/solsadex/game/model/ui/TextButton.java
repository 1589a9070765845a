/*
 * Puts a TextLabel as a child on a Button, and setText forwards to that label.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * A button with a text centred on it.
 */
public class TextButton extends Button implements TextWidget {

	private TextLabel label;

	public TextButton(GameContext ctx, TextureInfo textureInfo, TextInfo textInfo) {
		super(ctx, textureInfo);
		// The passed TextInfo is changed in place before the label is built from it, so the
		// caller's object ends up centred as well.
		textInfo.setAlign(TextAlign.CENTER);
		textInfo.setVCentered(true);
		label = new TextLabel(ctx, textInfo);
		add(label);
	}

	@Override
	public void setText(String text) {
		label.setText(text);
	}
}
