/*
 * Shows a list of sentences one at a time in the popup layer, with a background, a text label,
 * accept and cancel buttons, and item icons taken from tokens in each sentence's text. The
 * constructor builds every view and wires the buttons. Accept moves sentenceNr forward and redraws
 * the text and icons. Past the last sentence it removes all views and reports true to the
 * listener. Cancel removes everything at once and reports false. sentenceNr and itemViews are
 * shared by the click handlers, getSentencteText and updateIcons, and screenResized lays the views
 * out again while the conversation is open.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.Sentence;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.TextUtil;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conversation {
	/**
	 * Static and shared by all instances; extractItemsFromText calls it for every item_ token, so
	 * it has to be assigned before such text is shown.
	 */
	public static ItemManager itemManager;
	private GameContext ctx;
	private Icon shadow;
	private TextLabel text;
	/**
	 * Index of the sentence on screen: 0 after construction, and -1 once the conversation has been
	 * accepted to the end or cancelled.
	 */
	private int sentenceNr = -1;
	private Button buttonOk;
	private Button buttonCancel;
	/**
	 * Cleared when the conversation closes; screenResized then does nothing and isClosed returns
	 * true.
	 */
	private boolean visible = true;
	/**
	 * Icons for the current sentence only; getSentencteText replaces this list for each new
	 * sentence.
	 */
	private ArrayList<ItemView> itemViews = new ArrayList<ItemView>();
	
	/**
	 * Portrait only when width is strictly less than height, so a square screen counts as
	 * landscape.
	 */
	private boolean isVertical () {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		return screenSize.getX() < screenSize.getY();
	}

	/**
	 * sentences must hold at least one entry, because element 0 is read without a check.
	 * conversationListener may be null, and both end paths test for that.
	 */
	public Conversation(GameContext ctx, final ArrayList<Sentence> sentences, final ConversationListener conversationListener) {
		this.ctx = ctx;

		sentenceNr = 0;

		V2d screenSize = ctx.getLayerManager().getScreenSize();

		
		final V2d center = getCenter (screenSize);
		final int iconSize = UIHelper.getIconSize().getX();
		final int textColor  = GS.gameType == GAME.OMEGA ? 0xff6a914e : 0xFFFFFFFF;
		final int myTextColor  = GS.gameType == GAME.OMEGA ? 0xff6a914e : 0xff8eb856;
		if(GS.gameType == GAME.OMEGA) {
			// OMEGA draws a background sized from the whole screen; other game types use a chat
			// frame six icons wide and four tall.
			shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.SHADOW), center, V2d.add(screenSize, 4), false);
		} else {
			shadow = new Icon(ctx, new TextureInfo(RpgPack.CHAT_FRAME,0), center, false);
			shadow.getSpriteModel().setRequestedSize(new V2d(iconSize*6,iconSize*4));
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		
		// Built from the first sentence; getSentencteText also fills itemViews, which updateIcons
		// below adds to the layer.
		TextInfo txt = new TextInfo(
				getSentencteText(sentences.get(sentenceNr), null), 
				iconSize/3,
				sentences.get(sentenceNr).isMy() ? myTextColor : textColor, 
				GS.isAlphaOrOmega() ? ClientGS.getDefaultBoldFont() : ClientGS.getDefaultFont()
				);
		
		// screenResized at the end of the constructor moves the label to its real place.
		text = new TextLabel(ctx, txt,
				V2d.V0
				);
		ctx.getLayerManager().getPopupLayer().addPlayable(text);

		if(GS.gameType == GAME.OMEGA) {
			buttonOk = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS,0), 
					new TextInfo(ctx.getNotificationsManager().getString("accept"), iconSize/3,0xff000000, ClientGS.getDefaultBoldFont()));
			buttonCancel = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS,1), 
					new TextInfo(ctx.getNotificationsManager().getString("decline"), iconSize/3,0xff000000, ClientGS.getDefaultBoldFont()));
		} else {
			buttonOk = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.OK));
			buttonCancel = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS,RpgCategory.CANCEL));
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(buttonOk);
		ctx.getLayerManager().getPopupLayer().addPlayable(buttonCancel);
		
		
		updateIcons();
		
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Advance first, then test: with 3 sentences, the click that moves the index from
				// 2 to 3 takes the closing branch.
				sentenceNr ++;
				if(sentenceNr<sentences.size()) {
					text.setText(getSentencteText(sentences.get(sentenceNr), null), sentences.get(sentenceNr).isMy() ? myTextColor : textColor);
					updateIcons();
				} else {
					// The same teardown as cancel, except that the listener gets true.
					sentenceNr = -1;
					ctx.getLayerManager().getPopupLayer().remove(text);
					ctx.getLayerManager().getPopupLayer().remove(buttonOk);
					ctx.getLayerManager().getPopupLayer().remove(buttonCancel);
					ctx.getLayerManager().getPopupLayer().remove(shadow);
					removeItemViews();
					visible = false;
					if(conversationListener != null) {
						conversationListener.onConversationEnd(true);
					}
				}
				return true;
			}});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				sentenceNr = -1;
				ctx.getLayerManager().getPopupLayer().remove(text);
				ctx.getLayerManager().getPopupLayer().remove(buttonOk);
				ctx.getLayerManager().getPopupLayer().remove(buttonCancel);
				ctx.getLayerManager().getPopupLayer().remove(shadow);
				removeItemViews();
				visible = false;
				if(conversationListener != null) {
					conversationListener.onConversationEnd(false);
				}
				return true;
			}});

		if(GS.gameType == GAME.OMEGA) {
			buttonOk.getSpriteModel().setRequestedSize(new V2d(iconSize*2, iconSize));
			buttonCancel.getSpriteModel().setRequestedSize(new V2d(iconSize*2, iconSize));
		} else {
			buttonOk.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			buttonCancel.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		}
		// Runs the shared layout once, so the first frame already matches the current screen size.
		screenResized (screenSize);
	}

	// Strips "img:item_<id>[:<value>] " tokens from the text and creates item views for them
	public static ItemViewsAndTxt extractItemsFromText(GameContext ctx, String txt) {		
		// Example: "Buy img:item_12:3 now" becomes "Buy  now" and yields a view for item 12
		// showing value 3.
		ArrayList<ItemView> views = new ArrayList<ItemView>();

		if(txt.contains("img:")) {
			// The lazy group stops at the first space, so a token at the very end of the text with
			// no space after it is not matched or stripped.
			Matcher matcher = Pattern.compile("img:(.*?) ").matcher(txt);

			// The matcher keeps scanning the original string; reassigning txt below does not
			// affect which tokens it finds.
			while(matcher.find()) {
				String itemId = matcher.group(1);
				// Every token is removed from the text, including tokens that are not items and so
				// produce no view.
				txt = txt.replace("img:"+itemId, "");
				if(itemId.startsWith("item_")){
					// replaceAll removes every "item_" in the id, not only the prefix.
					itemId = itemId.replaceAll("item_", "");
					int v = 0;
					if(itemId.contains(":")){
						String[] parts = itemId.split(":");
						itemId = parts[0];
						// A non-numeric value or id throws NumberFormatException and stops the
						// parse.
						v = Integer.valueOf(parts[1]);
					}
					int id = Integer.parseInt(itemId);
					Item item = itemManager.createItemById(id);
					// Ids that the manager cannot resolve are skipped without an error.
					if(item!=null){
						ItemView itemView = new ItemView(ctx, item, false);
						if(v>0) {
							itemView.displayValue(v);
						}
						views.add(itemView);
					}

				}				
			}	
		}

		ItemViewsAndTxt result = new ItemViewsAndTxt();
		result.itemViews = views;
		result.txt = txt;

		return result;

	}
	/**
	 * Removes the previous sentence's icons from the layer, takes the new icons and stripped text,
	 * and for other speakers puts "name: " in front. It then wraps the result. The width is 33 for
	 * normal text or 16 for wide characters. On alpha/omega in landscape it is multiplied by 1.7
	 * and truncated by the compound assignment, giving 56 or 27.
	 */
	private String getSentencteText(Sentence sentence, String speakerName) {
		String res = sentence.getText();
		
		removeItemViews();
		
		ItemViewsAndTxt resNew = extractItemsFromText (ctx, res);
		itemViews = resNew.itemViews;
		res = resNew.txt;

		if(speakerName != null && !sentence.isMy()) {
			res = speakerName + ": " + res;
		}
		int wordsPerLine = 33;
		if (LogicGS.wideCharacters(res)) {
			wordsPerLine = 16;
		} 
		if(GS.isAlphaOrOmega() && !isVertical ()){
			wordsPerLine *= 1.7;
		}

		if (LogicGS.wideCharacters(res)) {
			res = TextUtil.wrapText2(res, wordsPerLine);
		} else {
			res = LogicHelper.wrapText(ctx, wordsPerLine, res);
		}
				
		return res;
	}

	/**
	 * Only detaches the views from the layer; the list itself is kept until getSentencteText
	 * replaces it.
	 */
	private void removeItemViews() {
		for(int i = 0; i<itemViews.size(); i++) {
			ctx.getLayerManager().getPopupLayer().remove(itemViews.get(i));
		}
	}
	/**
	 * Adds any icon not yet in the layer, so repeat calls from screenResized don't add it twice.
	 * It places the icons in a row that starts two icons left of centre and is one icon off on y.
	 * Example: icon size 64 and centre (400, 300) put icon 0 at (272, 236) and icon 1 at (336,
	 * 236).
	 */
	private void updateIcons() {

		for(int i = 0; i<itemViews.size(); i++) {
			ItemView itemView = itemViews.get(i);
			if(!ctx.getLayerManager().getPopupLayer().getContainedPlayables().contains(itemView)) {
				ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
			}
			V2d center = getCenter (ctx.getLayerManager().getScreenSize());

			itemView.resize(UIHelper.getIconSize());
			int iconSize = UIHelper.getIconSize().getX();
			itemView.setPosition(new V2d (center.getX() - iconSize*2 + (iconSize*i), center.getY() - iconSize*1));
		}
	}
	
	private V2d getCenter(V2d screenSize) {
		// The layout centre starts as half the screen size; screens shorter than 500 pass through
		// the add step below.
		V2d center = V2d.div(screenSize, 2);
		if(screenSize.getY() < 500) {
			center.add(0, 40);
		}
		return center;
	}

	public void screenResized(V2d screenSize) {
		// After closing, the fields still refer to the removed views, so this guard keeps them
		// from being moved.
		if (visible) {
			V2d center = getCenter(screenSize);
			shadow.setPosition(center);
			int iconSize = UIHelper.getIconSize().getX();
			if(GS.isAlphaOrOmega()) {
				// On alpha/omega the text starts 4.4 icons left of centre in landscape and 2.8 in
				// portrait; other types always use 2.8.
				text.getSpriteModel().setPosition(new V2d((int)(center.getX ()-iconSize*(!isVertical () ? 4.4 : 2.8)), (int)(center.getY () + iconSize*2.6)));
			} else {
				text.getSpriteModel().setPosition(new V2d((int)(center.getX ()-iconSize*2.8), (int)(center.getY () + iconSize*1.8)));
			}
			updateIcons();
			// The buttons sit factor icons either side of centre. For example, with OMEGA in
			// landscape, icon size 64 and centre x 400, accept is at 528 and cancel at 272.
			float factor = 1f;
			if(GS.gameType == GAME.OMEGA) {
				factor = screenSize.getX() > screenSize.getY() ? 2f : 1.5f;
			}

			int y = center.getY () - iconSize*2;
			
			if(GS.isAlphaOrOmega() && isVertical ()) {
				y = center.getY () - iconSize*3;
			}
			buttonOk.setPosition(new V2d((int)(center.getX () + iconSize*factor), y));
			// Without the accept button in the layer, cancel is centred on its own.
			if(!ctx.getLayerManager().getPopupLayer().getContainedPlayables().contains(buttonOk)) {
				buttonCancel.setPosition(new V2d(center.getX (), y));
			} else {
				buttonCancel.setPosition(new V2d((int)(center.getX () - iconSize*factor), y));
			}
		}
	}

	public boolean isClosed() {
		return !visible;
	}

	public Button getButtonOk() {
		return buttonOk;
	}

	public Button getButtonCancel() {
		return buttonCancel;
	}
}
