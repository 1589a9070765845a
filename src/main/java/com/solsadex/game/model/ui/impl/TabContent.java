/*
 * Manages the contents of one window tab. It tracks each Playable it puts on the window layer so
 * that hide can take them all off again. It also sizes a frame and a caption from the slot size
 * and margin that show stores. refresh runs hide and then show with the stored values, so show has
 * to run once before refresh is useful. addCaption places its text relative to the frame, so
 * addFrame must run before it.
 */
package com.solsadex.game.model.ui.impl;

import com.solsadex.game.ClientGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

abstract public class TabContent {
    /**
     * Everything this tab has put on the window layer; hide removes each one from the layer and
     * then empties the list.
     */
    protected ArrayList<Playable> icons = new ArrayList<Playable>();
    protected GameContext ctx;
    protected Icon frame;
    protected TextLabel caption;
    protected int slotSize;
    protected int margin;

    public TabContent(GameContext ctx) {
        this.ctx = ctx;
    }

    public void show(int slotSize, int margin) {
        this.slotSize = slotSize;
        this.margin = margin;
    }

    public void add(Playable icon) {
        // contains compares with equals, so adding the same icon twice puts it on the layer only
        // once and lists it only once.
        if (!icons.contains(icon)) {
            ctx.getLayerManager().getWindowLayer().addPlayable(icon);
            icons.add(icon);
        }
    }

    public void hide() {
        for (int i=0;i<icons.size();i++)
            ctx.getLayerManager().getWindowLayer().remove(icons.get(i));
        icons.clear();
    }

    public boolean isVertical() {
        return getScreenSize().getX() < getScreenSize().getY();
    }

    public V2d getScreenSize() {
        return ctx.getLayerManager().getScreenSize();
    }

    public void refresh() {
        hide();
        show(slotSize,margin);
    }

    protected void addFrame() {
        V2d screenSize = getScreenSize();
        // Frame art is scaled against a 64-pixel slot, so a slotSize of 96 gives a scale of 1.5.
        double scale = slotSize / 64d;
        frame = new Icon(ctx,new TextureInfo(isVertical()? OmegaPack.BIG_FRAME_V:OmegaPack.BIG_FRAME_H),V2d.V0,false);
        frame.getSpriteModel().scale(scale);
        // The frame is centred horizontally and rests above the margin. For example, with a screen
        // 480 high, margin 10, slotSize 64 and a requested frame height of 240, y is 480-10-6-120
        // = 344. The 6 comes from 64/10, which is integer division.
        frame.setPosition(new V2d(screenSize.getX()/2,screenSize.getY()-margin-slotSize/10-frame.getSpriteModel().getRequestedSize().getY()/2));
        add(frame);
    }

    protected void addCaption(String text) {
        // Reads the frame's position, so frame is null here unless addFrame has already run.
        V2d framePos = frame.getSpriteModel().getPosition().toV2d();
        // The font size is 30% of the slot, truncated, so a slotSize of 64 gives 19.
        TextInfo textInfo = new TextInfo(text,(int)(slotSize*0.3),ClientGS.getDefaultFontColor(),ClientGS.getDefaultBoldFont());
        textInfo.setAlign(TextAlign.CENTER);
        // In portrait the caption goes 2.3 slots below the frame centre, and in landscape one slot
        // below. With slotSize 64 and a frame y of 344, landscape gives 408, and the label is then
        // drawn at 408 + 44.8.
        int y = (int)(isVertical()?(framePos.getY()+slotSize*2.3):(framePos.getY()+slotSize*1));
        caption = new TextLabel(ctx,textInfo,new V2d(getScreenSize().getX()/2,y+slotSize*0.7));
        add(caption);
    }
}
