/*
 * Shows the backpack tab: the backpack's item ids become a paged grid of five columns by four
 * rows, with a gold counter, page arrows and two frames. Selecting an item fills one frame with
 * its name and description and the other with action buttons. The actions are wear, second weapon,
 * use, drop, details and scrap. Each action sends a packet through the entity view listener's
 * client and also edits the backpack's lists locally, without waiting for a reply. show must run
 * before itemClicked or wearItem, because it creates itemFrame and buttonsFrame, which both of
 * them fill. The current page is static, so every instance shares it and it survives rebuilding
 * the tab.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.UIHelper;
import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.GoldCounter;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.ItemsContainer;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.TextUtil;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * Each grid view is given this object through setItemContainer, and itemClicked is the callback it
 * reports selection to.
 */
public class BackpackContent extends TabContent implements ItemsContainer {
	/**
	 * Zero-based page index shared by all instances; only show resets it, when it is beyond the
	 * current page count.
	 */
	private static int page;

	/**
	 * Views currently placed for the visible page, plus any view wearItem adds for a taken-off
	 * item.
	 */
	private ArrayList<ItemView> items = new ArrayList<ItemView>();
	private Icon itemFrame;
	private Icon buttonsFrame;
	/**
	 * Buttons built by the last itemClicked; hideActionButtons takes them off the window layer and
	 * empties this list.
	 */
	private ArrayList<Button> actionButtons = new ArrayList<Button>();
	private GoldCounter goldLabel;
	private ItemManager itemManager;
	private Backpack backpack;
	private EntityViewListener entityViewListener;
	private Gravepack gravepack;

	public BackpackContent(GameContext context, ItemManager itemManager,
			Backpack backpack, EntityViewListener entityViewListener,
			Gravepack gravepack) {
		super(context);
		this.itemManager = itemManager;
		this.backpack = backpack;
		this.entityViewListener = entityViewListener;
		this.gravepack = gravepack;
	}

