/*
 * A text sprite whose TextInfo is rebuilt rather than edited: each setter creates a new TextInfo
 * copying the old text, size, color, font, alignment, background, vertical centering and border
 * color, replaces the one value it changes, and copies horizontal scale and line spacing, which
 * the TextInfo constructor does not take.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;

public class TextLabel extends Playable implements TextWidget {

	/**
	 * Starts non-shiftable at the origin; the second constructor places it at the given position.
	 */
	public TextLabel(GameContext ctx, TextInfo textInfo) {
		super(ctx);
		spriteModel = new SpriteModel(textInfo, V2d.V0, true);
		spriteModel.setShiftable(false);
	}
	
	public TextLabel(GameContext ctx, TextInfo textInfo, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(textInfo, position);
		spriteModel.setShiftable(false);
	}

	/**
	 * Changes text and color in one rebuild.
	 */
	public void setText(String text, int color) {
		// The previous TextInfo is not modified, so a caller holding it will not see this change.
		TextInfo oldInfo = spriteModel.getTextInfo();
		TextInfo newInfo = new TextInfo(text, oldInfo.getFontSize(), color, oldInfo.getFont(), oldInfo.getAlign(), oldInfo.getBackgroundColor(), oldInfo.isVCentered(), oldInfo.getBorderColor());
		spriteModel.setTextInfo(newInfo);
		newInfo.setScaleX(oldInfo.getTextScaleX());
		newInfo.setSpaceBetweenLines(oldInfo.getSpaceBetweenLines());
	}

	public String getText() {
		return spriteModel.getTextInfo().getText();
	}

	@Override
	public void setText(String text) {
		TextInfo oldInfo = spriteModel.getTextInfo();
		TextInfo newInfo = new TextInfo(text, oldInfo.getFontSize(), oldInfo.getColor(), oldInfo.getFont(), oldInfo.getAlign(), oldInfo.getBackgroundColor(), oldInfo.isVCentered(), oldInfo.getBorderColor());
		newInfo.setScaleX(oldInfo.getTextScaleX());
		newInfo.setSpaceBetweenLines(oldInfo.getSpaceBetweenLines());
		spriteModel.setTextInfo(newInfo);
	}

	/**
	 * Reads the current TextInfo, so it reflects setText(text, color) as well.
	 */
	public int getColor() {
		return spriteModel.getTextInfo().getColor();
	}

	public void setColor(int color) {
		TextInfo oldInfo = spriteModel.getTextInfo();
		TextInfo newInfo = new TextInfo(oldInfo.getText(), oldInfo.getFontSize(), color, oldInfo.getFont(), oldInfo.getAlign(), oldInfo.getBackgroundColor(), oldInfo.isVCentered(), oldInfo.getBorderColor());
		spriteModel.setTextInfo(newInfo);
		newInfo.setScaleX(oldInfo.getTextScaleX());
		newInfo.setSpaceBetweenLines(oldInfo.getSpaceBetweenLines());
	}

	public void setTextSize(int size) {
		TextInfo oldInfo = spriteModel.getTextInfo();
		TextInfo newInfo = new TextInfo(oldInfo.getText(), size, oldInfo.getColor(), oldInfo.getFont(), oldInfo.getAlign(), oldInfo.getBackgroundColor(), oldInfo.isVCentered(), oldInfo.getBorderColor());
		spriteModel.setTextInfo(newInfo);
		newInfo.setScaleX(oldInfo.getTextScaleX());
		newInfo.setSpaceBetweenLines(oldInfo.getSpaceBetweenLines());
	}
	
}
