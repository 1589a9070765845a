/*
 * Builds a popup about one friend or clan member on the popup layer: a full-screen background, a
 * frame, a close button, a unit portrait in FT games, the name and stats, and a column of action
 * buttons. All of this happens in the constructor. Each button's listener sends a chat command or
 * a clan packet through the listener's client, and the close button and every action clear the
 * whole popup layer. addActionButton stacks the buttons by slot and counts them in buttonsCount.
 * The constructor reads that count only after the last button is added, to size and place the
 * frame.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.ClanRank;
import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Sentence;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.gui.Conversation;
import com.solsadex.game.gui.ConversationListener;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FriendMemberPopup {

	private GameContext ctx;
	/**
	 * Number of action buttons added so far; the frame's height and position depend on it.
	 */
	private int buttonsCount;


	/**
	 * memberInfo: [0] level, [1] entity type; with clan data also [2] loyalty, [3] donated, [4]
	 * workload. So 2 entries are required, or 5 with clan data.
	 */
	public FriendMemberPopup (final GameContext ctx, final EntityViewListener entityViewListener, boolean loadClanData, final String friendName, ArrayList<Integer> memberInfo) {

		this.ctx=ctx;
		V2d screenSize=ctx.getLayerManager().getScreenSize();
		int x = screenSize.getX()/2;
		int y = screenSize.getY()/2;
		int iconSize=UIHelper.getIconSize().getX();

		// The background is centered and as large as the screen plus 4.
		Icon bg = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, GS.isAlphaOrOmega()?11:7), new V2d(x, y), V2d.add(screenSize, 4), false);

		Pack framePack=GS.gameType==GAME.OMEGA?RpgPack.UNIT_FRAME:RpgPack.FRAME;
		Icon frame = new Icon(ctx, new TextureInfo(framePack), new V2d(x, y), false);
		// The close button is offset 2.4 icons from the center on both axes; the FT portrait at
		// oppPos mirrors it on x.
		V2d pos=new V2d((int)(x+(GS.isAlphaOrOmega()?2.4:2.4)*iconSize), (int)(y+2.4*iconSize));
		if (GS.gameType==GAME.OMEGA)
			pos.add(iconSize/4);
		TextureInfo ti=GS.gameType==GAME.OMEGA?new TextureInfo(RpgPack.ARROWS, 12):new TextureInfo(RpgPack.UI_CONTROLLS, 11);
		Button closeButton = new Button(ctx, ti, pos);
		// A memberInfo with fewer than 2 entries throws here, before anything is added to the
		// popup layer.
		final int level = memberInfo.get(0);
		final int type = memberInfo.get(1);
		closeButton.setSize(GS.gameType==GAME.OMEGA?UIHelper.getScaledIconSize(0.5f):UIHelper.getScaledIconSize(0.75f));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// This clears the entire popup layer, not only the pieces added here.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});
		ctx.getLayerManager().getPopupLayer().addPlayable(bg);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);

		if (GS.isFT()){
			V2d oppPos=new V2d((int)(x-(GS.isAlphaOrOmega()?2.4:2.4)*iconSize), (int)(y+2.4*iconSize));
			EntityView ev = entityViewListener.getEntity(type);
			TextureInfo ti1 = ev.getTextureInfo(UnitStateDefinitions.STOP);
			// The pack is loaded before the Icon is built from its texture.
			ctx.getGameListener().loadEntityPack(ev, ti1.getPack());
			Icon unit = new Icon(ctx, ti1, oppPos, false);
			unit.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize((GS.isAlphaOrOmega()?1.5f:1.5f)));
			ctx.getLayerManager().getPopupLayer().addPlayable(unit);
		}
		String title = friendName;
		boolean owner = false;
		if (loadClanData){
			// owner is true when the member is the clan's own player name; it hides send message
			// and limits the clan actions to REMOVE.
			owner = friendName.equals(entityViewListener.getClan().getPlayerName());
			// The rank's enum name is the key for its localized text, which is appended to the
			// name in parentheses.
			title += " ("+ctx.getNotificationsManager().getString(entityViewListener.getClan().getClanRank(friendName).name())+")";
		}
		TextInfo nameTs = new TextInfo(title, (int)(iconSize/(GS.isAlphaOrOmega()?2.5:2.5)), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont());
		nameTs.setAlign(TextAlign.CENTER);
		TextLabel name = new TextLabel(ctx, nameTs, new V2d(x, (int)(y+(GS.isAlphaOrOmega()?2.7:2.7)*iconSize)));

		ctx.getLayerManager().getPopupLayer().addPlayable(name);

		TextInfo ts = new TextInfo("", iconSize/3, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
		ts.setAlign(TextAlign.CENTER);
		TextLabel label = new TextLabel(ctx, ts, new V2d(x, (int)(y+(GS.isAlphaOrOmega()?2.2:2.2)*iconSize )));

		ctx.getLayerManager().getPopupLayer().addPlayable(label);
		if (loadClanData){
			int donated=memberInfo.get(3);
			// Donations above 10000 are divided by 1000 and shown with m, the rest with k: 25000
			// gives 25m, 12345 gives 12m and 10000 gives 10000k.
			String s=(donated>10000?donated/1000+"m":donated+"k");
			// The text has two lines: level and loyalty with a d suffix, then donated and
			// workload.
			label.setText(ctx.getNotificationsManager().getString("level")+": "+level+" "
					+ctx.getNotificationsManager().getString("loyalty")+": "+memberInfo.get(2)+"d\n"+
					ctx.getNotificationsManager().getString("donated")+": "+s+" "
					+ctx.getNotificationsManager().getString("workload")+": "+memberInfo.get(4));
		}else{
			label.setText(ctx.getNotificationsManager().getString("level")+": "+level);
		}

		// Next free button slot; each added button takes one slot, one icon lower.
		int position=0;
		if (!owner){
			addActionButton(new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 10), 
					ctx.getNotificationsManager().getString("send_message"), position++, new OnClickListener() {
				@Override
				public boolean onClick() {
					ctx.getLayerManager().getPopupLayer().clear();
					ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
						@Override
						public void onTextEntered(String msg) {
							// Spaces in the name become +, so Ann Lee with the text hello sends
							// /msg Ann+Lee hello.
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/msg "+friendName.replaceAll(" ", "\\+")+" "+msg));
						}
					}, "");
					return true;
				}
			});		
		}

		if (loadClanData){
			ClanRank mine = entityViewListener.getClan().getMyClanRank();				
			ClanRank other = entityViewListener.getClan().getClanRank(friendName);				
			// Ranks are offered from the last enum value to the first, skipping the member's
			// current rank.
			for (int i = ClanRank.values().length-1;i>=0;i--){
				final ClanRank rank = ClanRank.values()[i];
				if (rank == other)
					continue;
				TextureInfo label_ti;
				String labelText;
				// && binds tighter than ||: a non-owner may choose any rank below their own for a
				// member ranked below them, while the owner gets only REMOVE.
				if (!owner && mine.isHigher(other) && mine.isHigher(rank) || owner&& rank  == ClanRank.REMOVE){
					// REMOVE uses the context button frame 3; other ranks use the rank pack frame
					// given by rank.getVal().
					label_ti = rank.equals(ClanRank.REMOVE) ? new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 3) : new TextureInfo(GS.gameType==GAME.OMEGA?OmegaPack.RANKS:SpecificPack.RANKS, rank.getVal());
					labelText= rank == ClanRank.REMOVE? ctx.getNotificationsManager().getString(rank.name()):ctx.getNotificationsManager().getString("change_rank")+" "+ctx.getNotificationsManager().getString(rank.name());
					addActionButton(label_ti, labelText, position++, new OnClickListener() {
						@Override
						public boolean onClick() {
							// rank is final for each iteration, so each button sends its own rank
							// value.
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanMemberRankChange(friendName, rank.getVal()));					
							ctx.getLayerManager().getPopupLayer().clear();
							return true;
						}
					});
				}
			}
		}else{
			// Without clan data, the only other action is removing the friend after a
			// confirmation.
			addActionButton(new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 3), 
					ctx.getNotificationsManager().getString("REMOVE"), position++, new OnClickListener() {
				@Override
				public boolean onClick() {
					ctx.getLayerManager().getPopupLayer().clear();
					ArrayList<Sentence> sentences=new ArrayList<Sentence>();
					sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("remove_player_confirmation")));
					new Conversation(ctx, sentences, new ConversationListener() {
						@Override
						public void onConversationEnd(boolean positive) {
							//if answer is positive - remove the friend
							if (positive)							
								entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/delfriend "+friendName));
							// The popup layer is cleared whatever the answer.
							ctx.getLayerManager().getPopupLayer().clear();	
						}
					});
					return true;
				}
			});		
		}

		// The frame is 6 icons wide and two icons taller than the button count.
		frame.getSpriteModel().setRequestedSize(new V2d(iconSize*6, iconSize*(buttonsCount+2)));
		// The frame's y is the screen center plus (2.0 - buttonsCount/2) icons; e.g. 3 buttons
		// give a frame 5 icons high at the center plus 0.5 icon.
		double buttonsOffs = buttonsCount*0.5;
		frame.getSpriteModel().setPosition(new V2d(screenSize.getX()/2, screenSize.getY()/2+(float)(2.0-buttonsOffs)*iconSize));
	}

	private void addActionButton(TextureInfo ti, String label, int position, OnClickListener onClick){
		buttonsCount++;

		int iconSize = UIHelper.getIconSize().getX();
		V2d screenSize=ctx.getLayerManager().getScreenSize();
		// All buttons share one column left of center, 2.2 icons away in Alpha or Omega games and
		// 2.0 otherwise.
		double x=screenSize.getX()/2-(GS.isAlphaOrOmega()?2.2:2.0)*iconSize;
		// Slot 0 is at the center plus 0.8 icon, and each next slot is one icon lower, so slot 2
		// is at the center minus 1.2 icons.
		int y=(int)(screenSize.getY()/2+iconSize*0.8-iconSize*position);
		Button bg = new Button(ctx, ti, new V2d( x, y));
		bg.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		ctx.getLayerManager().getPopupLayer().addPlayable(bg);
		// With a null listener the button gets no click handler.
		if (onClick!=null)
			bg.setOnClickListener(onClick);				

		int w=iconSize/3;
		TextInfo ts = new TextInfo(label, w, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
		ts.setVCentered(true);
		// The label is added to the button with relative positioning, so this offset is measured
		// from the button: 0.6 icon in Alpha or Omega games, one icon otherwise.
		TextLabel text = new TextLabel(ctx, ts, new V2d(GS.isAlphaOrOmega()?iconSize*0.6:iconSize, 0));
		text.getSpriteModel().setContainsRelativePositioning(true);
		bg.add(text);
		
	}

}
