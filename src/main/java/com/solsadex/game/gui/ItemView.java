/*
 * A clickable inventory cell that builds an item's sprite from its id range and can carry a frame,
 * a super-item badge, a price and a value label. Id bands choose the texture source (1e9 to 2e9
 * use the entity view maker by core id), the badge (above 10000 and below 1e9) and the value rule
 * (2e9 and up). Badges and labels are child playables sized from the sprite's requested size. So
 * resize should run before setPrice or displayValue, or the labels keep the old scale. A click
 * within the bounds is forwarded to the owning ItemsContainer.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.effects.StandardSoundDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class ItemView extends Playable implements Comparable<ItemView> {

	private com.solsadex.game.model.ui.Number number;
	private int fullPrice;
	private Item item;
	private ItemsContainer container;
	private Icon icon;
	private boolean border;
	private Icon superIcon;
	private com.solsadex.game.model.ui.Number valueNumber;

	public ItemView(GameContext ctx, Item item) {
		this(ctx, item, true);
	}

	public ItemView(GameContext ctx, Item item, boolean hasBorder) {
		super(ctx);
		this.item = item;
		border = hasBorder;
		V2d texPackSize = GS.isAlphaOrOmega() ? V2d.V64 : V2d.V96;
		TextureInfo itemTexture;
		if (item.getId() >= 1000000000 && item.getId() < 2000000000) {
			int coreId = item.getCoreId();
			itemTexture = ctx.getEntityViewMaker().getTexture(coreId);
		} else {
			TexturePack pack = TexturePack.getTexture("items", texPackSize, item.getColorMatrix());
			itemTexture = new TextureInfo(pack, item.getTexturePosition());
		}
		// With a border, the frame is the parent sprite and the item art becomes the child icon.
		// Without one, the item art is the sprite itself. Empty items use a distinct frame in
		// alpha/omega.
		if (hasBorder) {
			if (item.getType() == ItemType.EMPTY && GS.isAlphaOrOmega()) {	
				spriteModel = new SpriteModel(new TextureInfo(RpgPack.FRAMES, 5), V2d.V0, true);				
			} else {
				spriteModel = new SpriteModel(new TextureInfo(RpgPack.ITEM_FRAME, 0), V2d.V0, true);
			}
			spriteModel.setShiftable(false);
			icon = new Icon(ctx, itemTexture, V2d.V0, false);
			playables.add(icon);
		} else {
			spriteModel = new SpriteModel(itemTexture, V2d.V0, true);
			spriteModel.setShiftable(false);
		}
		if (item.getId() > 10000 && item.getId() < 1000000000) {
			// Badge frame 0 marks ids below 20000, and frame 1 marks higher ids up to 1e9.
			superIcon = new Icon(ctx, new TextureInfo(RpgPack.SUPER_ITEMS, item.getId() < 20000 ? 0 : 1), V2d.V0, false);
			playables.add(superIcon);
		}
		updateValue();
	}

	private void updateValue() {
		// The two conditions are exclusive: ids at 2e9 or higher show value1 unless DISPLAY_VALUE
		// is set to something other than 1. Any id shows value2 when DISPLAY_VALUE is 2 and value2
		// is positive.
		if (item.getId() >= 2000000000 && item.getValue1() > 0 && (!item.hasParam(ItemParam.DISPLAY_VALUE) || item.getParam(ItemParam.DISPLAY_VALUE) == 1)) {
			displayValue(item.getValue1());
		}

		if (item.getValue2() > 0 && item.hasParam(ItemParam.DISPLAY_VALUE) && item.getParam(ItemParam.DISPLAY_VALUE) == 2) {
			displayValue(item.getValue2());
		}
	}

	public void addBorder(TextureInfo textureInfo) {
		border = true;
		icon = new Icon(ctx, textureInfo, V2d.V0, false);
		icon.getSpriteModel().setRequestedSize(spriteModel.getRequestedSize());
		playables.add(icon);
		updateValue();
	}
	
	public void addLabel(TextLabel label) {
		border = false;
		playables.add(label);
	}

	public void removeBorder() {
		// Drops every child, including the item icon, badge and price, then restores only the
		// value label.
		playables.clear();
		border = false;
		updateValue();
	}

	public void resize(V2d size) {
		getSpriteModel().setRequestedSize(size);
		if (icon != null) {
			icon.getSpriteModel().setRequestedSize(size);
		}
		if (superIcon != null) {
			superIcon.getSpriteModel().setRequestedSize(size);
		}
		// Labels are rebuilt because their font and offset depend on the new size.
		updateValue();
	}
	
	public void setItemContainer(ItemsContainer container) {
		this.container = container;
	}
	
	public void setPosition(V2d position) {
		spriteModel.setPosition(position);
	}
	
	public void setPosition(V2f position) {
		spriteModel.setPosition(position);
	}
	

	@Override
	public boolean onEvent(Event event) {
		// touch inside the item bounds
		if (event.getEventType() == Event.SINGLE_CLICK) {
			if (Calculator.contains(spriteModel.getPosition(), getSpriteModel()
					.getRequestedSize(), ((UIEvent) event).getPosition())) {
				if (container != null) {
					ctx.getEffectsManager().playSound(StandardSoundDefinitions.CLICK.getName());
					ctx.getEffectsManager().vibrate(20);
					container.itemClicked(this);
				}
				// A click inside the bounds is consumed even when no container is set.
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean drawParentFirst() {
		// In alpha/omega the children draw over the parent when a price is shown or no border is
		// set. Other modes always draw the parent first.
		if (GS.isAlphaOrOmega()) {
			if (number != null) {
				return true;
			} else {
				return !border;
			}
		} else {
			return true;
		}
	}

	public void displayValue(int value) {
		if (valueNumber != null) {
			playables.remove(valueNumber);
		}
		int size = spriteModel.getRequestedSize().getX();
		V2d offset;
		if (GS.isAlphaOrOmega()) {
			// The value goes below centre (positive y), while the price in setPrice goes above it.
			// For size 96 outside alpha/omega the value sits 32 below with font 32.
			offset = new V2d((int) (-size / 2.7), size / 2.8);
		} else {
			offset = new V2d(0, size / 3);
		}
		valueNumber = new com.solsadex.game.model.ui.Number(ctx, offset, value, GS.isAlphaOrOmega() ? FontType.OMEGA_YELLOW_BOLD : FontType.BLACK, (int)(size / (GS.isAlphaOrOmega() ? 4.2 : 3)), GS.isAlphaOrOmega() ? TextAlign.LEFT : TextAlign.CENTER);
		playables.add(valueNumber);		
	}
	
	public void removePrice() {
		playables.remove(number);
	}

	@Override
	public int compareTo(ItemView another) {
		// Orders views by ascending item id.
		return item.getId() - another.getItem().getId();
	}

	public Item getItem() {
		return item;
	}

	public int getPrice() {
		return fullPrice;
	}

	/**
	 * fullPrice keeps the exact amount and only the label is shortened. 25000 shows as 25k,
	 * 12345678 becomes 12345, then 12m. Values up to 9999 show in full.
	 */
	public void setPrice(int price) {
		fullPrice = price;
		Character letter = null;
		if (price > 9999) {
			price = price / 1000;
			if (price > 999) {
				price = price / 1000;
				letter = 'm';
			} else {
				letter = 'k';
			}
		}
		if (number != null) {
			playables.remove(number);
		}
		int size = spriteModel.getRequestedSize().getX();
		V2d offset;
		if (GS.isAlphaOrOmega()) {
			offset = new V2d((int) (-size / 2.7), -size / 2.8);
		} else {
			offset = new V2d(0, - size / 3);
		}
		number = new com.solsadex.game.model.ui.Number(ctx, offset, price, GS.isAlphaOrOmega() ? FontType.OMEGA_BOLD : FontType.BLACK, (int)(size / (GS.isAlphaOrOmega() ? 4.2 : 3)), GS.isAlphaOrOmega() ? TextAlign.LEFT : TextAlign.CENTER, letter);
		playables.add(number);
	}
}
