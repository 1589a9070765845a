/*
 * A gold amount display: a mode-dependent coin texture with a number either beside it or centered
 * over it. With overlay, the number sits iconSize/2 above the centre; otherwise it sits to the
 * right at 0.6 (alpha/omega) or 0.5 icon widths. Outside alpha/omega the font is a third of the
 * icon for overlay and half otherwise, so iconSize 48 gives 16 or 24. In alpha mode the widget is
 * stretched to 7 × 3.5 icon sizes, e.g. 336×168 for 48.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class GoldCounter extends Icon {

	private com.solsadex.game.model.ui.Number goldNumber;

	public GoldCounter(GameContext ctx, long amount, int iconSize) {
		this(ctx, amount, iconSize, false, FontType.BLACK);
	}
	public GoldCounter(GameContext ctx, long amount, int iconSize, boolean overlay, FontType fontType) {
		super(ctx, GS.isOmega() ? new TextureInfo(RpgPack.UI_ICONS, 7) : GS.isAlpha() ? new TextureInfo(RpgPack.CASH_WIDGET) : new TextureInfo(RpgPack.ITEMS1, 2), V2d.V0, false);
		V2d numberPos;
		if (overlay) {
			numberPos = new V2d(0, -iconSize / 2);
		} else {
			numberPos = new V2d(iconSize * (GS.isAlphaOrOmega() ? 0.6 : 0.5), 0);
		}
		int fontSize;
		if (GS.isAlphaOrOmega()) {
			fontSize = iconSize;
		} else {
			fontSize = overlay ? (iconSize / 3) : (iconSize / 2);
		}
		goldNumber = new com.solsadex.game.model.ui.Number(ctx, numberPos, amount, fontType, fontSize, overlay ? TextAlign.CENTER : TextAlign.LEFT, true, "");
		if (GS.isAlpha()) {
			getSpriteModel().setRequestedSize(new V2d(iconSize * 7, iconSize * 3.5));
		} else {
			getSpriteModel().setRequestedSize(new V2d(iconSize));
		}
		add(goldNumber);
	}
	
	public void setNumber(long amount) {
		goldNumber.setNumber(amount);
	}
	
	/**
	 * Adds to the shown amount, so a negative argument lowers it.
	 */
	public void addNumber(long amount) {
		goldNumber.setNumber(goldNumber.getNumber() + amount);
	}

}
