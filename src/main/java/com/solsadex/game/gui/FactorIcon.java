/*
 * A skill-factor row for a level-up screen: an icon chosen by the factor key, its current value as
 * a number beside it, and an upgrade button that spends level points on that factor. The button is
 * handed to the LevelPoints owner only while points remain. Each click adds one point, or, when
 * more than 20 points are available, asks the player for an amount. updateLevelPoints must be
 * called after spending so that the count on the button stays current and the button is dropped at
 * zero.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GameContext;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.HashMap;

public class FactorIcon extends Icon {

	/**
	 * The factor key selects the icon frame here and the id passed to spendLevelPoint in
	 * factorToId. A key missing from either map yields null, which fails when it is unboxed.
	 */
	private static HashMap<String, Integer> factorToIcon = new HashMap<String, Integer>();
	private static HashMap<String, Integer> factorToId = new HashMap<String, Integer>();
	static {
		factorToIcon.put("damage", RpgCategory.STR_ICON);
		factorToIcon.put("armor", RpgCategory.ARM_ICON);
		factorToIcon.put("dexterity", RpgCategory.DEX_ICON);
		factorToIcon.put("max_mana", RpgCategory.MAN_ICON);
		
		factorToId.put("damage", 1);
		factorToId.put("armor", 53);
		factorToId.put("dexterity", 49);
		factorToId.put("max_mana", 58);
	}
	private com.solsadex.game.model.ui.Number number;
	private int slotSize;
	private Button upgradeButton;
	private LevelPoints levelPoints;

	public FactorIcon(final GameContext ctx, final String factorType, int value, int slotSize, V2d pos, final LevelPoints levelPoints) {
		super(ctx, new TextureInfo(RpgPack.FACTORS, factorToIcon.get(factorType)), pos, false);
		this.slotSize = slotSize;
		this.levelPoints = levelPoints;
		// For slotSize 100 the icon is requested at 80×40, the value number sits at x = 40 with
		// font 25, and the upgrade button is 120 px to the right and sized from 40.
		V2d sizeV = new V2d((int)(0.8 * slotSize), (int)(0.4 * slotSize));
		
		V2d numberPos = new V2d((int) (slotSize * 1.2 / 3.0), 0);
		number = new com.solsadex.game.model.ui.Number(ctx, numberPos, value, FontType.BLACK,
				slotSize / 4, TextAlign.LEFT);
		add(number);
		
		getSpriteModel().setRequestedSize(sizeV);
		TextureInfo plusTexture = new TextureInfo(RpgPack.UI_ICONS, RpgCategory.UPGRADE_AVAILABLE);
		// The button position is taken from the sprite's own position at construction time, so
		// later moves of this icon do not move the button.
		V2d upgradePos = V2d.add(getSpriteModel().getPosition(), new V2d((int) (slotSize * 1.2), 0));
		upgradeButton = new Button(ctx, plusTexture, upgradePos);
		upgradeButton.getSpriteModel().setRequestedSize(new V2d((int)(0.4 * slotSize)));
		upgradeButton.setOnClickListener(new OnClickListener() {
			private String factor = factorType;
			
			@Override
			public boolean onClick() {
				// Above 20 points, a numeric prompt replaces single-step spending, so large
				// balances need not be clicked one at a time.
				if (levelPoints.getLevelPoints() > 20) {
					addManyLevelPoints(factor);
				} else {
					FactorIcon.this.number.setNumber(FactorIcon.this.number.getNumber() + 1);
					levelPoints.spendLevelPoint(factorToId.get(factor), 1);					
				}
				return true;
			}
		});
		
		// With no points at construction the button is never added or labelled.
		if (levelPoints.getLevelPoints() > 0) {
			levelPoints.add(upgradeButton);
			updateLevelPoints();
		}
	}

	/**
	 * The prompt shows the localized factor name followed by " +". Input above the balance is
	 * clamped to the balance. Text that does not parse as an integer is only logged, and nothing
	 * is spent.
	 */
	private void addManyLevelPoints(final String factor) {
		String factorStr = ctx.getNotificationsManager().getString(factor);
		String message = factorStr + " +";
		ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
			@Override
			public void onTextEntered(String text) {
				try {
					int amount = Integer.valueOf(text);
					if (amount > levelPoints.getLevelPoints()) {
						amount = levelPoints.getLevelPoints();
					}
					levelPoints.spendLevelPoint(factorToId.get(factor), amount);	
					FactorIcon.this.number.setNumber(FactorIcon.this.number.getNumber() + amount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}, message);
	}

	/**
	 * Rebuilds the button's label from scratch each time, so repeated calls never stack numbers.
	 * At zero points the button is removed from the owner instead.
	 */
	public void updateLevelPoints() {
		int pointsCount = levelPoints.getLevelPoints();
		upgradeButton.removeAllPlayables();
		if (pointsCount > 0) {
			upgradeButton.add(new com.solsadex.game.model.ui.Number(ctx,
					new V2d(), pointsCount, FontType.BLACK, slotSize / 3,
					TextAlign.CENTER));
			
		} else {
			levelPoints.remove(upgradeButton);
		}
	}

	
	/**
	 * Adjusts only the displayed value, without spending points.
	 */
	public void changeNumber(int val) {
		number.setNumber(number.getNumber() + val);
	}
	
	public void hide() {
		levelPoints.remove(upgradeButton);
	}

	public Button getUpgradeButton() {
		return upgradeButton;
	}

}
