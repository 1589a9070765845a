/*
 * Builds a full-screen tabbed window on the window layer, sized from the screen dimensions, with
 * eight tab buttons that each open a different TabContent below them. show stores the gravepack,
 * marks the window shown, notifies the listener and calls display, which lays out the background
 * and tabs and then triggers the current tab. Every playable display adds is recorded in icons so
 * hide can remove it, and refresh rebuilds the window by calling hide then display. currentTab
 * persists across rebuilds, so the same tab reopens.
 */
package com.solsadex.game;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.Tutorial;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.BackpackContent;
import com.solsadex.game.model.ui.impl.CharacterContent;
import com.solsadex.game.model.ui.impl.ClanContent;
import com.solsadex.game.model.ui.impl.CraftingContent;
import com.solsadex.game.model.ui.impl.FriendsContent;
import com.solsadex.game.model.ui.impl.InfoContent;
import com.solsadex.game.model.ui.impl.PerksContent;
import com.solsadex.game.model.ui.impl.QuestLogContent;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.model.ui.impl.ViewType;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaBackGUI extends Backpack{

	private GameContext ctx;

	private boolean shown=false;
	private boolean vertical;

	/**
	 * Every playable placed on the window layer through add, so that hide can remove exactly
	 * those.
	 */
	private ArrayList<Playable>icons = new ArrayList<>();
	private ArrayList<Button>tabs = new ArrayList<>();
	/**
	 * Index of the tab that display triggers. It is updated on each tab click and kept through
	 * hide, so a refresh reopens the same tab.
	 */
	private int currentTab=0;

	private int TABS_COUNT=8;
	private TabContent tabContent;
	private ItemManager itemManager;

	private V2d screenSize;

	private int slotSize;

	private UIWindowListener uiWindowListener;

	private Playable top;

	private double scale;

	private EntityViewListener entityViewListener;

	private int margin;

	private Gravepack gravepack;

	public OmegaBackGUI(GameContext ctx,
			ItemManager itemManager,
			UIWindowListener uiWindowListener,
			Playable top,
			EntityViewListener entityViewListener)
	{
		this.ctx=ctx;
		this.itemManager = itemManager;
		this.uiWindowListener=uiWindowListener;
		this.top=top;
		this.entityViewListener=entityViewListener;
	}

	public void display()
	{
		screenSize = ctx.getLayerManager().getScreenSize();

		// Reserved space above the window: the height of top's sprite plus the UI top margin.
		margin = top.getSpriteModel().getRequestedSize().getY() + UIHelper.getTopMargin();
		gravepack.setPosition(new V2d(0,margin));

		slotSize=0;

		// Portrait when width is less than height. Each orientation takes the smaller of two size
		// limits.
		vertical = screenSize.getX() < screenSize.getY();

		if(vertical)
		{
			// Example: 1080x1920 with margin 120 gives 1800/7.1 = 253, but 1080/5.1 = 211.7 is
			// smaller, so slotSize becomes 211.
			slotSize = (int)((screenSize.getY()-  margin)/7.1);

			if( screenSize.getX()/5.1 < slotSize)
			{
				slotSize = (int)(screenSize.getX()/5.1);
			}
		}
		else
		{
			// Example: 1920x1080 with margin 120 gives 1920/8.1 = 237, but 960/4.7 = 204.2 is
			// smaller, so slotSize becomes 204.
			slotSize = (int)(screenSize.getX()/8.1);

			if( (screenSize.getY()-  margin)/4.7 < slotSize)
			{
				slotSize = (int)((screenSize.getY()-  margin)/4.7);
			}
		}

		// Sprites are scaled relative to a 64-pixel base, so slotSize 204 gives scale 3.1875.
		scale = slotSize/64.0;

		TextureInfo blackTexture = new TextureInfo(OmegaPack.BLACK);
		Icon blackIcon = new Icon(ctx, blackTexture, V2d.div(screenSize, 2), false);
		blackIcon.getSpriteModel().setRequestedSize(screenSize);

		TextureInfo tImage = new TextureInfo(OmegaPack.BACKGROUND);
		Icon windowIcon = new Icon(ctx, tImage, V2d.V0, false);
		SpriteModel spriteModel = windowIcon.getSpriteModel();
		// The background is shortened and shifted up by slotSize/3.6 so that the tab row fits at
		// the bottom of the area below the margin.
		spriteModel.setRequestedSize(new V2d(screenSize.getX(), (int)(screenSize.getY()-  margin - slotSize/3.6)));
		windowIcon.setPosition(new V2d(screenSize.getX() / 2,(int)((screenSize.getY()-  margin)/2 - slotSize/3.6)));

		add(windowIcon);

		// Top offset handed to each tab content's show, together with slotSize.
		int backMargin = (int)(margin + slotSize *0.45);

		for(int i=0; i<TABS_COUNT; i++)
		{
			// Tab button frame 0 marks the first tab and frame 2 is used for the rest. The icon
			// uses frame i for tab 0 and frame i+8 for the others, matching the unselected state
			// set in the click handler.
			TextureInfo tabTexture = new TextureInfo(OmegaPack.TAB_BUTTONS, (i==0) ? 0 : 2);
			Button tab = new Button(ctx,tabTexture);
			TextureInfo tabIconTexture = new TextureInfo(OmegaPack.TAB_ICONS, (i==0) ? i : i+8);
			Icon icon = new Icon(ctx, tabIconTexture, V2d.V0,false);
			tab.add(icon);
			tab.getSpriteModel().scale(scale);
			icon.getSpriteModel().scale(scale);
			// Tabs step 0.65 slot apart from 0.3 slot. With slotSize 204, tab 3 sits at x = 61.2 +
			// 397.8 = 459.
			tab.setPosition(new V2d((int)(slotSize*0.3 + slotSize*i*0.65),  (int)(screenSize.getY() -  margin-   tab.getSpriteModel().getRequestedSize().getY()/2 - slotSize *0.06)     )    );
			add(tab);

			tabs.add(tab);

			tab.setOnClickListener(new OnClickListener() {


				@Override
				public boolean onClick()
				{
					// Reset every tab to its unselected look
					for(int i=0; i<TABS_COUNT; i++)
					{
						tabs.get(i).setTextureInfo(new TextureInfo(OmegaPack.TAB_BUTTONS, 2));
						((Icon)tabs.get(i).getContainedPlayables().get(0)).setTexture(new TextureInfo(OmegaPack.TAB_ICONS, i+8));

					}

					// The loop variable above shadows i, so the clicked tab's position is looked
					// up in the tabs list instead.
					int index = tabs.indexOf(tab);

					// The selected look uses button frame 0 for the first tab and frame 1 for the
					// others, and icon frame index.
					tab.setTextureInfo(new TextureInfo(OmegaPack.TAB_BUTTONS, (index==0) ? 0 : 1));
					((Icon)tab.getContainedPlayables().get(0)).setTexture(new TextureInfo(OmegaPack.TAB_ICONS, index));


					// The old content is hidden before its reference is replaced, otherwise it
					// would stay on screen.
					if(tabContent!=null)tabContent.hide();

					switch (index)
					{
					case 0:tabContent=new BackpackContent(ctx, itemManager, OmegaBackGUI.this, entityViewListener, gravepack);
					break;
					case 1:tabContent=new CharacterContent(ctx, entityViewListener, OmegaBackGUI.this, itemManager, gravepack);
					break;
					case 2:tabContent=new PerksContent(ctx, entityViewListener, OmegaBackGUI.this);
					break;
					case 3:tabContent=new ClanContent(ctx, entityViewListener);
					break;
					case 4:tabContent=new CraftingContent(ctx, entityViewListener, OmegaBackGUI.this, itemManager);
					break;
					case 5:tabContent=new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
					break;

					case 6:tabContent=new QuestLogContent(ctx, entityViewListener);
					break;

					case 7:tabContent=new InfoContent(ctx, entityViewListener);
					break;

					// Reached only for an index outside 0–7, for example -1 if the tab is no
					// longer in the list. No content is shown then.
					default:
						tabContent=null;
						break;
					}

					currentTab=index;

					if(tabContent!=null)
					{
						tabContent.show(slotSize, backMargin);
					}

					return true;
				}
			});
		}

		// trigger runs the tab's click handler, which selects the tab and builds its content.
		tabs.get(currentTab).trigger();
	}

	private void add(Playable playable)
	{
		ctx.getLayerManager().getWindowLayer().addPlayable(playable);
		icons.add(playable);
	}

	@Override
	public boolean isVisible()
	{
		return shown;
	}

	public void hide()
	{
		if(tabContent!=null)
		{
			tabContent.hide();
		}

		// After removal both lists are emptied, so the next display starts from index 0 again.
		for(int i=0; i<icons.size(); i++)
		{
			ctx.getLayerManager().getWindowLayer().remove(icons.get(i));
		}
		icons.clear();
		tabs.clear();
	}

	public void close()
	{
		// hide alone leaves shown untouched, which lets refresh rebuild without changing
		// visibility. close also clears the flag.
		shown = false;
		hide();
		uiWindowListener.onWindowClosed();
	}

	@Override
	public void show(V2d position, Tutorial tutorial, Gravepack gravepack,
			ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold,
			WeaponType weaponType, int level, int life, int maxLife,
			int xp, int xpLevel, int levelPoints, boolean woman,
			String userLogin, ArrayList<Integer> atributes)
	{
		super.show(position, tutorial, gravepack, items, unitItems, gold, weaponType, level,
				life, maxLife, xp, xpLevel, levelPoints, woman, userLogin, atributes);

		shown = true;
		uiWindowListener.onWindowOpened();
		// Stored before display, which positions the gravepack and passes it to the backpack and
		// character contents.
		this.gravepack = gravepack;
		display();
	}

	@Override
	public void update(ArrayList<Integer> items, int life, int maxLife,
			long gold, int xp, int xpLevel,
			ArrayList<Integer> atributes, int levelPoints)
	{
		super.update(items, life, maxLife, gold, xp, xpLevel, atributes, levelPoints);
		// Unlike updateParameters, this rebuilds whether or not the window is shown.
		refresh();
	}

	@Override
	public void updateParameters(ArrayList<Integer> playerData)
	{
		super.updateParameters(playerData);
		if(isVisible())
		{
			refresh();
		}
	}

	public void refresh()
	{
		hide();
		display();
	}

	/**
	 * Takes effect on the next display, for example through refresh.
	 */
	public void setCurrentTab(int currentTab)
	{
		this.currentTab = currentTab;
	}



}
