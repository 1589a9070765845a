/*
 * ShopView whose sell and buy actions only send TCP packets over the given client. Gold and item
 * lists change only through the parent class or later server updates.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.ShopView;
import com.solsadex.game.gui.UIWindowListener;

import java.util.ArrayList;

public class ClientShop extends ShopView {

	private Client client;

	public ClientShop(GameContext ctx, WeaponType weaponType, UIWindowListener uiWindowListener, Client client, ItemManager itemManager, long gold, ArrayList<Integer> backpackItems, ArrayList<Integer> shopItems, Backpack backpack, ArrayList<Integer> backpackPrices, ArrayList<Integer> shopPrices) {
		super(ctx, weaponType, uiWindowListener, itemManager, gold, backpackItems, shopItems, backpack, backpackPrices, shopPrices);
		this.client = client;
	}

	@Override
	protected void sellItem(int id) {
		client.sendTCP(new MMONetwork.PacketSellItem(id));
	}

	@Override
	protected boolean buyItem(int id) {
		client.sendTCP(new MMONetwork.PacketBuyItem(id));
		// Reports success as soon as the packet is sent, without waiting for any reply from the
		// server.
		return true;
	}
}
