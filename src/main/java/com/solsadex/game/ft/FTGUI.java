/*
 * Builds the FT HUD in init, which adds widgets to the HUD layer and wires their clicks to the
 * Scenario, and lays them out in resize from the screen size and the icon size, so init must come
 * first. The Scenario is kept as both window listener and entity view listener. The back GUI,
 * gravepack, chat manager and toolbox built in init are handed out through the getters. Weapon,
 * ammo, life, mana and message updates only change widgets made in init. A player view window is
 * built on demand over a shadow, and close() takes down one open window per call.
 */
package com.solsadex.game.ft;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.BuildingInfoWindow;
import com.solsadex.game.ChatManager;
import com.solsadex.game.ClientCraftWindow;
import com.solsadex.game.ClientGS;
import com.solsadex.game.ClientGravepack;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.FTBackGUI;
import com.solsadex.game.FTChatManager;
import com.solsadex.game.GUI;
import com.solsadex.game.GameContext;
import com.solsadex.game.Scenario;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.FTBackpack;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.ManaBar;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.SimplestProgressBar;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.LifeBar;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * The FT game type's HUD: life and mana strips across the top, the chat lines under them, a
 * column of buttons (backpack, chat, zoom) on the left, the minimap and the quest log button on
 * the right, and the toolbox around the fire button.
 */
public class FTGUI implements GUI {

	private GameContext ctx;
	private LayerManager layerManager;
	private ItemManager itemManager;
	private UIWindowListener windowListener;
	private EntityViewListener entityViewListener;
	private CountButton backpackButton;
	private Button chat;
	private Button questLog;
	private Button fireButton;
	private Button zoomIn;
	private Button zoomOut;
	private MiniMap miniMap;
	private SimplestProgressBar lifeBar;
	private SimplestProgressBar manaBar;
	/**
	 * Backdrop of the player view window. It is non-null only from openPlayerView until close()
	 * removes it, and close() uses it to tell whether that window is open.
	 */
	private Icon shadow;
	/**
	 * Icon of the main weapon on the fire button, or null when no weapon is shown.
	 */
	private ItemView currentWeapon;
	/**
	 * Last value given to setAmmoCount, 0 until then. onChangeWeapon reads it to fill the label of
	 * a newly shown weapon.
	 */
	private int ammoCount;
	private TextLabel ammoCountLabel;
	/**
	 * Empty until the first resize, then nine entries, of which the GUI interface names the first
	 * five.
	 */
	private ArrayList<V2d> joystickParameters = new ArrayList<>();
	private FTBackGUI backGUI;
	private ClientGravepack gravepack;
	private FTChatManager chatManager;
	private FTToolbox toolbox;
	/**
	 * Null until the first openCraftingWindow, and each call replaces it with a new window.
	 */
	private ClientCraftWindow craftWindow;
	/**
	 * Combined height of the two bars, 2 * iconSize / 8, set in resize.
	 */
	private int margin;

