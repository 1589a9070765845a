/*
 * Shows the player's quest log one quest per page, with arrow buttons from PageTabContent for
 * paging. Each show call copies the quest texts from the listener's quest log, sets the page
 * count, then draws a frame, a caption, the wrapped text of the current page, and the item views
 * that Conversation pulls out of that text.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.gui.Conversation;
import com.solsadex.game.gui.ItemViewsAndTxt;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Collection;

public class QuestLogContent extends PageTabContent {
	private EntityViewListener entityViewListener;
	
	public QuestLogContent(GameContext ctx, EntityViewListener entityViewListener) {
		super(ctx,new Button(ctx, new TextureInfo(RpgPack.ARROWS,1) ),
				new Button(ctx, new TextureInfo(RpgPack.ARROWS,3) ));
		this.entityViewListener = entityViewListener;
	}

	
	@Override
	public void hide() {
		super.hide();
		
		// Only removes a PacketPlayerStats listener; this class registers no listener itself.
		entityViewListener.unregisterPacketListener(MMONetwork.PacketPlayerStats.class);
	}

	@Override
	public void show(int slotSize, int margin) {
		// The page order follows the iteration order of the quest log map's values.
		Collection<String> questsCollection = entityViewListener.getQuestLog().values();
		ArrayList<String> quests=new ArrayList<String>(questsCollection);
		// Holds the last page index rather than a count: three quests give 2, and no quests give
		// -1.
		pagesCount = quests.size()-1;
		
		this.slotSize=slotSize;
		this.margin = margin;
		
		addFrame();
		addCaption(ctx.getNotificationsManager().getString("quest_log"));
		
		super.show(slotSize, margin);
		V2d pos = frame.getSpriteModel().getPosition().toV2d();
		// Arrows sit level with each other, 2.2 slots either side of the frame centre when
		// vertical and 3.6 slots when horizontal.
		int arrowsY = (int) (pos.getY() + slotSize * (isVertical() ? 2.9 : 1.6));
		nextButton.setPosition(new V2d((int) (pos.getX() + (isVertical() ? 2.2 : 3.6) * slotSize),
				arrowsY));
		prevButton.setPosition(new V2d((int) (pos.getX() - (isVertical() ? 2.2 : 3.6) * slotSize),
				arrowsY));
		prevButton.setSize(new V2d(slotSize/2));
		nextButton.setSize(new V2d(slotSize/2));
		
		// With no quests the localized no_quests text is shown instead, so page is never used to
		// index an empty list.
		String text = quests.size()>0?quests.get(page):ctx.getNotificationsManager().getString("no_quests");
		ItemViewsAndTxt extractedText = Conversation.extractItemsFromText(ctx,text);

		// The wider horizontal layout allows 66 characters per line against 33 when vertical.
		String itemDescription = LogicHelper.wrapText(ctx, isVertical() ? 33:66, extractedText.txt);
		
		V2d labelPos = isVertical()?new V2d(pos.getX()-2*slotSize, pos.getY() + slotSize*2.6):new V2d((int)(pos.getX()-slotSize*3.5),(int)(pos.getY() + slotSize*1.3));
		TextLabel label = new TextLabel(ctx,new TextInfo(itemDescription, slotSize/5,
				ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()),
				labelPos);
		add(label);
		
		// Item views form a row 1.8 slots below the label's anchor, one slot apart, starting 0.3
		// slots to its right.
		for(int i=0;i<extractedText.itemViews.size();i++) {
			extractedText.itemViews.get(i).setPosition(new V2d(
					labelPos.getX() + slotSize*0.3 + i*slotSize,
					labelPos.getY() - slotSize*1.8));
			extractedText.itemViews.get(i).resize(new V2d(slotSize));
			add(extractedText.itemViews.get(i));
		}
		
	}

}
