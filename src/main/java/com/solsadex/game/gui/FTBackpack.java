/*
 * A character inventory tab that shows twenty item slots for the current page of backpack items, a
 * figure with worn items placed around it, stat icons, health and experience bars, the player's
 * name and level, and a gold counter. Clicking an item opens a description with drop and use,
 * equip or unequip buttons. Those actions update the worn list, the backpack's item ids and
 * free-space count, and the stat icons, then send packets through the entity view listener's
 * client. show must run before any click, since it sets slotSize, characterPos, the slot frames
 * and the stat icons. The page index is static, so it survives between openings and is clamped in
 * show.
 */
package com.solsadex.game.gui;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FTBackpack extends TabContent implements ItemsContainer, LevelPoints {
	/**
	 * Order matters: show reads backpack.getAtributes() by index into these names, and the same
	 * names key factorIcons and factorValues.
	 */
	private static List<String> FACTORS = Arrays.asList("damage", "armor", "dexterity", "max_mana");
	/**
	 * Only these four item params change a stat icon when an item is put on or taken off; any
	 * other param is ignored by addItemStats and removeItemStats.
	 */
	private static HashMap<ItemParam, String> itemParamToFactor = new HashMap<ItemParam, String>();
	static {
		itemParamToFactor.put(ItemParam.DAMAGE, FACTORS.get(0));
		itemParamToFactor.put(ItemParam.ARMOR, FACTORS.get(1));
		itemParamToFactor.put(ItemParam.DEXTERITY, FACTORS.get(2));
		itemParamToFactor.put(ItemParam.MANA, FACTORS.get(3));
	}

	/**
	 * Zero-based page of backpack items, shared by every instance and kept across hide and show.
	 */
	private static int page = 0;

	/**
	 * Static and set by show from the screen size; addItem and the worn-item layout read it, so
	 * they rely on show having run.
	 */
	protected static int slotSize;

	protected ArrayList<Playable> icons = new ArrayList<Playable>();
	protected HashMap<String, FactorIcon> factorIcons = new HashMap<String, FactorIcon>();

	/**
	 * Views for the current page, indexed by slot; the length 20 is also the page size used in
	 * every page calculation.
	 */
	private ItemView[] items = new ItemView[20];
	private Playable[] slots = new Playable[20];
	protected V2d characterPos;
	protected GameContext ctx;
	private boolean shown = false;

	protected TextLabel nameLabel;
	protected Icon nameShadow;
	protected ItemManager itemManager;
	private UIWindowListener uiWindowListener;
	private WeaponType weaponType;
	/**
	 * Views of the worn items, placed around the figure rather than in slots.
	 */
	private ArrayList<ItemView> unitItems = new ArrayList<ItemView>();

	private HashMap<String, Integer> factorValues = new HashMap<String, Integer>();
	protected ProgressBar xpBar;
	private ProgressBar hpBar;
	private EntityViewListener entityViewListener;
	private Backpack backpack;
	private TextButton pageButton;

	private GoldCounter goldCounter;

	private Button dropItem;
	private Button useItem;
	private Gravepack gravepack;

	public FTBackpack(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, Backpack backpack,
			EntityViewListener entityViewListener, Gravepack gravepack) {
		super(ctx);
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
		this.backpack = backpack;
		this.gravepack = gravepack;
	}

	/**
	 * Offsets are in slot units from the figure's centre. With slotSize 100, a weapon goes to
	 * (-100, 50), a helmet to (0, 150) and boots to (0, -150). A type not listed keeps its
	 * position but is still resized.
	 */
	public static void setUnitItemPosition(ItemView itemView, V2d position, int slotSize) {
		if (itemView.getItem().getType() == ItemType.WEAPON) {
			itemView.setPosition(V2d.add(position, new V2d(-slotSize, (int) (0.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.SHIELD) {
			itemView.setPosition(V2d.add(position, new V2d(slotSize, (int) (0.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.HELMET) {
			itemView.setPosition(V2d.add(position, new V2d(0, (int) (1.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.ARMOR) {
			itemView.setPosition(V2d.add(position, new V2d(0, (int) (0.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.AMULET) {
			itemView.setPosition(V2d.add(position, new V2d(slotSize, (int) (1.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.BOOTS) {
			itemView.setPosition(V2d.add(position, new V2d(0, (int) (-1.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.GLOVES) {
			itemView.setPosition(V2d.add(position, new V2d(slotSize, (int) (-0.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.RING) {
			itemView.setPosition(V2d.add(position, new V2d(-slotSize, (int) (-0.5 * slotSize))));
		} else if (itemView.getItem().getType() == ItemType.PANTS) {
			itemView.setPosition(V2d.add(position, new V2d(0, (int) (-0.5 * slotSize))));
		}
		itemView.resize(new V2d(slotSize));
	}

	@Override
	public void show(int width, int height) {
		super.show(width, height);
		// Ceil, as the page button counts: capacity 50 gives 3 pages, so a stored page of 3 or more
		// goes back to 0.
		int numberOfPages = (int) Math.ceil(backpack.getCapacity() / (float) items.length);
		if (page >= numberOfPages) {
			page = 0;
		}
		// The item area is the screen size with height taken off its Y.
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d mapSize = new V2d(screenSize);
		mapSize.setY(mapSize.getY() - height);
		uiWindowListener.onWindowOpened();
		weaponType = backpack.getWeaponType();
		// Copies the backpack attributes in FACTORS order, so attribute 0 becomes "damage".
		for (int i = 0; i < FACTORS.size(); i++) {
			factorValues.put(FACTORS.get(i), backpack.getAtributes().get(i));
		}
		shown = true;
		// Free space is recomputed from capacity minus item count on each show.
		backpack.setFreeSpace(backpack.getCapacity() - backpack.getItems().size());
		int x;
		int y;

		V2d center = V2d.div(mapSize, 2);
		add(new Icon(ctx, new TextureInfo(RpgPack.BACKPACK, 0), center, mapSize, false));

		boolean hasColumns;
		if (mapSize.getX() < mapSize.getY()) {
			hasColumns = true;
		} else {
			hasColumns = false;
		}

		// Portrait: the layout is 5 slots wide and 8.1 tall, and slotSize is the smaller fit. For
		// a 500x1000 area, 500/5=100 beats 1000/8.1≈123, so x=0, y=(1000-810)/2=95 and
		// characterPos=(350, 705).
		if (hasColumns) {
			slotSize = mapSize.getX() / 5;
			if (mapSize.getY() / 8.1 < slotSize) {
				slotSize = (int) (mapSize.getY() / 8.1);
			}
			x = (mapSize.getX() - 5 * slotSize) / 2;
			y = (int) ((mapSize.getY() - 8.1 * slotSize) / 2);
			characterPos = new V2d(x + 3 * slotSize + slotSize / 2, (int) (y + 0.1 * slotSize + slotSize * 6));
		} else {
			// Landscape: the layout is 8.2 slots wide and 5.1 tall. For 1640x510, slotSize=100,
			// x=(1640-800)/2=420, y=0 and characterPos=(210+150, 300)=(360, 300).
			slotSize = (int) (mapSize.getY() / 5.1);
			if (mapSize.getX() / 8.2 < slotSize) {
				slotSize = (int) (mapSize.getX() / 8.2);
			}
			x = (mapSize.getX() - 8 * slotSize) / 2;
			y = (int) (mapSize.getY() - 5.1 * slotSize) / 2;
			characterPos = new V2d(x / 2 + (int) (slotSize * 1.5), 3 * slotSize + y);
		}

		V2d backpackElementSize = new V2d(slotSize * 3, slotSize * 4);
		RpgPack characterPack;
		if (backpack.isWoman()) {
			characterPack = RpgPack.WOMAN_CHARACTER_ITEMS;
		} else {
			characterPack = RpgPack.MAN_CHARACTER_ITEMS;
		}
		Icon character = new Icon(ctx, new TextureInfo(characterPack, 0), characterPos, false);
		character.getSpriteModel().setRequestedSize(backpackElementSize);

		add(character);

		// slots
		int b = 0;
		// Rows run from j=3 down to 0, so slot index b=(3-j)*5+i1 and the twenty frames match
		// items and slots one to one.
		for (int j = 3; j >= 0; j--) {
			for (int i1 = 0; i1 < 5; i1++) {
				V2d position;
				if (hasColumns) {
					position = new V2d(i1 * slotSize + x + (int) (slotSize * 0.5), j * slotSize + y + (int) (slotSize
							* 0.5));
				} else {

					position = new V2d(slotSize * 3 + x + (int) (slotSize * 0.5) + i1 * slotSize, (int) (y
							+ slotSize * 1.5 + j * slotSize));
				}
				Icon slot = new Icon(ctx, new TextureInfo(RpgPack.ITEM_FRAME, 0), position, false);
				slot.getSpriteModel().setRequestedSize(new V2d(slotSize));
				add(slot);
				icons.add(slot);
				slots[b] = slot;
				b++;
			}
		}

		// The page button sits one slot right of the figure and one and a half below its centre.
		V2d backPos = V2d.add(characterPos, new V2d(slotSize, (int) (-1.5 * slotSize)));
		pageButton = new TextButton(ctx, new TextureInfo(RpgPack.PAGE_BUTTONS, 0), new TextInfo("", slotSize / 4, 0xFFFFFFFF));

		pageButton.setPosition(backPos);
		pageButton.setSize(new V2d((int) (slotSize * 0.85)));

		// Runs before the click listener is attached; it already adds the page button and sets its
		// text when capacity exceeds one page.
		refreshItems();

		// ustatystyki
		ArrayList<V2d> positions = new ArrayList<V2d>();
		int xf;
		int yf;
		if (hasColumns) {
			xf = (int) (characterPos.getX() - slotSize * 3);
			yf = (int) (characterPos.getY() + slotSize * 1.15);
			positions.add(new V2d(xf, yf));
			positions.add(new V2d(xf, yf - slotSize / 2));
			positions.add(new V2d(xf, yf - slotSize));
			positions.add(new V2d(xf, (int) (yf - 1.5 * slotSize)));
		} else {
			xf = x + slotSize * 3 + slotSize / 2 - slotSize / 7;
			yf = (int) (y + 0.7 * slotSize);

			positions.add(new V2d(xf, yf));
			positions.add(new V2d(xf, yf - slotSize / 2));
			positions.add(new V2d((int) (xf + 1.9 * slotSize), yf));
			positions.add(new V2d((int) (xf + 1.9 * slotSize), yf - slotSize / 2));
		}

		int i = 0;
		for (String factor : FACTORS) {
			V2d factorPosition = positions.get(i++);
			FactorIcon factorIcon = new FactorIcon(ctx, factor, factorValues.get(factor), slotSize, factorPosition,
					this);
			factorIcons.put(factor, factorIcon);
			// The mana icon is kept in factorIcons even when hidden, so item stats can still
			// change its number for non-wand weapon types.
			if (weaponType != WeaponType.WAND && factor.equals("max_mana")) {
				factorIcon.hide();
			} else {
				add(factorIcon);
			}
		}

		// progress bars
		V2d progressBarPosition = V2d.V0;
		V2d xpBarPosition = V2d.V0;
		if (hasColumns) {
			progressBarPosition = new V2d((int) (characterPos.getX() - 2.1 * slotSize),
					(int) (characterPos.getY() - 1.3 * slotSize));
			xpBarPosition = new V2d((int) (characterPos.getX() - 2.1 * slotSize),
					(int) (characterPos.getY() - 1.8 * slotSize));
		} else {
			progressBarPosition = new V2d(characterPos.getX(), (int) (characterPos.getY() - 2.5 * slotSize));
			xpBarPosition = new V2d(characterPos.getX(), (int) (characterPos.getY() - 2.8 * slotSize));
		}
		hpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), progressBarPosition, "bar");
		xpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), xpBarPosition, "bar2");

		add(hpBar);
		add(xpBar);

		V2d shadowPosition = V2d.V0;
		if (hasColumns) {
			shadowPosition = new V2d((int) (characterPos.getX() - 2.15 * slotSize),
					(int) (characterPos.getY() + 1.6 * slotSize));
		} else {
			shadowPosition = new V2d(characterPos.getX(), (int) (characterPos.getY() - 2.17 * slotSize));
		}

		nameShadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.LIGHT_SHADOW), shadowPosition, new V2d(
				(int) (2.5 * slotSize), (int) (slotSize / 3.3)), false);

		// The label reads login followed by the level in brackets, centred on the shadow behind
		// it.
		nameLabel = new TextLabel(ctx, new TextInfo(backpack.getUserLogin() + "(" + backpack.getLevel() + ")",
				slotSize / 4, 0xFFFFFFFF), nameShadow.getSpriteModel().getPosition().toV2d());
		nameLabel.getSpriteModel().getTextInfo().setAlign(TextAlign.CENTER);
		nameLabel.getSpriteModel().getTextInfo().setVCentered(true);
		add(nameShadow);
		add(nameLabel);

		goldCounter = new GoldCounter(ctx, backpack.getGold(), hasColumns ? (int) (slotSize * 0.6) : (int) (slotSize * 0.8), !hasColumns, FontType.BLACK);
		if (hasColumns) {
			goldCounter.setPosition(new V2d((int) (characterPos.getX() - 3.1 * slotSize), (int) (characterPos.getY() - 0.8 * slotSize)));
		} else {
			goldCounter.setPosition(new V2d((int) (xf + slotSize * 3.9), yf));
		}

		add(goldCounter);

		if (backpack.getCapacity() > this.items.length) {
			add(pageButton);
		}

		// Cycles pages and wraps after the last one: with capacity 50 there are 3 pages, so page 2
		// goes back to 0.
		pageButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				int numberOfPages = (int) Math.ceil(backpack.getCapacity() / (float) items.length);
				if (page >= numberOfPages - 1) {
					page = 0;
				} else {
					page++;
				}
				refreshItems();
				return true;
			}
		});

		// Worn views are rebuilt from the backpack's unit item ids on each show, and their clicks
		// come back through itemClicked.
		unitItems.clear();
		for (int i1 = 0; i1 < backpack.getUnitItems().size(); i1++) {
			Item newUnitItem = itemManager.createItemById(backpack.getUnitItems().get(i1));
			ItemView itemView = new ItemView(ctx, newUnitItem, false);
			unitItems.add(itemView);
			setUnitItemPosition(itemView, characterPos, slotSize);
			itemView.setItemContainer(this);
			add(itemView);
		}

		// Percentages are computed in double, then truncated: life 37 of 50 gives 74.
		hpBar.setProgress((int) (backpack.getLife() * 100.0 / backpack.getMaxLife()), "hp "
				+ LogicHelper.roundValue(backpack.getLife()) + "/" + LogicHelper.roundValue(backpack.getMaxLife()));
		xpBar.setProgress((int) (backpack.getXp() * 100.0 / backpack.getXpLevel()), "xp "
				+ LogicHelper.roundValue(backpack.getXp()) + "/" + LogicHelper.roundValue(backpack.getXpLevel()));
		goldCounter.setNumber(backpack.getGold());
	}

	/**
	 * Rebuilds only the current page. With page 1 and 27 items, ids 20 to 26 go into slots 0 to 6.
	 * The page button is shown only when capacity exceeds twenty.
	 */
	private void refreshItems() {
		for (int i = 0; i < this.items.length; i++) {
			remove(items[i]);
			this.items[i] = null;
		}
		for (int i = page * this.items.length; i < backpack.getItems().size(); i++) {
			if (i >= (page + 1) * this.items.length) {
				break;
			}
			addItem(itemManager.createItemById(backpack.getItems().get(i)), i);
		}
		if (backpack.getCapacity() > this.items.length) {
			updatePageButton();
			add(pageButton);
		} else {
			remove(pageButton);
		}

	}

	protected void updatePageButton() {
		// The text is one-based, for example "2/3", and is skipped until show has created the
		// button.
		if (pageButton != null) {
			int numberOfPages = (int) Math.ceil(backpack.getCapacity() / (float) items.length);
			pageButton.setText((page + 1) + "/" + numberOfPages);
		}
	}

	@Override
	public void remove(Playable icon) {
		icons.remove(icon);
		ctx.getLayerManager().getWindowLayer().remove(icon);
	}

	public boolean isVisible() {
		// True from show until hide.
		return shown;
	}

	@Override
	public void hide() {
		// Drops the worn list and the page views so the next show rebuilds them from the backpack.
		super.hide();
		shown = false;
		unitItems.clear();

		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	@Override
	public void itemClicked(final ItemView itemView) {
		final Item item = itemView.getItem();
		// The description is told separately whether the class, level and two-hand checks pass.
		final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView,
				ItemHelper.isForCharacterClass(weaponType, item), ItemHelper.checkLevelRequirement(item,
						backpack.getLevel()), checkTwoHandRequirement(item));

		useItem = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.EQUIP_ITEM));
		dropItem = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.DROP_ITEM));

		// Three layouts follow. A usable item gets drop at 0 and use at 2, with the use texture
		// taken from its CAN_USE value. A wearable item that passes isValidItem gets drop and then
		// equip or unequip, depending on whether it is worn. Anything else gets drop alone at 1.
		if (item.hasParam(ItemParam.CAN_USE)) {
			useItem.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, item.getParam(ItemParam.CAN_USE)));
			itemDescription.addButton(dropItem, 0);
			itemDescription.addButton(useItem, 2);
		} else if (isValidItem(item)) {
			if (unitItems.contains(itemView)) {
				useItem.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.UNEQUIP_ITEM));
			} else {
				useItem.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.EQUIP_ITEM));
			}
			itemDescription.addButton(dropItem, 0);
			itemDescription.addButton(useItem, 2);
		} else {
			itemDescription.addButton(dropItem, 1);
		}

		useItem.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// The description stays open when use fails, which happens when a worn item can't
				// be taken off because the backpack is full.
				if (use(itemView)) {
					itemDescription.close();
				}
				return true;
			}
		});

		dropItem.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				drop(itemView);
				itemDescription.close();
				return true;
			}
		});
	}

	/**
	 * Converts an absolute backpack index to a slot index; on page 1, index 25 goes to slot 5.
	 * Only the upper bound is checked, so an index past the page is skipped and callers must pass
	 * at least page*20.
	 */
	private void addItem(Item item, int idxOfItem) {
		idxOfItem -= page * this.items.length;
		if (idxOfItem < items.length) {
			ItemView itemView = new ItemView(ctx, item, false);
			items[idxOfItem] = itemView;
			itemView.setItemContainer(this);
			itemView.resize(new V2d(slotSize));
			itemView.setPosition(slots[idxOfItem].getSpriteModel().getPosition());
			add(itemView);
		}
	}

	/**
	 * Blocks a two-handed weapon while a shield is worn, and a shield while a two-handed weapon is
	 * worn; every other type passes.
	 */
	private boolean checkTwoHandRequirement(Item item) {
		if (item.getType() == ItemType.WEAPON) {
			if (getUnitItem(ItemType.SHIELD) != null && item.hasParam(ItemParam.TWOHAND)) {
				return false;
			}
		} else if (item.getType() == ItemType.SHIELD) {
			Item weapon = getUnitItem(ItemType.WEAPON);
			if (weapon != null && weapon.hasParam(ItemParam.TWOHAND)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first worn item of the type, or null if none is worn.
	 */
	private Item getUnitItem(ItemType itemType) {
		for (int i = 0; i < unitItems.size(); i++) {
			if (unitItems.get(i).getItem().getType() == itemType) {
				return unitItems.get(i).getItem();
			}
		}
		return null;
	}

	/**
	 * A usable item is consumed: its packet is sent and it leaves the page view, the slot and the
	 * backpack ids.
	 */
	private boolean use(ItemView itemView) {
		if (itemView.getItem().hasParam(ItemParam.CAN_USE)) {
			useItem(itemView.getItem().getId());
			remove(itemView);
			removeFromBackpack(itemView);
			backpack.increaseFreeSpace();
			// Boxing makes this remove(Object), which deletes the id by value; an int argument
			// would remove by position.
			backpack.getItems().remove(new Integer(itemView.getItem().getId()));
			return true;
		}
		// Equip path. A worn item of the same type is swapped back into the backpack; its take-off
		// packet goes out before the put-on packet of the new item. Free space falls by one for
		// the swapped item and rises by one for the new item, so a swap leaves it unchanged.
		if (!unitItems.contains(itemView)) {
			ItemView toRemove = null;
			for (int i1 = 0; i1 < unitItems.size(); i1++) {
				if (unitItems.get(i1).getItem().getType() == itemView.getItem().getType()) {
					toRemove = unitItems.get(i1);
					break;
				}
			}
			setUnitItemPosition(itemView, characterPos, slotSize);
			unitItems.add(itemView);
			removeFromBackpack(itemView);

			if (toRemove != null) {
				unitItems.remove(toRemove);
				removeItemStats(toRemove);
				remove(toRemove);
				backpack.decreaseFreeSpace();
				takeOffItem(toRemove.getItem().getId());
				backpack.getItems().add(toRemove.getItem().getId());
				// Places the swapped item at the end of the id list; refreshItems below then
				// rebuilds the whole page anyway.
				addItem(toRemove.getItem(), backpack.getItems().size() - 1);
			}

			// Adds the new item's stats after the old item's stats were removed, so the icons show
			// the swap's net change.
			addItemStats(itemView);

			backpack.increaseFreeSpace();
			putOnItem(itemView.getItem().getId());
			backpack.getItems().remove(new Integer(itemView.getItem().getId()));
			refreshItems();
			return true;
		} else if (backpack.hasFreeSpace()) {
			unitItems.remove(itemView);
			remove(itemView);
			removeItemStats(itemView);
			backpack.getItems().add(itemView.getItem().getId());
			backpack.decreaseFreeSpace();
			takeOffItem(itemView.getItem().getId());
			refreshItems();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records the worn item in the backpack and sends the put-on packet; for a weapon the listener
	 * also gets the new weapon id.
	 */
	protected void putOnItem(int itemId) {
		Item item = itemManager.createItemById(itemId);
		backpack.addUnitItem(item);
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketPutOnItem(itemId));
		if (item.getType() == ItemType.WEAPON) {
			entityViewListener.onChangeWeapon(itemId, 0);
		}
	}

	/**
	 * Mirrors putOnItem: for a weapon the listener gets -1.
	 */
	protected void takeOffItem(int itemId) {
		Item item = itemManager.createItemById(itemId);
		backpack.removeUnitItem(item);
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(itemId));
		if (item.getType() == ItemType.WEAPON) {
			entityViewListener.onChangeWeapon(-1, 0);
		}
	}

	protected void dropItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketDropItem(itemId));
	}

	protected void useItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(itemId));
	}

	@Override
	public void spendLevelPoint(int type, int levelPoints) {
		backpack.setLevelPoints(backpack.getLevelPoints() - levelPoints);
		for (FactorIcon factorIcon : factorIcons.values()) {
			factorIcon.updateLevelPoints();
		}
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddLevelPoints(type, levelPoints));
	}

	@Override
	public int getLevelPoints() {
		return backpack.getLevelPoints();
	}

	/**
	 * Adds each mapped param value to its stat icon; removeItemStats subtracts the same values, so
	 * a put-on and take-off pair leaves the icons as they were.
	 */
	private void addItemStats(ItemView itemView) {
		for (ItemParam itemParam : itemParamToFactor.keySet()) {
			if (itemView.getItem().hasParam(itemParam)) {
				factorIcons.get(itemParamToFactor.get(itemParam)).changeNumber(itemView.getItem().getParam(itemParam));
			}
		}
	}

	private void removeItemStats(ItemView itemView) {
		for (ItemParam itemParam : itemParamToFactor.keySet()) {
			if (itemView.getItem().hasParam(itemParam)) {
				factorIcons.get(itemParamToFactor.get(itemParam)).changeNumber(-itemView.getItem().getParam(itemParam));
			}
		}
	}

	/**
	 * An item is wearable only if it passes all four checks: character class, a wearable type, the
	 * two-hand rule against worn items, and the level requirement.
	 */
	public boolean isValidItem(Item item) {
		if (!ItemHelper.isForCharacterClass(weaponType, item)) {
			return false;
		}
		if (!item.getType().canWearIt()) {
			return false;

		}
		if (!checkTwoHandRequirement(item)) {
			return false;
		}
		if (!ItemHelper.checkLevelRequirement(item, backpack.getLevel())) {
			return false;
		}
		return true;
	}

	private void drop(ItemView itemView) {
		// A worn item is unequipped first, so its stats are removed and the take-off packet goes
		// out before the drop packet. As on the server, it goes into the backpack, then out.
		if (unitItems.contains(itemView)) {
			removeItemStats(itemView);
			takeOffItem(itemView.getItem().getId());
			unitItems.remove(itemView);
			backpack.getItems().add(itemView.getItem().getId());
			backpack.decreaseFreeSpace();
		}
		// Whether it was worn or not, the item now leaves the view, its slot and the backpack ids,
		// and its id goes to the gravepack.
		remove(itemView);
		removeFromBackpack(itemView);
		gravepack.addItem(itemView.getItem().getId());
		backpack.increaseFreeSpace();
		backpack.getItems().remove(new Integer(itemView.getItem().getId()));
		dropItem(itemView.getItem().getId());
	}

	/**
	 * Clears only the first slot holding this exact view, compared by reference; a worn view
	 * matches no slot and nothing changes.
	 */
	private void removeFromBackpack(ItemView itemView) {
		for (int i1 = 0; i1 < items.length; i1++) {
			if (items[i1] == itemView) {
				items[i1] = null;
				break;
			}
		}
	}

}
