/*
 * A shop window that shows the shop's priced stock in the first row, then a gold counter, then the
 * player's backpack items in the row after it. itemClicked opens an item description with one buy
 * or sell button; pressing it runs buySellItem. buySellItem checks gold and backpack space,
 * updates the local gold and slot count, and hands the trade to the subclass through buyItem or
 * sellItem. The backpack ids and prices are parallel lists matched by index. refreshBackpack
 * replaces both lists and the gold, then redraws the backpack row and the counter.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.util.L;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public abstract class ShopView extends GameWindow {
   /**
    * Parallel to backpackPrices: the price of the item at index i is backpackPrices.get(i), so
    * both lists must be changed together.
    */
   private ArrayList<Integer> backpackItemIds;
   private GoldCounter goldCounter;
   private ArrayList<Integer> backpackPrices;
   /**
    * Row where the backpack grid starts, as returned by addSpace; refreshBackpack redraws from
    * this row.
    */
   private int backpackRow;
   private Button buySellButton;
   /**
    * Local gold total, changed at once by buySellItem and overwritten by refreshBackpack.
    */
   protected long gold;
   private ArrayList<Integer> shopPrices;
   private WeaponType weaponType;

   public ShopView(final GameContext ctx, WeaponType weaponType, UIWindowListener listener, ItemManager itemManager, long gold, ArrayList<Integer> back
           , ArrayList<Integer> shop, Backpack backpack, ArrayList<Integer> backpPrices, ArrayList<Integer> shopPr) {
      super(ctx, listener, itemManager, backpack);
      this.weaponType = weaponType;
      this.backpackPrices = backpPrices;
      this.shopPrices = shopPr;
      this.gold = gold;
      this.backpackItemIds = back;
      this.backpack = backpack;
      this.addBackground();
      this.setStorageItems(shop, shopPr, 0, -1, false);
      // Counter width as a fraction of the slot size; for a slotSize of 100 it is 30 in
      // alpha/omega games and 85 otherwise.
      int width = (int)(this.slotSize * (GS.isAlphaOrOmega() ? 0.3D : 0.85D));
      FontType fontType = GS.gameType == GAME.OMEGA?FontType.OMEGA_BOLD : FontType.BLACK;
      this.goldCounter = new GoldCounter(ctx, gold, width, false, fontType);
      // The counter takes the row after the shop grid, and the backpack is drawn in the row that
      // addSpace returns.
      this.backpackRow = this.addSpace(this.goldCounter, 0);
      this.setStorageItems(back, backpPrices, this.backpackRow,
              this.backpack.getFreeSpace(), true);
   }

   public void itemClicked(final ItemView itemView, int howMany) {
      Item item = itemView.getItem();
      final ItemDescription desc = new ItemDescription(this.ctx, this.itemManager, itemView, ItemHelper.isForCharacterClass(this.weaponType, item), true, true);
      // A howMany of zero puts the dialog in buy mode (1); any other value puts it in sell mode
      // (0).
      final int buy = howMany == 0?1:0;
      if(GS.isAlphaOrOmega()) {
         this.buySellButton = new TextButton(this.ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(buy != 0?"buy":"sell"), UIHelper.getIconSize().getX() / 3, -16777216, ClientGS.getDefaultBoldFont()));
      } else {
         // Frame buy ^ 1 gives 0 for buy and 1 for sell; it is replaced just below by the BUY_ITEM
         // or SELL_ITEM frame.
         this.buySellButton = new Button(this.ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, buy ^ 1));
      }

      desc.addButton(this.buySellButton, 1);
      // Silent on click because buySellItem plays its own sound, and only when a trade goes
      // through.
      this.buySellButton.setClickSound(null);
      this.buySellButton.setOnClickListener(new OnClickListener() {
         public boolean onClick() {
            ShopView.this.buySellItem(itemView, buy != 0);
            desc.close();
            return true;
         }
      });
      if(!GS.isAlphaOrOmega()) {
         if(buy != 0) {
            this.buySellButton.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.BUY_ITEM));
         } else {
            this.buySellButton.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.SELL_ITEM));
         }
      }

   }

   private void buySellItem(ItemView itemView, boolean buy) {
      Item item = itemView.getItem();
      int price = itemView.getPrice();
      int indexToRemove;
      if(!buy) {
         // Selling has no price or gold check: it frees a slot, adds the price and removes the
         // item at once.
         this.backpack.increaseFreeSpace();
         this.gold += price;
         this.sellItem(item.getId());
         // The index is read before the id is removed so the price at the same position can be
         // dropped; remove(Object) takes the first match, the same entry indexOf found.
         indexToRemove = this.backpackItemIds.indexOf(Integer.valueOf(item.getId()));
         this.backpackItemIds.remove(Integer.valueOf(item.getId()));
         this.backpackPrices.remove(indexToRemove);
         L.d(this, "sell item");
         this.ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
         this.refreshBackpack(this.backpackItemIds, this.gold, this.backpackPrices);
      } else if(price > 0 && this.gold >= price) {
         // BEAST items are bought without taking a backpack slot.
         if(item.getType() == ItemType.BEAST) {
            this.gold -= price;
            this.ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
            this.buyItem(item.getId());
         } else {
            if(this.backpack.hasFreeSpace()) {
               this.backpack.decreaseFreeSpace();
               this.gold -= price;
               this.ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
               this.buyItem(item.getId());
            } else {
               // A full backpack leaves gold and slots unchanged.
               this.ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", 0);
            }

         }
      } else {
         this.ctx.getNotificationsManager().showNotification("NOT_ENOUGH_MONEY", 0);
      }
   }

   protected abstract boolean buyItem(int itemId);

   protected abstract void sellItem(int itemId);

   /**
    * Replaces the lists and gold, then redraws the backpack from backpackRow with the backpack's
    * current free space and shows the new total.
    */
   public void refreshBackpack(ArrayList<Integer> back, long money, ArrayList<Integer> backPrices) {
      this.backpackItemIds = back;
      this.backpackPrices = backPrices;
      this.gold = money;
      this.setStorageItems(back, this.backpackPrices, this.backpackRow, this.backpack.getFreeSpace(), true);
      this.goldCounter.setNumber(money);
   }

   /**
    * Redraws from the state held now, e.g. after buySellItem changed gold.
    */
   public void refresh() {
      this.refreshBackpack(this.backpackItemIds, this.gold, this.backpackPrices);
   }

   public void refreshShop(ArrayList<Integer> shop) {
      // Keeps the prices given at construction, so the new shop list must line up with them by
      // index.
      this.setStorageItems(shop, this.shopPrices, 0, 0, false);
   }
}
