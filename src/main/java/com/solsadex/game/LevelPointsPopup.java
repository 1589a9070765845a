/*
 * Shows a popup for spending level points on five attributes, listing the remaining points, max HP
 * and each attribute value with a plus button beside it. Pressing a plus button registers this
 * object for the next PacketBackpackItemsV3 and sends a PacketAddLevelPoints for that attribute.
 * When that packet arrives the labels are refreshed from the backpack and the listener is removed
 * again, so each click waits for one reply. The close button clears the whole popup layer, which
 * removes this popup together with anything else on that layer.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LevelPointsPopup implements PacketListener {

    /**
     * The order matters: an index here is also the index into backpack.getAtributes() and the base
     * of the server attribute id.
     */
    private static final List<String> FACTORS = Arrays.asList("strength", "agility", "endurance", "perception", "intelligence");
    /**
     * Keyed by attribute name; its size doubles as the row counter when addStatParam lays out
     * rows.
     */
    private HashMap<String, TextLabel> valueLabels = new HashMap<>();
    private ArrayList<Button> increaseButtons = new ArrayList<>();
    private GameContext ctx;
    private Icon frame;
    private Backpack backpack;
    private TextLabel pointsValues;
    private TextLabel hpValue;
    private EntityViewListener entityViewListener;

    public LevelPointsPopup(GameContext ctx, Backpack backpack, EntityViewListener entityViewListener) {
        this.ctx = ctx;
        this.backpack = backpack;
        this.entityViewListener = entityViewListener;

        V2d windowSize = ctx.getLayerManager().getScreenSize();
        V2d windowCoords = V2d.div(windowSize, 2);
        // Every position and size in the popup is a multiple of this icon width.
        int iconSize = UIHelper.getIconSize().getX();
        // Full-screen backdrop, slightly larger than the screen, added to the popup layer before
        // the frame.
        Icon transparent = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), windowCoords, V2d.add(windowSize, 4), false);
        frame = new Icon(ctx, new TextureInfo(RpgPack.UNIT_FRAME), windowCoords, false);
        SpriteModel frameModel = frame.getSpriteModel();
        // The frame is 6 icon widths square, and its children are placed relative to its centre
        // between about -2.5 and +2.6 icon widths.
        frameModel.setRequestedSize(new V2d(iconSize * 6, iconSize * 6));

        Button close = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), true);
        close.setSize(new V2d((int) (iconSize * .6)));
        close.setPosition(new V2d((int) (iconSize * 2.5), (int) (iconSize * 2.6)));

        TextLabel pointsLabel = createLabel(ctx.getNotificationsManager().getString("points") + ":");
        pointsLabel.getSpriteModel().setPosition(new V2d(-2.5 * iconSize, 2.6 * iconSize));

        pointsValues = createLabel(String.valueOf(backpack.getLevelPoints()));
        pointsValues.getSpriteModel().setPosition(new V2d(0.4 * iconSize, 2.6 * iconSize));

        TextLabel hpLabel = createLabel(ctx.getNotificationsManager().getString("HP") + ":");
        hpLabel.getSpriteModel().setPosition(new V2d(-2.5 * iconSize, iconSize * 2.0));

        // The level-points text here is temporary; updateParameters below replaces it with the max
        // life.
        hpValue = createLabel(String.valueOf(backpack.getLevelPoints()));
        hpValue.getSpriteModel().setPosition(new V2d(0.4 * iconSize, iconSize * 2.0));

        // Must run after frame is created, since addStatParam adds its labels and button to it.
        for (String factor : LevelPointsPopup.FACTORS) {
            addStatParam(factor);
        }

        ctx.getLayerManager().getPopupLayer().addPlayable(transparent);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);

        frame.add(pointsLabel);
        frame.add(hpLabel);
        frame.add(hpValue);
        frame.add(pointsValues);
        frame.add(close);

        // Needs every value label from the loop above, because it looks each one up by attribute
        // name.
        updateParameters();
        close.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                // Clears every playable on the popup layer, not just the backdrop and frame of
                // this popup.
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            }

        });
    }

    private void addStatParam(final String factor) {
        int iconSize = UIHelper.getIconSize().getX();
        TextLabel nameText = createLabel(ctx.getNotificationsManager().getString(factor) + ": ");

        TextLabel valueText = createLabel("");

        // Rows go down by 0.7 icon widths per attribute already added; with iconSize 100 the five
        // rows sit at y 130, 60, -10, -80 and -150.
        int labelCmYCoord = (int) (iconSize * 1.3 - (iconSize * .7 * valueLabels.size()));

        nameText.getSpriteModel().setPosition(new V2d((int) (-iconSize * 2.5), labelCmYCoord));
        valueText.getSpriteModel().setPosition(new V2d((int) (iconSize * .4), labelCmYCoord));
        valueLabels.put(factor, valueText);

        Button increaseFactor = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 5), true);
        increaseFactor.setSize(new V2d((int) (iconSize * 0.7)));
        increaseButtons.add(increaseFactor);
        // The button is placed 0.3 icon widths below its row, e.g. y 100 for the first row when
        // iconSize is 100.
        increaseFactor.setPosition(new V2d((int) (iconSize * 2.2), labelCmYCoord - iconSize * .3));

        frame.add(nameText);
        frame.add(valueText);
        frame.add(increaseFactor);
        increaseFactor.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
                useLevelPoint(factor, 1);
                return true;
            }

        });

    }

    private void useLevelPoint(String factor, int points) {
        // Registered before the request is sent so the reply that follows is caught;
        // onReceivePacket unregisters after the first one.
        entityViewListener.registerPacketListener(MMONetwork.PacketBackpackItemsV3.class, this);
        // factor ids on the server start at 103, in FACTORS order
        int factorNumber = FACTORS.indexOf(factor) + 103;
        // For example "agility" has index 1 and is sent as 104, with the requested number of
        // points.
        entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddLevelPoints(factorNumber, points));
    }

    private TextLabel createLabel(String text) {
        // Font size is the icon width divided by 2.6, e.g. 38 for a width of 100; relative
        // positioning lets the positions set later be measured from the frame.
        TextLabel smallLabel = new TextLabel(ctx, new TextInfo(text, (int) (UIHelper.getIconSize().getX() / 2.6), ClientGS
                .getDefaultFontColor(), ClientGS.getDefaultBoldFont()), V2d.V0);
        smallLabel.getSpriteModel().setContainsRelativePositioning(true);
        return smallLabel;
    }

    private void updateParameters() {
        for (int i = 0; i < FACTORS.size(); i++) {
            // Attribute i of the backpack is shown in the label of FACTORS.get(i), so both lists
            // must share the same order.
            valueLabels.get(FACTORS.get(i)).setText(String.valueOf(backpack.getAtributes().get(i)));
        }
        hpValue.setText(String.valueOf(backpack.getMaxLife()));
        pointsValues.setText(String.valueOf(backpack.getLevelPoints()));
    }

    @Override
    public boolean onReceivePacket(Object packet) {
        // The packet contents are not read; all values are read again from the backpack.
        updateParameters();
        entityViewListener.unregisterPacketListener(MMONetwork.PacketBackpackItemsV3.class);
        return true;
    }

}
