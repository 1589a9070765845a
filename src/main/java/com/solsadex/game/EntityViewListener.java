/*
 * Interface through which entity views and windows reach shared game state: the network client,
 * the hero, map sizes, packet listener registration, perks, quest log, and actions such as opening
 * the backpack or showing a conversation.
 */
package com.solsadex.game;

import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.Sentence;
import com.solsadex.game.entities.Unit;
import com.solsadex.game.gui.AnimationsManager;
import com.solsadex.game.gui.ConversationListener;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public interface EntityViewListener {
	void setCurrentEntity(EntityView entityView);

	EntityView getEntity(int id);

	boolean closeForeground();

	V2d getMapPixelSize();

	V2d getVisibleMapSize();

	void registerPacketListener(Class packetClass, PacketListener packetListener);

	boolean isNearHero(V2d position);

	void onChooseBuildingPosition(int buildingId);

	Unit getHero();

	/**
	 * ClientGravepack sends its packets through the client returned here.
	 */
	Client getClient();

	BuildingDescription getBuildingsDescription();

	void openBackpack();

	void onChangeWeapon(int weaponId, int place);

	void unregisterPacketListener(Class packetClass);

	int getLevel();

	ClanClientInfo getClan();

	AnimationsManager getAnimationsManager();

	HashMap<Integer, Perk> getPerks();
	
	HashMap<Integer, String> getQuestLog();

	void showConversation(GameContext ctx, ArrayList<Sentence> sentences, ConversationListener listener);

}
