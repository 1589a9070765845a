/*
 * Builds and lays out the in-game HUD: init creates the icons, buttons and bars, puts them on the
 * HUD and always-on layers, and wires their clicks to the scenario. updateTop lays out the top
 * strip, the life bar and the four parameter bars with their text labels. resize lays out the
 * bottom slots, minimap, corner buttons and joystick points, and calls updateTop first. Layout
 * depends on shared flags (expanded top, expanded bars, window open) and on screen orientation,
 * and is redone whenever one of them changes. init must run before any other method, because the
 * rest dereference the objects it creates.
 */
package com.solsadex.game.omega;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.ChatManager;
import com.solsadex.game.ClientGS;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GUI;
import com.solsadex.game.GameContext;
import com.solsadex.game.OmegaBackGUI;
import com.solsadex.game.OmegaBuildingInfoWindow;
import com.solsadex.game.OmegaChatManager;
import com.solsadex.game.Scenario;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.SimpleProgressBar;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.CharacterContent;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaGUI implements GUI {

	private LayerManager layerManager;
	private GameContext ctx;
	/**
	 * Non-null only while the player view popup is open; close() treats it as the signal that the
	 * popup layer must be cleared.
	 */
	private Icon shadow;
	private Icon top;
	private Icon notchCover;
	private Button chat;
	private Button barsBack;
	private Button fireButton;
	private Button changeWeapon;
	/**
	 * Rebuilt from scratch on every resize, so after the first resize it holds exactly nine points
	 * in a fixed order.
	 */
	private ArrayList<V2d> joystickParameters = new ArrayList<V2d>();
	private Button expandButton;
	private Button miniMapCenter;
	private MiniMap miniMap;
	private Button showMenu;
	private Button zoomIn;
	private Button zoomOut;
	private SimpleProgressBar lifeBar;
	private Icon topMenu;
	private Icon separator;
	/**
	 * Toggled by the expand button; it makes the top strip 1.8 icon sizes tall instead of one.
	 */
	private boolean topExpanded = false;
	private ArrayList<SimpleProgressBar> lifeParamBars = new ArrayList<SimpleProgressBar>();
	/**
	 * Persisted under the setting key "bars_expanded"; it chooses between the tall labelled bar
	 * panel and the compact one.
	 */
	private boolean expandedBars = false;
	private CountButton settingsButton;
	private UIWindowListener windowListener;
	private EntityViewListener entityViewListener;
	/**
	 * Null until the first landscape resize; each landscape resize replaces it with a new icon.
	 */
	private Icon slots, slots2;
	private Icon fill, fill2;
	private ItemManager itemManager;
	private ItemView currentweapon;
	/**
	 * A negative count means the ammo label shows empty text instead of a number.
	 */
	private int ammoCount;
	private TextLabel ammoCountLabel;
	/**
	 * Set and cleared by onWindowOpened/onWindowClosed; in portrait an open window switches the
	 * bars to a single row.
	 */
	private boolean windowOpened;
	private OmegaToolbox toolbox;
	private OmegaBackGUI backGUI;
	private OmegaGravepack gravepack;
	private OmegaChatManager chatManager;
	/**
	 * Computed in updateTop and read by getMargin and the left button positions; it stays 0 until
	 * updateTop has run with a known screen size.
	 */
	private int topHeight;
	
	@Override
	public void init(GameContext context, LayerManager layerManager, Scenario scenario) {
		ctx = context;
		this.layerManager = layerManager;
		this.itemManager = scenario.getItemManager();
		this.windowListener = scenario;
		this.entityViewListener = scenario;

		slots = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_V), V2d.V0, false);
		miniMap = new MiniMap(ctx, new TextureInfo(OmegaPack.MAP_BORDER));
		miniMapCenter = new Button(ctx, new TextureInfo(RpgPack.NULL));
		fill = new Icon(ctx, new TextureInfo(OmegaPack.FILL), V2d.V0, false);
		fill2 = new Icon(ctx, new TextureInfo(OmegaPack.FILL), V2d.V0, false);
		fireButton = new Button(ctx, new TextureInfo(RpgPack.NULL));
		settingsButton = new CountButton(ctx, new TextureInfo(OmegaPack.BUTTONS, 6), V2d.V0);

		expandButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 2));
		topMenu = new Icon(ctx, new TextureInfo(OmegaPack.TOP), V2d.V0, false);
		top = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.V0, false);
		notchCover = new Icon(ctx, new TextureInfo(OmegaPack.TOP), V2d.V0, false);

		chat = new Button(ctx, new TextureInfo(RpgPack.NULL));
		barsBack = new Button(ctx, new TextureInfo(OmegaPack.BLACK));
		barsBack.getSpriteModel().setContainsRelativePositioning(true);
		lifeBar = new SimpleProgressBar(ctx);
		separator = new Icon(ctx, new TextureInfo(OmegaPack.BUTTONS, 12), V2d.V0, false);
		zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_IN));
		zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_OUT));
		showMenu = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 12));
		changeWeapon = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 15));
		
		// Order matters here: resize later re-inserts fill at index 0 and slots2 at index 1 of
		// this same list.
		layerManager.getHudLayer().addPlayable(fill);
		layerManager.getHudLayer().addPlayable(fill2);
		layerManager.getHudLayer().addPlayable(slots);
		layerManager.getHudLayer().addPlayable(miniMapCenter);
		layerManager.getHudLayer().addPlayable(miniMap);
		layerManager.getAlwaysLayer().addPlayable(top);
		layerManager.getAlwaysLayer().addPlayable(notchCover);
		layerManager.getAlwaysLayer().addPlayable(topMenu);
		layerManager.getAlwaysLayer().addPlayable(lifeBar);
		layerManager.getAlwaysLayer().addPlayable(chat);
		layerManager.getAlwaysLayer().addPlayable(barsBack);
		
		// showMenu is only placed on the layer when the device has virtual navigation keys, but
		// updateTop and resize still size and position it.
		if (ctx.getGameListener().hasVirtualNavigationKeys()) {
			layerManager.getHudLayer().addPlayable(showMenu);
		}
		layerManager.getHudLayer().addPlayable(zoomIn);
		layerManager.getHudLayer().addPlayable(zoomOut);
		// The 1000 passed here fits the percent text in updateTop, which divides progress by 10
		// (for example 735 shows as 73%).
		for (int i = 0; i < 4; i++) {
			SimpleProgressBar bar = new SimpleProgressBar(ctx, 1000, i + 1);
			lifeParamBars.add(bar);
			layerManager.getAlwaysLayer().addPlayable(bar);
		}
		layerManager.getAlwaysLayer().addPlayable(settingsButton);
		layerManager.getAlwaysLayer().addPlayable(expandButton);
		layerManager.getAlwaysLayer().addPlayable(separator);
		// parseBoolean gives false for any stored value other than "true" in any case, so only a
		// missing setting falls back to expanded bars.
		expandedBars = Boolean.parseBoolean(ctx.getFilesManager().readSetting("bars_expanded", "true"));
		
		// Construction order is required: the gravepack takes backGUI, and the chat manager takes
		// the gravepack.
		backGUI = new OmegaBackGUI(ctx, scenario.getItemManager(), scenario, top, scenario);
		gravepack = new OmegaGravepack(ctx, scenario.getItemManager(), backGUI, scenario);
		chatManager = new OmegaChatManager(ctx, gravepack, top);
		
		toolbox = new OmegaToolbox(ctx, scenario.getItemManager(), scenario, slots);
		showMenu.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				ctx.getGameListener().showNavigationBar();
				return true;
			}
		});
		settingsButton.setCount(0);
		// With unread messages, the click closes the backpack, clears the count and opens the
		// notification; otherwise it closes the foreground window, or opens the backpack if
		// nothing was closed.
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				if (settingsButton.getCount() > 0) {
					if (backGUI.isVisible()) {
						backGUI.close();
					}
					settingsButton.setCount(0);
					updateMessagesCount(0, false);
					scenario.openMessageNotification();
					return true;
				}
				if (!scenario.closeForeground()) {
					scenario.openBackpack();
				}
				return true;
			}
		});
		// Flips the top height, lays it out again and passes the screen size to the chat manager;
		// if the backpack is visible, openBackpack is called again.
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				V2d size = ctx.getLayerManager().getScreenSize();
				topExpanded = !topExpanded;
				updateTop();
				chatManager.setScreenSize(size);
				if (backGUI.isVisible()) {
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
		// The swap-weapon button and a long press on the fire button send the same swap packet.
		changeWeapon.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
				return true;
			}
		});
		fireButton.setOnLongClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
				return true;
			}
		});
		// A bars click is refused (false) while a window is open on a screen that is not wider
		// than tall; square screens count as portrait here, matching updateTop.
		barsBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				V2d size = ctx.getLayerManager().getScreenSize();
				if (windowOpened && size.getX() <= size.getY()) {
					return false;
				}
				expandedBars = !expandedBars;
				ctx.getFilesManager().saveSetting("bars_expanded", new Boolean(expandedBars).toString());
				updateTop();
				return true;
			}
		});
		miniMapCenter.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				scenario.showWorldMap();
				return true;
			}
		});
		// Consumes the click and does nothing, so only the center button opens the world map.
		miniMap.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				return true;
			}
		});
		
	}

	/**
	 * Recomputes the whole top area from the current flags and screen size; y grows upward, so
	 * each element's y is the screen height minus its offset from the top.
	 */
	protected void updateTop() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		// The screen size can be unknown before the first resize; the layout is skipped then and
		// topHeight keeps its old value.
		if (screenSize == null) {
			return;
		}
		int iconSize = UIHelper.getIconSize().getX();
		
		// With a 64 px icon: expanded gives 115 (64*1.8=115.2), collapsed gives 64; cornerHeight
		// is then 115-12=103 or 64-12=52.
		topHeight = (int) (iconSize * (topExpanded ? 1.8 : 1.));
		int cornerHeight = topHeight - iconSize / 5;
		// Strictly wider than tall; a square screen is laid out as portrait.
		boolean landscape = screenSize.getX() > screenSize.getY();
		top.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), topHeight));
		top.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - topHeight / 2 - UIHelper.getTopMargin()));
		notchCover.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), UIHelper.getTopMargin()));
		notchCover.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - UIHelper.getTopMargin() / 2));
		expandButton.getSpriteModel().setTextureNumber(topExpanded ? 2 : 4);
		// In landscape, three icon widths on the right are kept for the bar panel; in portrait
		// barsSpace becomes 0, so the menu, life bar and chat span the full width.
		int barsSpace = iconSize * 3;
		// The tall 1.4-icon panel is used only when bars are expanded and no window is open in
		// portrait; otherwise it is 0.7 icons tall.
		V2d barsSize = new V2d(barsSpace, iconSize * ((expandedBars && (!windowOpened || landscape)) ? 1.4 : .7));
		V2d barsPos = new V2d(barsSize.getX() / 2, screenSize.getY() - cornerHeight - iconSize * ((expandedBars && (!windowOpened || landscape)) ? .84 : .5) - UIHelper.getTopMargin());
		// In landscape the panel is pinned to the right edge inside the top area instead of
		// sitting under the corner strip.
		if (landscape) {
			barsPos = new V2d(screenSize.getX() - barsSize.getX() / 2, screenSize.getY() - iconSize * (expandedBars ? .74 : .4) - UIHelper.getTopMargin());
		} else {
			barsSpace = 0;
		}
		topMenu.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - barsSpace, cornerHeight));
		topMenu.setPosition(new V2d(screenSize.getX() / 2 - barsSpace / 2, screenSize.getY() - cornerHeight / 2 - UIHelper.getTopMargin()));
		
		lifeBar.resize(new V2d(screenSize.getX() - barsSpace, iconSize / 10), new V2d(screenSize.getX() / 2 - barsSpace / 2, screenSize.getY() - cornerHeight - iconSize / 10 - UIHelper.getTopMargin()));
		chat.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - iconSize * 1.6 - barsSpace, topHeight));
		chat.setPosition(new V2d(screenSize.getX() / 2 - iconSize * .8 - barsSpace / 2, screenSize.getY() - topHeight / 2 - UIHelper.getTopMargin()));
		
		barsBack.getSpriteModel().setRequestedSize(barsSize);
		barsBack.setPosition(barsPos);
		// Labels and the arrow are rebuilt on every call; without clearing, each update would
		// stack another copy of them.
		barsBack.getContainedPlayables().clear();
		// Collapsed bars: landscape adds a small arrow below the panel and grows it by half an
		// icon, while portrait with an open window stretches it to the full width.
		if (!expandedBars) {
			if (landscape) {
				barsBack.add(new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 2), new V2d(0, -iconSize * .45), new V2d(iconSize / 3), false));
				barsBack.getSpriteModel().getRequestedSize().setY((int) (barsSize.getY() + iconSize * .5));
			} else if (windowOpened){
				barsBack.getSpriteModel().getPosition().setX(screenSize.getX() / 2);
				barsBack.getSpriteModel().getRequestedSize().setXY(screenSize.getX(), (int) (barsSize.getY() + iconSize * .06));
			}
		}
		// Parallel arrays indexed by bar number: string key and packed colour for each of the four
		// bars.
		String[] bars = new String[] {"thirst", "hunger", "sick", "rad"};
		int[] colors = new int[] {-10775123, -5546752, -12541639, -4339406};
		// With a window open in portrait, the black top strip grows by an eighth of an icon to
		// cover the bar row.
		if (windowOpened && !landscape) {
			top.getSpriteModel().getRequestedSize().setY(top.getSpriteModel().getRequestedSize().getY() + iconSize / 8);
		}
		for (int i = 0; i < lifeParamBars.size(); i++) {
			SimpleProgressBar bar = lifeParamBars.get(i);
			// Single-row layout: each bar gets a quarter of the width; for a 720 px screen size is
			// 180, the centers are 90, 270, 450 and 630, and the width is 171.
			if (windowOpened && !landscape) {
				int size = screenSize.getX() / 4;
				bar.resize(new V2d(size * .95, iconSize / 12), new V2d(size / 2 + size * i, (int) (barsPos.getY() + iconSize * .26)));
			} else {
				// Stacked layout: bars step down by 0.33 icon when expanded or 0.16 when
				// collapsed, starting from the top of the panel.
				bar.resize(new V2d(barsSize.getX() * .95, iconSize / 12), new V2d(barsPos.getX(), (int) (barsPos.getY() + iconSize * ((expandedBars ? .6 : .26)) - iconSize * (expandedBars ? .33 : .16) * i)));
				
			}
			// Labels are added only for the tall panel, with the name on the left and the
			// percentage on the right, each at its bar's row.
			if (expandedBars && (!windowOpened || landscape)) {
				String string = ctx.getNotificationsManager().getString(bars[i]);
				TextLabel label = new TextLabel(ctx,
						new TextInfo(string, (int) (iconSize * .26), colors[i], ClientGS.getDefaultFont()),
						new V2d(-iconSize * 1.42, 
								iconSize * .52 - iconSize * .32 * i));
				label.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(label);
				// Integer division turns progress into percent; two-character results such as "7%"
				// get a leading space so they line up with "73%", while "100%" stays four
				// characters.
				String percent = "" + (bar.getProgress() / 10) + "%";
				if (percent.length() == 2) {
					percent = " " + percent;
				}
				label = new TextLabel(ctx,
						new TextInfo(percent, (int) (iconSize * .26), colors[i], ClientGS.getDefaultFont()),
						new V2d(0.85 * iconSize, 
								iconSize * .52 - iconSize * .32 * i));
				label.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(label);
			}
		}
		
		// The gravepack sits just below the top strip, with an extra 0.45 icon gap when the tall
		// panel hangs under it in landscape.
		if (expandedBars && landscape) {
			gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + iconSize * .45 + UIHelper.getTopMargin()));
		} else {
			gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + UIHelper.getTopMargin()));
		}
		// The three left buttons are one icon apart below the top strip, and placed lower in
		// portrait (1.8 icons versus 0.65 for the first).
		showMenu.setPosition(new V2d((int) (iconSize * .45) + UIHelper.getLeftMargin(), screenSize.getY() - topHeight - iconSize * (landscape ? .65 : 1.8)));
		zoomIn.setPosition(new V2d((int) (iconSize * .45) + UIHelper.getLeftMargin(), screenSize.getY() - topHeight - iconSize * (landscape ? 1.65 : 2.8)));
		zoomOut.setPosition(new V2d((int) (iconSize * .45) + UIHelper.getLeftMargin(), screenSize.getY() - topHeight - iconSize * (landscape ? 2.65 : 3.8)));
		
	}

	/**
	 * Lays out everything sized from the icon size; it calls updateTop first, so the top area and
	 * topHeight are current before the rest is positioned.
	 */
	@Override
	public void resize(V2d screenSize) {
		int iconSize = UIHelper.getIconSize().getX();
		
		// Sprites here are designed for a 64 px icon; a 96 px icon gives a scale of 1.5.
		double scale = iconSize / 64.;
		int margin = (int) (iconSize * .4);
		// Strictly taller than wide, so a square screen takes the landscape branch here although
		// updateTop treats it as portrait.
		boolean portrait = screenSize.getX() < screenSize.getY();
		updateTop();
		ctx.getGameListener().setTextInputParameters((int) (iconSize * (portrait ? 1.1 : 1.)), ClientGS.getDefaultFont(), ClientGS.getDefaultFontColor());
		zoomIn.getSpriteModel().setRequestedSize(new V2d(iconSize));
		zoomOut.getSpriteModel().setRequestedSize(new V2d(iconSize));
		showMenu.getSpriteModel().setRequestedSize(new V2d(iconSize));
		miniMap.setSize(new V2d((int) (UIHelper.getIconSize().getX() * 2.4)));
		miniMapCenter.setSize(new V2d((int) (UIHelper.getIconSize().getX() * 1.2)));
		// The minimap center is offset by half its size so it touches the bottom-left corner; the
		// center button shares its position and sits over it.
		miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2, miniMap.getSize().getX() / 2));
		miniMapCenter.setPosition(miniMap.getSpriteModel().getPosition());

		slots.setTexture(new TextureInfo(portrait ? OmegaPack.SLOTS_V : OmegaPack.SLOTS_H, 0));
		// fill2 is always removed first and re-added only in landscape, so it never appears twice.
		layerManager.getHudLayer().remove(fill2);
		if (portrait) {
			layerManager.getHudLayer().remove(slots2);
			slots.getSpriteModel().scale(scale * 1.4);
			slots.setPosition(new V2d(screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2, slots.getSpriteModel().getRequestedSize().getY() / 2));
			fill.getSpriteModel().scale(scale * 1.8);
			fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5), fill.getSpriteModel().getRequestedSize().getY() / 2));
			// Checked before inserting so repeated resizes do not add fill twice; index 0 keeps it
			// ahead of the other HUD entries.
			if (!layerManager.getHudLayer().getContainedPlayables().contains(fill)) {
				layerManager.getHudLayer().getContainedPlayables().add(0, fill);
			}
		} else {
			// Landscape splits the slots into two sprites: the old slots2 is removed and a fresh
			// one is inserted at index 1, behind fill2 at index 0.
			layerManager.getHudLayer().getContainedPlayables().add(0, fill2);
			layerManager.getHudLayer().remove(slots2);
			slots2 = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_H2, 0), V2d.V0, false);
			slots2.getSpriteModel().scale(scale * 1.4);
			slots2.setPosition(new V2d(screenSize.getX() - slots2.getSpriteModel().getRequestedSize().getX() / 2, slots2.getSpriteModel().getRequestedSize().getY() / 2));
			layerManager.getHudLayer().getContainedPlayables().add(1, slots2);
			slots.getSpriteModel().scale(scale * 1.4);
			slots.setPosition(new V2d((int) (screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2 - UIHelper.getIconSize().getX() * 2.5), slots.getSpriteModel().getRequestedSize().getY() / 2));
			// On narrow landscape screens (under 672 px for a 64 px icon) the slots move right by
			// half an icon.
			if (screenSize.getX() < 10.5 * iconSize) {
				slots.getSpriteModel().getPosition().setX(slots.getSpriteModel().getPosition().getX() + iconSize / 2);
			}
			fill.getSpriteModel().scale(scale * 1.2);
			fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5), fill.getSpriteModel().getRequestedSize().getY() / 2));
			// On wide landscape screens (over 800 px for a 64 px icon) the left filler is dropped;
			// otherwise it is restored if missing.
			if (screenSize.getX() > iconSize * 12.5) {
				layerManager.getHudLayer().remove(fill);
			} else if (!layerManager.getHudLayer().getContainedPlayables().contains(fill)) {
				layerManager.getHudLayer().getContainedPlayables().add(0, fill);
			}
			fill2.getSpriteModel().scale(scale * 1.2);
			// The y position uses fill's height, which matches because both were scaled by the
			// same factor just above.
			fill2.setPosition(new V2d(screenSize.getX() - UIHelper.getIconSize().getX() * 3, fill.getSpriteModel().getRequestedSize().getY() / 2));
		}
		// A large top margin puts the corner buttons just by the margin; otherwise they move down
		// by the top margin and, in landscape, left by three icons to clear the bar panel reserved
		// in updateTop.
		if (UIHelper.getTopMargin() > iconSize * .5) {
			separator.setPosition(new V2d((int) (screenSize.getX() - margin - iconSize * .45), screenSize.getY() - margin));
			settingsButton.setPosition(new V2d(screenSize.getX() - margin, screenSize.getY() - margin));
			expandButton.setPosition(new V2d((int) (screenSize.getX() - margin - iconSize * .8), screenSize.getY() - margin));
		} else {
			int xShift = portrait ? 0 : iconSize * 3;
			separator.setPosition(new V2d((int) (screenSize.getX() - margin - iconSize * .45) - xShift, screenSize.getY() - margin - UIHelper.getTopMargin()));
			settingsButton.setPosition(new V2d(screenSize.getX() - margin - xShift, screenSize.getY() - margin - UIHelper.getTopMargin()));
			expandButton.setPosition(new V2d((int) (screenSize.getX() - margin - iconSize * .8) - xShift, screenSize.getY() - margin - UIHelper.getTopMargin()));
		}
		separator.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(.8));
		settingsButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(.8));
		expandButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(.8));
		changeWeapon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(.6));
		// Placed relative to the fire button's current position, so it follows wherever that
		// button was last put.
		changeWeapon.setPosition(V2d.add(fireButton.getSpriteModel().getPosition(), new V2d(iconSize * .35, iconSize * .8)));
		
		// backGUI is null only if init has not run yet; a visible backpack is refreshed to the new
		// size.
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.refresh();
		}

		// Cleared first so the list always ends with exactly these nine points, all scaled from
		// the icon size.
		joystickParameters.clear();
		joystickParameters.add(new V2d((int)(.5 * iconSize)));
		joystickParameters.add(new V2d((int)(1.2 * iconSize), 		  iconSize * 1.85));
		joystickParameters.add(new V2d((int)(1.2 * iconSize), 		  iconSize * .48));
		joystickParameters.add(new V2d((int)(1.9 * iconSize), (int)(iconSize * 1.2)));
		joystickParameters.add(new V2d(iconSize / 2, (int)(iconSize * 1.2)));
		joystickParameters.add(new V2d(iconSize / 2, 			  iconSize * 1.85));
		joystickParameters.add(new V2d((int)(1.9 * iconSize), 		  iconSize * 1.85));
		joystickParameters.add(new V2d((int)(1.9 * iconSize), 		  iconSize * .48));
		joystickParameters.add(new V2d(iconSize / 2, 			  iconSize * .48));
		
		toolbox.resize(screenSize, 0);

		if (ammoCountLabel != null) {
			ammoCountLabel.getSpriteModel().getTextInfo().setPrivateData(null);
		}
		
	}

	@Override
	public MiniMap getMiniMap() {
		return miniMap;
	}

	@Override
	public Button getFireButton() {
		return fireButton;
	}

	/**
	 * Picks the idle or the message texture by whether the count is zero, then shows the count on
	 * the button.
	 */
	@Override
	public void updateMessagesCount(int messagesCount, boolean mute) {
		if (messagesCount == 0) {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 6));
		} else {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 10));
		}
		settingsButton.setCount(messagesCount);
	}

	/**
	 * A quarter of the icon size, e.g. 16 px for a 64 px icon.
	 */
	@Override
	public int getMiniMapBorder() {
		return UIHelper.getIconSize().getX()/4;
	}

	/**
	 * Closes the top-most thing first: the player view popup (clearing the whole popup layer and
	 * notifying the listener), then the backpack; returns false when neither was open.
	 */
	@Override
	public boolean close() {
		if (shadow != null) {
			ctx.getLayerManager().getPopupLayer().clear();
			shadow = null;
			windowListener.onWindowClosed();
			return true;
		}
		if (backGUI.isVisible()) {
			backGUI.close();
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
	public void release() {
		
	}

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
	
	/**
	 * Slot 0 replaces the weapon picture and ammo label on the fire button; any other slot only
	 * shows or hides the swap button.
	 */
	@Override
	public void onChangeWeapon(Item item, int place) {
		if (place == 0) {
			fireButton.remove(currentweapon);
			fireButton.remove(ammoCountLabel);
			L.d(this, "onChangeWeapon");
			if (item != null) {
				currentweapon = new ItemView(ctx, item, false);
				currentweapon.resize(UIHelper.getScaledIconSize(1.3));
				int iconSize = UIHelper.getIconSize().getX();
				// Nudges the weapon picture up and to the left; with a 64 px icon the offset is
				// (-9, 9), since (int)(-9.6) is -9.
				currentweapon.getSpriteModel().setPosition(V2d.add(currentweapon.getSpriteModel().getPosition(), (int)(iconSize * -.15), (int)(iconSize * .15)));
				fireButton.add(currentweapon);
				
				// Uses the last stored ammo count, so a count set before the weapon arrives is
				// still shown.
				String ammoLabel = ammoCount >= 0 ? String.valueOf(ammoCount) : "";
				ammoCountLabel =
						new TextLabel(ctx, new TextInfo(ammoLabel, 
							(int)(iconSize / 2.7), 
							ClientGS.getDefaultFontColor(), 
							ClientGS.getDefaultBoldFont()),
							new V2d((int)(-.8 * iconSize), 0));
				ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
				fireButton.add(ammoCountLabel);
			} else {
				currentweapon = null;
			}
		} else {
			if (item != null) {
				// The swap button is shown only when a primary weapon exists and it is not yet on
				// the layer; inserting at the fire button's index puts it just before that button
				// in the list.
				if (currentweapon != null && !layerManager.getHudLayer().getContainedPlayables().contains(changeWeapon)) {
					int index = layerManager.getHudLayer().getContainedPlayables().lastIndexOf(fireButton);
					layerManager.getHudLayer().getContainedPlayables().add(index, changeWeapon);
				}
			} else {
				layerManager.getHudLayer().getContainedPlayables().remove(changeWeapon);
			}
		}

	}

	@Override
	public void setAmmoCount(int count) {
		ammoCount = count;
		if (ammoCountLabel != null) {
			if (ammoCount >= 0) {
				ammoCountLabel.setText(String.valueOf(ammoCount));
			} else {
				ammoCountLabel.setText("");
			}
		}
	}

	@Override
	public void updateQuestLog(boolean add) {
	}

	/**
	 * Opens a full-screen popup that shows another player's eight equipment slots, item icons,
	 * name and a close button; every child is attached to shadow, so close() can drop it all at
	 * once.
	 */
	@Override
	public void openPlayerView(EntityView playerView,
			ArrayList<Integer> items) {
		windowListener.onWindowOpened();
		V2d size = layerManager.getScreenSize();
		V2d pos = V2d.div(size, 2);
		// The backdrop is four pixels larger than the screen, centered, so it covers the edges.
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), pos, V2d.add(size, 4), false);
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		// Slots are a tenth of the width in landscape and a sixth in portrait; on a 1080 px
		// portrait screen that is 180.
		int slotSize;
		if (size.getX() > size.getY()) {
			slotSize = size.getX()/10;
		} else {
			slotSize = size.getX()/6;
		}
		// Slots are positioned relative to the popup center; for a slot size of 180 this base is
		// (-116, 90).
		V2d slotsPosition = new V2d((int)((-slotSize)/1.55), slotSize/2);
		int xIndex = -1;
		int yIndex = 0;
		ArrayList<Icon> slotIcons = new ArrayList<Icon>();
		// Two rows of four: xIndex runs -1..2 with a 1.2-slot step, then resets to -1 and yIndex
		// moves the second row down by 1.1 slots.
		for (int i = 0; i < 8; i++) {
			Icon slot = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			slot.getSpriteModel().setRequestedSize(new V2d(slotSize));
			slot.getSpriteModel().setPosition(V2d.add(slotsPosition, new V2d((int)(slotSize * xIndex * 1.2), (int)(-slotSize*yIndex * 1.1))));
			shadow.add(slot);
			slotIcons.add(slot);
			xIndex++;
			if (xIndex == 3) {
				xIndex = -1;
				yIndex = 1;
			}
		}
		// Each item goes to the slot index chosen by getUnitItemPosition, which must fall in 0..7
		// to index slotIcons.
		for (int i = 0; i < items.size(); i++) {
			Item item = itemManager.createItemById(items.get(i));
			ItemView icon = new ItemView(ctx, item, false);
			icon.resize(new V2d(slotSize));
			icon.setPosition(slotIcons.get(CharacterContent.getUnitItemPosition(icon)).getSpriteModel().getPosition());
			shadow.add(icon);
		}
		TextLabel label = new TextLabel(ctx, new TextInfo(playerView.getLabel(), 
				slotSize/4,
				ClientGS.getDefaultFontColor(), 
				ClientGS.getDefaultBoldFont(),
				TextAlign.CENTER
				), new V2d(0, (int)(slotSize*1.5)));
		label.getSpriteModel().setContainsRelativePositioning(true);
		shadow.add(label);
		// The close button sits at the top right of the slot grid and calls close(), which removes
		// the popup through the shadow check.
		Button closeButton = new Button(ctx, 
				GS.gameType == GAME.OMEGA ? new TextureInfo(RpgPack.ARROWS, 12) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE),
				new V2d(slotSize*(2), slotSize*1.4));
		closeButton.setSize(new V2d(slotSize/2));
		closeButton.getSpriteModel().setContainsRelativePositioning(true);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				L.d(this, "click close");
				close();
				return true;
			}
		});
		shadow.add(closeButton);
		
	}

	/**
	 * Height of the top strip plus the top inset; it is only the inset until updateTop has
	 * computed topHeight.
	 */
	@Override
	public int getMargin() {
		return topHeight + UIHelper.getTopMargin();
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
	public void openCraftingWindow(ArrayList<CraftedItem> items,
			ArrayList<Integer> materialItemsIds) {
		// Tab 4 is selected first, so the backpack opens directly on it.
		backGUI.setCurrentTab(4);
		if (!backGUI.isVisible()) {
			entityViewListener.openBackpack();
		}
	}

	@Override
	public void hideTextInput() {
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 info) {
		
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 info) {
		new OmegaBuildingInfoWindow(ctx, itemManager, info, entityViewListener);
	}

	@Override
	public void updatePlayerLife(int life) {
		lifeBar.setProgress(life);
	}

	/**
	 * parameters needs at least four entries, one for each bar; the relayout afterwards rebuilds
	 * the percentage labels.
	 */
	@Override
	public void updateLifeParameters(ArrayList<Integer> parameters) {
		for (int i = 0; i < lifeParamBars.size(); i++) {
			lifeParamBars.get(i).setProgress(parameters.get(i));
		}
		updateTop();
	}

	/**
	 * The flag is set before the relayout so updateTop switches to the single-row portrait layout.
	 */
	@Override
	public void onWindowOpened() {
		windowOpened = true;
		updateTop();
	}

	@Override
	public void onWindowClosed() {
		windowOpened = false;
		updateTop();
	}
	
}
