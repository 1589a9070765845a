/*
 * Builds and lays out a paged, grid-based item window on the window layer: the constructor sizes
 * slots from the screen and game mode, addBackground draws the frame, and subclasses fill rows
 * through setStorageItems and addSpace. Items are placed by a shared row and column cursor that
 * getNextItemPos advances, so placing calls run in sequence after the cursor is reset. Each row
 * keeps its full id and price lists, current page, empty-slot count, views and page control in
 * maps keyed by row, which the page buttons use to re-render that row alone. Everything drawn goes
 * through add so clear and close can remove it.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.TextWidget;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GameWindow {
	
	private Icon itemsGrid1;
	private Icon itemsGrid2;
	
	/**
	 * Default of 20 is kept only outside alpha/omega mode; the constructor lowers it to 15
	 * (vertical) or 12 (horizontal) in that mode.
	 */
	protected int itemsPerPage = 20;

	/**
	 * Placement cursor shared by getNextItemPos, setStorageItems and addSpace; it is not the same
	 * as the row keys used by the maps.
	 */
	protected int row = 0;
	protected int col = 0;

	/**
	 * Full, unsliced id list per row, so paging can cut a different slice on each redraw.
	 */
	protected HashMap<Integer, ArrayList<Integer>> itemIds = new HashMap<Integer, ArrayList<Integer>>();

	/**
	 * Prices per row, parallel to itemIds by index; the stored list may be null, in which case no
	 * prices are shown.
	 */
	protected HashMap<Integer, ArrayList<Integer>> pricesByRow = new HashMap<Integer, ArrayList<Integer>>();

	/**
	 * Every playable added through add, so clear can take all of them off the window layer.
	 */
	private ArrayList<Playable> icons = new ArrayList<>();

	private HashMap<Integer, ArrayList<ItemView>> storageItems = new HashMap<>();

	private int margin = 0;

	private int marginX = 0;

	private HashMap<Integer, Integer> page = new HashMap<Integer, Integer>();

	private HashMap<Integer, TextWidget> pageButtons = new HashMap<Integer, TextWidget>();

	/**
	 * Holds the emptySlots argument as passed, including -1, so page redraws repeat the original
	 * request rather than the computed count.
	 */
	private HashMap<Integer, Integer> allEmptySlots = new HashMap<Integer, Integer>();

	protected GameContext ctx;

	protected UIWindowListener uiWindowListener;

	protected ItemManager itemManager;

	protected Backpack backpack;

	protected V2d screenSize;

	/**
	 * -1 means not yet set; the first setStorageItems call fixes it and later calls keep it.
	 */
	private int spaceRow = -1;

	private boolean vertical;

	private int xNumIcons;
	private int yNumIcons;

	protected int slotSize;

	protected GameWindow(GameContext ctx, UIWindowListener uiWindowListener,
            ItemManager itemManager, Backpack backpack) {
        this.ctx = ctx;
		this.uiWindowListener = uiWindowListener;
		this.itemManager = itemManager;
		this.backpack = backpack;

		screenSize = ctx.getLayerManager().getScreenSize();

		uiWindowListener.onWindowOpened();

		// Portrait when the screen is taller than wide.
		vertical = (screenSize.getX() < screenSize.getY());

		margin = uiWindowListener.getMargin();

		if (GS.isAlphaOrOmega()) {

			xNumIcons = vertical ? 5 : 3;
			yNumIcons = vertical ? 7 : 4;

			if (vertical) {
				itemsPerPage = 15;

				// In portrait, slots are the smaller of height-based and width-based sizes; e.g.
				// 600x1000 with margin 50 gives 950/7.3 = 130, then 600/5.1 = 117, so slotSize is
				// 117.
				slotSize = (int) ((screenSize.getY() - margin) / 7.3D);
				if (screenSize.getX() / 5.1D < slotSize) {
					slotSize = (int) (screenSize.getX() / 5.1D);
				}

			} else {
				itemsPerPage = 12;

				slotSize = (int) (screenSize.getX() / 8.1D);
				if ((screenSize.getY() - margin) / 4.7D < slotSize) {
					slotSize = (int) ((screenSize.getY() - margin) / 4.7D);
				}

			}

		} else {
			xNumIcons = vertical ? 5 : 10;
			yNumIcons = vertical ? 9 : 5;

			// This mode ignores the listener's margin and reserves a tenth of the screen height
			// instead.
			margin = screenSize.getY() / 10;

			int slotSizeX = screenSize.getX() / xNumIcons;
			int slotSizeY = (screenSize.getY() - margin) / yNumIcons;

			// The smaller per-axis size keeps the whole grid on screen; e.g. 1000x600 landscape:
			// margin 60, X 1000/10 = 100, Y 540/5 = 108, so slotSize is 100.
			if (slotSizeX < slotSizeY) {
				slotSize = slotSizeX;
			} else {
				slotSize = slotSizeY;
			}

		}

		// Centres the grid horizontally; with the numbers above, (1000 - 10*100)/2 gives 0.
		marginX = (screenSize.getX() - (xNumIcons * slotSize)) / 2;
		
	}

	protected void add(Playable playable) {
        ctx.getLayerManager().getWindowLayer().addPlayable(playable);
        icons.add(playable);
    }

	/**
	 * Removes all drawn playables before notifying the listener, matching the onWindowOpened call
	 * in the constructor.
	 */
	public void close() {
		clear();
        uiWindowListener.onWindowClosed();
	}

	public void clear() {
		for (int i = 0; i < icons.size(); i++) {
            ctx.getLayerManager().getWindowLayer().remove(icons.get(i));
		}
        icons.clear();
	}

	protected void addBackground() {

		if (GS.isAlphaOrOmega()) {

			Icon bg = new Icon(ctx,
					new TextureInfo(RpgPack.BACKGROUND), V2d.V0, false);

			bg.getSpriteModel().setRequestedSize(
					new V2d(screenSize.getX(), screenSize.getY() - margin));
			bg.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() / 2 - margin / 2));
			add(bg);
			
			// Scale factor relative to 64 pixels, applied to both grid textures.
			double s = slotSize / 64d;

			// The grids are only created here; setStorageItems adds the first when one row is
			// known and the second when two rows are known.
			itemsGrid1 = new Icon(ctx, new TextureInfo(
					vertical ? RpgPack.ITEMS_GRID_H : RpgPack.ITEMS_GRID_V), V2d.V0, false);
			itemsGrid1.getSpriteModel().scale(s);

			itemsGrid2 = new Icon(ctx, new TextureInfo(
					vertical ? RpgPack.ITEMS_GRID_H : RpgPack.ITEMS_GRID_V), V2d.V0, false);
			itemsGrid2.getSpriteModel().scale(s);
			
			if (vertical) {
				itemsGrid1.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY()  - margin - 1.7 * slotSize)));
				itemsGrid2.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY()  - margin - 1.7 * slotSize - 4 * slotSize)));
			} else {
				itemsGrid1.setPosition(new V2d(screenSize.getX() / 2 - 2.2 * slotSize, (int) (screenSize.getY()  - margin - 2.1 * slotSize)));
				itemsGrid2.setPosition(new V2d(screenSize.getX() / 2 + 2.2 * slotSize, (int) (screenSize.getY()  - margin - 2.1 * slotSize)));
			}
			
		} else {

			V2d backPos = new V2d(slotSize * (xNumIcons - 1) + slotSize / 2
					+ marginX, screenSize.getY() + slotSize * 0.3 - margin);

			Button back = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(RpgPack.ARROWS, 12) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE), backPos);
			back.setSize(new V2d((int) (slotSize * 0.7D)));
			// The back button closes the window, which clears everything drawn and notifies the
			// listener.
			back.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					close();
					return true;
				}

			});

			V2d bgPos = V2d.div(screenSize, 2);
			V2d bgSize = V2d.add(screenSize, 4);
			Icon bg = new Icon(ctx,
					new TextureInfo(RpgPack.BACKPACK), bgPos, bgSize, false);

			bg.getSpriteModel().setRequestedSize(
					V2d.add(screenSize, 4));
			
			
					add(bg);

			add(back);
		}
		
	}

	protected V2d getNextItemPos(int row) {
		// Wraps to the next row once a row is full; e.g. with 3 columns, the fourth call moves col
		// to 0 and row up by one.
		if (col == xNumIcons) {
			col = 0;
			this.row += 1;
		}

		V2d pos;
		if (GS.isAlphaOrOmega()) {
			if (vertical) {
				pos = new V2d(
						slotSize * col + slotSize / 2 + marginX,
						(int) (screenSize.getY() - margin - slotSize * 0.7D - slotSize
								* this.row));
			} else {

				// In landscape alpha/omega mode the cursor row wraps at yNumIcons, because each
				// row key has its own side-by-side grid.
				if (this.row == yNumIcons) {
					this.row = 0;
				}
				
				// The row parameter, not the cursor, picks the grid: row 0 starts 3.25 slots left
				// of centre, any other row 1.18 slots right of centre.
				pos = new V2d(screenSize.getX() / 2 - slotSize * (row == 0 ? 3.25D : -1.18D) + col * slotSize, (int) (screenSize.getY() - margin - slotSize * 0.6D - slotSize
						* this.row));
			}
		} else {
			pos = new V2d(
					slotSize * col + slotSize / 2 + marginX,
					screenSize.getY() - this.row * slotSize - slotSize / 2
							- margin);

		}
		// Column advances after the position is taken, so each call yields a fresh slot.
		col++;
		return pos;
	}

	protected void setStorageItems(ArrayList<Integer> itemsIds,
			ArrayList<Integer> prices, int row, int emptySlots, boolean active) {
		// active chooses between two UI_CONTROLLS frames (12 or 13) for the page button texture.
		setStorageItems(itemsIds, prices, row, emptySlots, new TextureInfo(RpgPack.UI_CONTROLLS, active ? 12 : 13));
	}
	
	protected void setStorageItems(ArrayList<Integer> itemsIds,
			ArrayList<Integer> prices, int row, int emptySlots, TextureInfo info) {

		if (!page.containsKey(row)) {
			page.put(row, 0);
		}

		// Grid images follow the number of distinct row keys seen, and the icons check stops them
		// being added twice.
		if (page.size() == 1 && itemsGrid1 != null && !icons.contains(itemsGrid1)) {
			add(itemsGrid1);
		} else if (page.size() == 2 && itemsGrid2 != null && !icons.contains(itemsGrid2)) {
			add(itemsGrid2);
		}
		
		
		allEmptySlots.put(row, emptySlots);

		ArrayList<Integer> newItemsIds = itemsIds;
		ArrayList<Integer> newPrices = prices;
		// Only lists longer than one page are sliced; e.g. 30 ids, 12 per page, page 1 copies
		// indexes 12 to 23.
		if (itemsIds.size() > itemsPerPage) {
			newItemsIds = new ArrayList<Integer>();
			if (prices != null) {
				newPrices = new ArrayList<Integer>();
			}
			for (int i = page.get(row) * itemsPerPage; i < itemsIds.size()
					&& i < (page.get(row) + 1) * itemsPerPage; i++) {
				newItemsIds.add(itemsIds.get(i));
				if (prices != null) {
					newPrices.add(prices.get(i));
				}
			}
		}

		if (!storageItems.containsKey(row)) {
			storageItems.put(row, new ArrayList<>());
		} else {
			// hide previous storage items
			for (int i = 0; i < storageItems.get(row).size(); i++) {
                ctx.getLayerManager().getWindowLayer().remove(storageItems.get(row).get(i));
                icons.remove(storageItems.get(row).get(i));
			}
			storageItems.get(row).clear();
		}

		itemIds.put(row, itemsIds);
		pricesByRow.put(row, prices);
		// Portrait alpha/omega starts at the row key's own grid row; landscape starts at 0 since
		// the grid is chosen by row instead.
		this.row = GS.isAlphaOrOmega() ? (vertical ? row : 0) : row;
		col = 0;

		// -1 asks for a default: fill the rest of the page in alpha/omega mode, or add no empty
		// slots otherwise.
		if (emptySlots == -1) {
			if (GS.isAlphaOrOmega()) {
				emptySlots = itemsPerPage - newItemsIds.size();
			} else {
				emptySlots = 0;
			}
		}

		// Only the other mode draws empty slots in this loop; in either mode at most one page of
		// slots is drawn.
		for (int i = 0; i < newItemsIds.size() + (GS.isAlphaOrOmega() ? 0 : emptySlots); i++) {

			if (i >= itemsPerPage) {
				break;
			}
			
			V2d itemPos = getNextItemPos(row);

			ItemView item = null;
			if (i < newItemsIds.size()) {
					item = new ItemView(ctx,
							itemManager.createItemById(newItemsIds.get(i)), !GS.isAlphaOrOmega());
			} else {
				item = new EmptyItem(ctx);
			}

			item.setPosition(itemPos);
			item.resize(new V2d(slotSize));
			// Only non-empty items get a price and a click handler, which forwards the view and
			// its row key to itemClicked.
			if (item.getItem().getType() != ItemType.EMPTY) {
				if (newPrices != null) {
					item.setPrice(newPrices.get(i));
				}
				final ItemView itemView = item;
				item.setItemContainer(new ItemsContainer() {

					@Override
					public void itemClicked(ItemView clickedView) {
						GameWindow.this.itemClicked(itemView, row);
					}
					
				});
			}
			add(item);
			storageItems.get(row).add(item);
		}
		
		if (GS.isAlphaOrOmega()) {
			L.d(this, "items = " + newItemsIds.size() + " empty = " + emptySlots + " items_per_page = " + itemsPerPage);
			// When items plus requested empty slots fall short of a page, the requested slots are
			// skipped and the remainder filled; e.g. 12 per page, 5 items, 3 empty: cursor skips 3
			// positions, then 4 EmptyItems fill the last slots.
			if (newItemsIds.size() + emptySlots < itemsPerPage) { // add empty items in grid
				int otherSize = itemsPerPage - (newItemsIds.size() + emptySlots);
				// need skip of empty slots
				for (int i = 0; i < emptySlots; i++) {
					getNextItemPos(row);
				}
				for (int i = 0; i < otherSize; i++) {
					V2d itemPos = getNextItemPos(row);
					ItemView item = new EmptyItem(ctx);
					item.setPosition(itemPos);
					item.resize(new V2d(slotSize));
					add(item);
					storageItems.get(row).add(item);
				}
			}
		}
		
		
		
		col = 0;
		// In the other mode the spacer row is the one after the cursor's last row, so it depends
		// on the first row drawn.
		if (spaceRow == -1) {
			if (GS.isAlphaOrOmega()) {
				spaceRow = vertical ? 3 : 0;
			} else {
				spaceRow = this.row + 1;
			}
		}

		// A page control is only created for overflowing rows; otherwise the page resets to 0 and
		// any existing label is refreshed.
		if (itemsIds.size() > itemsPerPage) {
			addPageButton(row, info);
		} else {
			page.put(row, 0);
			updatePageButton(row);
		}
	}

	protected int addSpace(Icon itemSpace, int row) {
		// Moves the cursor to spaceRow; col is still 0 from the last setStorageItems call, so the
		// icon takes the row's first slot.
		this.row = spaceRow;

		if (itemSpace != null) {

			V2d itemPos = getNextItemPos(row);

			if (GS.isAlphaOrOmega()) {
				itemPos.setX((int) (screenSize.getX() / 2 - slotSize * 0.5D));
				if (!vertical) {
					itemPos.setY((int) (screenSize.getY() - margin - slotSize * 4.3D));
				}
			}
			
			itemSpace.setPosition(itemPos);
			add(itemSpace);
		}

		// Landscape alpha/omega always returns 1; other cases return the row after the spacer and
		// leave the cursor there.
		if (GS.isAlphaOrOmega() && !vertical) {
			return 1;
		}
		return ++this.row;
	}

	private void addPageButton(final int row, TextureInfo info) {

		if (GS.isAlphaOrOmega()) {
			if (!pageButtons.containsKey(row)) {
				Button left = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 11));
				Button right = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 9));
				
				// Last page index is fixed when the control is made; e.g. 30 ids, 12 per page
				// gives ceil(2.5) - 1 = 2.
				final int lastPage = (int) Math.ceil((float) itemIds.get(row).size() / (float) itemsPerPage) - 1;
				
				String text = (page.get(row) + 1) + "/" + (lastPage + 1);
				TextLabel state = new TextLabel(ctx, new TextInfo(text, (int) (slotSize * 0.3D), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont(), TextAlign.CENTER, 0, true), V2d.V0);
				
				
				right.getSpriteModel().setRequestedSize(new V2d((int) (0.4D * slotSize)));
				left.getSpriteModel().setRequestedSize(new V2d((int) (0.4D * slotSize)));
				
				pageButtons.put(row, state);

				
				int x;
				int y;
				
						
				// Row 0's control sits 0.3 slot above the spacer row's centre, left of centre;
				// other rows sit 0.3 slot below, right of centre.
				if (vertical) {
					if (row == 0) {
						y = (int) (screenSize.getY() - margin - slotSize * 0.7D - slotSize
										* spaceRow + slotSize * 0.3D);

						x = (int) (screenSize.getX() / 2 - slotSize * 1.2D);

					} else {
						y = (int) (screenSize.getY() - margin - slotSize * 0.7D - slotSize
								* spaceRow - slotSize * 0.3D);

						x = (int) (screenSize.getX() / 2 + slotSize * 2.2D);
					}
				} else {
					y = (int) (screenSize.getY() - margin - slotSize * 4.3D);

					if (row == 0) {
						x = (int) (screenSize.getX() / 2 - slotSize * 1.7D);
					} else {
						x = (int) (screenSize.getX() / 2 + slotSize * 2.7D);
					}
				
				}
				
				
				right.setPosition(new V2d(x, y));
				
				// The page label sits 0.45 slot left of the right arrow, and the left arrow a full
				// slot left of it.
				state.getSpriteModel().setPosition(V2f.add(right.getSpriteModel().getPosition(), (int) (-slotSize * 0.45), 0));
				
				left.setPosition(V2d.add(right.getSpriteModel().getPosition(), -slotSize, 0));
				
				add(left);
				add(state);
				add(right);

				add(left);
				left.setOnClickListener(new OnClickListener() {

					@Override
					public boolean onClick() {
						// previous page
						if (page.get(row) > 0) {
							page.put(row, page.get(row) - 1);
						}

						setStorageItems(itemIds.get(row),
								pricesByRow.get(row), row,
								allEmptySlots.get(row), null); // update items

						updatePageButton(row);
						return true;
					}

				});

				right.setOnClickListener(new OnClickListener() {

					@Override
					public boolean onClick() {
						// next page
						if (page.get(row) + 1 <= lastPage) {
							page.put(row, page.get(row) + 1);
						}

						setStorageItems(itemIds.get(row),
								pricesByRow.get(row), row,
								allEmptySlots.get(row), null); // update items

						updatePageButton(row);

						return true;
					}

				});
			}
		} else {
		
			// In this mode one text button per row cycles through pages; its texture info is only
			// used when it is first made, so redraws may pass null.
			if (!pageButtons.containsKey(row)) {
				TextButton pageButton = new TextButton(ctx, info, new TextInfo("", slotSize / 3, -1));
				pageButtons.put(row, pageButton);
				pageButton.setSize(new V2d((int) (slotSize * 0.8D)));
				// Each new button sits 0.8 slot further left than the previous, counted from the
				// right edge of the grid.
				pageButton.setPosition(new V2d(screenSize.getX() - marginX
						+ slotSize * 0.4D - slotSize * 0.8D
						* pageButtons.size(), screenSize.getY()
						- spaceRow * slotSize - slotSize / 2 - margin));
	
				add(pageButton);
	
				pageButton.setOnClickListener(new OnClickListener() {
	
					@Override
					public boolean onClick() {
						int p = page.get(row);
						// After the last page it wraps to 0; e.g. 25 ids at 20 per page gives last
						// page 1, so page 1 goes back to 0.
						if (p >= (int) Math.ceil((float) itemIds.get(row).size()
								/ (float) itemsPerPage) - 1) {
							page.put(row, 0);
						} else {
							page.put(row, p + 1);
						}
	
						updatePageButton(row);
	
						setStorageItems(itemIds.get(row),
								pricesByRow.get(row), row,
								allEmptySlots.get(row), null); // update items
						return true;
					}
	
				});
	
			}
	
			updatePageButton(row);
		}
		
	}

	private void updatePageButton(int row) {

		// Rows without a page control are skipped; e.g. 25 ids at 20 per page on page 0 shows
		// "1/2".
		if (pageButtons.containsKey(row)) {

			int p = page.get(row);
			int lastPage = (int) Math.ceil((float) itemIds.get(row).size()
					/ (float) itemsPerPage) - 1;

			String text = (p + 1) + "/" + (lastPage + 1);
			pageButtons.get(row).setText(text);
		}
	}

	/**
	 * Empty hook called from each item view's click handler with the row key it was drawn in;
	 * subclasses override it.
	 */
	public void itemClicked(final ItemView itemView, final int row) {
		
	}
}