	@Override
	public void init(GameContext ctx, LayerManager layerManager, Scenario scenario) {
		this.ctx = ctx;
		this.layerManager = layerManager;
		// The Scenario serves as item source, window listener and entity view listener. Every
		// later method uses these fields, so they must be set before anything else runs.
		itemManager = scenario.getItemManager();
		windowListener = scenario;
		entityViewListener = scenario;

		miniMap = new MiniMap(ctx, new TextureInfo(SpecificPack.MAP_BORDER));
		fireButton = new Button(ctx, new TextureInfo(SpecificPack.JOYSTICK_FIRE));
		// Texture index 0 is the plain backpack image. updateMessagesCount swaps it for index 3
		// while there are unread messages.
		backpackButton = new CountButton(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 0), V2d.V0);
		chat = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 1));
		// The quest log button is built here but not put on the HUD; updateQuestLog adds or
		// removes it.
		questLog = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 2));
		zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_IN));
		zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_OUT));
		// Life and mana both come in levels 0 to 7, as on the bars over the units.
		lifeBar = new SimplestProgressBar(ctx, LifeBar.MAX_LEVEL, 0);
		manaBar = new SimplestProgressBar(ctx, ManaBar.MAX_LEVEL, 1);

		// The fire button is not added to the HUD layer here. It is handed to FTToolbox instead.
		layerManager.getHudLayer().addPlayable(miniMap);
		layerManager.getHudLayer().addPlayable(backpackButton);
		layerManager.getHudLayer().addPlayable(chat);
		layerManager.getHudLayer().addPlayable(zoomIn);
		layerManager.getHudLayer().addPlayable(zoomOut);
		layerManager.getHudLayer().addPlayable(lifeBar);
		layerManager.getHudLayer().addPlayable(manaBar);

		// The order matters: the back GUI must exist before the gravepack that takes it, and the
		// gravepack before the chat manager that takes it.
		backGUI = new FTBackGUI(ctx, scenario, scenario, itemManager);
		gravepack = new ClientGravepack(ctx, itemManager, backGUI, scenario);
		chatManager = new FTChatManager(ctx, gravepack);
		toolbox = new FTToolbox(ctx, itemManager, scenario, fireButton);

		// The button starts with no unread messages, so the first click opens the backpack.
		backpackButton.setCount(0);
		backpackButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// With unread messages a click clears the count and opens them; otherwise it opens
				// the backpack (the HUD gets no clicks while a window is open).
				if (backpackButton.getCount() > 0) {
					updateMessagesCount(0, false);
					scenario.openMessageNotification();
				}
				else {
					scenario.openBackpack();
				}
				return true;
			}
		});

		chat.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				scenario.openMessageInput();
				return true;
			}
		});

		questLog.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// The quest log's own result is returned, so this click can go unhandled.
				return scenario.openQuestLog();
			}
		});

		miniMap.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				scenario.showWorldMap();
				return true;
			}
		});

		fireButton.setOnLongClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// The weapon shown on the button changes only when onChangeWeapon is called, not
				// on this send.
				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
				return true;
			}
		});
	}

	@Override
	public void resize(V2d screenSize) {
		// Example with iconSize 160 on a 1080x1920 portrait screen and a top margin of 0:
		// barHeight is 20 and margin is 40. The life bar is placed at y 1910 and the mana bar at
		// 1890, and the buttons then start from top 1880.
		int iconSize = UIHelper.getIconSize().getX();
		// The screen counts as portrait only when its width is below its height, so a square
		// screen counts as landscape.
		boolean portrait = screenSize.getX() < screenSize.getY();
		int top = screenSize.getY() - UIHelper.getTopMargin();
		int barHeight = iconSize / 8;
		margin = 2 * barHeight;

		// The text input font size is 1.1 icons in portrait and 1 icon in landscape.
		ctx.getGameListener().setTextInputParameters((int) (iconSize * (portrait ? 1.1 : 1.)), ClientGS.getDefaultFont(), ClientGS.getDefaultFontColor());

		// Both bars span the full width. Y grows upward here, so the life bar takes the top strip
		// and the mana bar the strip under it.
		lifeBar.resize(new V2d(screenSize.getX(), barHeight), new V2d(screenSize.getX() / 2, top - barHeight / 2));
		manaBar.resize(new V2d(screenSize.getX(), barHeight), new V2d(screenSize.getX() / 2, top - barHeight * 3 / 2));
		top -= margin;

		// The chat lines leave 1.5 icons on the left for the buttons, and on the right 2.1 icons
		// in landscape and 1.1 in portrait, where the minimap goes.
		int x = iconSize / 2 + UIHelper.getLeftMargin();
		// Continuing the example with a left margin of 0: x is 80, the backpack sits at y 1800,
		// chat at 1656, zoom in at 1416 and zoom out at 1272. Each is drawn at 0.8 icons.
		backpackButton.setPosition(new V2d(x, top - iconSize / 2));
		chat.setPosition(new V2d(x, (int) (top - iconSize * 1.4)));
		zoomIn.setPosition(new V2d(x, (int) (top - iconSize * 2.9)));
		zoomOut.setPosition(new V2d(x, (int) (top - iconSize * 3.8)));
		backpackButton.setSize(UIHelper.getScaledIconSize(0.8));
		chat.setSize(UIHelper.getScaledIconSize(0.8));
		zoomIn.setSize(UIHelper.getScaledIconSize(0.8));
		zoomOut.setSize(UIHelper.getScaledIconSize(0.8));

		// The minimap is 1 icon square in portrait and 2 in landscape, with its top edge at top
		// and its right edge at the right margin. The quest log button is centred half an icon
		// below the minimap's bottom edge.
		int miniMapSize = portrait ? iconSize : 2 * iconSize;
		miniMap.setSize(new V2d(miniMapSize), getMiniMapBorder());
		miniMap.setPosition(new V2d(screenSize.getX() - miniMapSize / 2 - UIHelper.getRightMargin(), top - miniMapSize / 2));
		questLog.setSize(UIHelper.getScaledIconSize(0.8));
		questLog.setPosition(new V2d(screenSize.getX() - iconSize / 2 - UIHelper.getRightMargin(), top - miniMapSize - iconSize / 2));

		// An open back GUI is refreshed for the new size, and a hidden one is left alone.
		if (backGUI.isVisible()) {
			backGUI.refresh();
		}

		// The same list is cleared and refilled, so holders of getJoystickParameters() see the
		// new values.
		joystickParameters.clear();
		// These are rebuilt from iconSize alone, so they follow icon size changes but not screen
		// shape.
		joystickParameters.add(new V2d((int) (.5 * iconSize)));
		joystickParameters.add(new V2d((int) (1.2 * iconSize), iconSize * 1.85));
		joystickParameters.add(new V2d((int) (1.2 * iconSize), iconSize * .48));
		joystickParameters.add(new V2d((int) (1.9 * iconSize), (int) (iconSize * 1.2)));
		joystickParameters.add(new V2d(iconSize / 2, (int) (iconSize * 1.2)));
		joystickParameters.add(new V2d(iconSize / 2, iconSize * 1.85));
		joystickParameters.add(new V2d((int) (1.9 * iconSize), iconSize * 1.85));
		joystickParameters.add(new V2d((int) (1.9 * iconSize), iconSize * .48));
		joystickParameters.add(new V2d(iconSize / 2, iconSize * .48));

		toolbox.resize(screenSize, 0);
		// The chat lines and the gravepack under them start below the bars.
		chatManager.setMargin(margin);
	}

	@Override
	public MiniMap getMiniMap() {
		return miniMap;
	}

	@Override
	public Button getFireButton() {
		return fireButton;
	}

	@Override
	public void updateMessagesCount(int count, boolean mute) {
		// A count above zero swaps the texture to index 3 and also makes the backpack click open
		// the messages.
		backpackButton.setTextureInfo(new TextureInfo(SpecificPack.MAIN_BUTTONS, count == 0 ? 0 : 3));
		backpackButton.setCount(count);
	}

	@Override
	public int getMiniMapBorder() {
		// Example: iconSize 160 gives a border of 16.
		return UIHelper.getIconSize().getX() / 10;
	}

	@Override
	public boolean close() {
		// Only one thing closes per call, checked in this order: back GUI, craft window, then
		// player view. Call again to close the next one.
		if (backGUI.isVisible()) {
			backGUI.close();
			return true;
		}
		if (craftWindow != null && craftWindow.isVisible()) {
			craftWindow.close();
			return true;
		}
		if (shadow != null) {
			// Only the shadow is taken off the layer, since the figure, items and name label were
			// added as its children.
			layerManager.getWindowLayer().remove(shadow);
			shadow = null;
			windowListener.onWindowClosed();
			return true;
		}
		return false;
	}

	@Override
	public Backpack getBackpack() {
		return backGUI;
	}

	@Override
	public Gravepack getGravepack() {
		return gravepack;
	}

	@Override
	public void release() {}

	@Override
	public ChatManager getChatManager() {
		return chatManager;
	}

	@Override
	public Toolbox getToolbox() {
		return toolbox;
	}

	@Override
	public ArrayList<V2d> getJoystickParameters() {
		return joystickParameters;
	}

	@Override
	public void onChangeWeapon(Item item, int place) {
		// Only the main weapon, place 0, is shown on the fire button.
		if (place == 0) {
			// The old icon and label come off before anything new goes on, so a null item leaves
			// the fire button without a weapon.
			fireButton.remove(currentWeapon);
			fireButton.remove(ammoCountLabel);
			currentWeapon = null;
			if (item != null) {
				int iconSize = UIHelper.getIconSize().getX();
				currentWeapon = new ItemView(ctx, item, false);
				// The icon is drawn at 1.3 icons. The ammo label uses a font of iconSize / 2.7,
				// which gives 59 for iconSize 160, and an offset of (-0.8 icons, 0) that is made
				// relative to the button on the next lines.
				currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
				fireButton.add(currentWeapon);
				ammoCountLabel = new TextLabel(ctx, new TextInfo(ammoCount >= 0 ? String.valueOf(ammoCount) : "",
						(int) (iconSize / 2.7), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont()),
						new V2d((int) (-.8 * iconSize), 0));
				ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
				fireButton.add(ammoCountLabel);
			}
		}
	}

	@Override
	public void setAmmoCount(int count) {
		// Kept for the label of the next weapon too; a negative count shows as empty text.
		ammoCount = count;
		// Without a label yet, only the stored count changes.
		if (ammoCountLabel != null) {
			ammoCountLabel.setText(count >= 0 ? String.valueOf(count) : "");
		}
	}

	@Override
	public void updateQuestLog(boolean add) {
		if (add) {
			// The same button built in init goes on and off the HUD; nothing else tracks whether
			// it is shown.
			layerManager.getHudLayer().addPlayable(questLog);
		}
		else {
			layerManager.getHudLayer().remove(questLog);
		}
	}

	@Override
	public void openPlayerView(EntityView playerView, ArrayList<Integer> items) {
		// The Scenario is told that a window opened before it is built, and close() later sends
		// the matching onWindowClosed.
		windowListener.onWindowOpened();
		V2d screenSize = layerManager.getScreenSize();
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
		layerManager.getWindowLayer().addPlayable(shadow);

		// The worn items lie on a 3 by 4 grid around the figure, as in the backpack.
		int slotSize = Math.min(screenSize.getX() / 4, screenSize.getY() / 6);
		// Example: a 1080x1920 screen gives slotSize min(270, 320) = 270. That makes the figure
		// image 810x1080, and the name label 90 tall at a y offset of 648.
		shadow.add(new Icon(ctx, new TextureInfo(playerView.isWoman() ? RpgPack.WOMAN_CHARACTER_ITEMS : RpgPack.MAN_CHARACTER_ITEMS, 0),
				V2d.V0, new V2d(slotSize * 3, slotSize * 4), false));
		for (int i = 0; i < items.size(); i++) {
			// Each id becomes an item through the item manager, and FTBackpack.setUnitItemPosition
			// places it by slot size around the figure's centre.
			ItemView itemView = new ItemView(ctx, itemManager.createItemById(items.get(i)), false);
			FTBackpack.setUnitItemPosition(itemView, V2d.V0, slotSize);
			shadow.add(itemView);
		}

		TextLabel nameLabel = new TextLabel(ctx, new TextInfo(playerView.getLabel(), slotSize / 3, ClientGS.getDefaultFontColor(),
				ClientGS.getDefaultBoldFont(), TextAlign.CENTER), new V2d(0, (int) (slotSize * 2.4)));
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		shadow.add(nameLabel);
	}

	@Override
	public int getMargin() {
		// This is the bar height plus the screen's top margin, where content below the bars can
		// begin. Before the first resize it is just the top margin.
		return margin + UIHelper.getTopMargin();
	}

	@Override
	public Button getZoomIn() {
		return zoomIn;
	}

	@Override
	public Button getZoomOut() {
		return zoomOut;
	}

	@Override
	public void openCraftingWindow(ArrayList<CraftedItem> items, ArrayList<Integer> materialItemsIds) {
		// The hero's weapon type and the level are read when the window opens, not kept from
		// earlier.
		craftWindow = new ClientCraftWindow(ctx, itemManager, windowListener, entityViewListener.getHero().getWeaponType(),
				entityViewListener.getLevel());
		craftWindow.show(items, materialItemsIds, entityViewListener.getClient(), 0);
	}

	@Override
	public void hideTextInput() {}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 info) {
		// The window is not stored in a field, so close() cannot reach it.
		new BuildingInfoWindow(ctx, itemManager, info, entityViewListener);
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 info) {}

	@Override
	public void updatePlayerLife(int life) {
		// The value is expected in the bar's range, 0 to LifeBar.MAX_LEVEL, as set in init.
		lifeBar.setProgress(life);
	}

	@Override
	public void updateLifeParameters(ArrayList<Integer> parameters) {
		// For FT, Scenario passes one slot: the mana level 0..7.
		manaBar.setProgress(parameters.get(0));
	}

	@Override
	public void onWindowOpened() {}

	@Override
	public void onWindowClosed() {}

}
