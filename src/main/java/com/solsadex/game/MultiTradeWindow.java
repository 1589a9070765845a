/*
 * Runs the client side of a two-party trade window. The local offer of item ids and gold is kept
 * in itemsOffer and goldOffer, and each change to it (an item added from the backpack popup, an
 * offered item clicked away, or a typed gold amount) resends the whole offer through updateOffer.
 * The other player's offer is drawn once in the constructor from the lists passed in and is never
 * edited here. Accept clicks only send a packet: the accepted flags and icons change only in
 * setAccept, and isBothAccepted reports when both are set.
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
import com.solsadex.game.gui.ItemsContainer;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.TextUtil;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class MultiTradeWindow extends GameWindow {
    /**
     * Set to true only in setAccept and never reset afterwards.
     */
    private boolean playerAccepted;
    private boolean weAccepted;
    private GameContext ctx;
    /**
     * Name of the other trader; it goes into every packet, and setAccept compares against it to
     * tell the two sides apart.
     */
    private String player;
    private Client client;
    /**
     * Item ids of the local offer; may hold duplicates, and is sent whole on each update.
     */
    private ArrayList<Integer> itemsOffer;
    private long goldOffer;
    private GoldCounter goldCounter;
    private Button acceptButton;
    /**
     * Shows the other player's accept state, while acceptButton shows the local one.
     */
    private Icon acceptIcon;

    public MultiTradeWindow(final GameContext ctx, final String player, final Client client, ItemManager itemManager,
                            ArrayList<Integer> playerOffer, long playerOfferGold,
                            ArrayList<Integer> weOffer, long weOfferGold,
                            ArrayList<Integer> backpackItems, long backpackGold,
                            UIWindowListener listener, Backpack backpack) {
        super(ctx, listener, itemManager, backpack);
        this.ctx = ctx;
        this.player = player;
        this.client = client;
        // Copied so that adding or removing ids here leaves the caller's weOffer list unchanged; a
        // null weOffer throws here.
        this.itemsOffer = new ArrayList<>(weOffer);
        this.goldOffer = weOfferGold;

        addBackground();

        // Fills the base window's item grid with the backpack items; the itemClicked override
        // below decides what a click on one of them does.
        setStorageItems(backpackItems, null, 0, -1, true);

        //your offer
        TextInfo yourOfferInfo = new TextInfo(ctx.getNotificationsManager().getString("your_offer"), (int) (UIHelper.getIconSize().getX() * 0.4), ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
        TextLabel yourOfferText = new TextLabel(this.ctx, yourOfferInfo);

        //player
        TextInfo playerOfferInfo = new TextInfo(player + ":", (int) (UIHelper.getIconSize().getX() * 0.4), ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
        TextLabel playerOfferText = new TextLabel(this.ctx, playerOfferInfo);

        //our gold
        int textSize = GS.isAlphaOrOmega() ? (int) (slotSize * 0.4) : (int) (slotSize * 0.85);
        FontType fontType = GS.gameType == GAME.OMEGA? FontType.OMEGA_BOLD : FontType.BLACK;
        goldCounter = new GoldCounter(ctx, backpackGold, textSize, false, fontType);
        addSpace(goldCounter, 0);

        // Every later position is derived from this on-screen spot of the backpack gold counter,
        // so addSpace must place it before this line reads it.
        V2d weOfferPosition = goldCounter.getSpriteModel().getPosition().toV2d();
        V2d offerOrigin = new V2d();

        // Portrait when the screen is narrower than tall; in portrait, and on alpha/omega skins,
        // the other player's offer is stacked under ours rather than beside it.
        boolean vertical = screenSize.getX() < screenSize.getY();

        if (GS.isAlphaOrOmega()) {
            if (vertical) {
                offerOrigin = new V2d(weOfferPosition.getX() - slotSize * 1.5, weOfferPosition.getY() + slotSize * 0.5);
            } else {
                // Landscape alpha/omega anchors the offer just left of the screen centre, 0.6 slot
                // above the listener's bottom margin.
                offerOrigin = new V2d(screenSize.getX() / 2 - slotSize * 0.15, (int) (screenSize.getY() - listener.getMargin() + slotSize * 0.6));
            }
        } else {
            int x = weOfferPosition.getX();
            int y = weOfferPosition.getY();
            offerOrigin = new V2d(x, y);
        }


        Icon offerSeparator = new Icon(this.ctx, new TextureInfo(RpgPack.SEPARATOR),
                new V2d(offerOrigin.getX() + slotSize * 2, offerOrigin.getY() - (GS.isAlphaOrOmega() ? slotSize * 0.85 : slotSize * 0.6)));
        SpriteModel model = offerSeparator.getSpriteModel();
        // Thin horizontal rule: 0.03 slot tall, 5 slots wide when stacked and 20 slots wide to
        // span both offers side by side.
        model.setRequestedSize(new V2d(slotSize * (vertical || GS.isAlphaOrOmega()? 5 : 20), slotSize * 0.03));
        offerSeparator.getSpriteModel().setShiftable(false);
        add(offerSeparator);

        final GoldCounter offerGoldCounter = new GoldCounter(ctx, weOfferGold, textSize, false, fontType);
        add(offerGoldCounter);

        if (GS.isAlphaOrOmega()) {
            offerGoldCounter.setPosition(new V2d(offerOrigin.getX() + slotSize * 1.5, offerOrigin.getY() - slotSize * 1.2));
        } else {
            offerGoldCounter.setPosition(new V2d(offerOrigin.getX() + slotSize * 1.5, offerOrigin.getY() - slotSize));
        }
        // Label sits 1.9 slots left of the offer gold counter and a quarter slot higher.
        yourOfferText.getSpriteModel().setPosition(new V2d(offerGoldCounter.getSpriteModel().getPosition().getX() - slotSize * 1.9, offerGoldCounter.getSpriteModel().getPosition().getY() + slotSize * 0.25));
        add(yourOfferText);

        TextureInfo offerButtonTextureInfo;
        if(GS.isAlphaOrOmega()){
            offerButtonTextureInfo = new TextureInfo(RpgPack.UI_CONTROLLS, 3);
        } else {
            offerButtonTextureInfo = new TextureInfo(RpgPack.ACTION_BUTTONS, 1);
        }

        Button offerButton = new Button(ctx, offerButtonTextureInfo);
        // The gold button sits 2.5 slots right of the backpack gold counter.
        offerButton.setPosition(new V2d(goldCounter.getSpriteModel().getPosition().getX() + slotSize * 2.5, goldCounter.getSpriteModel().getPosition().getY()));
        offerButton.setSize(new V2d((int) (slotSize * 0.8)));
        add(offerButton);

        offerButton.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                String title = ctx.getNotificationsManager().getString("offer_gold") + " ";
                ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {

                    @Override
                    public void onTextEntered(String input) {
                        try {
                            // Non-numeric input throws NumberFormatException and is ignored, so
                            // the counter and the sent offer keep their previous gold.
                            goldOffer = Long.valueOf(input);
                            offerGoldCounter.setNumber(goldOffer);
                            updateOffer();
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }, title);
                return true;
            }
        });

        // Accept button texture depends on the skin
        TextureInfo acceptButtonTextureInfo = new TextureInfo(RpgPack.UI_CONTROLLS, GS.isAlphaOrOmega() ? 2 : 18);

        this.acceptButton = new Button(ctx, acceptButtonTextureInfo);
        // Same 2.5 slot gap, to the right of our offer's gold counter.
        this.acceptButton.setPosition(new V2d(offerGoldCounter.getSpriteModel().getPosition().getX() + slotSize * 2.5, offerGoldCounter.getSpriteModel().getPosition().getY()));
        this.acceptButton.setSize(new V2d((int) (slotSize * 0.8)));
        add(this.acceptButton);
        this.acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                // Only asks the server to accept; weAccepted and this button's texture stay as
                // they are until setAccept is called.
                MultiTradeWindow.this.client.sendTCP(new MMONetwork.PacketMultiTradeAccept(player, true));
                return true;
            }
        });

        for (int i = 0; i < itemsOffer.size(); i++) {
            Item item = itemManager.createItemById(itemsOffer.get(i));
            ItemView view = new ItemView(this.ctx, item, !GS.isAlphaOrOmega());
            add(view);
            // One slot per item from the origin: with slotSize 64 the third item (i = 2) sits 128
            // px right, 1.8 or 2 slots below the origin.
            view.setPosition(new V2d(offerOrigin.getX() + slotSize * i, offerOrigin.getY() - (GS.isAlphaOrOmega() ? slotSize *  1.8 : slotSize * 2)));
            view.resize(new V2d(slotSize));
            view.setItemContainer(new ItemsContainer() {

                @Override
                public void itemClicked(ItemView itemView) {
                    // Boxing forces remove(Object) rather than remove(int index), so it removes
                    // the first id equal to the item's id, leaving any other copy of that id in
                    // the list.
                    itemsOffer.remove(new Integer(itemView.getItem().getId()));
                    updateOffer();
                }
            });
        }

        // Stacked layout puts a second horizontal rule 2.6 slots down; the side-by-side layout
        // instead draws a vertical rule 4.5 slots right, between the two offers.
        if (vertical || GS.isAlphaOrOmega()) {
            Icon playerSeparator = new Icon(this.ctx, new TextureInfo(RpgPack.SEPARATOR),
                    new V2d(offerOrigin.getX() + slotSize * 2, offerOrigin.getY() - slotSize * 2.6));
            SpriteModel playerSeparatorModel = playerSeparator.getSpriteModel();
            playerSeparatorModel.setRequestedSize(new V2d(slotSize * 5, slotSize * 0.03));

            playerSeparator.getSpriteModel().setShiftable(false);
            add(playerSeparator);
        } else {
            Icon playerSeparator = new Icon(this.ctx, new TextureInfo(RpgPack.VSEPARATOR),
                    new V2d(offerOrigin.getX() + slotSize * 4.5, offerOrigin.getY() - slotSize * 3.1));
            SpriteModel playerSeparatorModel = playerSeparator.getSpriteModel();
            playerSeparatorModel.setRequestedSize(new V2d(slotSize * 0.03, slotSize * 5));
            playerSeparator.getSpriteModel().setShiftable(false);
            add(playerSeparator);
        }


        GoldCounter playerGoldCounter = new GoldCounter(ctx, playerOfferGold, textSize, false, fontType);
        add(playerGoldCounter);

        if (vertical || GS.isAlphaOrOmega()) {
            playerGoldCounter.setPosition(new V2d(offerOrigin.getX() + slotSize * 1.5, offerOrigin.getY() - slotSize * 3));
        } else {
            // Side by side, the other player's gold sits 5 slots further right than ours: origin x
            // plus 6.5 slots.
            double x = offerOrigin.getX() + slotSize * 1.5 + slotSize * 5;
            int y = offerOrigin.getY() - slotSize;
            playerGoldCounter.setPosition(new V2d(x, y));
        }
        playerOfferText.getSpriteModel().setPosition(new V2d(playerGoldCounter.getSpriteModel().getPosition().getX() - slotSize * 1.9, playerGoldCounter.getSpriteModel().getPosition().getY() + slotSize * 0.25));
        add(playerOfferText);

        // Initial "not yet accepted" look; setAccept swaps it to texture 0 or 16 once the other
        // player accepts.
        acceptIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, GS.isAlphaOrOmega() ? 2 : 17));

        // Kept out of shifting like the separators.
        acceptIcon.getSpriteModel().setContainsRelativePositioning(true);
        acceptIcon.getSpriteModel().setShiftable(false);
        acceptIcon.setPosition(new V2d(playerGoldCounter.getSpriteModel().getPosition().getX() + slotSize * 2.5, playerGoldCounter.getSpriteModel().getPosition().getY()));
        acceptIcon.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
        add(acceptIcon);

        for (int i = 0; i < playerOffer.size(); i++) {
            Item item = itemManager.createItemById(playerOffer.get(i));
            ItemView view = new ItemView(this.ctx, item, !GS.isAlphaOrOmega());
            add(view);
            if (vertical || GS.isAlphaOrOmega()) {
                view.setPosition(new V2d(offerOrigin.getX() + slotSize * i, offerOrigin.getY() - (GS.isAlphaOrOmega() ? slotSize *  3.6 : slotSize * 4)));
            } else {
                // Columns start at 5, just past the vertical rule at 4.5 slots, so the other
                // player's items never overlap ours.
                view.setPosition(new V2d(offerOrigin.getX() + slotSize * (i + 5), offerOrigin.getY() - slotSize * 2));
            }
            view.resize(new V2d(slotSize));
        }
    }

    @Override
    public void itemClicked(final ItemView itemView, int uiSlot) {
        final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, true, true, true);
        Button okButton;
        if(GS.isAlphaOrOmega()){
           // Alpha/omega skins get a text button labelled with the "sell" string, the others an
           // action-button icon.
           okButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("sell"), UIHelper.getIconSize().getX() /3, 0xFF000000, ClientGS.getDefaultBoldFont()));
        } else {
            okButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, RpgCategory.SELL_ITEM));
        }
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                // Adds and sends before closing the popup, so the offer goes out even though the
                // description is then dismissed.
                MultiTradeWindow.this.addItemToOffer(itemView.getItem().getId());
                itemDescription.close();
                return true;
            }
        });
        itemDescription.addButton(okButton, 1);
    }

    private void updateOffer() {
        // Sends the full current state, all ids joined into one string plus the gold amount, not
        // just the change.
        MMONetwork.PacketMultiTradeOffer offer = new MMONetwork.PacketMultiTradeOffer(player, TextUtil.joinString(itemsOffer), goldOffer);
        client.sendTCP(offer);
    }

    private void addItemToOffer(int itemId) {
        itemsOffer.add(itemId);
        updateOffer();
    }

    public String getPlayer() {
        return this.player;
    }

    public void setAccept(String name, boolean accept) {
        if (accept) {
            // A name matching the other trader marks their side; any other name is taken as the
            // local player.
            if (this.player.equals(name)) {
                this.playerAccepted = true;
                acceptIcon.setTexture(new TextureInfo(RpgPack.UI_CONTROLLS, GS.isAlphaOrOmega()?0:16));
            } else {
                this.weAccepted = true;
                // Accept notices with accept false are ignored, so neither flag ever goes back to
                // false.
                acceptButton.setTextureInfo(new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.OK));
            }
        }
    }

    boolean isBothAccepted() {
        return playerAccepted && weAccepted;
    }
}
