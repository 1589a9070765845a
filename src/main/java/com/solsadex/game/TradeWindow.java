/*
 * Window for selling backpack items to a named hero over the network. The constructor lays out the
 * backpack grid, a caption and a gold counter. When GS.isAlphaOrOmega() holds, the caption is
 * shown as a notification instead of a label. Clicking an item opens its description with a sell
 * button, which records the item and asks for a numeric price. A valid price sends a sell packet
 * and closes the window, and soldItem is the later callback that credits the gold and updates the
 * grid.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.GameWindow;
import com.solsadex.game.gui.GoldCounter;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class TradeWindow extends GameWindow {

	/**
	 * Item picked by the last sell click; setSellPrice sends nothing while it is null.
	 */
	private Item sellingItem;
	private GameContext ctx;
	private String sellToHero;
	private Client client;
	private ArrayList<Integer> backpackItemIds;
	private TextLabel caption;
	private GoldCounter goldCounter;

	public TradeWindow(GameContext ctx, String sellToHero, Client client,
			ItemManager itemManager, long gold, ArrayList<Integer> backpackItemIds, UIWindowListener uiWindowListener, 
			Backpack backpack) {
		super(ctx, uiWindowListener, itemManager, backpack);
		this.ctx = ctx;
		this.sellToHero = sellToHero;
		this.client = client;
		this.backpackItemIds = backpackItemIds;
		addBackground();
		setStorageItems(backpackItemIds, null,
				GS.isAlphaOrOmega() ? 0 : 1, -1, true);
		String sellText = ctx.getNotificationsManager().getString("sell_item_to_hero") + sellToHero;
		
		// Font size is 40% of the icon width, truncated, so a 64-pixel icon gives 25 (from 25.6).
		// The label is centred, and its y is the screen height minus that same amount.
		TextInfo textInfo = new TextInfo(sellText, 
				(int)(UIHelper.getIconSize().getX()*0.4), -1);
		textInfo.setAlign(TextAlign.CENTER);
		V2d pos = new V2d(screenSize.getX()/2,
				screenSize.getY() - (int)(UIHelper.getIconSize().getX()*0.4));		
		caption = new TextLabel(ctx, textInfo, pos);
		if (GS.isAlphaOrOmega()) {
			ctx.getNotificationsManager().showNotification(sellText, 1);
		} else {
			add(caption);
		}
		
		// Gold digits are 40% or 85% of a slot, so a 100-pixel slot gives 40 or 85.
		int goldSize = GS.isAlphaOrOmega() ? (int)(slotSize*0.4) : (int)(slotSize*0.85);
		FontType fontType = GS.gameType == GAME.OMEGA ? FontType.OMEGA_BOLD : FontType.BLACK;
		this.goldCounter = new GoldCounter(ctx, gold, goldSize, false, fontType);
		addSpace(goldCounter, 1);
	}

	@Override
	public void itemClicked(final ItemView view, final int slotNumber) {
		final ItemDescription itemDescription = 
				new ItemDescription(ctx, itemManager, view, true, true, true);
		
		Button sell;
		if (GS.isAlphaOrOmega()) {
			TextureInfo textureInfo = new TextureInfo(RpgPack.TEXT_BUTTONS, 0);
			TextInfo text = new TextInfo(ctx.getNotificationsManager().getString("sell"), 
					UIHelper.getIconSize().getX()/3, -16777216, ClientGS.getDefaultBoldFont());
			sell = new TextButton(ctx, textureInfo, text);
		} else {
			sell = new Button(ctx,
					new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.SELL_ITEM));
		}
		sell.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				sellingItem = view.getItem();
				sellItem();
				itemDescription.close();
				return true;
			}
		});
		itemDescription.addButton(sell, 1);
	}
	
	private void sellItem() {
		String hint = ctx.getNotificationsManager().getString("selling_price");
		TextInputListener listener = new TextInputListener() {
			
			@Override
			public void onTextEntered(String text) {
				// Text that is not a whole number, including empty text, makes Long.valueOf throw.
				// The exception is swallowed, so nothing is sent and the window stays open.
				try {
					Long price = Long.valueOf(text);
					setSellPrice(price);
				} catch (NumberFormatException e) {}
			}
		};
		ctx.getGameListener().showTextInput(TextInputType.NUMBER, listener, hint);
	}

	/**
	 * Sends the buyer's name, the item id and the price as a long, then closes the window at once
	 * without waiting for a reply.
	 */
	public void setSellPrice(Long price) { 
		if (this.sellingItem != null) {	
			this.client.sendTCP(new MMONetwork.PacketPlayerSellItemV2(
					this.sellToHero, this.sellingItem.getId(), price.longValue()));	
			close();
		} 
	}
	
	/**
	 * Adds the price to the counter and removes the first equal id from the list passed to the
	 * constructor, changing that list in place; remove(Object) is used because the id is boxed. It
	 * then rebuilds the grid with the same arguments the constructor used.
	 */
	public void soldItem(int id, int price) {
		goldCounter.addNumber(price);
		backpackItemIds.remove(new Integer(id));
		setStorageItems(backpackItemIds, null,
				GS.isAlphaOrOmega() ? 0 : 1, -1, true);
	}

}
