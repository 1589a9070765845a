/*
 * Gravepack that carries out its two actions only by sending a TCP packet through the client from
 * the entity view listener. The local item lists are left unchanged.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.Gravepack;

public class ClientGravepack extends Gravepack {

	private EntityViewListener entityViewListener;

	public ClientGravepack(GameContext ctx, ItemManager itemManager, Backpack backpack, EntityViewListener entityViewListener) {
		super(ctx, itemManager, backpack);
		this.entityViewListener = entityViewListener;
	}

	@Override
	protected void addItemToBackpack(int currentSlotId) {
		// The slot id goes to the server unchanged.
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddToBackpack(currentSlotId));
	}

	@Override
	protected void removeAll() {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketClearGravepack());
	}
}
