/*
 * Builds a modal info popup for one building from a server packet and puts every widget straight
 * onto the popup layer; nothing is kept once the constructor returns. The packet's `params` list
 * is read by position (hp, maxHp, price count, price, attack, armor, range, shots, penetration)
 * and `materials` by position (wood, concrete, steel). The text comes from the building's
 * description, looked up by `buildingInfo.id`, and is sized in units of the icon size. Both
 * buttons clear the whole popup layer, so the window closes before any follow-up action runs.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.SimpleProgressBar;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class OmegaBuildingInfoWindow {

    /**
     * Every size and offset below is a multiple of `iconSize`, so the layout scales with it. For
     * example, with `iconSize` 64 the frame is requested at 416x448 and the body font is 21.
     */
    public OmegaBuildingInfoWindow(final GameContext ctx, ItemManager itemManager, final MMONetwork.PacketBuildingInfoV4 buildingInfo, final EntityViewListener entityViewListener) {
        V2d screenSize = ctx.getLayerManager().getScreenSize();

        BuildingInfo info = entityViewListener.getBuildingsDescription().getInfo(buildingInfo.id);

        final int iconSize = UIHelper.getIconSize().getX();

        V2d centerV = new V2d(screenSize.getX() / 2, screenSize.getY() / 2);

        // This icon gets its own position and size, derived from the screen size rather than from
        // `centerV`, unlike the other widgets.
        Icon iconCloseSignFrame = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);

        Icon iconUnitFrame = new Icon(ctx, new TextureInfo(RpgPack.UNIT_FRAME), centerV, false);

        iconUnitFrame.getSpriteModel().setRequestedSize(new V2d(iconSize * 6.5, iconSize * 7));

        final SimpleProgressBar shieldBar = new SimpleProgressBar(ctx);
        shieldBar.resize(new V2d(iconSize * 4, iconSize * 0.4), new V2d(centerV.getX(), (int) (centerV.getY() + iconSize * 2.4)));


        int hp = buildingInfo.params.get(0);
        int maxHp = buildingInfo.params.get(1);
        int priceCount = buildingInfo.params.get(2);
        int price = buildingInfo.params.get(3);
        int attack = buildingInfo.params.get(4);
        int armor = buildingInfo.params.get(5);
        int range = buildingInfo.params.get(6);
        int shots = buildingInfo.params.get(7);
        int penetration = buildingInfo.params.get(8);

        String sHP = null;
        // With zero hp the bar is drawn full and only the maximum is shown. Otherwise the bar is
        // the integer percentage: hp 50 of maxHp 200 gives 25, and the label reads "hp: 50/200"
        // after rounding each value.
        if (hp == 0) {
            shieldBar.setProgress(100);
            sHP = ctx.getNotificationsManager().getString("hp") + ": " + LogicHelper.roundValue(maxHp);
        } else {
            shieldBar.setProgress((int) (hp * 100.0 / maxHp));
            sHP = ctx.getNotificationsManager().getString("hp") + ": " + LogicHelper.roundValue(hp) + "/" + LogicHelper.roundValue(maxHp);
        }

        int fontSize = iconSize / 3;

        TextLabel labelHP = new TextLabel(ctx, new TextInfo(sHP, fontSize, 0xFFE1232D, ClientGS.getDefaultFont(), TextAlign.LEFT), new V2d(centerV.getX() -  iconSize * 2, centerV.getY() + iconSize * 2.1));

        // The price is right-aligned and its left edge sits two icons right of centre. This
        // mirrors the hp label, which is left-aligned two icons left of centre.
        TextLabel labelPrice = new TextLabel(ctx, new TextInfo(price + " \u00a9", fontSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.RIGHT), new V2d(centerV.getX() +  iconSize * 2, centerV.getY() + iconSize * 2.1));

        String sTitle = info.name;
        // A count above one is appended in parentheses, so "Tower" with count 3 becomes
        // "Tower(3)"; counts of 0 or 1 leave the name alone.
        if (priceCount > 1) {
            sTitle += "(" + priceCount + ")";
        }
        TextLabel labelTitle = new TextLabel(ctx, new TextInfo(sTitle, (int) (iconSize * 0.5), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont(), TextAlign.CENTER), V2d.V0);

        // Each placeholder is swapped for a packet value as written here: `%FREQUENCY` takes
        // `range` and `%AIMING` takes `shots`. The result is then wrapped at 34 before it is laid
        // out.
        String sDescription = info.description
                .replace("%ARMOR", String.valueOf(armor))
                .replace("%DAMAGE", String.valueOf(attack))
                .replace("%PENETRATION", String.valueOf(penetration))
                .replace("%FREQUENCY", String.valueOf(range))
                .replace("%AIMING", String.valueOf(shots))
