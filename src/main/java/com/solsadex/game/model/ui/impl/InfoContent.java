/*
 * Shows a block of text sent by the server in a framed tab: the constructor registers for
 * PacketInformations and requests it, the reply is stored and, if the tab is already shown,
 * written into the label, and show() builds the label from the stored text.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.RequestType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;

/**
 * Container for server provided text
 *
 */
public class InfoContent extends TabContent implements PacketListener{

    private TextLabel informationsLabel;
    private String informationsTxt = "";
    private EntityViewListener entityViewListener;
    
    public InfoContent(GameContext ctx, EntityViewListener entityViewListener) {
	super(ctx);
	this.entityViewListener = entityViewListener;
	entityViewListener.registerPacketListener(MMONetwork.PacketInformations.class, this);
	// Requested once per instance, at construction, not each time the tab is shown.
	entityViewListener.getClient().sendTCP(new MMONetwork.PacketRequestInfo(RequestType.GET_INFORMATIONS.ordinal()));
    }

    @Override
    public void show(int slotSize, int margin) {
	this.slotSize= slotSize;
	this.margin=margin;
	addFrame();
	addCaption(ctx.getNotificationsManager().getString("informations"));
	super.show(slotSize, margin);
	V2d frameCenter = this.frame.getSpriteModel().getPosition().toV2d();
	// Placed two slots left of the screen's horizontal centre, with y offset from the frame centre
	// by 2.5 slots when vertical and 1.5 otherwise.
	informationsLabel = new TextLabel(ctx, new TextInfo(informationsTxt, (int) (slotSize*0.2), ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()), 
		new V2d(getScreenSize().getX() / 2 - 2 * slotSize, (int)(frameCenter.getY() + slotSize * (this.isVertical() ? 2.5 : 1.5))));
	this.add(informationsLabel);
    }

    @Override
    public boolean onReceivePacket(Object data) {
	// The cast relies on PacketInformations being the one type this listener is registered for.
	MMONetwork.PacketInformations packet = (MMONetwork.PacketInformations)data;
	// the answer may arrive before the tab has been shown
	if(informationsLabel != null)
	    informationsLabel.setText(packet.txt);
	// Kept so that a later show() builds the label with the latest text.
	informationsTxt = packet.txt;
	return true;
    }
}
