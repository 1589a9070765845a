/*
 * A timed drop tray on the HUD: items are laid out in a grid, and each added item schedules a
 * clear event one minute later that removes the oldest item. Clicking an item moves it to the
 * backpack through the subclass's addItemToBackpack, and the clear button empties the tray. Items
 * removed by hand raise manualRemoved, so their still-pending timer events are swallowed instead
 * of expiring a newer item. show and close move everything on and off the HUD layer, and visible
 * gates later HUD additions.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.RpgEvent;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public abstract class Gravepack extends Playable implements ItemsContainer {
	
	protected ArrayList<ItemView> items = new ArrayList<ItemView>();
	/**
	 * Caps both the free-slot search and the number of items laid out by setSreenSize.
	 */
	private int gravepackCapacity = 30;
	private boolean visible = true;
	/**
	 * Counts scheduled clear events that should be consumed without removing anything.
	 */
	private int manualRemoved = 0;
	private V2d screenSize = V2d.V0;
	private V2d position = V2d.V0;
	/**
	 * Grid cursor advanced by getItemPosition. It must be reset to 0,0 before walking the slots
	 * from the first one.
	 */
	private int col = 0;
	private int row = 0;
	protected GameContext ctx;
	protected ItemManager itemManager;
	protected Backpack backpack;
	private Button clearButton;

	public Gravepack(GameContext ctx, ItemManager itemManager, Backpack backpack) {
		super(ctx);
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.backpack = backpack;
		TextureInfo clearButtonTexture = GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.FRAMES, 8) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLEAR);
		clearButton = new Button(ctx, clearButtonTexture);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				clear();
				removeAll();
				updateClearButtonPos();
				return true;
			}
		});
	}

	/**
	 * Lays out the first gravepackCapacity items in list order, one slot each. This also compacts
	 * the grid after removals.
	 */
	public void setSreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		row = 0;
		col = 0;
		clearButton.setSize(GS.isAlphaOrOmega() ? getIconSize() : UIHelper.getScaledIconSize(0.7));
		for (int j = 0; j < items.size() && j < gravepackCapacity; j++) {
			ItemView view = items.get(j);
			view.resize(getIconSize());
			view.setPosition(getItemPosition());
		}
		updateClearButtonPos();
	}
	
	private void updateClearButtonPos() {
		if (!visible) {
			return;
		}
		// Alpha/omega put the button left of the item grid, shifted further in landscape. Other
		// modes place it near the left edge below the top margin. The contains check keeps the HUD
		// layer from holding duplicates.
		boolean portrait = screenSize.getX() < screenSize.getY();
		if (items.size() > 0) {
			int itemW = getIconSize().getX();
			if (GS.isAlphaOrOmega()) {
				clearButton.setPosition(new V2d(screenSize.getX() - (portrait ? 2.5 : 3.5) * itemW, screenSize.getY() - itemW * 0.5 - position.getY()));
			} else {
				clearButton.setPosition(new V2d((int) (1.16 * itemW), screenSize.getY() - itemW * 2.21 - UIHelper.getTopMargin()));
			}
			if (!ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(clearButton)) {
				ctx.getLayerManager().getHudLayer().addPlayable(clearButton);
			}
		} else {
			ctx.getLayerManager().getHudLayer().remove(clearButton);
		}
	}

	public void addItem(int itemId) {
		addItem(new ItemView(ctx, itemManager.createItemById(itemId)));
	}

	public V2d getIconSize() {
		return UIHelper.getIconSize();
	}
	
	/**
	 * Walks slots in grid order and takes the first one whose position no existing item occupies
	 * exactly. If all gravepackCapacity slots are taken, setPosition is never called for the new
	 * view.
	 */
	protected void addItem(ItemView view) {
		if (visible) {
			ctx.getLayerManager().getHudLayer().addPlayable(view);
		}
		view.resize(getIconSize());
		
		// search for free space
		row = 0;
		col = 0;
		for (int i = 0; i < gravepackCapacity; i++) {
			V2d pos = getItemPosition();
			boolean free = true;
			for (int j = 0; j < items.size(); j++) {
				ItemView itView = items.get(j);
				if (itView.getSpriteModel().getPosition().toV2d().equals(pos)) {
					free = false;
					break;
				}
			}
			if (free) {
				view.setPosition(pos);
				break;
			}
		}
		
		view.setItemContainer(this);
		items.add(view);
		// One clear event per added item, 60 000 ms later.
		ctx.getTaskExecutor().addTask(this, RpgEvent.gravePackClearEvent, 1000L * 60);
		updateClearButtonPos();
	}
	
	/**
	 * Returns the current slot and then advances the cursor. In alpha/omega, landscape 1280×720
	 * with itemW 64 and position y 0 gives x 1120, 1184, 1248 at y 688, then wraps to y 624.
	 * Portrait wraps after 2 columns. Other modes wrap once x passes width − 3·itemW − itemW/2.25.
	 */
	private V2d getItemPosition() {
		int itemW = getIconSize().getX();
		boolean portrait = screenSize.getX() < screenSize.getY();
		V2d res;
		if (GS.isAlphaOrOmega()) {
			res = new V2d((int) (screenSize.getX() - (portrait ? 1.5 : 2.5) * itemW) + col * itemW, screenSize.getY() - (itemW / 2) - row * itemW - position.getY());
		} else {
			res = new V2d(position.getX() + (itemW / 2) + col * itemW, screenSize.getY() - (itemW / 2) - (row * itemW) - position.getY());
		}
		col++;
		if (GS.isAlphaOrOmega() ? col == (portrait ? 2 : 3) : res.getX() > screenSize.getX() - 3 * itemW - itemW / 2.25) {
			col = 0;
			row++;
		}
		return res;
	}


	@Override
	public boolean onEvent(Event event) {
		switch (event.getEventType()) {
		case RpgEvent.GRAVEPACK_CLEAR:
			// A pending timer that belongs to a manually removed item is consumed here, and the
			// oldest item stays.
			if (manualRemoved > 0) {
				manualRemoved--;
				return true;
			}
			if (!items.isEmpty()) {
				// Removes index 0, which is the earliest-added item that is still present.
				ItemView view = items.remove(0);
				ctx.getLayerManager().getHudLayer().remove(view);
				refresh();
				updateClearButtonPos();
			}
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void itemClicked(ItemView view) {
		// Gold always goes through and uses no backpack slot. Any other item needs free space, or
		// the player is told the backpack is full and the item stays.
		if (backpack.hasFreeSpace() || view.getItem().getType() == ItemType.GOLD) {
			if (view.getItem().getType() != ItemType.GOLD) {	
				backpack.decreaseFreeSpace();
			}
		} else {
			ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", 0);
			return;
		}
		items.remove(view);
		ctx.getLayerManager().getHudLayer().remove(view);
		addItemToBackpack(view.getItem().getId());
		// That item's clear event is still scheduled, so it is marked to be swallowed.
		manualRemoved++;
		refresh();
		updateClearButtonPos();
	}

	
	public void show() {
		for (int j = 0; j < items.size(); j++) {
			ctx.getLayerManager().getHudLayer().addPlayable(items.get(j));
		}
		visible = true;
		updateClearButtonPos();
	}

	public void close() {
		for (int j = 0; j < items.size(); j++) {
			ctx.getLayerManager().getHudLayer().remove(items.get(j));
		}
		ctx.getLayerManager().getHudLayer().remove(clearButton);
		visible = false;
	}

	public void clear() {
		for (int j = 0; j < items.size(); j++) {
			ctx.getLayerManager().getHudLayer().remove(items.get(j));
			// One increment per cleared item, so each of their pending events is swallowed.
			manualRemoved++;
		}
		items.clear();
	}

	public ArrayList<Integer> getAllItems() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int j = 0; j < items.size(); j++) {
			list.add(items.get(j).getItem().getId());					
		}
		return list;
	}

	protected abstract void addItemToBackpack(int itemId);
	
	public void setPosition(V2d position) {
		this.position = position;
		setSreenSize(ctx.getLayerManager().getScreenSize());
	}
	
	protected void removeAll() {
		// does nothing by default
	}
	
	public void refresh() {
		// Relays out everything only when the last item's y is exactly 0.
		if (items.size() > 0 && items.get(items.size() - 1).getSpriteModel().getPosition().getY() == 0) {
			setSreenSize(ctx.getLayerManager().getScreenSize());
		}
	}
}
