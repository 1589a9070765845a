package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.layer.LayerManager;

import java.util.ArrayList;

/**
 * The in-game interface of one game type (AlphaGUI, OmegaGUI, FTGUI), built and driven by
 * Scenario.
 */
public interface GUI {

	void init(GameContext ctx, LayerManager layerManager, Scenario scenario);

	void resize(V2d screenSize);

	MiniMap getMiniMap();

	Button getFireButton();

	void updateMessagesCount(int count, boolean mute);

	int getMiniMapBorder();

	/**
	 * Returns true when something was open and got closed.
	 */
	boolean close();

	Backpack getBackpack();

	Gravepack getGravepack();

	void release();

	ChatManager getChatManager();

	Toolbox getToolbox();

	/**
	 * Index 0 is the joystick margin, 1..4 the up, down, right and left button positions.
	 */
	ArrayList<V2d> getJoystickParameters();

	void onChangeWeapon(Item item, int place);

	void setAmmoCount(int count);

	void updateQuestLog(boolean add);

	void openPlayerView(EntityView playerView, ArrayList<Integer> items);

	int getMargin();

	Button getZoomIn();

	Button getZoomOut();

	void openCraftingWindow(ArrayList<CraftedItem> items, ArrayList<Integer> materialItemsIds);

	void hideTextInput();

	void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 info);

	void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 info);

	void updatePlayerLife(int life);

	void updateLifeParameters(ArrayList<Integer> parameters);

	void onWindowOpened();

	void onWindowClosed();
}
