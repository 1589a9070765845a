/*
 * Builds and runs the character tab. show() lays out a frame and a character panel with the hero's
 * image, login, level, experience bar, five primary stats and nine derived attributes, then
 * creates eight equipment slots and places an ItemView for each worn item and for the second
 * weapon. updateParameters fills the texts from the backpack and from localized strings. Clicking
 * a worn item highlights its slot and shows take-off, drop and info buttons; take-off and drop
 * update the backpack or gravepack, send network packets and report weapon changes to the entity
 * listener. The slot list, firstPos and the labels are set by show(), so show() has to run before
 * itemClicked.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.LevelPointsPopup;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.ItemsContainer;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.SimpleProgressBar;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CharacterContent extends TabContent implements ItemsContainer {
	/**
	 * Buttons shown for the currently selected item; hideActionButtons removes them all.
	 */
	private ArrayList<Button> actionButtons = new ArrayList<Button>();
	/**
	 * Eight slot frames built in show(); index 4 holds the second weapon, and the other items use
	 * the index from getUnitItemPosition.
	 */
	private ArrayList<Icon> itemSlots = new ArrayList<Icon>();
	/**
	 * Anchor set in show() for the slots and the action buttons; it is null until show() runs.
	 */
	private V2d firstPos;
	/**
	 * Names of the five primary stats; values holds the matching numbers at the same indexes.
	 */
	private ArrayList<TextLabel> params = new ArrayList<>();
	private ArrayList<TextLabel> values = new ArrayList<>();
	private ArrayList<TextLabel> labels = new ArrayList<>();
	/**
	 * Localization keys for the derived attributes; entry i is shown in labels entry i, together
	 * with getParameters() entry i.
	 */
	private List<String> attributesNames = Arrays.asList("hp_param", "armor_param", "aiming_atr", "dodge_atr", "speed_param", "heal", "critic_chance_atr", "critic_damage_atr",
			"critic_resist_atr");
	private EntityViewListener entityViewListener;
	private Backpack backpack;
	private ItemManager itemManager;
	/**
	 * View of the second weapon, kept so itemClicked can recognise it by reference; it stays null
	 * when no second weapon was shown.
	 */
	private ItemView secondItemView;
	private Gravepack gravepack;
	private TextLabel levelLabel;
	private TextLabel xpLabel;
	private SimpleProgressBar xpProgressBar;
	private LevelPointsPopup levelPointsPopup;
	
	public CharacterContent(GameContext ctx, EntityViewListener entityViewListener, Backpack backpack, ItemManager itemManager, Gravepack gravepack) {
		super(ctx);
		this.entityViewListener = entityViewListener;
		this.backpack = backpack;
		this.itemManager = itemManager;
		this.gravepack = gravepack;
	}

	/**
	 * Maps an item type to its index in itemSlots. Slot 4 is never returned here; it is kept for
	 * the second weapon, which callers select by passing 4 directly.
	 */
	public static int getUnitItemPosition(ItemView item) {
		int slot = 0;
		switch (item.getItem().getType()) {
		case ARMLET_RIGHT:
			slot = 1;
			break;
		case HELMET:
			slot = 2;
			break;
		case ARMLET_LEFT:
			slot = 3;
			break;
		case TOP_CLOTH:
			slot = 5;
			break;
		case PANTS:
			slot = 6;
			break;
		case ARMOR:
			slot = 7;
			break;
		case WEAPON:
			slot = 0;
			break;
		// Any other type keeps the initial 0 and so shares the weapon slot.
		default:
		}
		return slot;
	}

	private TextLabel createLabel(String text) {
		// Text size is a fifth of slotSize, so slotSize 80 gives 16; the signed offsets given
		// later in show() are placed against the panel these labels are added to.
		TextInfo txtInfo = new TextInfo(text, slotSize / 5, -9397678, ClientGS.getDefaultFont());
		TextLabel txtIcon = new TextLabel(ctx, txtInfo, V2d.V0);
		txtIcon.getSpriteModel().setContainsRelativePositioning(true);
		return txtIcon;
	}

	private void updateParameters() {
		String levelStr = ctx.getNotificationsManager().getString("level") + ": ";
		levelLabel.setText(levelStr + entityViewListener.getLevel());
		
		String xpStr = ctx.getNotificationsManager().getString("xp");
		xpLabel.setText(xpStr + ": " + backpack.getXp());
		
		// Multiplies before dividing so the integer percentage is not truncated to 0: xp 45 with
		// xpLevel 200 gives 4500 / 200 = 22.
		int percent = backpack.getXp() * 100 / backpack.getXpLevel();
		xpProgressBar.setProgress(percent);

		// Entry i takes getAtributes() entry i, so that list needs at least as many items as
		// values has (five after show()).
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setText(String.valueOf(backpack.getAtributes().get(i)));
		}

		// A localized string containing %1 gets the number spliced in at that spot; otherwise the
		// number is appended after a space. For example, "Armor %1" with 12 gives "ARMOR 12" here
		// and "armor 12" once it is shown.
		for (int i = 0; i < attributesNames.size(); i++) {
			String localized = ctx.getNotificationsManager().getString(attributesNames.get(i)).toUpperCase();
			String s;
			if (localized.contains("%1"))
				s = localized.replace("%1", String.valueOf(backpack.getParameters().get(i)));
			else
				s = localized + " " + String.valueOf(backpack.getParameters().get(i));

			// The text is upper-cased before the %1 check and lower-cased here, so the shown line
			// is always lower case.
			labels.get(i).setText(s.toLowerCase());
		}
	}

	@Override
	public void show(int headerHeight, int tabHeight) {
		super.show(headerHeight, tabHeight);
		// Texture scale relative to a 64-pixel header: headerHeight 96 gives 1.5.
		double sc = headerHeight / 64d;

		final boolean isVertical = isVertical();
		V2d screenSize = getScreenSize();

		Icon mainFrame = new Icon(ctx,
				new TextureInfo(isVertical ? OmegaPack.BIG_FRAME_V : OmegaPack.BIG_FRAME_H), V2d.V0, false);
		mainFrame.getSpriteModel().scale(sc);

		Icon characterPanel = new Icon(ctx, new TextureInfo(isVertical ? OmegaPack.CHARACTER_V : OmegaPack.CHARACTER_H),
				V2d.V0, false);
		characterPanel.getSpriteModel().scale(sc);

		final int txtSize = headerHeight / 4;
		
		xpProgressBar = new SimpleProgressBar(ctx, 100, 3);

		TextLabel txt = new TextLabel(ctx,
				new TextInfo(backpack.getUserLogin(), txtSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()),
				V2d.V0);
		txt.getSpriteModel().setContainsRelativePositioning(true);
		
		levelLabel = createLabel("");
		xpLabel = createLabel("");
		// A second show() builds the labels anew.
		params.clear();
		values.clear();
		labels.clear();
		
		// In the vertical layout, a name longer than 12 characters is cut to its first 10
		// characters plus a dot. Each name gets an empty value label that updateParameters fills.
		for (String st : Arrays.asList("strength", "agility", "endurance", "perception", "intelligence")) {
			String s = ctx.getNotificationsManager().getString(st);
			if (isVertical && s.length() > 12)
				s = s.substring(0, 10) + ".";
			params.add(createLabel(s + ": "));
			values.add(createLabel(""));
		}

		// One label per attribute key, narrowed to 90% width; its text is set later by
		// updateParameters.
		for (int i = 0; i < attributesNames.size(); i++) {
			TextLabel txt2 = createLabel("");
			txt2.getSpriteModel().getTextInfo().setScaleX(0.9f);
			labels.add(txt2);
		}

		// The hero image uses its stopped, south-west-facing texture, and every pack that texture
		// lists is loaded through the game listener.
		TextureInfo textureInfo = entityViewListener.getHero().getTextureInfo(UnitStateDefinitions.STOP, Direction.SW);

		Icon characterIcon = new Icon(ctx, textureInfo, V2d.V0, false);
		for (Pack pack : textureInfo.getPacks())
			ctx.getGameListener().loadEntityPack(entityViewListener.getHero(), pack);

		characterIcon.getSpriteModel().setContainsRelativePositioning(true);

		V2d offset;
		// Every offset scales with headerHeight; in the vertical layout the frame sits 3.34
		// headers above the tabs instead of 2.
		if (isVertical) {
			mainFrame.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY() - tabHeight - 3.34 * headerHeight)));
			characterPanel.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY() - tabHeight - 3.34 * headerHeight)));
			characterIcon.setPosition(new V2d((int) (0.1 * headerHeight), (int) (-1.96 * headerHeight)));
			txt.getSpriteModel().setPosition(new V2d((int) (-2.3 * headerHeight), (int) (-0.8 * headerHeight)));
			xpLabel.getSpriteModel().setPosition(new V2d((int) (-2.3 * headerHeight), (int) (-1.2 * headerHeight)));
			levelLabel.getSpriteModel().setPosition(new V2d((int) (-2.3 * headerHeight), (int) (-1.45 * headerHeight)));
			
			xpProgressBar.resize(new V2d(1.55 * headerHeight, headerHeight/10), V2d.add(characterPanel.getSpriteModel().getPosition(), new V2d((int) (-1.53*headerHeight), (int) (-1.1 * headerHeight))));

			offset = new V2d(-headerHeight * 2.4, 0.65 * headerHeight);
			for (int i = 0; i < params.size(); i++) {
				// Stat rows step down a quarter header each. With headerHeight 64, row i sits at y
				// = -115 - 16i, and its value sits 80 pixels right of its name.
				params.get(i).getSpriteModel().setPosition(new V2d((int) (-2.3 * headerHeight), (int) (-1.8 * headerHeight - headerHeight * i / 4)));
				values.get(i).getSpriteModel().setPosition(new V2d((int) (-2.3 * headerHeight) + 1.25 * headerHeight, (int) (-1.8 * headerHeight - headerHeight * i / 4)));
			}
		} else {
			mainFrame.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY() - tabHeight - 2 * headerHeight)));
			characterPanel.setPosition(new V2d(screenSize.getX() / 2, (int) (screenSize.getY() - tabHeight - 2 * headerHeight)));
			characterIcon.setPosition(new V2d((int) (-2.9 * headerHeight), (int) (0.7 * headerHeight)));
			txt.getSpriteModel().setPosition(new V2d((int) (-3.7 * headerHeight), (int) (-0.6 * headerHeight)));
			xpLabel.getSpriteModel().setPosition(new V2d((int) (-3.7 * headerHeight), -headerHeight));
			levelLabel.getSpriteModel().setPosition(new V2d((int) (-3.7 * headerHeight), (int) (-1.25 * headerHeight)));
			
			xpProgressBar.resize(new V2d(1.5 * headerHeight, headerHeight/10), V2d.add(characterPanel.getSpriteModel().getPosition(), new V2d((int) (-2.95*headerHeight), (int) (-0.9 * headerHeight))));
			
			int v = (int) (-2.1d * headerHeight);
			for (int i = 0; i < params.size(); i++) {
				params.get(i).getSpriteModel().setPosition(new V2d(v, (int) (-headerHeight * 0.6 + -headerHeight * i / 4)));
				values.get(i).getSpriteModel().setPosition(new V2d(v + 1.5 * headerHeight, (int) (-headerHeight * 0.6 + -headerHeight * i / 4)));
			}

			offset = new V2d(0.4 * -headerHeight, -headerHeight * 0.45);
		}

		// Places the nine attribute labels in two columns: indexes 0-4 on the left, and 5-8
		// shifted 1.7 headers right, each row a quarter header lower. With headerHeight 64, label
		// 6 gets src (21 + 108.8, -16 - 9.6) before offset is added.
		for (int i = 0; i < 9; i++) {
			V2d src;
			if (i < 5)
				src = new V2d(headerHeight / 3, -i * headerHeight / 4 - 0.15 * headerHeight);
			else
				src = new V2d(headerHeight / 3 + 1.7 * headerHeight, -(i - 5) * headerHeight / 4 - 0.15 * headerHeight);

			V2d pos = V2d.add(offset, src);

			labels.get(i).getSpriteModel().setPosition(pos);
			characterPanel.add(labels.get(i));

		}
		// The hero image is scaled to four times the frame scale.
		characterIcon.getSpriteModel().scale(4 * sc);

		characterPanel.add(characterIcon);
		characterPanel.add(txt);
		characterPanel.add(levelLabel);
		characterPanel.add(xpLabel);
		characterPanel.add(xpProgressBar);
		
		for (int i = 0; i < params.size(); i++) {
			characterPanel.add(params.get(i));
			characterPanel.add(values.get(i));
		}
		// The level-up button appears only while unspent level points remain, and it is added as a
		// child of the hero image.
		if(backpack.getLevelPoints() > 0) {
			Button levelBtn = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 5), true);
			levelBtn.setSize(new V2d((int)(headerHeight * 0.5)));
			levelBtn.setPosition(new V2d(headerHeight * 0.5, headerHeight * 0.7));
			
			characterIcon.add(levelBtn);
			
			levelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public boolean onClick() {
					openLevelPointsPopup();
					return true;
				}
			});
		}

		add(mainFrame);
		add(characterPanel);

		// Runs only after the labels exist, because it writes into levelLabel, xpLabel, values and
		// labels.
		updateParameters();

		if (isVertical)
			firstPos = V2d.add(mainFrame.getSpriteModel().getPosition(), (int) (-1.6 * headerHeight), (int) (2.4 * headerHeight));
		else
			firstPos = V2d.add(mainFrame.getSpriteModel().getPosition(), (int) (-0.05 * headerHeight), (int) (1.24 * headerHeight));

		// Slots from an earlier show() are taken off the window layer before the list is rebuilt,
		// so repeated shows do not stack frames.
		for (int i = 0; i < itemSlots.size(); i++) {
			ctx.getLayerManager().getWindowLayer().remove(itemSlots.get(i));
		}
		itemSlots.clear();

		// x runs from -1 to 2, then wraps to -1 with y set to 1. Slots 0-3 form the top row and
		// slots 4-7 a row 1.1 headers lower, with slots spaced 1.2 headers apart.
		int x = -1;
		int y = 0;
		for (int i = 0; i < 8; i++) {

			Icon puton = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			puton.getSpriteModel().setRequestedSize(new V2d(headerHeight));

			// In the vertical layout, slots 0 and 4 (weapon and second weapon) form a separate
			// column 3.3 headers right of firstPos, with slot 4 placed 1.1 headers lower.
			if (isVertical && (i == 0 || i == 4)) {
				V2d move = V2d.add(firstPos, (int) (3.3 * headerHeight), (int) (-headerHeight * 3.8 - (i == 4 ? 1.1 * headerHeight : 0)));
				puton.getSpriteModel().setPosition(move);
			} else {
				puton.getSpriteModel().setPosition(V2d.add(firstPos, new V2d((int) (x * headerHeight * 1.2), (int) (-headerHeight * y * 1.1))));
			}

			add(puton);

			itemSlots.add(puton);
			
			// Each slot starts with background texture i, chosen by its index.
			addItemShadow(i);
			
			x++;
			if (x == 3) {
				y = 1;
				x = -1;
			}
		}

		for (int i = 0; i < backpack.getUnitItems().size(); i++) {
			addItemView(backpack.getUnitItems().get(i), false);
		}

		// A value of -1 means no second weapon; otherwise the second weapon takes slot 4.
		if (backpack.getSecondWeapon() != -1) {
			secondItemView = addItemView(backpack.getSecondWeapon(), true);
		}

	}
	protected void openLevelPointsPopup() {
		// Any earlier popup is dropped by clearing the whole popup layer before a new one is
		// built.
		if (levelPointsPopup != null)
			ctx.getLayerManager().getPopupLayer().clear();
		levelPointsPopup = new LevelPointsPopup(ctx, backpack, entityViewListener);
	}
	/**
	 * Creates the item from its id, places the view on its slot's position at slotSize, and
	 * registers this object as its ItemsContainer. It then empties the slot's contained playables,
	 * where addItemShadow put the background; take-off and drop add that background again.
	 */
	private ItemView addItemView(Integer itemId, boolean isSecondWeapon) {
		ItemView itemView = new ItemView(ctx, itemManager.createItemById(itemId), false);

		int slot = isSecondWeapon ? 4 : getUnitItemPosition(itemView);

		itemView.getSpriteModel().setPosition(itemSlots.get(slot).getSpriteModel().getPosition());
		itemView.resize(new V2d(slotSize));
		add(itemView);
		itemView.setItemContainer(this);
		itemSlots.get(slot).getContainedPlayables().clear();
		return itemView;
	}

	private void addItemShadow(int i) {
		Icon fr = new Icon(ctx, new TextureInfo(OmegaPack.ITEMS_BACKGROUND, i), V2d.V0, false);
		fr.getSpriteModel().setRequestedSize(new V2d(slotSize));
		itemSlots.get(i).add(fr);
	}

	@Override
	public void itemClicked(ItemView item) {
		// The second weapon is found by reference, because getUnitItemPosition never returns its
		// slot 4.
		boolean secondWeapon = item == secondItemView;
		
		int itemPos = secondWeapon ? 4 : getUnitItemPosition(item);

		// Every frame is reset to texture 0 and only the clicked slot gets texture 1. The old
		// buttons are removed first, so only one set is ever shown.
		for (int i = 0; i < 8; i++) {
			itemSlots.get(i).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
		}
		itemSlots.get(itemPos).setTexture(new TextureInfo(RpgPack.FRAMES, 1));
		hideActionButtons();
		Button takeOff = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 1));

		takeOff.setSize(new V2d((int) (slotSize * 0.5)));
		// The buttons form a column 3.4 slots right of firstPos: take-off at +0.2, info at -0.55
		// and drop at -1.3 slot sizes.
		takeOff.setPosition(V2d.add(firstPos, (int) (slotSize * 3.4), (int) (slotSize * 0.2)));

		actionButtons.add(takeOff);
		add(takeOff);

		Button drop = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 2));
		drop.setSize(new V2d((int) (slotSize * 0.5)));
		drop.setPosition(V2d.add(firstPos, (int) (slotSize * 3.4), (int) (-slotSize * 1.3)));

		actionButtons.add(drop);
		add(drop);

		Button info = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 4));
		info.setSize(new V2d((int) (slotSize * 0.5)));
		info.setPosition(V2d.add(firstPos, (int) (slotSize * 3.4), (int) (-slotSize * 0.55)));

		actionButtons.add(info);
		add(info);

		info.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				new ItemDescription(ctx, itemManager, item, true, true, true);
				return true;
			}
		});

		takeOff.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Take-off returns the id to the backpack item list, lowers the free space and
				// removes the item's view.
				int id = item.getItem().getId();
				backpack.removeUnitItem(item.getItem());
				backpack.getItems().add(id);
				backpack.decreaseFreeSpace();
				ctx.getLayerManager().getWindowLayer().remove(item);
				// A second weapon resets the stored id to -1, sends its own packet and reports a
				// weapon change with 1 as the second argument. A main weapon reports 0, and other
				// item types report nothing.
				if (secondWeapon) {
					backpack.setSecondWeapon(-1);
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffSecondWeapon(id));
					entityViewListener.onChangeWeapon(-1, 1);
				} else {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(id));
					if (item.getItem().getType() == ItemType.WEAPON)
						entityViewListener.onChangeWeapon(-1, 0);
				}
				// Afterwards the buttons are removed, the slot's background returns and the
				// highlight is reset.
				hideActionButtons();
				addItemShadow(itemPos);
				itemSlots.get(itemPos).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
				return true;
			}
		});

		drop.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Drop sends the id to the gravepack rather than to the backpack list, and it
				// leaves the free space unchanged.
				int id = item.getItem().getId();
				if (secondWeapon) {
					backpack.setSecondWeapon(-1);
				} else
					backpack.removeUnitItem(item.getItem());
				gravepack.addItem(id);
				ctx.getLayerManager().getWindowLayer().remove(item);
				if (secondWeapon)
					entityViewListener.onChangeWeapon(-1, 1);
				else if (item.getItem().getType() == ItemType.WEAPON)
					entityViewListener.onChangeWeapon(-1, 0);

				// The server gets the take-off packet for the id first and PacketDropItem after
				// it.
				if (secondWeapon) {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffSecondWeapon(id));
				} else
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(id));
				entityViewListener.getClient().sendTCP(new MMONetwork.PacketDropItem(id));
				hideActionButtons();
				addItemShadow(itemPos);
				itemSlots.get(itemPos).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
				return true;
			}
		});
	}

	/**
	 * Removes each current action button from the window layer and empties the list; with no
	 * buttons it does nothing.
	 */
	private void hideActionButtons() {
		for (int i = 0; i < actionButtons.size(); i++) {
			ctx.getLayerManager().getWindowLayer().remove(actionButtons.get(i));
		}
		actionButtons.clear();
	}

}