	@Override
	public void show(int slotSize, int topOffset) {
		super.show(slotSize, topOffset);
		// Pages of 20, the last one partly filled: capacity 60 gives 3 pages, capacity 45 gives 3.
		final int pagesCount = (backpack.getCapacity() + 19) / 20;
		// Sprite scale against a 64 unit base: slotSize 96 gives 1.5, slotSize 32 gives 0.5.
		final double sizeM = slotSize / 64.0;
		items.clear();

		// Covers a capacity that has shrunk since the page was chosen. With 20 slots or fewer
		// pagesCount is 1 and page stays 0.
		if (page >= pagesCount) {
			page = 0;
		}

		TextureInfo texInfo = new TextureInfo(OmegaPack.BACKPACK_GRID);

		final Icon itemSelectStand = new Icon(ctx, texInfo, V2d.V0, false);
		itemSelectStand.getSpriteModel().scale(sizeM);

		texInfo = new TextureInfo(OmegaPack.FRAME);

		itemFrame = new Icon(ctx, texInfo, V2d.V0, false);
		itemFrame.getSpriteModel().scale(sizeM);

		texInfo = new TextureInfo(OmegaPack.FRAME);

		buttonsFrame = new Icon(ctx, texInfo, V2d.V0, false);
		buttonsFrame.getSpriteModel().scale(sizeM);

		final V2d screenSize = getScreenSize();

		// Vertical layout puts both frames above the grid stand, 1.27 slots left and right of
		// centre. Otherwise the stand is shifted right and the two frames are stacked to its left.
		if (isVertical()) {
			itemSelectStand.setPosition(new V2d(screenSize.getX() / 2,
					(int) (screenSize.getY() - topOffset - 3.9d * slotSize)));
			itemFrame.setPosition(new V2d(
					(int) (screenSize.getX() / 2 - 1.27d * slotSize),
					(int) (screenSize.getY() - topOffset - 0.94d * slotSize)));
			buttonsFrame.setPosition(new V2d(
					(int) (screenSize.getX() / 2 + 1.27d * slotSize),
					(int) (screenSize.getY() - topOffset - 0.94d * slotSize)));
		} else {
			itemSelectStand
					.setPosition(new V2d(
							(int) (screenSize.getX() / 2 + 1.3d * slotSize),
							(int) (screenSize.getY() - topOffset - 2.1d * slotSize)));
			// The stand's position is read back so the frames are placed relative to where the
			// stand actually ended up.
			V2d p = itemSelectStand.getSpriteModel().getPosition().toV2d();
			itemFrame.setPosition(new V2d((int) (p.getX() - 3.9d * slotSize),
					(int) (p.getY() + 1.18d * slotSize)));
			buttonsFrame.setPosition(new V2d(
					(int) (p.getX() - 3.9d * slotSize),
					(int) (p.getY() - 0.6d * slotSize)));
		}

		final V2d p1 = itemSelectStand.getSpriteModel().getPosition().toV2d();

		// Grid origin is the top-left slot, 1.965 slots left of and 1.48 slots above the stand's
		// position.
		V2d gridOrigin = new V2d((int) (p1.getX() - 1.965d * slotSize),
				(int) (p1.getY() + 1.48d * slotSize));
		add(itemFrame);
		add(buttonsFrame);
		add(itemSelectStand);

		// Visits indices page*20 up to the end of that page or of the list; page 1 with 27 items
		// creates views for indices 20 to 26.
		for (int j = page * 20; j < backpack.getItems().size(); j++) {
			if (j >= (page + 1) * 20) {
				break;// only first 20
			}

			// Index within the page gives the cell: j 27 on page 1 is local 7, so gridX 2, gridY
			// 1. Cells step 0.985 slot, and rows go downward because y is negated.
			final int gridX = (j - page * 20) % 5;
			final int gridY = (j - page * 20) / 5;
			final ItemView itemView = new ItemView(ctx,
					itemManager.createItemById(backpack.getItems().get(j)),
					false);
			itemView.resize(new V2d(slotSize));
			itemView.setPosition(V2d.add(gridOrigin,
					(int) (gridX * slotSize * 0.985d),
					(int) (-gridY * slotSize * 0.985d)));
			add(itemView);
			itemView.setItemContainer(this);
			items.add(itemView);
		}

		goldLabel = new GoldCounter(ctx, backpack.getGold(),
				(int) (slotSize * 0.3d), false, FontType.OMEGA_BOLD);

		if (isVertical()) {
			goldLabel.getSpriteModel().setPosition(
					V2d.add(itemSelectStand.getSpriteModel().getPosition(),
							(int) (-slotSize * 2.3d), (int) (-slotSize * 2.3d)));

			// Adds directly to the vector returned by getPosition, shifting the label 0.4 slot
			// right and 0.2 slot down.
			if (GS.isAlpha()) {
				goldLabel.getSpriteModel().getPosition()
						.add(new V2d(slotSize * 0.4d, -slotSize * 0.2));

			}
		} else {
			goldLabel.getSpriteModel().setPosition(
					V2d.add(itemSelectStand.getSpriteModel().getPosition(),
							-slotSize * 5, (int) (-slotSize * 1.8d)));
		}

		add(goldLabel);

		final Button leftArrow;
		final Button rightArrow;

		if (GS.isAlpha()) {
			leftArrow = new Button(ctx, new TextureInfo(
					AlphaPack.SMALL_BUTTONS, 0));
			rightArrow = new Button(ctx, new TextureInfo(
					AlphaPack.SMALL_BUTTONS, 1));
		} else {
			leftArrow = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 11));
			rightArrow = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 9));
		}

		rightArrow.getSpriteModel().setRequestedSize(
				new V2d((int) (slotSize * 0.4d)));
		leftArrow.getSpriteModel().setRequestedSize(
				new V2d((int) (slotSize * 0.4d)));

		// Vertical places the right arrow 2.3 slots right of and below the stand, mirroring the
		// gold label on the left; otherwise it sits 2.3 slots right of the gold label.
		if (isVertical()) {
			rightArrow.setPosition(V2d.add(itemSelectStand.getSpriteModel()
					.getPosition(), (int) (2.3d * slotSize), (int) (-2.3d
					* slotSize)));
		} else {

			rightArrow.setPosition(V2d.add(goldLabel.getSpriteModel()
					.getPosition(), (int) (2.3d * slotSize), 0));
		}

		// Shows the page as 1-based, so page 0 of 3 reads as 1 of 3. It sits 0.48 slot left of the
		// right arrow, between the two arrows, since the left arrow is one slot further left.
		final PageLabel pageLabel = new PageLabel(ctx, (int) (slotSize * 0.3d),
				page + 1, pagesCount, V2d.add(rightArrow.getSpriteModel()
						.getPosition(), (int) (-slotSize * 0.48d),
						(int) (-slotSize * 0.0d)));
		leftArrow.setPosition(V2d.add(rightArrow.getSpriteModel()
				.getPosition(), -slotSize, 0));
		add(leftArrow);
		add(pageLabel);
		add(rightArrow);
		// Stops at the first page; refresh is called even when the page did not change.
		leftArrow.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				if (page > 0) {
					page--;
				}

				refresh();
				return true;
			}
		});

		// Uses pagesCount captured when show ran: capacity 45 gives 3 pages, so the arrow stops at
		// page index 2.
		rightArrow.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				if (page + 1 < pagesCount) {
					page++;
				}

				refresh();
				return true;
			}
		});

		// Selects the first item on the page so the frames are filled; on an empty page they stay
		// empty.
		if (items.size() > 0) {
			itemClicked(items.get(0));
		}
	}

	/**
	 * Gold text with a prefix: the exact amount in vertical layout, otherwise the value passed
	 * through LogicHelper.roundValue.
	 */
	private String createGoldText() {
		return "©"
				+ (isVertical() ? backpack.getGold() : LogicHelper
						.roundValue(backpack.getGold()));
	}

	/**
	 * Boxing the id makes List.remove take the value overload and drop the first equal id, not the
	 * element at that index.
	 */
	private void removeItemView(ItemView itemView) {
		int itemId = itemView.getItem().getId();
		backpack.getItems().remove(new Integer(itemId));
		backpack.increaseFreeSpace();
		items.remove(itemView);
		ctx.getLayerManager().getWindowLayer().remove(itemView);
		hideActionButtons();
		hideItemFrame();

		// size + 1 is the count before removal, so this refreshes only when the backpack held more
		// than one page. With 21 items it refreshes after dropping to 20; with 20 it does not,
		// leaving a gap in the grid.
		if (backpack.getItems().size() + 1 > 20) {
			refresh();
		}
	}

	/**
	 * Rebuilds both frames for one item: it moves the highlight, clears the old labels and
	 * buttons, then adds name, description and action buttons.
	 */
	@Override
	public void itemClicked(final ItemView itemView) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).removeBorder();
		}

		itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME));
		hideItemFrame();
		hideActionButtons();
		String name = itemView.getItem().getName();
		name = TextUtil.wrapText(name, 20);
		TextLabel nameLabel = new TextLabel(ctx, new TextInfo(name,
				(int) (0.18d * slotSize),
				ClientGS.getDefaultFontColor(), ClientGS
						.getDefaultBoldFont(), TextAlign.LEFT), V2d.V0);
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		nameLabel.getSpriteModel()
				.setPosition(
						new V2d(-slotSize * 1.1d, (int) (slotSize * 0.7d)));
		nameLabel.getSpriteModel().getTextInfo().setSpaceBetweenLines(-0.2f);
		ArrayList<TextLabel> descLabels = new ArrayList<TextLabel>();

		// Five empty lines spaced 0.21 slot apart, from 0.3 slot down to -0.54 slot.
		// addDescription fills them and returns how many it used, and only those are added to the
		// frame.
		for (int i = 0; i < 5; i++) {
			final TextLabel descLabel = new TextLabel(ctx, new TextInfo("",
					(int) (0.17d * slotSize),
					ClientGS.getDefaultFontColor(),
					ClientGS.getDefaultFont()));
			descLabels.add(descLabel);
			descLabel.getSpriteModel().setPosition(
					new V2d(-slotSize * 1.1d,
							(int) (0.3d * slotSize - i * slotSize * 0.21d)));
		}

		int lines = ItemDescription.addDescription(ctx, itemManager,
				descLabels, itemView.getItem(), true, true, true);

		// With no stat lines, the plain description is shown instead, wrapped at 13 characters for
		// wide scripts or 26 otherwise.
		if (lines == 0) {
			String advancedDesc = itemView.getItem().getDescription();
			final int wrapSize = LogicGS.wideCharacters(advancedDesc) ? 13
					: 26;
			advancedDesc = TextUtil.wrapText(advancedDesc, wrapSize);

			String[] splitted = advancedDesc.split("\n");
			advancedDesc = "";
			// Keeps at most six rows: with 8 wrapped lines, rows 0 to 4 are kept and row 5 becomes
			// the ellipsis marker; with exactly 6 lines all are kept.
			for (int i = 0; i < splitted.length; i++) {
				if (i >= 6) {
					break;// only 6 line
				}

				if (i == 5 && splitted.length > 6) {
					advancedDesc += "[...]";
				} else {
					advancedDesc += splitted[i] + "\n";
				}
			}

			final TextInfo descInfo = new TextInfo(advancedDesc,
					(int) (0.17d * slotSize), ClientGS.getDefaultFontColor(),
					ClientGS.getDefaultFont(), TextAlign.LEFT);
			descInfo.setSpaceBetweenLines(-0.2f);
			final TextLabel descLabel = new TextLabel(ctx, descInfo, V2d.V0);
			descLabel.getSpriteModel().setContainsRelativePositioning(true);
			descLabel
					.getSpriteModel()
					.setPosition(
							new V2d((int) (-slotSize * 1.1d),
									(int) (slotSize * 0.3d)));
			itemFrame.add(descLabel);
		} else {
			for (int i = 0; i < lines; i++) {
				itemFrame.add(descLabels.get(i));
			}
		}

		// Separate copy of the view, used by the details dialog and by the scrap packet, so the
		// grid view itself is left untouched.
		final ItemView itemView2 = new ItemView(ctx, itemView.getItem(), false);
		itemView2.resize(new V2d(slotSize));
		itemView2.setPosition(new V2d((int) (-slotSize * 0.8), -slotSize / 4));

		// Wearable at the player's level: one wear button, plus a second-weapon button for
		// weapons. Otherwise usable items get a use button instead.
		if (isValidItem(itemView.getItem())) {
			int index = 0;
			if (itemView.getItem().getType() == ItemType.WEAPON) {
				index = 8;
			}

			final Button wearButton = new Button(ctx, new TextureInfo(
					OmegaPack.BUTTONS, index));
			wearButton.setSize(new V2d((int) (slotSize * 0.5d)));
			wearButton.setPosition(V2d.add(buttonsFrame.getSpriteModel()
					.getPosition(), (int) (-slotSize * 0.8d),
					(int) (slotSize * -0.35d)));
			actionButtons.add(wearButton);
			add(wearButton);

			if (itemView.getItem().getType() == ItemType.WEAPON) {
				Button secondWeaponButton = new Button(ctx, new TextureInfo(
						OmegaPack.BUTTONS, 9));
				secondWeaponButton.setSize(new V2d((int) (slotSize * 0.5d)));
				// Buttons form a grid in the buttons frame: column offsets -0.8, 0 and 0.8 slot,
				// row offsets -0.35 and 0.35 slot.
				secondWeaponButton.setPosition(V2d.add(buttonsFrame
						.getSpriteModel().getPosition(), (int) (-slotSize * 0d),
						(int) (slotSize * -0.35d)));
				actionButtons.add(secondWeaponButton);
				add(secondWeaponButton);
				secondWeaponButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						wearItem(itemView, true);
						return true;
					}
				});
			}

			wearButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					wearItem(itemView, false);
					return true;
				}
			});
		} else {
			if (canUseItem(itemView)) {
				int index = 11;

				// The CAN_USE parameter selects the button texture: a parameter of 3 gives index
				// 13; without it the index is 11.
				if (itemView.getItem().hasParam(ItemParam.CAN_USE)) {
					index = itemView.getItem().getParam(ItemParam.CAN_USE) + 10;
				}

				final Button wearButton = new Button(ctx, new TextureInfo(
						OmegaPack.BUTTONS, index));
				wearButton.setSize(new V2d((int) (slotSize * 0.5d)));
				wearButton.setPosition(V2d.add(buttonsFrame.getSpriteModel()
						.getPosition(), (int) (-slotSize * 0.8d),
						(int) (slotSize * -0.35d)));
				actionButtons.add(wearButton);
				add(wearButton);
				wearButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						// Use is sent to the server and the item is removed locally at once.
						int id = itemView.getItem().getId();
						entityViewListener.getClient().sendTCP(
								new MMONetwork.PacketUseItem(id));
						removeItemView(itemView);
						return true;
					}
				});
			}
		}

		// Quest items get no drop button.
		if (itemView.getItem().getType() != ItemType.QUEST) {
			Button dropButton = new Button(ctx, new TextureInfo(
					OmegaPack.BUTTONS, 2));
			dropButton.setSize(new V2d((int) (slotSize * 0.5d)));
			dropButton.setPosition(V2d.add(buttonsFrame.getSpriteModel()
					.getPosition(), (int) (-slotSize * 0.8d),
					(int) (slotSize * 0.35d)));
			actionButtons.add(dropButton);
			add(dropButton);
			dropButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// Drop notifies the server, records the id in the gravepack, then removes the
					// view and the id from the backpack.
					int id = itemView.getItem().getId();
					entityViewListener.getClient().sendTCP(
							new MMONetwork.PacketDropItem(id));
					gravepack.addItem(id);
					removeItemView(itemView);
					return true;
				}
			});
		}

		Button openButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS,
				4));
		openButton.setSize(new V2d((int) (slotSize * 0.5d)));
		openButton.setPosition(V2d.add(buttonsFrame.getSpriteModel()
				.getPosition(), (int) (-slotSize * 0d),
				(int) (slotSize * 0.35d)));
		actionButtons.add(openButton);
		add(openButton);
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Details dialog for the copied view; for usable items it also offers a text use
				// button that works like the one in the buttons frame and closes the dialog
				// afterwards.
				final ItemDescription itemDescription = new ItemDescription(ctx,
						itemManager, itemView2, true, true, true);

				if (canUseItem(itemView)) {
					final Button button = new TextButton(ctx, new TextureInfo(
							RpgPack.TEXT_BUTTONS, 0), new TextInfo(
							ctx.getNotificationsManager().getString("use"),
							UIHelper.getIconSize().getX() / 3, 0xFF000000,
							ClientGS.getDefaultBoldFont()));
					itemDescription.addButton(button, 1);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							int id = itemView.getItem().getId();
							entityViewListener.getClient().sendTCP(
									new MMONetwork.PacketUseItem(id));
							removeItemView(itemView);
							itemDescription.close();
							return true;
						}
					});
				}
				return true;
			}
		});

		Button scrapButton = new Button(ctx, new TextureInfo(
				OmegaPack.BUTTONS, 3));
		scrapButton.setSize(new V2d((int) (slotSize * 0.5d)));
		scrapButton.setPosition(V2d.add(buttonsFrame.getSpriteModel()
				.getPosition(), (int) (slotSize * 0.8d),
				(int) (slotSize * 0.35d)));
		actionButtons.add(scrapButton);
		add(scrapButton);
		scrapButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Scrap only sends the packet; this handler changes no local list or view.
				entityViewListener.getClient().sendTCP(
						new MMONetwork.PacketScavengeItem(itemView2.getItem().getId()));
				return true;
			}
		});

		// The name label is added after the description labels.
		itemFrame.add(nameLabel);
	}

	/**
	 * An item is usable if it is a potion or carries any one of these five parameters.
	 */
	private boolean canUseItem(ItemView itemView) {
		return itemView.getItem().getType() == ItemType.POTION
				|| itemView.getItem().hasParam(ItemParam.THIRST)
				|| itemView.getItem().hasParam(ItemParam.HUNGER)
				|| itemView.getItem().hasParam(ItemParam.RAD)
				|| itemView.getItem().hasParam(ItemParam.SICK)
				|| itemView.getItem().hasParam(ItemParam.CAN_USE);
	}

	/**
	 * Moves an item from the backpack to the worn items or the second-weapon slot. If that spot is
	 * occupied, the worn item is first moved back into the backpack, and its take-off packet is
	 * sent before the put-on packet.
	 */
	protected void wearItem(final ItemView itemView, boolean secondWeapon) {
		int id = itemView.getItem().getId();
		backpack.getItems().remove(new Integer(id));

		// Weapons also notify the view listener, with 1 for the second-weapon slot and 0 for the
		// main one.
		if (itemView.getItem().getType() == ItemType.WEAPON) {
			entityViewListener.onChangeWeapon(itemView.getItem().getId(),
					secondWeapon ? 1 : 0);
		}

		Item removedItem = null;

		if (!secondWeapon) {
			// The worn item to replace is the first unit item of the same type; for the second
			// slot, -1 marks it as empty.
			for (int i = 0; i < backpack.getUnitItems().size(); i++) {
				Item item = itemManager.createItemById(backpack.getUnitItems()
						.get(i));

				if (item.getType() == itemView.getItem().getType()) {
					removedItem = item;
					break;
				}
			}
		} else if (backpack.getSecondWeapon() != -1) {
			removedItem = itemManager.createItemById(backpack.getSecondWeapon());
		}

		// With nothing swapped out, the backpack shrinks by one item, so a slot becomes free.
		if (removedItem == null) {
			backpack.increaseFreeSpace();
		} else {
			if (secondWeapon) {
				backpack.setSecondWeapon(-1);
			} else {
				backpack.getUnitItems().remove(
						new Integer(removedItem.getId()));
			}

			// The taken-off item takes the worn item's screen position, and its id goes to the end
			// of the backpack list.
			ItemView itemView2 = new ItemView(ctx, removedItem, false);
			itemView2.resize(new V2d(slotSize));
			itemView2.setPosition(itemView.getSpriteModel().getPosition());
			add(itemView2);
			itemView2.setItemContainer(this);
			items.add(itemView2);
			backpack.getItems().add(removedItem.getId());

			if (secondWeapon) {
				entityViewListener.getClient().sendTCP(
						new MMONetwork.PacketTakeOffSecondWeapon(removedItem.getId()));
			} else {
				entityViewListener.getClient().sendTCP(
						new MMONetwork.PacketTakeOffItem(removedItem.getId()));
			}
		}
		items.remove(itemView);
		ctx.getLayerManager().getWindowLayer().remove(itemView);

		if (!secondWeapon) {
			backpack.getUnitItems().add(itemView.getItem().getId());
			entityViewListener.getClient().sendTCP(new MMONetwork.PacketPutOnItem(id));
		} else {
			backpack.setSecondWeapon(id);
			entityViewListener.getClient().sendTCP(
					new MMONetwork.PacketPutOnSecondWeapon(id));
		}

		hideActionButtons();
		hideItemFrame();
		// After a swap the count is unchanged, so 20 items gives 21 > 20 and a refresh. After a
		// plain wear the count drops, and the rule matches removeItemView.
		if (backpack.getItems().size() + 1 > 20) {
			refresh();
		}
	}

	/**
	 * Empties the frame's list of children, dropping the name and description labels.
	 */
	private void hideItemFrame() {
		itemFrame.getContainedPlayables().clear();
	}

	/**
	 * True only when the item type can be worn and the item's level requirement passes for the
	 * listener's level.
	 */
	public boolean isValidItem(Item item) {
		if (!item.getType().canWearIt()) {
			return false;
		}

		return ItemHelper.checkLevelRequirement(item,
				entityViewListener.getLevel());
	}

	/**
	 * Takes every current action button off the window layer, then forgets them so the next
	 * selection starts empty.
	 */
	private void hideActionButtons() {
		for (int i = 0; i < actionButtons.size(); i++) {
			ctx.getLayerManager().getWindowLayer().remove(actionButtons.get(i));
		}

		actionButtons.clear();
	}

}
