/*
 * Builds a popup describing one building: its name with level, a hit-point bar, its price, the
 * resource items it needs, a close button and, in some states, an action button. Every element is
 * placed relative to a centre point and scaled by iconSize, then added to the popup layer. Nothing
 * is kept in fields, so the window lives only in that layer and disappears when the layer is
 * cleared. The action button's click either starts placement through the listener or sends an
 * upgrade packet, depending on whether the building has life.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.ProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public class FTBuildingInfoWindow {
	
	public FTBuildingInfoWindow(GameContext ctx, EntityViewListener entityViewListener, String name, String description, ArrayList<Integer> params, HashMap<Integer, Integer> resource, ClientItemManager itemManager) {
		V2d rs = ctx.getLayerManager().getScreenSize();
		// iconSize is a seventh of the smaller screen side, e.g. 1280x720 gives minSize 720 and
		// iconSize 102.
		int minSize = rs.getX() > rs.getY() ? rs.getY() : rs.getX();
		int iconSize = minSize/7;
		V2d c = new V2d(rs.getX()/2, rs.getY()/2 + UIHelper.getIconSize().getX()/2);
		Icon backgroundIcon = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(rs, 2), V2d.add(rs, 4), false);
		Icon icon = new Icon(ctx, new TextureInfo(CommonPack.FRAME_B, 0), c, false);
		icon.getSpriteModel().setRequestedSize(new V2d(6*iconSize, (int)(5.5*iconSize)));
		
		int barSize = (int) (0.6*iconSize);
		V2d progressBarPosition = new V2d(c.getX(), c.getY() + (int)(1.7*iconSize));
		ProgressBar progressBar = new ProgressBar(ctx, barSize, progressBarPosition, "bar");

        // params is read by position as id, uniqueId, life, maxLife, level, price and state, so it
        // must hold at least seven values in that order.
        int pos = 0;
        final int id = params.get(pos++);
        final int uniqueId = params.get(pos++);
        final int life = params.get(pos++);
        final int maxLife = params.get(pos++);
        int buildingLevel = params.get(pos++);
        int price = params.get(pos++);
        int buildingState = params.get(pos++);

        // The level is appended only above 1, e.g. "Tower(3)", while level 1 shows the bare name.
        String nameLevel = buildingLevel > 1 ? name + "(" +buildingLevel + ")" : name;
        TextLabel textLabel = new TextLabel(ctx, new TextInfo(nameLevel, iconSize/2, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER), ConstantV2d.V0);
        // A life of 0 fills the bar and shows only maxLife; otherwise the bar shows a percentage,
        // e.g. life 30 of 120 gives 25.
        if(life == 0) {
            progressBar.setProgress(100, "hp " + ClientHelper.roundValue(maxLife));
        } else {
            progressBar.setProgress((int)(life * 100d/maxLife), "hp " + ClientHelper.roundValue(life) + "/" + ClientHelper.roundValue(maxLife));
        }

        String descr = ClientHelper.wrapText(34, description);
		TextLabel descTextLabel = new TextLabel(ctx, new TextInfo(descr, iconSize/3, 0xFFFFFFFF, null, TextAlign.CENTER), ConstantV2d.V0);
		GoldCounter goldCounter = new GoldCounter(ctx, price, (int) (0.8*iconSize), false, FontType.BLACK);
		
		V2d position = new V2d(c.getX() + (int)(2.4*iconSize), c.getY() + (int)(2.22*iconSize));
		Button closeBtn = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 11), position );
        closeBtn.setSize(new V2d((int) (0.7*iconSize)));
        closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// Clearing the popup layer removes every playable on it, which closes the whole
				// window.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});
        
		ctx.getLayerManager().getPopupLayer().addPlayable(backgroundIcon);		
		ctx.getLayerManager().getPopupLayer().addPlayable(icon);
		ctx.getLayerManager().getPopupLayer().addPlayable(progressBar);
		ctx.getLayerManager().getPopupLayer().addPlayable(goldCounter);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeBtn);
		ctx.getLayerManager().getPopupLayer().addPlayable(textLabel);
		ctx.getLayerManager().getPopupLayer().addPlayable(descTextLabel);
		
		// resource items are laid out two per row
		int row = 0;
		int cell = 0;
		// HashMap iteration order is not defined, so which resource lands in which cell can vary.
		for (int itemId : resource.keySet()) {
			// The wrap check runs before placing, so the third item starts row 1 at cell 0.
			if(cell == 2){
				row++;
				cell = 0;
			}
			int resourceCount = resource.get(itemId);
			// The count is offset to the right of the item icon and added to the view's contained
			// playables, so it is positioned with the view.
			Number number = new Number(ctx, new V2d((int)(iconSize/1.5),0), resourceCount, FontType.BLACK, iconSize/2, TextAlign.LEFT);
			Item item = itemManager.createItemById(itemId);
			ItemView view = new ItemView(ctx, item, false);
			view.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			view.getContainedPlayables().add(number);
			// Cell 0 sits 2*iconSize left of centre and cell 1 at 0.7*iconSize right of it, and y
			// drops by 0.7*iconSize for each row.
			view.setPosition(new V2d(c.getX() - 2*iconSize + 2.7*iconSize*cell, c.getY() + 0.5*iconSize - row*(0.7*iconSize)));
			ctx.getLayerManager().getPopupLayer().addPlayable(view);
			cell++;
		}
		
		goldCounter.setPosition(new V2d(c.getX() - iconSize, c.getY() + 1.2*iconSize));
		textLabel.getSpriteModel().setPosition(new V2d(c.getX(), c.getY() + (int)(2.4*iconSize)));
		// row now holds the last row's index (0 for up to two items), so the description moves by
		// the same per-row step as the resource grid.
		descTextLabel.getSpriteModel().setPosition(new V2d(c.getX(), (int)(c.getY() - (0.7*iconSize) * row)));

        // Only states 0 and 1 get an action button, and other states show information only.
        if(buildingState == 0 || buildingState == 1) {
            V2d actionBtnPos = new V2d(c.getX(), (int)(c.getY() - 3.25*iconSize));
            Button actionBtn = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 2), actionBtnPos);
            actionBtn.setSize(new V2d(iconSize));
            ctx.getLayerManager().getPopupLayer().addPlayable(actionBtn);
            actionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// The popup closes before the action, so it is gone whichever branch runs.
				ctx.getLayerManager().getPopupLayer().clear();
				// Zero life leads to choosing a position for the building's id, while any other
				// life sends an upgrade packet keyed by uniqueId.
				if(life == 0) {
                    entityViewListener.onChooseBuildingPosition(id);
                } else {
                    entityViewListener.sendPacket(new MMONetwork.PacketClanBuildingUpgradeV2(uniqueId));
                }
				return true;
			}
		});
        }
	}

}
