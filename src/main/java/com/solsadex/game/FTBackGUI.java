/*
 * Full-screen backpack window with five tabs. show stores the tutorial and gravepack, marks the
 * window shown, notifies the window listener, and calls display. display sizes slots to the
 * screen, adds a black backdrop, the background, the tab buttons and a close button to the window
 * layer, then opens the current tab. Every update calls refresh, which removes everything through
 * hide and runs display again. close also clears the shown flag and notifies the listener.
 */
package com.solsadex.game;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.FTBackpack;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.Tutorial;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.ClanContent;
import com.solsadex.game.model.ui.impl.FriendsContent;
import com.solsadex.game.model.ui.impl.InfoContent;
import com.solsadex.game.model.ui.impl.SkillsContent;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.model.ui.impl.ViewType;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTBackGUI extends Backpack {
	private boolean shown = false;
	/**
	 * Tracks every playable put on the window layer, including the backdrop added directly, so
	 * that hide can remove all of them.
	 */
	private ArrayList<Playable> icons = new ArrayList<>();
	private ArrayList<Button> tabs = new ArrayList<>();
	/**
	 * Kept across refresh, so rebuilding the window reopens the same tab.
	 */
	private int currentTab = 0;
	/**
	 * Must match the five cases in openTab and the frames of the tab icon texture.
	 */
	private int TABS_COUNT = 5;
	private GameContext ctx;
	private Gravepack gravepack;
	private UIWindowListener uiWindowListener;
	private EntityViewListener entityViewListener;
	private ItemManager itemManager;
	private TabContent tabContent;
	private boolean vertical;
	private int slotSize;
	private int margin;
	private double scale;
	private int backMargin;
	private Tutorial tutorial;
	private V2d screenSize;

	public FTBackGUI(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener, ItemManager itemManager) {
		this.ctx = ctx;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
		this.itemManager = itemManager;
	}

	public void display() {
		margin = UIHelper.getTopMargin();

		screenSize = ctx.getLayerManager().getScreenSize();
		vertical = screenSize.getX() < screenSize.getY();
		if (vertical) {
			// Portrait example: a 1080x1920 screen with margin 100 gives 1820/7.1 = 256. Since
			// 1080/5.1 = 211 is smaller, slotSize becomes 211.
			slotSize = (int) ((screenSize.getY() - margin) / 7.1);
			if (screenSize.getX() / 5.1 < slotSize) {
				slotSize = (int) (screenSize.getX() / 5.1);
			}

		} else {
			// Landscape example: a 1920x1080 screen with margin 100 gives 1920/8.1 = 237. The
			// height limit of 980/4.7 = 208 is smaller, so slotSize is 208.
			slotSize = (int) (screenSize.getX() / 8.1);

			if ((screenSize.getY() - margin) / 4.7 < slotSize) {
				slotSize = (int) ((screenSize.getY() - margin) / 4.7);
			}
		}

		final Icon black = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.div(screenSize, 2), false);
		black.getSpriteModel().setRequestedSize(screenSize);

		final Icon back = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK), V2d.V0, false);

		// With margin 100 and slotSize 208, this gives 216. The background fills the screen below
		// that strip, and the tab row sits in the strip.
		backMargin = (int) (margin + slotSize * 0.56);
		back.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), screenSize.getY() - backMargin));

		back.setPosition(new V2d(screenSize.getX() / 2, (screenSize.getY() - backMargin) / 2));

		ctx.getLayerManager().getWindowLayer().addPlayable(black);
		icons.add(black);
		add(back);

		// textures are drawn for a 96 px slot
		scale = ((double) slotSize) / 96;

		for (int i = 0; i < TABS_COUNT; i++) {
			final Button button = new Button(ctx, new TextureInfo(SpecificPack.TAB_BUTTONS, i == 0 ? 0 : 2));
			Icon icon = new Icon(ctx, new TextureInfo(SpecificPack.TAB_ICONS, i), V2d.V0, false);
			button.add(icon);
			button.getSpriteModel().scale(scale);
			icon.getSpriteModel().scale(scale * 0.7);
			double y = screenSize.getY() - margin - button.getSpriteModel().getRequestedSize().getY() / 2;
			// Tabs are spaced 0.88 slot apart, starting 0.4 slot from the left edge. With slotSize
			// 208, the first two tabs are at x = 83 and x = 266.
			button.setPosition(new V2d((int)((slotSize * i) * 0.88 + slotSize * 0.4), (int) (y - slotSize * 0.06)));
			add(button);
			tabs.add(button);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {

					openTab(button);
					return true;

				}

			});
		}

		Button close = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(RpgPack.ARROWS, 12) : new TextureInfo(RpgPack.UI_CONTROLLS, 11), V2d.V0);
		close.getSpriteModel().scale(scale);
		int y = screenSize.getY() - margin;
		double height = close.getSpriteModel().getRequestedSize().getY();
		close.setPosition(new V2d(screenSize.getX() - slotSize * 0.4, y - (int) (height * 0.4)));
		close.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				FTBackGUI.this.close();
				return true;

			}

		});
		add(close);
		// Must come after the loop, since it looks the button up in the tabs list that the loop
		// filled.
		openTab(tabs.get(currentTab));

	}

	private void openTab(Button button) {
		// Every tab is first set to frame 2, then the chosen one gets frame 0 if it is the first
		// tab, or frame 1 otherwise.
		for (int i = 0; i < TABS_COUNT; i++) {
			tabs.get(i).setTextureInfo(new TextureInfo(SpecificPack.TAB_BUTTONS, 2));
		}
		int index = tabs.indexOf(button);
		button.setTextureInfo(new TextureInfo(SpecificPack.TAB_BUTTONS, index == 0 ? 0 : 1));
		// The previous tab's content is hidden before the new one replaces it.
		if (tabContent != null) {
			tabContent.hide();
		}
		switch (index) {
			case 0:
				// The backpack tab gets this window and the gravepack that show stored before
				// calling display.
				tabContent = new FTBackpack(ctx, itemManager, uiWindowListener, this, entityViewListener, gravepack);
				break;
			case 1:
				tabContent = new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
				break;
			case 2:
				tabContent = new ClanContent(ctx, entityViewListener);
				break;
			case 3:
				tabContent = new SkillsContent(ctx, entityViewListener);
				break;

			case 4:
				tabContent = new InfoContent(ctx, entityViewListener);
				break;

			default:
				tabContent = null;
				break;
		}
		currentTab = index;
		if (tabContent != null) {
			tabContent.show(slotSize, backMargin);
			if (tutorial != null) {
				// atributes is inherited from Backpack. The tutorial only learns whether its
				// fourth entry is positive.
				tutorial.isBackpackFirstShown(atributes.get(3) > 0);

			}
		}

	}

	private void add(Playable playable) {
		ctx.getLayerManager().getWindowLayer().addPlayable(playable);
		icons.add(playable);
	}

	@Override
	public boolean isVisible() {
		return shown;

	}

	public void hide() {
		if (tabContent != null) {
			tabContent.hide();
		}

		// Everything tracked is removed and tabs is cleared, so the next display can rebuild both
		// lists from scratch.
		for (int i = 0; i < icons.size(); i++) {
			ctx.getLayerManager().getWindowLayer().remove(icons.get(i));
		}
		icons.clear();
		tabs.clear();
	}

	public void refresh() {
		hide();
		display();
	}

	public void close() {
		// The flag is cleared before hiding, so isVisible already reports false when the listener
		// is notified.
		shown = false;
		hide();
		uiWindowListener.onWindowClosed();
	}

	@Override
	public void show(V2d position, Tutorial tutorial, Gravepack gravepack, ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, WeaponType weaponType, int level, int life, int maxLife, int xp, int xpLevel, int levelPoints, boolean woman, String userLogin, ArrayList<Integer> atributes) {
		this.tutorial = tutorial;
		super.show(position, tutorial, gravepack, items, unitItems, gold, weaponType, level, life, maxLife, xp, xpLevel, levelPoints, woman, userLogin, atributes);
		shown = true;
		uiWindowListener.onWindowOpened();
		// Must be set before display, because opening the first tab builds the backpack content
		// with this gravepack.
		this.gravepack = gravepack;

		display();
	}

	@Override
	public void update(ArrayList<Integer> items, int life, int maxLife, long gold, int xp, int xpLevel, ArrayList<Integer> atributes, int levelPoints) {
		super.update(items, life, maxLife, gold, xp, xpLevel, atributes, levelPoints);

		// Each update rebuilds the whole window, which also recreates the open tab's content.
		refresh();

	}

}
