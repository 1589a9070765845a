/*
 * A paged window for choosing terrain, built on PageTabContent with the same arrow buttons as the
 * other chooser windows. The no-argument show ignores calls while the window is already visible.
 * Otherwise it notifies the window listener, sets the last page index from availableTerrains (one
 * terrain per page), and hands off to show(int, int). close hides the window, clears the flag and
 * notifies the listener.
 */
package com.solsadex.game;

import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.impl.PageTabContent;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class TileChooseWindow extends PageTabContent {

	/**
	 * Static, so every instance shares it; each new window starts on this page.
	 */
	private static int lastPage = 0;
	private UIWindowListener uiWindowListener;
	private EntityViewListener entityViewListener;
	private boolean visible = false;
	private V2d position;
	private ArrayList<Byte> availableTerrains = new ArrayList<>();

	public TileChooseWindow(GameContext context, UIWindowListener uiWindowListener,
							EntityViewListener entityViewListener, V2d position) {
		super(context,
				new Button(context, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.ARROWS, 1) : new TextureInfo(RpgPack.UI_CONTROLLS, 4)),
					new Button(context, GS.isAlphaOrOmega()? new TextureInfo(RpgPack.ARROWS, 3) : new TextureInfo(RpgPack.UI_CONTROLLS, 5)));
		this.position = position;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
		this.page = lastPage;
	}

	public void close() {
		hide();
		visible = false;
		uiWindowListener.onWindowClosed();
	}

	public void show() {
		if (visible) {
			return;
		}
		visible = true;

		uiWindowListener.onWindowOpened();

		// With one terrain per page, the last page index is the list size minus one, so an empty
		// list gives -1.
		pagesCount = availableTerrains.size() - 1;

		// The element size is 1.5 icon widths. The margin is one icon width in the alpha/omega
		// layout and 0 otherwise.
		show((int)(UIHelper.getIconSize().getX() * 1.5), GS.isAlphaOrOmega()? UIHelper.getIconSize().getX() : 0);
	}

	@Override
	public void show(int elementSize, int slotMargin) {
	}
}
