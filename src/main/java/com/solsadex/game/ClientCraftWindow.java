/*
 * Craft window whose craft action sends the chosen craft id to the server over TCP.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.gui.CraftWindow;
import com.solsadex.game.gui.UIWindowListener;

import java.util.ArrayList;

public class ClientCraftWindow extends CraftWindow
{
	private Client client;
	
	
	public ClientCraftWindow( GameContext ctx, ItemManager itemManager, UIWindowListener windowListener, WeaponType weaponType, int characterLevel )
	{
		super( ctx, itemManager, windowListener, weaponType, characterLevel );
	}
	
	
	/**
	 * client stays null until show runs, so craftItem depends on show having been called first.
	 * The remaining arguments go to the base show.
	 */
	public void show( ArrayList<CraftedItem> itemsToCraft, ArrayList<Integer> materialItemsIds, Client client, int clanId )
	{
		this.client = client;
		super.show( itemsToCraft, materialItemsIds, clanId );
	}
	
	
	@Override
	protected void craftItem( int craftId )
	{
		client.sendTCP( new MMONetwork.PacketCraftItem( craftId ) );
	}
}
