/*
 * Button that shows a number badge while its count is above 1. The badge is created on first need,
 * added to the button's playables, and removed again when the count falls to 1 or below.
 */
package com.solsadex.game;

import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Number;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class CountButton extends Button {

	private Number number;
	private int count = 1;

	public CountButton(GameContext ctx, TextureInfo textureInfo, V2d position) {
		super(ctx, textureInfo, position, false);
	}

	public void incCount() {
		// Pre-increment, so a count of 1 becomes 2 and the badge appears.
		setCount(++count);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		if (count > 1) {
			if (number == null) {
				// The badge sits a quarter icon width below the button's origin. Its font size is
				// a third of the icon width for alpha and omega games, and a quarter otherwise.
				number = new Number(ctx, new V2d(0, -UIHelper.getIconSize().getX() / 4), count, (GS.isAlphaOrOmega() ? FontType.OMEGA_BOLD : FontType.BLACK), (GS.isAlphaOrOmega() ? UIHelper.getIconSize().getX() / 3 : UIHelper.getIconSize().getX() / 4), TextAlign.CENTER);
				playables.add(number);
			} else {
				number.setNumber(count);
			}
		} else if (number != null) {
			playables.remove(number);
			number = null;
		}
	}

}
