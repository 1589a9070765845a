/*
 * Shows up to four recent chat lines in the HUD, with a shadow strip behind them, and moves the
 * gravepack down by the height of the chat. addMessage wraps each line to fit the screen width,
 * measuring text through the game listener. It stores each line with its color in two parallel
 * lists, redraws the labels and asks the task executor for a later tick. onEvent then drops the
 * oldest line, at most one per 20 seconds. setScreenSize must run first, because it creates the
 * labels and sets the size addMessage needs; until then incoming messages are dropped.
 */
package com.solsadex.game;

import com.solsadex.game.event.Event;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTChatManager extends Playable implements ChatManager{

	/**
	 * Chat lines as shown, oldest first; colors holds each line's color at the same index, and
	 * every add or remove in this class touches both lists together.
	 */
	protected ArrayList<String> msgs = new ArrayList<String>(3);
	private ArrayList<TextLabel> labels = new ArrayList<TextLabel>(3);
	private ArrayList<Integer> colors = new ArrayList<Integer>(3);
	/**
	 * Maximum number of visible lines, and also the number of labels setScreenSize creates.
	 */
	private int linesCount=4;
	private int margin;
	private V2d screenSize;
	protected Gravepack gravepack;
	private Icon shadow;
	/**
	 * Time of the last tick removal; it starts at construction, so no line is removed by a tick in
	 * the first 20 seconds.
	 */
	private long lastRemovedChatTime=System.currentTimeMillis();
	
	
	public FTChatManager(GameContext ctx, Gravepack gravepack) {
		super(ctx);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 15), V2d.V0, V2d.V0, false);
		this.gravepack = gravepack;
	}
	
	@Override
	public void addMessage(String sender, String msg, int color) {
		L.d(this, "rcv message"+"from "+sender+" msg: "+msg);
		if(screenSize == null)
			// view is not initialized yet so we can't break text
			return;
		String senderAndMessage=sender+": "+msg;
		//split message into lines
		int iconSize=UIHelper.getIconSize().getX();
		// Width a line may use is the screen width less 3.7 icons in landscape, or less 2.7 icons
		// in portrait; e.g. width 1280 with icon 100 gives 910.
		int maxMsgSize=screenSize.getX()> screenSize.getY()?(int)(screenSize.getX()-iconSize*3.7):(int)(screenSize.getX()-iconSize*2.7);
		int cutOff;
		// Drops one character at a time from the end until the measured width at font size
		// iconSize/3 is below the limit; cutOff counts the characters that had to go.
		for (cutOff=0;cutOff<senderAndMessage.length();cutOff++){
			if ((int)ctx.getGameListener().measureText(senderAndMessage.substring(0,senderAndMessage.length()-cutOff), ClientGS.getDefaultFont(), iconSize/3)<maxMsgSize){
				break;
			}
		}
		int msgSize=senderAndMessage.length()-cutOff;
		// A line that fits fewer than 5 characters is dropped.
		if (msgSize<5)
			return;
		if (senderAndMessage.length()>msgSize){
			// Subtracting the sender and ': ' turns the fitting length into an index in msg. With
			// sender Bob and a fitting length of 30 this gives 25, so the first 25 characters of
			// msg become one line and the rest goes back through addMessage, wrapping again if
			// needed. If the sender alone does not fit, index is not positive and the message is
			// discarded.
			int index=msgSize-sender.length()-2;
			if (index>0){
				String msg1=msg.substring(0,index);
				String msg2=msg.substring(index);
				addMessage(sender, msg1, color);
				addMessage(sender, msg2, color);
			}
			return;
		}
		
		// When all lines are taken, the oldest line and its color make room.
		if (msgs.size()==linesCount){
			msgs.remove(0);
			colors.remove(0);
		}
		msgs.add(senderAndMessage);
		colors.add(color);			
		updateChat();
		updateBackground();
		
		// Every stored line requests one tick, and onEvent removes at most one line per tick.
		ctx.getTaskExecutor().addTask(this, Event.TickEvent, 30000);
	}


	private void updateBackground() {
		int iconSize=UIHelper.getIconSize().getX();
		if (msgs.size()>0){
			// The shadow is inserted at index 0 of the HUD list, and the contains check keeps it
			// from being added twice.
			if (!ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(shadow))
				ctx.getLayerManager().getHudLayer().getContainedPlayables().add(0, shadow);
			// The shadow moves by a third of an icon per line, the same step as the label height h
			// in setScreenSize.
			shadow.setPosition(new V2d((int)(screenSize.getX()/2+1.5*iconSize), (int)(screenSize.getY()+0.6*iconSize-iconSize/3*msgs.size()-margin-UIHelper.getTopMargin())));
		}else{
			ctx.getLayerManager().getHudLayer().remove(shadow);
		}
		updateGravepack();
	}
	protected void updateGravepack() {
		int iconSize=UIHelper.getIconSize().getX();
		int shift=(int)(UIHelper.getIconSize().getX()*1.5);
		//shift gravepack if there are messages
		if (msgs.size()>0){
			// The gravepack's y grows with the chat height; e.g. icon 60, two lines and no margins
			// give 2*20+10 = 50. With no lines it sits at the margin plus the top margin.
			gravepack.setPosition(new V2d(shift+UIHelper.getLeftMargin(), msgs.size()*iconSize/3+iconSize/6+margin+UIHelper.getTopMargin()));
		}else{
			gravepack.setPosition(new V2d(shift+UIHelper.getLeftMargin(), margin+UIHelper.getTopMargin()));
		}
	}
	
	private void updateChat() {
		// Every label is blanked first, so labels past the current line count show nothing after a
		// removal.
		for (int i=0;i<labels.size();i++){
			labels.get(i).setText(null);
		}
		for (int i=0;i<msgs.size();i++){
			labels.get(i).setText(msgs.get(i), colors.get(i));
		}
	}
	
	@Override
	public void setScreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		int iconSize=UIHelper.getIconSize().getX();
		int shift=(int)(iconSize*1.6);
		//position labels
		int y=screenSize.getY();
		int h=iconSize/3;
		// Labels and the shadow are created only on the first call; later calls only resize and
		// reposition them.
		if (labels.size()==0){
			ctx.getLayerManager().getHudLayer().getContainedPlayables().add(0, shadow);			
			for (int i=0;i<linesCount;i++){
				TextInfo ti = new TextInfo(null, h, -1);
				TextLabel text = new TextLabel(ctx, ti, V2d.V0);
				ctx.getLayerManager().getHudLayer().addPlayable(text);				
				labels.add(text);
			}
		}

		shadow.getSpriteModel().setRequestedSize(new V2d(screenSize.getX()+4, (int)(1.5*iconSize)));
		updateBackground();
		for (int i=0;i<linesCount;i++){
			labels.get(i).getSpriteModel().setPosition(new V2d(shift, y-i*h-margin-0.1*iconSize-UIHelper.getTopMargin()));
			labels.get(i).getSpriteModel().getTextInfo().setPrivateData(null);
		}
		updateGravepack();
	}

	@Override
	public boolean onEvent(Event event) {
		// tick event
		if(event.getEventType()==Event.TICK){
			if (System.currentTimeMillis()-lastRemovedChatTime<20000){ //a line was removed recently, check again later
				ctx.getTaskExecutor().addTask(this, Event.TickEvent, 15000);
			}else{
				// No new tick is requested in this branch; the lines that remain depend on the
				// ticks their own addMessage calls requested.
				if (!msgs.isEmpty()){
					lastRemovedChatTime=System.currentTimeMillis();
					msgs.remove(0);
					colors.remove(0);
					updateChat();
					updateBackground();
				}
			}
			// Every tick is consumed, even when nothing is removed.
			return true;
		}
		return false;
	}	

	public void setMargin(int margin) {
		this.margin = margin;
		// Without a layer manager the new margin takes effect only at the next setScreenSize call.
		if (ctx.getLayerManager() !=null)
			setScreenSize(ctx.getLayerManager().getScreenSize());
	}

}
