/*
 * Builds a popup describing one perk and, depending on the player's state, adds a toggle for the
 * toolbox and a learn button. All the work happens in the constructor. It places a full-screen
 * background, then a frame holding the name, requirement text, description and icon, then a close
 * button on the popup layer. The caller passes in availablePerks and enabledPerks, and the click
 * handlers change these lists in place, so the caller sees the updates. The window closes by
 * clearing the whole popup layer, both from the close button and after a perk is learned.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkCategory;
import com.pelnonor.logic.PerkType;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class PerkInfoWindow {
	public PerkInfoWindow(final GameContext ctx, final Perk perk, final ArrayList<Integer> availablePerks, final ArrayList<Integer> enabledPerks, ArrayList<Integer> attrValues,
			final EntityViewListener entityViewListener, int perkPoints, final TabContent parent) {
		String perkName;
		String description;
		V2d layerSize = ctx.getLayerManager().getScreenSize();

		int iw = UIHelper.getIconSize().getX();
		Icon bg = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 11), V2d.div(layerSize, 2), V2d.add(layerSize, 4), false);

		Icon frame = new Icon(ctx, new TextureInfo(RpgPack.UNIT_FRAME),
				new V2d(layerSize.getX()/2, layerSize.getY()/2 + UIHelper.getIconSize().getX()/2), false);

		frame.getSpriteModel().setRequestedSize(new V2d(iw * 6, iw * 6));


		perkName = perk.getName();

		// The font size is 40% of the icon width for names longer than 16 characters and 50%
		// otherwise, so with iw = 64 a long name gets size 25 and a short one 32.
		TextLabel name = new TextLabel(ctx, new TextInfo(perkName, (int)(iw*(perk.getName().length() > 16? 0.4 : 0.5)), ClientGS.getDefaultFontColor(), ClientGS.getDefaultBoldFont(), TextAlign.CENTER), new V2d(0, iw * 2.8));
		name.getSpriteModel().setContainsRelativePositioning(true);
		frame.add(name);

		// perk.getCategory() is used as an ordinal into PerkCategory.values(), so it must lie
		// within the enum's range or this throws. The lowercased constant name is then the key for
		// the localized category string.
		String categoryName = PerkCategory.values()[perk.getCategory()].name().toLowerCase();

		String levelStatus = ctx.getNotificationsManager().getString("needed") + "\n" +
				ctx.getNotificationsManager().getString(categoryName).toLowerCase() + ": " + perk.getLevel();

		TextInfo neededInfo = new TextInfo(levelStatus, iw/3, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.CENTER);
		neededInfo.setSpaceBetweenLines(-0.2f);
		TextLabel neededLabel = new TextLabel(ctx, neededInfo, new V2d(iw, iw * 2.2));
		neededLabel.getSpriteModel().setContainsRelativePositioning(true);
		frame.add(neededLabel);

		TextLabel descriptionTextLabel;
		if(perk.isImplemented()) {
			description = perk.getDescription();
		} else {
			description = ctx.getNotificationsManager().getString("not_implemented");
		}
		// The description, or the not-implemented notice, is wrapped with width argument 32 before
		// it goes into a centered label.
		description = LogicHelper.wrapText(ctx, 32, description);
		descriptionTextLabel = new TextLabel(ctx, new TextInfo(description, iw/3, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.CENTER), new V2d(0, iw * 0.4));
		descriptionTextLabel.getSpriteModel().setContainsRelativePositioning(true);
		frame.add(descriptionTextLabel);

		// The icon comes from the active-skills pack once the perk is in availablePerks and from
		// the plain pack otherwise, indexed by the perk id in both cases.
		Icon icon = new Icon(ctx, new TextureInfo(availablePerks.contains(perk.getId())? SpecificPack.SKILLS_ACTIVE : SpecificPack.SKILLS, perk.getId()), new V2d(-iw * 1.6, iw * 1.4), false);
		icon.getSpriteModel().setRequestedSize(new V2d(iw*2));

		frame.add(icon);

		V2d buttonPos = new V2d(layerSize.getX()/2 + iw, (int)(layerSize.getY()/2 + iw/2 + iw * 1));

		// The toolbox toggle is offered only for learned perks that are not passive.
		if(availablePerks.contains(perk.getId()) && perk.getType() != PerkType.PASSIVE) {
			TextInfo textInfo = new TextInfo(LogicHelper.wrapText(ctx, 18, ctx.getNotificationsManager().getString("show_in_toolbox")), iw/3, ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont(), TextAlign.LEFT);
			textInfo.setSpaceBetweenLines(-0.2f);
			TextLabel text = new TextLabel(ctx, textInfo, new V2d(0, iw * 1.4));
			text.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(text);

			// Texture index 0 marks a perk that is already enabled and 2 one that is not, and the
			// click handler below uses the same mapping.
			final Button button = new Button(ctx, new TextureInfo(RpgPack.UI_ICONS, (enabledPerks.contains(perk.getId())? 0 : 2)), new V2d(-iw * 0.4, iw * 0.9), false);
			button.getSpriteModel().setContainsRelativePositioning(true);
			button.getSpriteModel().setRequestedSize(new V2d(iw));
			frame.add(button);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// The state is read before the list changes, so the icon flips to the opposite
					// texture: an enabled perk switches to index 2. The packet is sent in both
					// directions, and the local list is then brought into line.
					boolean enabled = enabledPerks.contains(perk.getId());
					button.getSpriteModel().setTextureInfo(new TextureInfo(RpgPack.UI_ICONS, enabled? 2 : 0));
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketEnablePerk(perk.getId().intValue()));

					if(enabled) {
						// Wrapping the id in an Integer selects remove(Object). Passing a plain
						// int would call remove(int index) and drop whatever element sits at that
						// position.
						enabledPerks.remove(new Integer(perk.getId().intValue()));
					} else {
						enabledPerks.add(perk.getId());
					}

					return true;
				}
			});
		}

		// close button
		V2d p  =new V2d(layerSize.getX()/2+(int)(2.6*iw), layerSize.getY()/2 + iw/2 +(int)(2.6*iw));
		// The close button sits 2.6 icon widths right of the screen center and 0.5 plus 2.6 icon
		// widths above it on the y axis.
		Button b = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), p);
		b.setSize( new V2d((int)(0.6*iw) ));
		b.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});

		ctx.getLayerManager().getPopupLayer().addPlayable(bg);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		ctx.getLayerManager().getPopupLayer().addPlayable(b);


		// learn

		if(perk.getParentId().get(0) != -1) {	// perk has parent skills
			if( ! availablePerks.containsAll(perk.getParentId())) {	// parent skills not learned yet
				return;
			}
		}

		// attrValues is indexed by category, which gives the player's level in the perk's
		// category.
		int level = attrValues.get(perk.getCategory());

		L.d(this, "perk lvl = " + perk.getLevel() + " attribute lvl = " + level + " perk points=" + perkPoints);

		for (int i = 0; i < availablePerks.size(); i++)
			L.d(this, "avail perk=" + availablePerks.get(i));
		for (int i = 0; i < enabledPerks.size(); i++)
			L.d(this, "enabl perk=" + enabledPerks.get(i));

		// A learn button appears only when four things hold: the category level reaches the perk
		// level, a perk point is left, the perk is implemented, and it has not been learned yet.
		if(perk.getLevel() <= level && perkPoints > 0 && perk.isImplemented() && !availablePerks.contains(perk.getId())) {

			Button learnButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0),
					new TextInfo(ctx.getNotificationsManager().getString("learn"), iw/3, 0xFF000000, ClientGS.getDefaultBoldFont()));
			learnButton.setPosition(buttonPos);

			learnButton.getSpriteModel().setRequestedSize(new V2d(iw * 2, iw * 0.7));
			ctx.getLayerManager().getPopupLayer().addPlayable(learnButton);
			learnButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// The perk is added locally and the parent tab is refreshed before the packet
					// goes out, so the tab shows the perk as learned right away. The popup is then
					// closed.
					availablePerks.add(perk.getId());
					parent.refresh();
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketLearnPerk(perk.getId().intValue()));
					ctx.getLayerManager().getPopupLayer().clear();
					return true;
				}
			});
		}

	}
}
