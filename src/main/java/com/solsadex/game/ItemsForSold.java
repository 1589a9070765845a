/*
 * Builds a window showing an item that another player offers for sale, from the item id, seller
 * and price in a PacketPlayerSellItemV2, with one button that buys it. GS.isAlphaOrOmega() chooses
 * between two layouts: a text button carrying seller and price, or a plain action button with a
 * backdrop, a caption and a separate price label. Pressing the button plays a sound, decreases the
 * backpack's free space, sends PacketPlayerBuyItem over TCP and closes the window. The
 * window-listener open and close notifications and the backdrop removal happen only in the
 * non-alpha/omega layout, so both ends stay paired.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class ItemsForSold extends ItemDescription {

    private GameContext ctx;
    private UIWindowListener uiWindowListener;
    private Backpack backpack;
    private boolean visible;
    private int sellItemId;
    private String heroId;
    private Client client;
    private Icon shadow;
    private TextLabel caption;
    private com.solsadex.game.model.ui.Number priceLabel;

    public ItemsForSold(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, Backpack backpack,
                        MMONetwork.PacketPlayerSellItemV2 packet, Client client, V2d windowSize) {
        // The displayed item is created from packet.itemId and the same id is kept in sellItemId
        // for the purchase request.
        super(ctx, itemManager, new ItemView(ctx, itemManager.createItemById(packet.itemId)), true, true, true);
        this.ctx = ctx;
        this.uiWindowListener = uiWindowListener;
        this.backpack = backpack;
        // Paired with onWindowClosed in close(), which runs under the same condition.
        if (!GS.isAlphaOrOmega()) {
            uiWindowListener.onWindowOpened();
        }
        this.visible = true;
        this.sellItemId = packet.itemId;
        this.heroId = packet.heroId;
        this.client = client;
        // Centre of the window, e.g. an 800x480 window gives 400x240.
        V2d windowCoords = V2d.div(windowSize, 2);
        // Landscape windows put the price into the caption; portrait windows show it in a separate
        // priceLabel instead.
        boolean oneLineUI = windowSize.getX() > windowSize.getY();

        if (!GS.isAlphaOrOmega()) {
            TextureInfo bg = new TextureInfo(RpgPack.BACKPACK, 0);
            shadow = new Icon(ctx, bg, windowCoords, V2d.add(windowSize, 4), false);
            shadow.getSpriteModel().setRequestedSize(V2d.add(windowSize, 4));
            ctx.getLayerManager().getWindowLayer().addPlayable(shadow);

            // "%,d" adds locale thousands separators, so in an English locale 1234567 becomes "
            // 1,234,567"; the leading space separates it from the translated text.
            String price = oneLineUI ? " " + String.format("%,d", packet.price) : "";
            TextInfo ti = new TextInfo(packet.heroId + " " + ctx.getNotificationsManager().getString("player_selling_for") + price,
                    (int) (UIHelper.getIconSize().getX() * .4), -1);
            ti.setAlign(TextAlign.CENTER);
            // Caption sits near the top edge, 10% of an icon width below the window height.
            caption = new TextLabel(ctx, ti, new V2d(windowSize.getX() / 2, windowSize.getY() - (int) (UIHelper.getIconSize().getX() * .1)));

            priceLabel = new com.solsadex.game.model.ui.Number(ctx, new V2d(windowSize.getX() / 2, windowSize.getY()
                    - (int) (UIHelper.getIconSize().getX() * 1.4)), packet.price, FontType.BLACK, UIHelper.getIconSize()
                    .getX() / 2, TextAlign.CENTER, false);
        }

        Button buttonForSold;
        if (GS.isAlphaOrOmega()) {
            TextureInfo ti = new TextureInfo(RpgPack.TEXT_BUTTONS, 0);
            // -16777216 is opaque black (0xFF000000)
            TextInfo textInfo = new TextInfo("buy from " + packet.heroId + " for " + packet.price + "$",
                    UIHelper.getIconSize().getX() / 3, -16777216, ClientGS.getDefaultBoldFont());
            buttonForSold = new TextButton(ctx, ti, textInfo);
        }else{
            TextureInfo ti = new TextureInfo(RpgPack.ACTION_BUTTONS, 0);
            buttonForSold = new Button(ctx, ti);
            // caption and priceLabel are only created in the non-alpha/omega block above, so they
            // may only be added in this same branch.
            ctx.getLayerManager().getPopupLayer().addPlayable(caption);
            if (!oneLineUI) {
                ctx.getLayerManager().getPopupLayer().addPlayable(priceLabel);
            }
        }

        buttonForSold.setOnClickListener(new OnClickListener() {


            @Override
            public boolean onClick() {
                buyItem();
                return true;
            }

        });


        addButton(buttonForSold, 1);
        if (GS.isAlphaOrOmega()) {
            // Size is set after addButton; with an inherited iconSize of 64 the button becomes
            // 256x32.
            buttonForSold.setSize(new V2d(iconSize * 4, iconSize / 2));
        }
    }

    /**
     * Free space is reduced locally before the server replies, and close() runs straight after
     * sending, so the window never waits for the result.
     */
    protected void buyItem() {
        ctx.getEffectsManager().playSound(SoundDefinitions.SELL.getName());
        backpack.decreaseFreeSpace();
        client.sendTCP(new MMONetwork.PacketPlayerBuyItem(heroId, sellItemId));
        close();
    }

    @Override
    public void close() {
        // Cleared before super.close() so isVisible() already reports false while the rest of the
        // close runs.
        visible = false;
        super.close();
        // shadow only exists in the non-alpha/omega layout, so it is removed under the same
        // condition.
        if (!GS.isAlphaOrOmega()) {
            ctx.getLayerManager().getWindowLayer().remove(shadow);
            uiWindowListener.onWindowClosed();
        }
    }

    public boolean isVisible() {
        return visible;
    }

}
