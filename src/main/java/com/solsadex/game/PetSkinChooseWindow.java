/*
 * Shows the pet skins the player owns as a paged grid of framed icons; clicking a cell sends an
 * info request to the server for that skin. show opens the window and lays out the current page,
 * and close hides it. Both keep the visible flag in step and notify the window listener. The
 * layout depends on the screen orientation and on GS.isAlphaOrOmega, which changes the textures,
 * the cell spacing and the scale.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.solsadex.game.entities.Unit;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.PageTabContent;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class PetSkinChooseWindow extends PageTabContent {

	private UIWindowListener uiWindowListener;
	private ArrayList<Integer> availableSkinIds;
	private EntityViewListener entityViewListener;
	private GameContext ctx;
	private boolean visible = false;

	public PetSkinChooseWindow(GameContext context, UIWindowListener uiWindowListener,
			ArrayList<Integer> availableSkinIds, EntityViewListener entityViewListener) {
		// The previous and next page buttons handed to PageTabContent use different textures
		// depending on GS.isAlphaOrOmega.
		super(context, new Button(context, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.ARROWS, 1) : new TextureInfo(RpgPack.UI_CONTROLLS, 4)),
						new Button(context, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.ARROWS, 3) : new TextureInfo(RpgPack.UI_CONTROLLS, 5)));
		this.ctx = context;
		this.uiWindowListener = uiWindowListener;
		this.availableSkinIds = availableSkinIds;
		this.entityViewListener = entityViewListener;
		
	}

	public void close() {
		hide();
		visible = false;
		uiWindowListener.onWindowClosed();
	}

	@Override
	public void show(int elementSize, int slotMargin) {
		// The listener is told about the opening only when the window goes from hidden to visible,
		// so a second show while it is visible does not notify again.
		if(!visible) {
			visible = true;
			uiWindowListener.onWindowOpened();
		}
		// The elementSize and slotMargin arguments are ignored. The slot size is forced to one
		// icon width and the margin to 0 before super.show runs.
		super.slotSize = UIHelper.getIconSize().getX();
		super.margin = 0;
		
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d frameCenter = V2d.div(screenSize, 2);
		
		boolean portrait;
		if(screenSize.getX() < screenSize.getY()) {
			portrait = true;    // portrait view
		} else {
			portrait = false;	// landscape view
		}
		
		frame = new Icon(ctx, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.UI_CONTROLLS, 11) : new TextureInfo(RpgPack.BACKPACK),
				frameCenter, V2d.add(screenSize, 4), false);
		add(frame);

		// In the alpha/omega layout, all spacing uses a doubled icon width.
		int iw = UIHelper.getIconSize().getX() * (GS.isAlphaOrOmega()? 2 : 1);
		super.show(super.slotSize, super.margin);

		int maxCellsCount = portrait? 42 : 32;
		// pagesCount holds the index of the last page, not the number of pages. For example, 50
		// skins in landscape (32 per page) gives ceil(1.5625) - 1 = 1, and an empty list gives -1.
		pagesCount = (int)Math.ceil((float)availableSkinIds.size() / maxCellsCount) - 1;
		updatePageButtons();

		if(screenSize.getX() > screenSize.getY()) {
			nextButton.setPosition(new V2d(screenSize.getX() - 2.5 * iw, screenSize.getY() - iw/2));
			prevButton.setPosition(new V2d(2.5 * iw, screenSize.getY() - iw/2));
		} else {
			nextButton.setPosition(new V2d(screenSize.getX() - iw, screenSize.getY() - iw/2));
			prevButton.setPosition(new V2d(iw, screenSize.getY() - iw/2));
		}
		prevButton.setSize(new V2d(iw/2));
		nextButton.setSize(new V2d(iw/2));



		int col = 0;
		int row = 0;
		int count = 0;
		int i;
		// The loop starts at the first skin of the current page. The counter stops it once a
		// page's worth of cells has been placed, so in landscape the 33rd item breaks out before
		// it is drawn.
		for(i = page * maxCellsCount; i < availableSkinIds.size(); i++) {
			final int itemId = availableSkinIds.get(i);
			count++;
			if(count > maxCellsCount) {
				break;
			}

			Unit unit = (Unit) entityViewListener.getEntity(itemId).clone();
			V2d position;
			if(GS.isAlphaOrOmega()) {
				// next row after 5 columns (3 in portrait view)
				if(col == (portrait? 3 : 5)) {
					col = 0;
					row++;
				}
				// The x position starts 2.07 icon widths left of the center (1.04 in portrait) and
				// steps by 1.04 widths per column. In landscape, column 2 therefore lands about
				// 0.01 widths right of the center. Each new row lowers y by 1.04 widths.
				position = new V2d(frameCenter.getX() - iw * (screenSize.getX() < screenSize.getY()? 1.04 : 2.07) + col * (1.04 * iw),
						(int) (screenSize.getY() - iw * 0.8 - iw * 1.04 * row));
			} else {
				// next row after 8 columns (6 in portrait view)
				if(col == (portrait? 6 : 8)) {
					col = 0;
					row++;
				}
				// With a single icon width per step, the eight landscape columns run from 3.5
				// widths left of the center to 3.5 right of it.
				position = new V2d(frameCenter.getX() - iw * (screenSize.getX() < screenSize.getY()? 2.5 : 3.5) + col * iw,
							(int) (screenSize.getY() - iw * 1.5 - iw * row));
			}

			Button button = new Button(ctx, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.FRAMES) : new TextureInfo(RpgPack.ITEM_FRAME), position);

			TextureInfo textureInfo = ctx.getEntityViewMaker().getTexture(itemId);
			Icon unitIcon = new Icon(ctx, textureInfo, V2d.V0, false);

			button.setSize(UIHelper.getScaledIconSize(GS.isAlphaOrOmega()? 2.0 : 1.0));
			unitIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(GS.isAlphaOrOmega()? 3.0 : 1.0));


			button.add(unitIcon);
			add(button);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// info request for the chosen skin
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketGetInfoV2(-itemId));
					return true;
				}
			});
			// The column only advances after a cell has been placed, so the wrap check at the top
			// of the next pass sees how many cells the current row already holds.
			col ++;
		}
	}

}
