/*
 * An abstract window that lists craftable items page by page in the window layer. Each row shows
 * the result item, its success chance and the ingredient items with their quantities. The public
 * show stores the list and page and records the screen size, then the private show builds every
 * view for that page. Page changes call refresh, which removes the views with hide and builds them
 * again with show. close does the same removal and tells the listener. Clicking a result opens an
 * ItemDescription with a craft button, which passes the item id to the subclass's craftItem.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.Number;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Map;

public abstract class CraftWindow implements ItemsContainer {
	/**
	 * Set again by show before any use: 5 rows in landscape, 10 in portrait.
	 */
	private int itemsPerPage = 8;
	private GameContext ctx;
	/**
	 * Every view made by addItem on the current page; hide removes them from the layer and empties
	 * the list.
	 */
	private ArrayList<ItemView> items = new ArrayList<ItemView>();
	private Icon shadow;
	private int page = 0;
	private Button nextButton;
	private Button prevButton;
	private Button closeButton;
	/**
	 * Created on each result click; hide removes only the most recent one.
	 */
	private Button craftButton;
	protected int level;
	protected ItemManager itemManager;
	private UIWindowListener uiWindowListener;

	private V2d screenSize;

	private WeaponType weaponType;
	
	private boolean visible;
	
	protected ArrayList<CraftedItem> craftedItems;

	/**
	 * Only stores its arguments; no views exist until show is called.
	 */
	public CraftWindow (GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, WeaponType weaponType, int level) {
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.uiWindowListener = uiWindowListener;
		this.weaponType = weaponType;
		this.level = level;


	}
	/**
	 * The screen size is captured here once, so page changes keep this size even if the screen
	 * changes later.
	 */
	public void show (ArrayList<CraftedItem> craftedItems, ArrayList<Integer> recipes, int page) {
		uiWindowListener.onWindowOpened();
		this.visible = true;
		this.craftedItems = craftedItems;
		this.page  = page;
		screenSize = ctx.getLayerManager().getScreenSize();
		show ();
	}
	private void show () {
		
		if(screenSize.getX()>screenSize.getY()) {
			itemsPerPage = 5;
		} else {
			itemsPerPage = 10;
		}
		
		// The height is split into itemsPerPage + 1 rows, and the spare row holds the navigation
		// buttons. Example: height 720 in landscape gives 720 / 6 = 120.
		final int iconSize = screenSize.getY()/(1+itemsPerPage);

		V2d center = V2d.div(screenSize,2);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK,0),center, V2d.add(screenSize, 4), false);
		shadow.getSpriteModel().setRequestedSize (V2d.add(screenSize, 4));
		ctx.getLayerManager().getWindowLayer().addPlayable(shadow);
		
		nextButton = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.NEXT_PAGE));
		prevButton = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.PREVIOUS_PAGE));

		// Bottom row: previous at half an icon, next at 1.5 icons, and close at the right edge.
		nextButton.setPosition(new V2d(1.5*iconSize, screenSize.getY()-iconSize/2));
		prevButton.setPosition(new V2d(iconSize/2, screenSize.getY()-iconSize/2));
		nextButton.setSize(new V2d(iconSize));
		prevButton.setSize(new V2d(iconSize));
		nextButton.setOnClickListener(new OnClickListener() {			
			@Override
			public boolean onClick() {
				nextPage ();
				return true;
			}
		});
		prevButton.setOnClickListener(new OnClickListener() {			
			@Override
			public boolean onClick() {
				prevPage ();
				return true;
			}
		});
		closeButton = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(RpgPack.ARROWS,12) : new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.CLOSE), new V2d(screenSize.getX()-iconSize/2, screenSize.getY()-iconSize/2));
		closeButton.setOnClickListener(new OnClickListener() {			
			@Override
			public boolean onClick() {
				close ();
				return true;
			}
		});
		closeButton.setSize(new V2d((int)(iconSize*0.7)));
		ctx.getLayerManager().getWindowLayer().addPlayable(closeButton);
		if(page>0) {
			ctx.getLayerManager().getWindowLayer().addPlayable(prevButton);
		}
		// Last valid page index: 12 items at 5 per page gives ceil(2.4) - 1 = 2. An empty list
		// gives -1, so the next button never appears.
		int maxPage = (int) Math.ceil((float)craftedItems.size()/itemsPerPage)-1;
		if(page<maxPage) {
			ctx.getLayerManager().getWindowLayer().addPlayable(nextButton);
		}
		int y = 0;
		// Covers indices from page * itemsPerPage up to the start of the next page or the end of
		// the list, whichever comes first.
		for(int i = itemsPerPage*page; i<craftedItems.size () && i != itemsPerPage*(page+1); i++) {
			CraftedItem craftedItem = craftedItems.get(i);
			// A price of 0 routes clicks on the result to this window's itemClicked.
			ItemView view = addItem (craftedItem.id, 0, screenSize, 0, y, iconSize);
			Icon check = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,3), new V2d(iconSize, 0), false);
			check.getSpriteModel().setRequestedSize(new V2d(iconSize));
			
			// chances above 9 are shown in percent, lower ones in per mille
			boolean percent = craftedItem.chance > 9;
			
			// Integer division: a chance of 75 shows as 7 with "%", while 5 shows as 5 with "‰".
			Number number = new Number(ctx, new V2d(iconSize, 0), percent ? craftedItem.chance/10 : craftedItem.chance, percent ? FontType.BLACK : FontType.RED, iconSize/3, TextAlign.CENTER, percent ? '%' : '\u2030');
			view.getContainedPlayables().add(check);
			view.getContainedPlayables().add(number);
			// Ingredients start at column 2, since x is increased before use; column 0 holds the
			// result and column 1 the chance.
			int x = 1;
			for (Map.Entry<Integer, Integer> entry : craftedItem.elements.entrySet()) {
				int id = entry.getKey();
				int quantity = entry.getValue();
				x++;
				addItem (id, quantity, screenSize, x, y, iconSize);
			}
			y++;
		}
	
	}
	protected void prevPage() {
		page--;
		refresh ();
	}
	

	private void refresh () {
		hide ();
		show ();
	}
	private void hide () {
		ctx.getLayerManager().getWindowLayer().remove(shadow);
		ctx.getLayerManager().getWindowLayer().remove(craftButton);
		ctx.getLayerManager().getWindowLayer().remove(nextButton);
		ctx.getLayerManager().getWindowLayer().remove(prevButton);
		ctx.getLayerManager().getWindowLayer().remove(closeButton);
		for(int i = 0; i<items.size(); i++) {
			ctx.getLayerManager().getWindowLayer().remove(items.get(i));
		}
		items.clear();
	}
	protected void nextPage() {
		page ++;
		refresh ();		
	}
	
	private ItemView addItem (int id, int price, V2d screenSize, int x, int y, int iconSize) {
		// Column x is measured from the left margin and row y upward from the bottom, one icon
		// above the navigation row. Example: with icon size 120 and height 720, row 0 is at y =
		// 720 - 60 - 120 = 540.
		V2d pos = new V2d(x*iconSize+iconSize/2 + UIHelper.getLeftMargin(), screenSize.getY()-y*iconSize-iconSize/2-iconSize);
		Item item = itemManager.createItemById(id);
		
		final ItemView itemView = new ItemView(ctx, item);
		items.add(itemView);
		itemView.resize(new V2d(iconSize));
		itemView.setPosition(pos);
		// Ingredients show their quantity, and a click on them opens a description without a craft
		// button.
		if (price > 0) {
			itemView.setPrice(price);			
			itemView.setItemContainer(new ItemsContainer() {
				@Override
				public void itemClicked(ItemView clickedView) {
					new ItemDescription(ctx, itemManager, itemView, true, true, true);
				}
			});
		} else {
			itemView.setItemContainer(this);
		}
		ctx.getLayerManager().getWindowLayer().addPlayable(itemView);
		return itemView;
	}
	public void close () {
		visible = false;
		hide ();
		uiWindowListener.onWindowClosed();
	}
	public boolean isVisible () {
		return visible;
	}

	@Override
	public void itemClicked(final ItemView itemView) {
		Item item = itemView.getItem();
		final ItemDescription itemDescription = new ItemDescription (ctx, itemManager, itemView, ItemHelper.isForCharacterClass(weaponType, item), true, true);

		craftButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.CRAFT_ITEM));
		craftButton.setSize (UIHelper.getIconSize());
		craftButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				int itemId = itemView.getItem().getId();
				craftItem (itemId);
				itemDescription.close();
				return true;
			}
		});
		itemDescription.addButton(craftButton, 1);
		
	}
	/**
	 * Called with the id of the clicked result item; subclasses carry out the craft.
	 */
	protected abstract void craftItem(int itemId);
}
