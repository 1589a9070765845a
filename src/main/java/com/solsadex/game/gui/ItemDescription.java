/*
 * Builds a modal popup that shows one item's details: a screen-covering shadow, a frame, the
 * item's icon, a name split over up to two labels, a column of stat labels, a description and a
 * close button, all added to the popup layer. The constructor sizes everything from the UI icon
 * size and the screen size, then calls the static addDescription to fill stat labels from
 * VISIBLE_PARAMS, and puts the description into the next free label. In alpha/omega mode the
 * labels are positioned only after filling, using a layout chosen by how many lines were used and
 * by screen orientation. In the other mode the positions are fixed when the labels are created.
 * addButton places extra buttons at the bottom anchors, which are derived from the same position
 * and iconSize.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.solsadex.game.util.TextUtil;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemDescription {
	/**
	 * The order of this list is the order of the stat lines, and only the params the item has are
	 * shown. A "+-" prefix marks values that get an explicit "+" when positive, and the postfix is
	 * appended after the number. The list is chosen once at class load, so GS's game mode must
	 * already be set when this class is first touched.
	 */
	public static List<ParamView> VISIBLE_PARAMS;
	static {
		if (GS.isAlphaOrOmega()) {
			VISIBLE_PARAMS = Arrays.asList(
					new ParamView(ItemParam.ARMOR_PENETRATION),
					new ParamView(ItemParam.CRITIC_CHANCE, "+-", "%"),
					new ParamView(ItemParam.CRITIC_DAMAGE, "+-", "%"),
					new ParamView(ItemParam.CRITIC_RESIST, "+-", "%"),
					new ParamView(ItemParam.DAMAGE),
					new ParamView(ItemParam.ARMOR), 
					new ParamView(ItemParam.SPEED),					 
					new ParamView(ItemParam.CLIP_SIZE), 										
					new ParamView(ItemParam.RELOAD_TIME, "", "ms"),
					new ParamView(ItemParam.AIMING, "+-", "%"),
					new ParamView(ItemParam.DODGE, "+-", "%"),
					new ParamView(ItemParam.MOVE_SPEED, "+-", "%"),
					new ParamView(ItemParam.HUNGER), 
					new ParamView(ItemParam.THIRST),
					new ParamView(ItemParam.SICK), 
					new ParamView(ItemParam.POISON, "", "%"),
					new ParamView(ItemParam.RAD),
					new ParamView(ItemParam.TOOL_DELAY), 
					new ParamView(ItemParam.HP),
					new ParamView(ItemParam.ATTACKS_PER_INSTANCE)
					);
		} else {
			VISIBLE_PARAMS = Arrays.asList(
					new ParamView(ItemParam.DAMAGE),
					new ParamView(ItemParam.ARMOR), 
					new ParamView(ItemParam.DEXTERITY),
					new ParamView(ItemParam.MANA), 
					new ParamView(ItemParam.SPEED), 
					new ParamView(ItemParam.RANGE)
					);
		}
	}
	/**
	 * The label count is fixed in the constructor (15 or 6), and addDescription stops writing once
	 * every label is used, so surplus stat lines are dropped.
	 */
	private ArrayList<TextLabel> itemDescriptions = new  ArrayList<TextLabel>();
	private GameContext ctx;
	private ItemView itemView;
	private V2d screenSize;
	/**
	 * The constructor sets this to 1.5 times the UI icon width, and every offset and size in the
	 * popup is a multiple of it.
	 */
	protected int iconSize;
	private V2d position;
	private Icon shadow;
	private TextLabel itemName;
	private TextLabel itemName2;
	private Icon itemFrame;
	/**
	 * This is assigned only on the alpha/omega path, which is also the only path where
	 * getBottomCenter returns it.
	 */
	private V2d bottomPos;
	private Button closeButton;
	public ItemDescription(GameContext ctx, ItemManager itemMan, ItemView item, boolean classValid, boolean levelValid, boolean twoHandValid) {
		this.ctx = ctx;
		itemView = new ItemView(ctx, item.getItem(), !GS.isAlphaOrOmega());
		if (GS.isAlphaOrOmega()) {
			itemView.addBorder(new TextureInfo(RpgPack.FRAMES, 6));
		}
		String lang = ctx.getFilesManager().readSetting("language", "");
		Item newItem = itemView.getItem();
		screenSize = ctx.getLayerManager().getScreenSize();
		iconSize = (int) (UIHelper.getIconSize().getX()*1.5);
		position = new V2d(screenSize.getX() / 2, screenSize.getY()/2 + UIHelper.getIconSize().getX()/2);
		// In alpha/omega mode pos and pos2 stay at V2d.V0, because the name labels are moved later
		// by the layout branch.
		V2d pos = V2d.V0;
		V2d pos2 = V2d.V0;
		if (!GS.isAlphaOrOmega()) {
			itemView.setPosition(new V2d(position.getX() + iconSize, (int)(position.getY() - iconSize*0.5)));
			pos = V2d.add(position, new V2d((int)(-1.7*iconSize), (int)(1.3*iconSize)));
			pos2 = V2d.add(position, new V2d((int)(-1.7*iconSize), 0.9*iconSize));
			itemView.resize(new V2d((int)(1.5*iconSize)));
		}
		// The shadow is centred on the screen and is 4 units larger than the screen.
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
		// Name text size, e.g. iconSize 96 gives 32 in alpha/omega (96/3.0) and 36 otherwise
		// (96/2.6 = 36.9, truncated).
		int textSize = (int) (iconSize/(GS.isAlphaOrOmega() ? 3.0 : 2.6));
		boolean wideText = LogicGS.wideCharacters(newItem.getName());
		// The name is wrapped at 7 characters per line for wide characters and 15 otherwise. If
		// that gives more than two lines, it is rewrapped at 11 or 22 and the font is shrunk to
		// iconSize/4. Only nameText[0] and nameText[1] are ever shown.
		String[] nameText = TextUtil.wrapText(newItem.getName(), LogicGS.wideCharacters(newItem.getName()) ? 7 : 15).split("\n");
		if (nameText.length > 2) {
			nameText = TextUtil.wrapText(newItem.getName(), wideText? 11 : 22).split("\n");
			textSize = iconSize/4;
		}
		itemName = new TextLabel(ctx, new TextInfo("", textSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont()), pos);
		itemName2 = new TextLabel(ctx, new TextInfo("", textSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont() ), pos2);
		textSize = (int) (iconSize/(GS.isAlphaOrOmega() ? 4.5 : 4.0));
		// maxSize is the wrap width, in characters, for the description text; for wide characters
		// it is halved below, e.g. 15 becomes 7.
		int maxSize = GS.isAlphaOrOmega() ? 28 : 15;
		if (!GS.isAlphaOrOmega()) {
			if (newItem.hasParam(ItemParam.DEXTERITY) && lang.equals("de")) {
				textSize = (int) (iconSize/4.5);			
			}		
			// A description longer than 45 characters gets a smaller font (iconSize/5) and a wider
			// wrap of 20 characters.
			if (newItem.getDescription().length() > 45) {
				textSize = iconSize/5;
				maxSize = 20;
			}
		}
		if (LogicGS.wideCharacters(newItem.getDescription())) {
			maxSize = (int) (maxSize / 2.0);
		}
		// When classValid is false, the name is drawn in 0xFFFF0000 instead of the default colour.
		itemName.setText(nameText[0], classValid ? ClientGS.getDefaultFontColor() : 0xFFFF0000);
		if (nameText.length > 1) {
			itemName2.setText(nameText[1], classValid ? ClientGS.getDefaultFontColor() : 0xFFFF0000);
		}
		// Outside alpha/omega mode, each label sits iconSize/3.5 lower than the one before. For
		// example, i=0 is at +0.5 iconSize and i=3 is at 0.5 - 0.857 = -0.357 iconSize relative to
		// position.
		int maxI = GS.isAlphaOrOmega() ? 15 : 6;		
		for (int i = 0; i < maxI; i++) {
			V2d pos3 = V2d.V0;
			if (!GS.isAlphaOrOmega()) {
				pos3 = V2d.add(position, new V2d((int)(-1.7*iconSize), (int)(0.5*iconSize - iconSize*i/3.5)));
			}
			itemDescriptions.add(new TextLabel(ctx, new TextInfo("", textSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()), pos3 ));
		}
		itemFrame = new Icon(ctx, new TextureInfo(GS.isAlphaOrOmega() ? RpgPack.UNIT_FRAME : RpgPack.FRAME), position, false);
		// Returns how many labels got stat lines; the description goes into the first unused
		// label, at index curLine, when one is left.
		int curLine = addDescription(ctx, itemMan, itemDescriptions, newItem, classValid, levelValid, twoHandValid);
		NotificationsManager notMan = ctx.getNotificationsManager();
		String desc = newItem.getDescription();
		// Spell protection is appended to the description text, separated by a space only when the
		// description is non-empty, e.g. "...: 20%".
		if (newItem.hasParam(ItemParam.SPELL_PROTECTION)) {					
			desc += (!desc.equals("") ? " " : "") + notMan.getString("spell_protection") + ": " + newItem.getParam(ItemParam.SPELL_PROTECTION) + "%"; 
		}
		// number of used lines including the description line
		int lineCount = curLine + 1;
		// If the stat lines have used every label, the description is silently dropped.
		if (!desc.equals("") && curLine < itemDescriptions.size()) {
			// This runs only when no stat lines were written (curLine 0) and the text is over 60
			// characters; the font is then shrunk and the wrap widened. For example, textSize 21
			// and maxSize 28 with 120 characters become 15 and 39.
			if (lineCount < 2 && desc.length() > 60) {
				if (desc.length() > 100) {
					textSize = (int) (textSize*0.75);
					maxSize = (int) (maxSize*1.4);
				} else {
					textSize = (int) (textSize*0.85);
					maxSize = (int) (maxSize*1.2);
				}
				// Replacing the label's TextInfo is what makes the new text size take effect; the
				// label was created with the earlier size.
				itemDescriptions.get(curLine).getSpriteModel().setTextInfo(new TextInfo("", textSize, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()));
			}
			itemDescriptions.get(curLine).setText(TextUtil.wrapText(desc, maxSize), ClientGS.getDefaultFontColor());
		}
		V2d closePos;
		if (GS.isAlphaOrOmega()) {
			itemView.resize(new V2d((int)(1.3*iconSize)));
			L.d(this, "desc pos=" + lineCount);
			// lineCount > 1 means at least one stat line exists. In portrait (width < height) the
			// frame is 3.5 by 5 icons with the item icon above the stats. In landscape it is 5 by
			// 3.5 with the icon on the left. Consecutive labels are spaced 0.26 iconSize apart.
			if (lineCount > 1) {
				if (screenSize.getX() < screenSize.getY()) {
					itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize*3.5, iconSize*5));					
					itemName.getSpriteModel().setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY() + 2.4*iconSize));
					itemName2.getSpriteModel().setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY() + 2.1*iconSize));
					itemView.setPosition(new V2d(position.getX() - 0.85*iconSize, position.getY() + iconSize));
					if (curLine < itemDescriptions.size()) {
						itemDescriptions.get(curLine).getSpriteModel().setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize));
					}
					closePos = new V2d((int)(position.getX() + 1.5*iconSize), position.getY() + 2.2*iconSize);
					for (int i = 0; i < itemDescriptions.size(); i++) {
						V2d pos3 = new V2d(position.getX() - iconSize*1.5, position.getY() + iconSize*0.3 - iconSize*0.26*i);
						itemDescriptions.get(i).getSpriteModel().setPosition(pos3);
					}
					bottomPos = new V2d(position.getX(), position.getY() - 3*iconSize);
				} else {
					itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize*5, iconSize*3.5));						
					itemName.getSpriteModel().setPosition(new V2d(position.getX() - 2.3*iconSize, position.getY() + 1.65*iconSize));
					itemName2.getSpriteModel().setPosition(new V2d(position.getX() - 2.3*iconSize, position.getY() + 1.35*iconSize));
					itemView.setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY()));
					closePos = new V2d((int)(position.getX() + 2.2*iconSize), position.getY() + 1.5*iconSize);
					for (int i = 0; i < itemDescriptions.size(); i++) {
						V2d pos3 = new V2d(position.getX() - iconSize*0.6, position.getY() + iconSize*1.0 - iconSize*0.26*i);
						itemDescriptions.get(i).getSpriteModel().setPosition(pos3);
					}
					bottomPos = new V2d(position.getX(), position.getY() - 2.2*iconSize);
				}
			} else {
				// With no stat lines, curLine is 0, so index 0 is always valid here; the
				// description label sits below the item icon inside a square frame.
				itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize*3.5, iconSize*3.5));						
				itemName.getSpriteModel().setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY() + 1.7*iconSize));
				itemName2.getSpriteModel().setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY() + 1.4*iconSize));
				itemView.setPosition(new V2d(position.getX(), position.getY() + 0.3*iconSize));
				itemDescriptions.get(curLine).getSpriteModel().setPosition(new V2d(position.getX() - 1.5*iconSize, position.getY() - 0.4*iconSize));
				closePos = new V2d((int)(position.getX() + 1.5*iconSize), position.getY() + 1.5*iconSize);
				bottomPos = new V2d(position.getX(), position.getY() - 2.2*iconSize);
			}
		} else {
			// In the non-alpha mode the close button sits at the top right of the 4 by 3 frame,
			// and bottomPos stays unset.
			closePos = new V2d((int)(position.getX() + iconSize*1.6), position.getY() + iconSize*1.12);
			itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize*4, iconSize*3));
		}
		TextureInfo buttonImg = GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 12) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE);
		closeButton = new Button(ctx, buttonImg, closePos);
		// The close button is scaled by 0.5 in OMEGA and 0.7 otherwise.
		closeButton.setSize(GS.gameType == GAME.OMEGA ? UIHelper.getScaledIconSize(0.5) : UIHelper.getScaledIconSize(0.7));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				close();
				return true;
			} });
		// Every element goes onto the shared popup layer, which is why close can remove them all
		// with one clear call, including buttons added later through addButton.
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemName);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemName2);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
		for (int i = 0; i < itemDescriptions.size(); i++) {
			ctx.getLayerManager().getPopupLayer().addPlayable(itemDescriptions.get(i));
		}
	}
	/**
	 * Fills itemDescriptions from index 0 and returns the number of labels written. Lines are
	 * written in this order: weapon type (non-alpha mode, weapons with SUBTYPE only), then the
	 * VISIBLE_PARAMS stats, level, matching ammo name and the two-handed flag. Each step checks
	 * the remaining capacity first. The method is static and takes the label list as an argument,
	 * so it relies only on its arguments and VISIBLE_PARAMS.
	 */
	public static int addDescription(GameContext ctx, ItemManager itemMan, ArrayList<TextLabel> itemDescriptions, Item item, boolean classValid, boolean levelValid, boolean twoHandValid) {
		NotificationsManager notMan = ctx.getNotificationsManager();
		int curLine = 0;
		// For example, CRITIC 5 yields " +5", which is appended only to the weapon type line.
		String critInfo = item.hasParam(ItemParam.CRITIC) ? " +" + item.getParam(ItemParam.CRITIC) : "";
		if (!GS.isAlphaOrOmega() && item.getType() == ItemType.WEAPON && item.hasParam(ItemParam.SUBTYPE) && itemDescriptions.size() > 0) {
			// The SUBTYPE value is used as an index into WeaponType.values(), and that constant's
			// name is used as the localisation key. The line turns red when classValid is false.
			itemDescriptions.get(curLine).setText(notMan.getString("type") + ": " + notMan.getString(WeaponType.values()[item.getParam(ItemParam.SUBTYPE)].toString()) + critInfo, classValid ? ClientGS.getDefaultFontColor() : 0xFFFF0000);
			curLine++;
		}		
		for (ParamView param: VISIBLE_PARAMS) {
			ItemParam itemParam = param.itemParam; 
			if (item.hasParam(itemParam) && itemDescriptions.size() > curLine) {					
				int value = item.getParam(itemParam);
				String prefix = "";
				// For example, CRITIC_CHANCE 12 shows "+12%". A value of -5 shows "-5%" with the
				// sign from the number itself, and 0 gets no sign.
				if (param.prefix.equals("+-") && value > 0) {
					prefix = "+";
				}
				// The lookup key is the enum name lowercased with Locale.ROOT, e.g.
				// ARMOR_PENETRATION becomes "armor_penetration", regardless of the device locale.
				itemDescriptions.get(curLine).setText(notMan.getString(itemParam.name().toLowerCase(Locale.ROOT)) + ": " + prefix + value + param.postfix, ClientGS.getDefaultFontColor());
				curLine++;
			}
		}
		if (item.hasParam(ItemParam.LEVEL)) {
			int level = item.getParam(ItemParam.LEVEL);
			if (itemDescriptions.size() > curLine) {
				itemDescriptions.get(curLine++).setText(notMan.getString("level") + ": " + level, levelValid ? ClientGS.getDefaultFontColor() :  0xFFFF0000);
			}
		}
		
		if (item.hasParam(ItemParam.AMMO_TYPE)) {
			int ammoType = item.getParam(ItemParam.AMMO_TYPE);
			if (itemDescriptions.size() > curLine) {
				// This scans the AMMO items and shows the name of the first one whose AMMO_TYPE
				// matches. When none match, no line is used. Its colour follows levelValid.
				ArrayList<Item> ammos = itemMan.getItems(ItemType.AMMO);
				for (int i = 0; i < ammos.size(); i++) {
					Item ammo = ammos.get(i);
					if (ammo.getParam(ItemParam.AMMO_TYPE) == ammoType) {
						itemDescriptions.get(curLine++).setText(ammo.getName(), levelValid ? ClientGS.getDefaultFontColor() :  0xFFFF0000);
						break;
					}
				}
			}
		}
		// The two-handed note is shown only for items without a RANGE param, and it turns red when
		// twoHandValid is false.
		if (item.hasParam(ItemParam.TWOHAND) && !item.hasParam(ItemParam.RANGE) && itemDescriptions.size() > curLine) {
			String status = notMan.getString("two_handed");
			itemDescriptions.get(curLine++).setText(status, twoHandValid ? ClientGS.getDefaultFontColor() : 0xFFFF0000);
		}
		return curLine;
	}
	public void close(){
		// clear empties the whole popup layer, not just the elements this object added.
		ctx.getLayerManager().getPopupLayer().clear();
	}
	public V2d getBottomRight() {
		// The bottom anchors lie 2 iconSize below position, shifted one iconSize left or right.
		// For example, position (540, 1008) with iconSize 96 gives a right anchor of (636, 816).
		return new V2d(position.getX() + iconSize, position.getY() - 2 * iconSize);
	}
	public V2d getBottomLeft() {
		return new V2d(position.getX() - iconSize, position.getY() - 2 * iconSize);
	}
	public V2d getBottomCenter() {
		if (GS.isAlphaOrOmega()) {
			return bottomPos;
		} else {
			return new V2d(position.getX(), position.getY() - 2 * iconSize);
		}
	}
	/**
	 * side 0 places the button left, 1 centre and 2 right; any other value leaves its position
	 * unchanged but still adds it. Buttons are iconSize by iconSize/2 in alpha/omega mode and
	 * square otherwise.
	 */
	public void addButton(Button button, int side) {
		if (GS.isAlphaOrOmega()) {
			button.setSize(new V2d(iconSize, iconSize/2));
		} else {
			button.setSize(new V2d(iconSize));
		}
		if (side == 0) {
			button.setPosition(getBottomLeft());
		} else if (side == 1) {
			button.setPosition(getBottomCenter());
		} else if (side == 2) {
			button.setPosition(getBottomRight());
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(button);
	}

	static class ParamView {
		public ItemParam itemParam;
		public String prefix;
		public String postfix;
		public ParamView() {
		}
		public ParamView(ItemParam param) {
			itemParam = param;
			prefix = "";
			postfix = "";
		}
		public ParamView(ItemParam param, String prefix, String postfix) {
			this.itemParam = param;
			this.prefix = prefix;
			this.postfix = postfix;
		}
	}
}