;
        sDescription = LogicHelper.wrapText(ctx, 34, sDescription);

        TextInfo descriptionInfo = new TextInfo(sDescription, fontSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
        // A negative line gap draws the wrapped description lines slightly tighter than the
        // default spacing.
        descriptionInfo.setSpaceBetweenLines(-0.2f);
        TextLabel labelDescription = new TextLabel(ctx, descriptionInfo, V2d.V0);

        int wood = buildingInfo.materials.get(0);
        int concrete = buildingInfo.materials.get(1);
        int steel = buildingInfo.materials.get(2);

        String sWood = ctx.getNotificationsManager().getString("wood") + "\n" + wood;
        TextLabel labelWood = new TextLabel(ctx, new TextInfo(sWood, fontSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.CENTER), V2d.V0);

        String sConcrete = ctx.getNotificationsManager().getString("concrete") + "\n" + concrete;
        TextLabel labelConcrete = new TextLabel(ctx, new TextInfo(sConcrete, fontSize, 0xFF709A52, ClientGS.getDefaultFont(), TextAlign.CENTER), V2d.V0);

        String sSteel = ctx.getNotificationsManager().getString("steel") + "\n" + steel;
        TextLabel labelSteel = new TextLabel(ctx, new TextInfo(sSteel, fontSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.CENTER), V2d.V0);

        V2d labelRBottom = new V2d((int) (centerV.getX() + iconSize * 2.8), (int) ((centerV.getY() + iconSize * 3)));
        // The close button sits at the frame's corner offset (2.8, 3) icons from centre. It clears
        // the entire popup layer, so it removes every widget this constructor added, not only its
        // own.
        Button buttonClose = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), labelRBottom);
        buttonClose.setSize(new V2d((int) (iconSize * 0.6)));
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            }
        });

        // This thin strip (5 by 1/8 icons) sits just beside the three material labels.
        Icon iconMaterials = new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 13), V2d.V0, false);
        iconMaterials.getSpriteModel().setRequestedSize(new V2d(iconSize * 5, iconSize / 8));

        // The title and description are created at `V2d.V0` and only moved here, once `centerV`
        // offsets are known.
        labelTitle.getSpriteModel().setPosition(new V2d(centerV.getX(), (int) (centerV.getY() + 3.3 * iconSize)));
        labelDescription.getSpriteModel().setPosition(new V2d(centerV.getX() - 2.8 * iconSize, (int) (centerV.getY() + 1.6 * iconSize)));

        // The three material labels are spaced evenly at -2, 0 and +2 icons from centre on one
        // row.
        labelWood.getSpriteModel().setPosition(new V2d(centerV.getX() - iconSize * 2, (int) (centerV.getY() - iconSize * 1.85)));
        labelConcrete.getSpriteModel().setPosition(new V2d(centerV.getX(), (int) (centerV.getY() - iconSize * 1.85)));
        labelSteel.getSpriteModel().setPosition(new V2d(centerV.getX() + iconSize * 2, (int) (centerV.getY() - iconSize * 1.85)));

        iconMaterials.getSpriteModel().setPosition(new V2d(centerV.getX(), (int) (centerV.getY() - iconSize * 1.75)));


        ctx.getLayerManager().getPopupLayer().addPlayable(iconCloseSignFrame);
        ctx.getLayerManager().getPopupLayer().addPlayable(iconUnitFrame);
        ctx.getLayerManager().getPopupLayer().addPlayable(shieldBar);
        ctx.getLayerManager().getPopupLayer().addPlayable(labelHP);
        ctx.getLayerManager().getPopupLayer().addPlayable(labelPrice);
        ctx.getLayerManager().getPopupLayer().addPlayable(buttonClose);


        ctx.getLayerManager().getPopupLayer().addPlayable(labelTitle);
        ctx.getLayerManager().getPopupLayer().addPlayable(labelDescription);

        // material costs are shown only when the building needs any
        if (wood > 0 || concrete > 0 || steel > 0) {
            ctx.getLayerManager().getPopupLayer().addPlayable(iconMaterials);
            ctx.getLayerManager().getPopupLayer().addPlayable(labelWood);
            ctx.getLayerManager().getPopupLayer().addPlayable(labelConcrete);
            ctx.getLayerManager().getPopupLayer().addPlayable(labelSteel);
        }

        // no hp means the building isn't built yet
        if (hp == 0 || buildingInfo.upgrade) {
            V2d v2dButton = new V2d(centerV.getX(), (int) (centerV.getY() - iconSize * 3));
            // `hp` is copied into a final local so that the anonymous listener can read it when
            // clicked.
            final int life = hp;
            String label = life == 0 ? "build" : "upgrade";
            Button buttonUpgrade = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(label), fontSize, 0xFF000000, ClientGS.getDefaultBoldFont()));
            buttonUpgrade.setPosition(v2dButton);
            buttonUpgrade.getSpriteModel().setRequestedSize(new V2d(iconSize * 2, iconSize * 0.7));
            ctx.getLayerManager().getPopupLayer().addPlayable(buttonUpgrade);
            buttonUpgrade.setOnClickListener(new OnClickListener() {

                @Override
                public boolean onClick() {
                    // The popup is cleared first. Then an unbuilt building starts placement by its
                    // type id, while a built one sends an upgrade request keyed by its `uniqueId`.
                    ctx.getLayerManager().getPopupLayer().clear();
                    if(life == 0) {
                        entityViewListener.onChooseBuildingPosition(buildingInfo.id);
                    } else {
                        entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanBuildingUpgradeV2(buildingInfo.uniqueId));
                    }
                    return true;
                }
            });
        }
    }
}
