/*
 * Builds and lays out the in-game HUD: a top bar with a chat strip and life bar, four
 * survival-parameter bars on a collapsible background, a minimap, slots, zoom buttons, and
 * settings and expand buttons. It hands backpack, gravepack, chat and toolbox work to Omega
 * components. init must run first, because it creates the fixed widgets, adds them to the window
 * layer and wires their click handlers. resize and updateTop then place everything from the icon
 * size and the screen size. updateTop is the shared layout routine and is rerun whenever
 * topExpanded, expandedBars, windowOpened or the bar values change, so those flags drive the
 * layout.
 */
package com.solsadex.game.alpha;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.ChatManager;
import com.solsadex.game.ClientGS;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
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
import com.solsadex.game.omega.OmegaGravepack;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.omega.OmegaToolbox;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class AlphaGUI implements GUI {

	/**
	 * Number of parameter bars. updateTop indexes its four-entry keys and colors arrays by bar
	 * index, so a larger value would throw there.
	 */
	private static final int LIFE_BARS_COUNT = 4;

	private GameContext ctx;
	private LayerManager layerManager;
	private Button expandButton;
	private CountButton settingsButton;
	private Button chat;
	private Button fireButton;
	private Button zoomIn;
	private Button zoomOut;
	private Icon top;
	private Icon slots;
	private Icon topMenu;
	private Icon shadow;
	private Icon separator;
	private ItemView currentWeapon;
	private EntityViewListener entityViewListener;
	private UIWindowListener windowListener;
	private SimpleProgressBar lifeBar;
	/**
	 * Nine offsets, cleared and rebuilt on each resize and handed out by reference through
	 * getJoystickParameters.
	 */
	private ArrayList<V2d> joystickParameters = new ArrayList<>();
	private OmegaChatManager chatManager;
	private OmegaToolbox toolbox;
	/**
	 * Kept so that a label created later in onChangeWeapon shows the current count. A negative
	 * value is shown as empty text.
	 */
	private int ammoCount;
	private TextLabel ammoCountLabel;
	private MiniMap miniMap;
	private OmegaBackGUI backGUI;
	private OmegaGravepack gravepack;
	/**
	 * Toggled by expandButton. When true, updateTop makes the top bar 1.8 margins tall instead of
	 * one.
	 */
	private boolean topExpanded = false;
	private ArrayList<SimpleProgressBar> lifeParamBars = new ArrayList<>();
	private Button barsBack;
	/**
	 * Persisted under "bars_expanded". It decides whether the bars show text labels and a taller
	 * background.
	 */
	private boolean expandedBars = false;
	private ItemManager itemManager;
	/**
	 * Set by onWindowOpened and onWindowClosed. In portrait it switches the bars to a single row
	 * across the screen.
	 */
	private boolean windowOpened;
	/**
	 * Cached by updateTop and returned by getMargin. It stays zero until updateTop has run with a
	 * known screen size.
	 */
	private int topHeight;

	@Override
	public void init(GameContext ctx, LayerManager layerManager, Scenario scenario) {
		this.ctx = ctx;
		this.layerManager = layerManager;
		itemManager = scenario.getItemManager();
		windowListener = scenario;
		entityViewListener = scenario;

		slots = new Icon(ctx, new TextureInfo(AlphaPack.SLOTS), V2d.V0, false);
		miniMap = new MiniMap(ctx, new TextureInfo(AlphaPack.MAP_BORDER));
		fireButton = new Button(ctx, new TextureInfo(RpgPack.NULL));
		settingsButton = new CountButton(ctx, new TextureInfo(OmegaPack.BUTTONS, 6), V2d.V0);
		expandButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 2));
		topMenu = new Icon(ctx, new TextureInfo(OmegaPack.TOP), V2d.V0, false);
		top = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.V0, false);
		chat = new Button(ctx, new TextureInfo(RpgPack.NULL));
		barsBack = new Button(ctx, new TextureInfo(OmegaPack.BLACK));
		barsBack.getSpriteModel().setContainsRelativePositioning(true);
		lifeBar = new SimpleProgressBar(ctx);
		separator = new Icon(ctx, new TextureInfo(OmegaPack.BUTTONS, 12), V2d.V0, false);
		zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_IN));
		zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.ZOOM_OUT));

		layerManager.getWindowLayer().addPlayable(slots);
		layerManager.getWindowLayer().addPlayable(miniMap);
		layerManager.getWindowLayer().addPlayable(top);
		layerManager.getWindowLayer().addPlayable(topMenu);
		layerManager.getWindowLayer().addPlayable(lifeBar);
		layerManager.getWindowLayer().addPlayable(chat);
		layerManager.getWindowLayer().addPlayable(settingsButton);
		layerManager.getWindowLayer().addPlayable(expandButton);
		layerManager.getWindowLayer().addPlayable(separator);
		layerManager.getWindowLayer().addPlayable(barsBack);
		layerManager.getWindowLayer().addPlayable(zoomIn);
		layerManager.getWindowLayer().addPlayable(zoomOut);

		// i is incremented before use, so the four bars get 1 through 4 as their third constructor
		// argument.
		int i=0;
		while (i<LIFE_BARS_COUNT) {
			i++;
			SimpleProgressBar bar = new SimpleProgressBar(ctx, 1000, i);
			lifeParamBars.add(bar);
			layerManager.getWindowLayer().addPlayable(bar);
		}

		// Defaults to "true" when nothing is saved. parseBoolean yields false for any text other
		// than "true", ignoring case.
		expandedBars = Boolean.parseBoolean(ctx.getFilesManager().readSetting("bars_expanded", "true"));
		// Construction order matters: gravepack takes backGUI, and chatManager takes gravepack.
		backGUI = new OmegaBackGUI(ctx, scenario.getItemManager(), scenario, top, scenario);
		gravepack = new OmegaGravepack(ctx, scenario.getItemManager(), backGUI, scenario);
		chatManager = new OmegaChatManager(ctx, gravepack, top);
		toolbox = new OmegaToolbox(ctx, scenario.getItemManager(), scenario, slots);

		settingsButton.setCount(0);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// With pending messages, a tap closes the backpack, resets the count and texture
				// through updateMessagesCount(0, false), and opens the notifications. With no
				// pending messages, the tap toggles the backpack.
				if (settingsButton.getCount() > 0) {
					if (backGUI.isVisible()) {
						backGUI.close();
					}
					settingsButton.setCount(0);
					updateMessagesCount(0, false);
					scenario.openMessageNotification();
				}
				else {
					if (backGUI.isVisible()) {
						backGUI.close();
					}
					else {
						scenario.openBackpack();
					}
				}
				return true;
			}
		});

		expandButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Flips the top height, relays out, and passes the screen size on to chat. If the
				// backpack is visible, openBackpack is called again.
				V2d screenSize = ctx.getLayerManager().getScreenSize();
				topExpanded = !topExpanded;
				updateTop();
				chatManager.setScreenSize(screenSize);
				if (backGUI.isVisible())
					scenario.openBackpack();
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

		// Only a long click is wired here, and it sends a weapon-swap packet to the server.
		fireButton.setOnLongClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
				return true;
			}
		});

		barsBack.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				V2d screenSize = ctx.getLayerManager().getScreenSize();
				// In portrait with a window open, the bars form a fixed row, so taps are ignored
				// and false is returned.
				if (windowOpened && screenSize.getX()<=screenSize.getY())
					return false;
				expandedBars = !expandedBars;
				ctx.getFilesManager().saveSetting("bars_expanded", new Boolean(expandedBars).toString());
				updateTop();
				return true;
			}
		});
	}

	/**
	 * Recomputes every top-area widget and rebuilds the bar labels from the current flags and bar
	 * progress values.
	 */
	protected void updateTop() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		// Returns early while the screen size is still unknown, so calls made before the first
		// layout do nothing.
		if (screenSize==null) return;
		int margin = UIHelper.getIconSize().getX();
		int topHeight = margin;
		// The compound assignment truncates to int. For a margin of 64 the height becomes 115,
		// since 64 * 1.8 = 115.2.
		if (topExpanded)
			topHeight *= (2.0 - 0.2);
		this.topHeight = topHeight;
		// The menu is a fifth of a margin shorter than the top bar. For a margin of 64 that gives
		// 52, or 103 when expanded.
		int menuHeight = topHeight - margin / 5;

		// Strictly greater, so a square screen is laid out as portrait here.
		boolean landscape = screenSize.getX() > screenSize.getY();
		top.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), topHeight));
		top.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - topHeight / 2));

		expandButton.getSpriteModel().setTextureNumber(topExpanded ? 2 : 4);
		// In landscape, three margins on the right are reserved for the bars panel, and the menu,
		// life bar and chat shrink by that amount. In portrait the panel sits under the menu, so
		// nothing is reserved.
		int barsSpace = 3 * margin;

		// The panel is 1.4 margins tall when labels are shown, which takes the same condition as
		// the label loop below, and 0.7 margins otherwise.
		V2d barsBackSize = new V2d(3 * margin, (expandedBars && (!windowOpened || landscape)) ? 1.4 * margin : margin * 0.7);
		V2d barsBackPos = new V2d(barsBackSize.getX() / 2, screenSize.getY() - menuHeight -
				(expandedBars && (!windowOpened || landscape) ? 0.84 : 0.5) * margin);

		if (landscape) {
			barsBackPos = new V2d(screenSize.getX() - barsBackSize.getX() / 2, screenSize.getY() -
					(expandedBars ? 0.74 : 0.4) * margin);
		}
		else {
			barsSpace = 0;
		}

		topMenu.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - barsSpace, menuHeight));
		topMenu.setPosition(new V2d(screenSize.getX() / 2 - barsSpace / 2, screenSize.getY() - menuHeight / 2));

		lifeBar.resize(new V2d(screenSize.getX() - barsSpace, margin / 10), new V2d(screenSize.getX() / 2 - barsSpace / 2, screenSize.getY() - menuHeight - margin / 10));

		chat.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - 1.6 * margin - barsSpace, topHeight));
		chat.setPosition(new V2d(screenSize.getX() / 2 - margin * 0.8 - barsSpace / 2, screenSize.getY() - topHeight / 2));

		barsBack.getSpriteModel().setRequestedSize(barsBackSize);
		barsBack.setPosition(barsBackPos);
		// Children are rebuilt on every call. Without this clear, labels and arrows would pile up
		// on each relayout.
		barsBack.getContainedPlayables().clear();
		// When collapsed in landscape, an arrow icon is added and the panel grows by half a
		// margin. When collapsed in portrait with a window open, the panel is stretched across the
		// whole width.
		if (!expandedBars) {
			if (landscape) {
				barsBack.add(new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 2), new V2d(0, -0.45*margin), new V2d(margin/3), false));
				barsBack.getSpriteModel().getRequestedSize().setY((int) (barsBackSize.getY()+margin*0.5));
			}
			else {
				if (windowOpened) {
					barsBack.getSpriteModel().getPosition().setX(screenSize.getX()/2);
					barsBack.getSpriteModel().getRequestedSize().setXY(
							screenSize.getX(),
							(int) (barsBackSize.getY()+margin*0.06));
				}
			}
		}

		// Both arrays are indexed by bar index. The colors are ARGB values with full alpha.
		String[] keys = { "thirst", "hunger", "sick", "rad" };
		int colors[] = { 0xFF5B95AD, 0xFFAB5D00, 0xFF40A139, 0xFFBDC932 };

		// In portrait with a window open, the black top grows by an eighth of a margin so it sits
		// behind the row of bars.
		if (windowOpened && !landscape) {
			top.getSpriteModel().getRequestedSize().setY(top.getSpriteModel().getRequestedSize().getY()+margin/8);
		}

		for (int i=0;i<lifeParamBars.size();i++) {
			SimpleProgressBar bar = lifeParamBars.get(i);
			if (windowOpened && !landscape) {
				// The width is split into four columns, and each bar is 95% of a column, centered
				// in column i. For a width of 400, w is 100 and the centers are 50, 150, 250 and
				// 350.
				int w = screenSize.getX()/4;
				bar.resize(new V2d(0.95*w, margin/12), new V2d(w/2+w*i, (int) (barsBackPos.getY()+margin*0.26)));
			}
			else {
				// The bars are stacked downward from the panel: 0.33 margins apart when expanded
				// and 0.16 when collapsed.
				bar.resize(new V2d(0.95*barsBackSize.getX(), margin/12),
						new V2d(barsBackPos.getX(), (int) (barsBackPos.getY()+(expandedBars?0.6:0.26)*margin-(expandedBars?0.33:0.16)*margin*i)));
			}

			if (expandedBars && (!windowOpened || landscape)) {
				TextInfo title = new TextInfo(ctx.getNotificationsManager().getString(keys[i]),
						(int) (0.26*margin),
						colors[i],
						ClientGS.getDefaultFont());
				TextLabel label = new TextLabel(ctx, title, new V2d((-margin)*1.42, 0.6*margin-0.32*margin*i));
				label.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(label);

				// Progress is divided by 10 and shown as a percent, so 1000 displays as "100%".
				// Two-character results get a leading space, so 50 shows as " 5%", the same width
				// as "50%".
				String s = (bar.getProgress()/10)+"%";
				if (s.length()==2)
					s = " "+s;
				TextInfo progress = new TextInfo(s, (int) (0.26*margin), colors[i], ClientGS.getDefaultFont());
				label = new TextLabel(ctx, progress, new V2d(0.85*margin, 0.6*margin-0.32*margin*i));
				label.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(label);
			}
		}

		// The gravepack sits just below the black top, and 0.45 margins lower when the expanded
		// bars panel occupies the landscape corner.
		if (expandedBars && landscape) {
			gravepack.setPosition(new V2d(0, this.top.getSpriteModel().getRequestedSize().getY()+margin*0.45));
		}
		else {
			gravepack.setPosition(new V2d(0, this.top.getSpriteModel().getRequestedSize().getY()));
		}

		// Zoom buttons sit at the left under the top bar. In portrait both move one margin lower
		// to clear the bars panel.
		zoomIn.setPosition(new V2d((int)(margin*0.45), screenSize.getY()-topHeight-margin*(landscape?0.8:1.8)));
		zoomOut.setPosition(new V2d((int)(margin*0.45), screenSize.getY()-topHeight-margin*(landscape?1.8:2.8)));
	}

	@Override
	public void resize(V2d screenSize) {
		int margin = UIHelper.getIconSize().getX();
		// Scale is relative to a 64-pixel icon size.
		double scale = margin / 64.0;
		// Used as the inset from the top-right corner for the separator, settings and expand
		// buttons.
		int miniMapSize = (int) (margin * 0.4);

		boolean vertical = screenSize.getX() < screenSize.getY();
		// Runs updateTop before the widgets below are sized.
		updateTop();

		ctx.getGameListener().setTextInputParameters(
				vertical ? (int) (margin * 1.1) : (int) (margin * 0.9),
						"default", ClientGS.getDefaultFontColor());

		zoomIn.getSpriteModel().setRequestedSize(new V2d(margin));
		zoomOut.getSpriteModel().setRequestedSize(new V2d(margin));

		// The minimap is 2.4 margins square. Its center is half its size from the origin, which
		// puts it in the corner at coordinate zero.
		miniMap.setSize(new V2d((int) (margin * 2.4)));
		miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2, miniMap.getSize().getX() / 2));
		slots.setTexture(new TextureInfo(AlphaPack.SLOTS));
		slots.getSpriteModel().scale(scale * 1.4);
		slots.setPosition(new V2d(screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2, slots.getSpriteModel().getRequestedSize().getY() / 2));

		int barsSpace = 0;
		// In landscape, the corner buttons shift left by the width of the bars panel placed there
		// by updateTop.
		if (!vertical)
			barsSpace = 3 * margin;

		separator.setPosition(new V2d(
				(int)(screenSize.getX() - miniMapSize - 0.45*margin) - barsSpace,
				screenSize.getY() - miniMapSize));
		separator.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		settingsButton.setPosition(new V2d(screenSize.getX() - miniMapSize - barsSpace, screenSize.getY() - miniMapSize));
		settingsButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		expandButton.setPosition(new V2d((int) (screenSize.getX() - miniMapSize - 0.8*margin) - barsSpace, screenSize.getY() - miniMapSize));
		expandButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		// backGUI is only created in init, so it is checked for null before the refresh.
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.refresh();
		}

		// Rebuilt from the current margin: a first entry of 0.9 margins, then eight points at x of
		// 0.5, 1.2 or 1.9 and y of 0.48, 1.2 or 1.85 margins.
		joystickParameters.clear();
		joystickParameters.add(new V2d((int) (0.9 * margin)));
		joystickParameters.add(new V2d((int) (1.2 * margin), 1.85 * margin));
		joystickParameters.add(new V2d((int) (1.2 * margin), 0.48 * margin));
		joystickParameters.add(new V2d((int) (1.9 * margin), (int) (1.2 * margin)));
		joystickParameters.add(new V2d(margin / 2, (int) (1.2 * margin)));
		joystickParameters.add(new V2d(margin / 2, 1.85 * margin));
		joystickParameters.add(new V2d((int) (1.9 * margin), 1.85 * margin));
		joystickParameters.add(new V2d((int) (1.9 * margin), 0.48 * margin));
		joystickParameters.add(new V2d(margin / 2, 0.48 * margin));

		toolbox.resize(screenSize, 0);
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
		// Texture 6 is used with no messages and texture 10 otherwise. The mute flag does not
		// affect anything here.
		if (count==0) {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 6));
		}
		else {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 10));
		}
		settingsButton.setCount(count);
	}

	@Override
	public int getMiniMapBorder() {
		// A quarter of the icon size.
		return UIHelper.getIconSize().getX() / 4;
	}

	@Override
	public boolean close() {
		// Closes one layer per call, backpack first and then the player-view overlay. It returns
		// false only when neither is open.
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.close();
			return true;
		}
		if (shadow != null) {
			ctx.getLayerManager().getWindowLayer().remove(shadow);
			shadow = null;
			// Notifies the scenario's window listener, which openPlayerView also notified on
			// opening.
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
	public void updateQuestLog(boolean show) {

	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 info) {}

	@Override
	public void onChangeWeapon(Item item, int hand) {
		// Only hand 0 drives the fire button. The old weapon view and ammo label are removed
		// before new ones are added, and a null item leaves the button empty.
		if (hand==0) {
			fireButton.remove(currentWeapon);
			fireButton.remove(ammoCountLabel);
			L.d(this, "onChangeWeapon");
			if (item!=null) {
				currentWeapon = new ItemView(ctx, item, false);
				currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
				int margin = UIHelper.getIconSize().getX();
				// The weapon icon is offset by -0.15 margin in x and +0.15 margin in y from its
				// default position.
				currentWeapon.getSpriteModel().setPosition(V2d.add(currentWeapon.getSpriteModel().getPosition(), (int)(-margin*0.15), (int)(margin*0.15)));
				fireButton.add(currentWeapon);

				// Uses the last stored ammoCount, so a count set before the weapon change is still
				// shown.
				TextInfo info = new TextInfo(ammoCount>=0 ? String.valueOf(ammoCount) : "", (int) (margin/2.7), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont());
				ammoCountLabel = new TextLabel(ctx, info, new V2d((int) (-0.8*margin), 0));
				ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
				fireButton.add(ammoCountLabel);
			}
		}
	}

	@Override
	public void setAmmoCount(int count) {
		// Always stored, so a label created later picks up the count even if none exists yet.
		this.ammoCount = count;
		if (ammoCountLabel!=null) {
			if (count >= 0) {
				ammoCountLabel.setText(String.valueOf(count));
			}
			else {
				ammoCountLabel.setText("");
			}
		}
	}

	@Override
	public void openPlayerView(EntityView playerView, ArrayList<Integer> itemIds) {
		windowListener.onWindowOpened();
		V2d screenSize = layerManager.getScreenSize();
		V2d center = V2d.div(screenSize, 2);
		// A full-screen shadow, 4 pixels larger than the screen, acts as the container for slots,
		// items and the name. close removes it as a whole.
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), center, V2d.add(screenSize, 4), false);
		ctx.getLayerManager().getWindowLayer().addPlayable(shadow);

		int itemSize;
		// Slots are a tenth of the width in landscape and a sixth in portrait.
		if (screenSize.getX()>screenSize.getY())
			itemSize = screenSize.getX() / 10;
		else
			itemSize = screenSize.getX() / 6;
		// Eight slots form two rows of four. col runs from -1 to 2, and then row switches to 1.
		// With an itemSize of 100, topLeftX is -64, the row 0 x values are -184, -64, 56 and 176,
		// and row 1 sits 110 lower, at y -60.
		int generalMargin = -itemSize;
		int topLeftX = (int) (generalMargin / 1.55);
		int topLeftY = itemSize / 2;
		int col = -1;
		int row = 0;
		ArrayList<Icon> slots = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			Icon slot = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			slot.getSpriteModel().setRequestedSize(new V2d(itemSize));
			slot.getSpriteModel().setPosition(V2d.add(new V2d(topLeftX, topLeftY), new V2d((int) (col * itemSize* 1.2), (int) (row * generalMargin* 1.1))));
			shadow.add(slot);
			slots.add(slot);
			col++;
			if (col == 3) {
				col = -1;
				row = 1;
			}
		}

		for (int i = 0; i < itemIds.size(); i++) {
			Item item = itemManager.createItemById(itemIds.get(i));
			ItemView itemView = new ItemView(ctx, item, false);
			itemView.resize(new V2d(itemSize));
			// The slot index comes from getUnitItemPosition. An index outside 0 to 7 makes
			// slots.get throw, and items sharing an index overlap.
			int k = CharacterContent.getUnitItemPosition(itemView);
			Icon slot = slots.get(k);
			itemView.setPosition(slot.getSpriteModel().getPosition());
			shadow.add(itemView);
		}

		TextInfo title = new TextInfo(playerView.getLabel(), itemSize / 4, ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont(),
				TextAlign.CENTER);
		// The player's name is centered 1.5 item sizes above the middle.
		TextLabel nameLabel = new TextLabel(ctx, title, new V2d(0, (int) (itemSize * 1.5)));
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		shadow.add(nameLabel);

	}

	@Override
	public int getMargin() {
		// Returns the cached top-bar height rather than the icon size.
		return topHeight;
	}

	@Override
	public void openCraftingWindow(ArrayList<CraftedItem> recipes, ArrayList<Integer> availableIds) {
		// The tab is selected first, so the backpack opens directly on tab 4.
		backGUI.setCurrentTab(4);
		if (!backGUI.isVisible()) {
			entityViewListener.openBackpack();
		}
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 info) {
		new OmegaBuildingInfoWindow(ctx, itemManager, info, entityViewListener);
	}

	@Override
	public void updatePlayerLife(int life) {
		lifeBar.setProgress(life);
	}

	@Override
	public void hideTextInput() {

	}

	@Override
	public void updateLifeParameters(ArrayList<Integer> parameters) {
		// parameters must have at least as many entries as there are bars, or get(i) throws.
		for (int i=0;i<lifeParamBars.size();i++) {
			SimpleProgressBar bar = lifeParamBars.get(i);
			bar.setProgress(parameters.get(i));
		}
		// Relays out so the percentage labels reflect the new values.
		updateTop();
	}

	@Override
	public void onWindowOpened() {
		// Relays out because portrait placement of the bars depends on this flag.
		windowOpened = true;
		updateTop();
	}

	@Override
	public void onWindowClosed() {
		// Relays out to restore the stacked bar layout.
		windowOpened = false;
		updateTop();
	}

	@Override
	public void release() {}

	@Override
	public Button getZoomIn() {
		return zoomIn;
	}

	@Override
	public Button getZoomOut() {
		return zoomOut;
	}

}
