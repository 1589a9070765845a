/*
 * Receives shop-related packets and sorts them by type: a backpack refresh replaces the stored
 * item ids, prices and gold; a shop refresh is passed to refreshShop; a backpack-size packet
 * records the free slot count; item-validation packets are ignored.
 */
package com.fenrivo.mmo.screens;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;

import java.util.ArrayList;

public class NewShopView implements PacketListener {

    private GameContext ctx;
    private ClientItemManager itemManager;

    /**
     * Set only from a backpack-size packet; stays 0 until one arrives.
     */
    private int backpackFreeSpace;
    private long gold;
    /**
     * Both lists are taken from the same refresh packet and are held as the packet's own lists.
     */
    private ArrayList<Integer> backpackItemIds;
    private ArrayList<Integer> backpackPrices;

    public NewShopView(final MMOGame game, final GameScreen screen, GameContext ctx, final EntityViewListener listener, final UIWindowListener uiWindowListener, ClientItemManager itemManager, long gold, ArrayList<Integer> backpackItems, ArrayList<Integer> backpackPrices, ArrayList<Integer> shopItems, ArrayList<Integer> shopPrices, int backpackSize) {
    }


    @Override
    public void onReceivePacket(Object object) {
        if (object instanceof MMONetwork.PacketItemValid) {
            // item validation packets are ignored here
        } else if (object instanceof MMONetwork.PacketRefreshBackpackItemsV3) {
            MMONetwork.PacketRefreshBackpackItemsV3 data = (MMONetwork.PacketRefreshBackpackItemsV3) object;
            // Logs both list sizes so a mismatch between items and prices shows up in the debug
            // log.
            L.d("refresh backpack items=" + data.items.size() + " prices=" + data.prices.size());
            refreshBackpack(data.items, data.prices, data.gold);
        } else if (object instanceof MMONetwork.PacketRefreshShopItems) {
            MMONetwork.PacketRefreshShopItems items = (MMONetwork.PacketRefreshShopItems) object;
            refreshShop(items.items, items.prices);
        } else if (object instanceof MMONetwork.PacketBackpackSize) {
            MMONetwork.PacketBackpackSize packet = (MMONetwork.PacketBackpackSize) object;
            backpackFreeSpace = packet.freeSpace;
        }
    }

    /**
     * Replaces all three values at once, so items, prices and gold always come from the same
     * packet.
     */
    private void refreshBackpack(ArrayList<Integer> backpackItems, ArrayList<Integer> backpackPrices, long gold) {
        this.backpackItemIds = backpackItems;
        this.backpackPrices = backpackPrices;
        this.gold = gold;
    }

    public void refreshShop(ArrayList<Integer> itemIds, ArrayList<Integer> prices) {
    }

    private void buySellItem(Item item, boolean isNotForSale, int price) {
    }

}
