/*
 * Shows a popup dialog that steps through a list of sentences, one per OK press, inside a framed
 * icon on the popup layer. screenResized builds the whole dialog (frame, text label, OK and cancel
 * buttons, inline item icons); both constructors call it, and it rebuilds everything on each call
 * until the dialog closes. Each sentence's text goes through extractItemsFromText, which strips
 * image tokens and turns item tokens into ItemView icons that updateIcons lays out in a row. OK
 * past the last sentence, or cancel, removes the frame, marks the dialog closed and reports the
 * outcome to the listener. setEntityViewListener and setRandomButtonPosition act on the built
 * widgets, so they rely on the constructor having run screenResized.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.RandomGenerator;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conversation {
	/**
	 * Must be set before any sentence with an item token is parsed, because extractItemsFromText
	 * calls it for every item token it finds.
	 */
	public static ClientItemManager itemManager;
	
	/**
	 * Frame widget that owns the text, the buttons and the item icons; it is replaced on every
	 * screenResized.
	 */
	private Icon shadow;
	private final GameContext ctx;
	private final ArrayList<Sentence> sentences;
	
	private Button buttonCancel, buttonOk;
	private TextLabel text;
	/**
	 * Index of the sentence on screen; set to -1 once the dialog closes.
	 */
	private int sentenceNr;
	private boolean visible = true;
	private final ConversationListener conversationListener;
	/**
	 * Remembered so that a later screenResized shifts the OK button again after the rebuild.
	 */
	private boolean randomButtonPosition;
	private ArrayList<ItemView> itemViews = new ArrayList<>();
	
	/**
	 * Held in a field so the lambda can unregister itself after the first reply.
	 */
	private PacketListener translatePacketListener;
	
	public Conversation(GameContext ctx, String key, ConversationListener conversationListener) {
		this.ctx = ctx;
		this.sentences = new ArrayList<>();
		// A single sentence taken from a string key, with isMy false, so it uses the other-side
		// color.
		sentences.add(new Sentence(false, ctx.getNotificationsManager().getString(key)));
		this.conversationListener = conversationListener;
		sentenceNr = 0;
		screenResized(ctx.getLayerManager().getScreenSize());
	}

	public Conversation(GameContext ctx, ArrayList<Sentence> sentences, ConversationListener conversationListener) {
		this.ctx = ctx;
		this.sentences = sentences;
		this.conversationListener = conversationListener;
		sentenceNr = 0;
		screenResized(ctx.getLayerManager().getScreenSize());
	}
	
	private boolean isVertical() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		return screenSize.getX() < screenSize.getY();
	}
	
	/**
	 * Has a side effect: it detaches the previous sentence's icons and replaces itemViews, so
	 * shadow must already exist. Line width is 16 characters for wide scripts and 33 otherwise;
	 * with GS.isOmega() in landscape the compound multiply truncates, so 16 becomes 27 and 33
	 * becomes 56.
	 */
	private String getSentenceText(Sentence s) {
		String raw = s.getText();
		removeItemViews();
		ItemViewsAndTxt extractItemsFromText = extractItemsFromText(ctx, raw, true);
		itemViews = extractItemsFromText.itemViews;
		final String txt = extractItemsFromText.txt;
		boolean wideCharacters = ClientHelper.wideCharacters(txt);
		int wrappedTextLength = wideCharacters ? 16 : 33;
		if (GS.isOmega() && !isVertical())
			wrappedTextLength *= 1.7F;
		if (wideCharacters)
			return TextUtil.wrapText2(txt, wrappedTextLength);
		return ClientHelper.wrapText(wrappedTextLength, txt);
	}

	/**
	 * Detaches the icons from the frame but leaves the list itself unchanged.
	 */
	private void removeItemViews() {
		for (ItemView itemView : itemViews)
			shadow.remove(itemView);
	}
	private void updateIcons() {
		int iconSize = (int) UIHelper.getIconSize().getX();
		if (GS.isOmega())
			iconSize *= 2;
		// Centers the row on the frame: with 3 icons of size 40, x starts at -60 + 20 = -40,
		// giving positions -40, 0 and 40.
		float x = -itemViews.size() / 2F * iconSize + iconSize / 2F;
		for (int i = 0; i< itemViews.size(); i++) {
			ItemView itemView = itemViews.get(i);
			// updateIcons runs twice in screenResized and again after each OK, so the check keeps
			// an icon from being added twice.
			if (!shadow.getContainedPlayables().contains(itemView))
				shadow.add(itemView);
			itemView.scale(-iconSize);
			itemView.setPosition(new V2d(x + iconSize * i, GS.isOmega() ? 0 : -iconSize));
			itemView.setItemContainer(refreshItem -> {

			});
		}
	}
	/**
	 * The regex needs a trailing space: "img:item_12:3 " strips "img:item_12:3" from the text and
	 * yields an icon for item 12 showing the value 3. Image tokens without the item_ prefix are
	 * only stripped, and unknown ids are skipped. A non-numeric id or count throws
	 * NumberFormatException. The matcher keeps scanning the original string even though txt is
	 * reassigned.
	 */
	public static ItemViewsAndTxt extractItemsFromText(GameContext ctx, String txt, boolean bg) {
		ArrayList<ItemView> ret = new ArrayList<>();
		if (txt.contains("img:")) {
			String regex = "img:(.*?) ";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(txt);
			while (m.find()) {
				String image = m.group(1);
				txt = txt.replace("img:"+image, "");
				if (image.startsWith("item_")) {
					image = image.replaceAll("item_", "");
					// A count of 0 or less leaves the icon without a value label.
					int count = 0;
					if (image.contains(":")) {
						int pos = image.indexOf(":");
						String[] split = image.split(":");
						count = Integer.parseInt(split[1]);
						image = image.substring(0, pos);
					}
					int id = Integer.parseInt(image);
					Item item = itemManager.createItemById(id);
					if (item != null) {
						// The framed background is used only when GS.isFT() is true and the caller
						// asks for bg.
						ItemView itemView = new ItemView(ctx, item, GS.isFT() && bg ? new TextureInfo(CommonPack.FRAME_B) : null);
						if (count > 0) {
							itemView.displayValue(count);
						}
						ret.add(itemView);
					}
				}
			}
		}
		ItemViewsAndTxt itemViewsAndTxt = new ItemViewsAndTxt();
		itemViewsAndTxt.itemViews = ret;
		itemViewsAndTxt.txt = txt;
		return itemViewsAndTxt;
	}
	public void screenResized(V2d screenSize) {
		// After the dialog closes, a resize must not bring the frame back.
		if (!visible)
			return;
		V2d screenMid = V2d.div(screenSize, 2);
		// On screens under 500 pixels high, the center is moved 40 along y.
		if (screenSize.getY() < 500)
			screenMid.add(0, 40);
		int iconSize = (int) UIHelper.getIconSize().getX();
		// ARGB text colors for the player's own lines and for the other side's lines
		int colorMy = GS.isOmega() ? -9793202 : -7423914;
		int colorNotMy = GS.isOmega() ? -9793202 : -1;
		// Removes the previous frame first so that repeated resizes do not stack frames on the
		// popup layer.
		if (shadow != null)
			this.ctx.getLayerManager().getPopupLayer().remove(shadow);
		if (GS.isOmega())
			shadow = new Icon(this.ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), screenMid, V2d.add(screenSize, 4));
		else if (GS.isMMORTS())
			shadow = new Icon(this.ctx, new TextureInfo(CommonPack.FRAME_B), screenMid, new V2d(iconSize * 6, iconSize * 3));
		else
			shadow = new Icon(this.ctx, new TextureInfo(CommonPack.CHAT_FRAME), screenMid, new V2d(iconSize * 6, iconSize * 4));
		this.ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		String sentenceText = getSentenceText(sentences.get(sentenceNr));
		int textOffset = iconSize / 3;
		int textColor = sentences.get(sentenceNr).isMy() ? colorMy : colorNotMy;
		final TextInfo textInfo = new TextInfo(sentenceText, textOffset, textColor,
				GS.isOmega() ? ClientGS.settings.DEFAULT_BOLD_FONT : ClientGS.settings.DEFAULT_FONT);
		text = new TextLabel(this.ctx, textInfo);
		shadow.add(text);
		if (GS.isOmega()) {
			// -16777216 is opaque black
			buttonOk = new TextButton (this.ctx, new TextureInfo(CommonPack.TEXT_BUTTONS),
					new TextInfo(this.ctx.getNotificationsManager().getString("accept"), textOffset, -16777216, ClientGS.settings.DEFAULT_BOLD_FONT));
			buttonCancel = new TextButton (this.ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 1),
					new TextInfo(this.ctx.getNotificationsManager().getString("decline"), textOffset, -16777216, ClientGS.settings.DEFAULT_BOLD_FONT));
		} else {
			buttonOk = new Button (this.ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 0));
			buttonCancel = new Button (this.ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 1));
		}
		shadow.add(buttonOk);
		shadow.add(buttonCancel);
		updateIcons();
		buttonOk.setOnClickListener(() -> {
			// Pre-increment: the next sentence is shown if one exists, otherwise the dialog closes
			// with a positive result.
			if (++sentenceNr < sentences.size()) {
				text.setText(getSentenceText(sentences.get(sentenceNr)), !sentences.get(sentenceNr).isMy() ? colorNotMy : colorMy);
				updateIcons();
			} else {
				// -1 marks the dialog as finished, matching the cancel path below.
				sentenceNr = -1;
				ctx.getLayerManager().getPopupLayer().remove(shadow);
				removeItemViews();
				visible = false;
				if (conversationListener != null)
					conversationListener.onConversationEnd(true);
			}
			return true;
		});
		buttonCancel.setOnClickListener(() -> {
			sentenceNr = -1;
			ctx.getLayerManager().getPopupLayer().remove(shadow);
			removeItemViews();
			visible = false;
			if (conversationListener != null)
				conversationListener.onConversationEnd(false);
			return true;
		});
		
		if (GS.isOmega()) {
			buttonOk.getSpriteModel().setRequestedSize(new V2d(iconSize * 2, iconSize));
			buttonCancel.getSpriteModel().setRequestedSize(new V2d(iconSize * 2, iconSize));
		} else {
			buttonOk.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			buttonCancel.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		}
		if (GS.isOmega()) {
			// Omega text starts further left in landscape (4.4 icon widths) than in portrait
			// (2.8).
			final int widthTmp = isVertical() ? -(int)(iconSize * 2.8) : -(int)(iconSize * 4.4);
			text.getSpriteModel().setPosition(new V2d(widthTmp, (int)(iconSize * 2.6)));
		} else if (GS.isMMORTS()) {
			text.getSpriteModel().setPosition(new V2d(-(int)(iconSize * 2.8), iconSize));
		} else {
			text.getSpriteModel().setPosition(new V2d(-(int)(iconSize * 2.8), (int)(iconSize * 1.8)));
		}
		updateIcons();
		
		// With GS.isOmega() true, factor is 2 in landscape and 1.5 in portrait, otherwise 1; with
		// iconSize 40 in Omega landscape, OK sits at x=80 and cancel at x=-80.
		float factor = GS.isOmega() ? screenSize.getX() > screenSize.getY() ? 2 : 1.5F : 1;
		int y = -iconSize*2;
		if (GS.isOmega() && isVertical())
			y = -iconSize * 3;
		if (GS.isMMORTS())
			y = -(int)(iconSize * 0.5);
		buttonOk.setPosition(new V2d((int) (factor * iconSize), y));
		if (!shadow.getContainedPlayables().contains(buttonOk)) {
			buttonCancel.setPosition(new V2d(0, y));
		} else {
			buttonCancel.setPosition(new V2d((int) (-factor * iconSize), y));
		}
		
		// Reapplies the random OK offset to the freshly built buttons and drops cancel again.
		if (randomButtonPosition)
			setRandomButtonPosition();
	}
	/**
	 * Adds a translate button only when the current sentence looks like "name: message". It splits
	 * on ": ", sends a "/translate" chat command and registers a one-shot listener that puts the
	 * first PacketChatMsgColored reply into the text label. The text is captured when this method
	 * is called, not when the button is clicked.
	 */
	public void setEntityViewListener(EntityViewListener listener) {
		String txt = sentences.get(sentenceNr).getText();
		if (!txt.contains(": "))
			return;
		int iconSize = (int) UIHelper.getIconSize().getX();
		Button buttonTranslate = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 22));
		buttonTranslate.getSpriteModel().setRequestedSize(new V2d((int) (iconSize * (GS.isOmega() ? 0.8 : 0.5))));
		buttonTranslate.setPosition(new V2d(iconSize * 2.5, -iconSize * (GS.isOmega() ? 1 : 1.5)));
		shadow.add(buttonTranslate);
		buttonTranslate.setOnClickListener(() -> {
			shadow.remove(buttonTranslate);
			String[] split = txt.split(": ");
			String name = split[0];
			String msg = split[1];
			// Spaces in the name become '+' so the name stays a single space-separated word in the
			// command.
			listener.sendPacket(new MMONetwork.PacketChatMsg("/translate "+name.replaceAll(" ", "+")+" "+msg));
			translatePacketListener = packet -> {
				if (packet instanceof MMONetwork.PacketChatMsgColored) {
					MMONetwork.PacketChatMsgColored mm = (MMONetwork.PacketChatMsgColored) packet;
					text.setText(mm.msg, mm.color);
				}
				listener.unregisterPacketListener(translatePacketListener);
			};
			listener.registerPacketListener(MMONetwork.PacketChatMsgColored.class, translatePacketListener);
			return true;
		});
	}
	
	/**
	 * Moves OK by a random whole number of icon widths on each axis from its current spot and
	 * removes cancel, so OK is the only way forward. The flag makes screenResized repeat this
	 * after each rebuild.
	 */
	public void setRandomButtonPosition() {
		randomButtonPosition = true;
		V2f pos = buttonOk.getSpriteModel().getPosition();
		buttonOk.getSpriteModel().setPosition(new V2d(pos.getX() +  (RandomGenerator.nextInt(5) - 3) * UIHelper.getIconSize().getX(),
				pos.getY() + RandomGenerator.nextInt(4) * UIHelper.getIconSize().getX()));
		shadow.remove(buttonCancel);
		
	}
	
	/**
	 * True after OK past the last sentence or after cancel.
	 */
	public boolean isClosed() {
		return !visible;
	}
}
