/*
 * Builds a page indicator reading "pageIndex / pages": the slash is this label's own text, and the
 * two numbers are child labels placed 0.7 font sizes left and right of it with relative
 * positioning. The numbers are shown exactly as passed, with no change from a zero-based index.
 * Alpha builds also add a frame icon three font sizes wide and one and a half high.
 */
package com.solsadex.game.model.ui.impl;

import com.solsadex.game.ClientGS;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class PageLabel extends TextLabel {

    public PageLabel(GameContext ctx, int fontSize, int pageIndex, int pages, V2d pos) {
	super(ctx, new TextInfo("/", fontSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont(), TextAlign.CENTER, 0, true), pos);
	getSpriteModel().setContainsRelativePositioning(true);
	TextLabel firstNo = new TextLabel(ctx, new TextInfo(String.valueOf(pageIndex), fontSize, ClientGS.getDefaultFontColor(),
		ClientGS.getDefaultBoldFont(), TextAlign.CENTER, 0, true), new V2d(-fontSize * 0.7, 0));
	TextLabel secondNo = new TextLabel(ctx, new TextInfo(String.valueOf(pages), fontSize, ClientGS.getDefaultFontColor(),
		ClientGS.getDefaultBoldFont(), TextAlign.CENTER, 0, true), new V2d(fontSize * 0.7, 0));
	firstNo.getSpriteModel().setContainsRelativePositioning(true);
	secondNo.getSpriteModel().setContainsRelativePositioning(true);
	if(GS.isAlpha()) {
	    Icon icon = new Icon(ctx, new TextureInfo(AlphaPack.PAGE_LABEL_FRAME), V2d.V0, false);
	    // With font size 20 the frame is 60 by 30.
	    icon.getSpriteModel().setRequestedSize(new V2d(fontSize * 3, fontSize * 1.5));
	    this.playables.add(icon);
	}
	this.playables.add(firstNo);
	this.playables.add(secondNo);
    }

}
