/*
 * Lists friends, clan allies or clan members as pages of clickable name buttons inside a framed
 * tab, chosen by viewType. Entries come from PacketFriends or PacketClanAllies replies, which
 * replace friends and call refresh, or for clan members from the current clan, copied at show
 * time. show() lays out one page starting at page * slotsOnPage, while the inherited page buttons
 * move between pages. Clicking a name either asks for that player's stats, answered by a
 * PacketPlayerStats that opens a FriendMemberPopup, or for allies offers to end the alliance.
 * hide() drops all three packet listeners and show() registers them again.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.ClanRank;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.RequestType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.Sentence;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.FriendMemberPopup;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.gui.Conversation;
import com.solsadex.game.gui.ConversationListener;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FriendsContent extends PageTabContent implements PacketListener{

    /**
     * Holds the names for the current view, whether friends, allies or clan members; each update
     * assigns a new list instead of editing this one.
     */
    protected ArrayList<String> friends = new ArrayList<String>();
    /**
     * Name of the last clicked entry; it is empty until a click, and stats replies are ignored
     * while it is empty.
     */
    private String currentPlayer = "";
    protected ViewType viewType;
    private EntityViewListener entityViewListener;
    
    public FriendsContent(GameContext ctx, EntityViewListener entityViewListener, ViewType viewType) {
	super(ctx, new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 1) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.NEXT_PAGE)), 
		new Button(ctx,  GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 3) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.PREVIOUS_PAGE)));
	this.viewType = viewType;
	this.entityViewListener = entityViewListener;
	this.entityViewListener.registerPacketListener(MMONetwork.PacketFriends.class, this);
	this.entityViewListener.registerPacketListener(MMONetwork.PacketClanAllies.class, this);
	// Only the friends view asks the server for its list here; the reply arrives through
	// onReceivePacket.
	if(viewType == ViewType.FRIENDS)
	    entityViewListener.getClient().sendTCP(new MMONetwork.PacketRequestInfo(RequestType.GET_FRIENDS.ordinal()));
    }

    public void refresh(ViewType viewType) {
	// Switching views starts again from the first page, so a page index from the old list is not
	// reused on the new one.
	this.page = 0;
	this.viewType = viewType;
	refresh();
	updatePageButtons();
    }
    
    @Override
    public void hide() {
	super.hide();
	entityViewListener.unregisterPacketListener(MMONetwork.PacketPlayerStats.class);
	entityViewListener.unregisterPacketListener(MMONetwork.PacketFriends.class);
	entityViewListener.unregisterPacketListener(MMONetwork.PacketClanAllies.class);
    }
    
    @Override
    public boolean onReceivePacket(Object data) {
	// Stats replies answer a click on a name in show(); the popup gets the clan-member flag only
	// in the CLAN_MEMBERS view.
	if(data instanceof MMONetwork.PacketPlayerStats){
	    MMONetwork.PacketPlayerStats packet = (MMONetwork.PacketPlayerStats) data;
	    if(!currentPlayer.equals(""))
		new FriendMemberPopup(ctx, entityViewListener, viewType == ViewType.CLAN_MEMBERS, currentPlayer, packet.stats);
	    } else if(data instanceof MMONetwork.PacketFriends) {
		    // A list is taken only if it matches the current view, so a friends reply cannot
		    // replace an allies list and the reverse.
		    if(this.viewType == ViewType.FRIENDS) {
			    MMONetwork.PacketFriends packet = (MMONetwork.PacketFriends) data;
			    this.friends = LogicGS.getPacketArray(packet.friends);
			    this.refresh();
			    this.updatePageButtons();
		    }
	    } else if(data instanceof MMONetwork.PacketClanAllies) {
		    if(this.viewType == ViewType.CLAN_ALLIES) {
			    MMONetwork.PacketClanAllies packet = (MMONetwork.PacketClanAllies) data;
			    this.friends = LogicGS.getPacketArray(packet.allies);
			    this.refresh();
			    this.updatePageButtons();
		    }
	    }
	    return false;
    }

    @Override
    public void show(int slotSize, int margin) {
	this.entityViewListener.registerPacketListener(MMONetwork.PacketFriends.class, this);
	this.entityViewListener.registerPacketListener(MMONetwork.PacketClanAllies.class, this);
	this.slotSize= slotSize;
	this.margin=margin;
	addFrame();
	addCaption(ctx.getNotificationsManager().getString("friends"));
	super.show(slotSize, margin);
	if(viewType == ViewType.FRIENDS || viewType == ViewType.CLAN_ALLIES || viewType == ViewType.CLAN_MEMBERS){
	    // An empty friends list ends show() here, before the stats listener is registered and
	    // before any page layout.
	    if(viewType == ViewType.FRIENDS)
		if(friends.size() == 0) return;
	    this.entityViewListener.registerPacketListener(MMONetwork.PacketPlayerStats.class, this);
	    if(viewType == ViewType.CLAN_MEMBERS)
	    	if(this.entityViewListener.getClan().members != null) {
				ArrayList<String> clanMembers = this.entityViewListener.getClan().members;
				// Copying keeps removeIf from changing the clan's own member list.
				this.friends = new ArrayList<String>(clanMembers);
				// Members ranked REMOVE are left out here, so they take no place on any page.
				this.friends.removeIf(member -> this.entityViewListener.getClan().getClanRank(member).equals(ClanRank.REMOVE));
		    }
			else this.friends = new ArrayList<String>();
	    // Views other than friends leave row 0 empty, so they get one row fewer per page.
	    final int firstRow = viewType == ViewType.FRIENDS ? 0 : 1;
	    int currentRow = firstRow;
	    final int lastRow = this.isVertical() ? 8 : 5;
	    final int columns = this.isVertical() ? 2 : 3;
	    int currentColumn = 0;
	    // Worked numbers: the horizontal friends view gives (5 - 0) * 3 = 15 slots, the vertical
	    // one (8 - 0) * 2 = 16, and horizontal allies or members (5 - 1) * 3 = 12.
	    final int slotsOnPage = (lastRow - firstRow) * columns;	    
	    // pagesCount ends up as the index of the last page: 20 names with 15 slots give ceil(1.33)
	    // - 1 = 1, so pages 0 and 1; an empty list gives -1.
	    this.pagesCount = (int) (Math.ceil((float)this.friends.size() / slotsOnPage) - 1);
	    this.updatePageButtons();
	    Button button;
	    final V2d frameCenter = this.frame.getSpriteModel().getPosition().toV2d();

	    this.nextButton.setPosition(new V2d((int)(frameCenter.getX() + (this.isVertical() ? 2.2 : 3.6) * slotSize), frameCenter.getY() + (this.isVertical() ? 2.9 : 1.6) * slotSize));
	    this.prevButton.setPosition(new V2d((int)(frameCenter.getX() - (this.isVertical() ? 2.2 : 3.6) * slotSize), frameCenter.getY() + (this.isVertical() ? 2.9 : 1.6) * slotSize));
	    
	    this.prevButton.setSize(new V2d(slotSize / 2));
	    this.nextButton.setSize(new V2d(slotSize / 2));
	    // Starts at the first entry of the current page and stops at the end of the list or,
	    // through the break below, once lastRow is reached.
	    for(int i = page * slotsOnPage;i<this.friends.size(); i ++){
		final V2d position;
		if(this.isVertical() == true){
		    position = new V2d((int)(frameCenter.getX() - 2.1*slotSize + currentColumn * 2.2*slotSize), (int)(frameCenter.getY() + 2.3*slotSize - currentRow * slotSize * 0.7));
		}else{
		    // Each column steps 2.6 slots right and each row 0.7 slots along y from the first
		    // slot; column 2, row 1 sits at x = center + 1.7 * slotSize, y = center + 0.4 *
		    // slotSize.
		    position = new V2d((int)(frameCenter.getX() - 3.5*slotSize + currentColumn * 2.6*slotSize), (int)(frameCenter.getY() + 1.1*slotSize - currentRow * slotSize * 0.7));
		}
		TextureInfo icon;
		if(viewType == ViewType.FRIENDS || viewType == ViewType.CLAN_ALLIES)
		    icon = new TextureInfo(RpgPack.LIST_ICONS, viewType == ViewType.FRIENDS ? 0 : 1);
		else {
		    // Clan members show their rank image, using the rank's value as the texture index.
		    final ClanRank clanRank = this.entityViewListener.getClan().getClanRank(friends.get(i));
		    icon = new TextureInfo(GS.isAlphaOrOmega() ? OmegaPack.RANKS : SpecificPack.RANKS, clanRank.getVal());
		}
		button = new Button(ctx, icon, position);
		TextInfo labelInfo = new TextInfo(friends.get(i), (int)(slotSize / 3.4), ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
		labelInfo.setVCentered(true);
		// The label sits slotSize / 3.5 to the right, relative to the button it is added to.
		TextLabel label = new TextLabel(ctx, labelInfo, new V2d(slotSize / 3.5, 0));
		label.getSpriteModel().setContainsRelativePositioning(true);
		button.add(label);
		// Copied into a final local so each listener keeps the name of its own entry.
		final String friendName = friends.get(i);
		button.setOnClickListener(new OnClickListener() {
		    @Override
		    public boolean onClick() {
			if(viewType == ViewType.CLAN_ALLIES){
			    // Only a DUKE gets the confirmation to end an alliance; for other ranks a click on
			    // an ally only returns true.
			    if(entityViewListener.getClan().getMyClanRank() == ClanRank.DUKE){
			    	ArrayList<Sentence> sentences = new ArrayList<Sentence>();
				sentences.add(new Sentence(false,ctx.getNotificationsManager().getString("remove_alliance_confirmation")));
				new Conversation(ctx, sentences, new ConversationListener() {
				    @Override
				    public void onConversationEnd(boolean result) {
					if(result) {
					    // Sends the /ally chat command with the ally's name once the player
					    // confirms.
					    entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/ally " + friendName));
					}
						// The popup layer is cleared whether the player confirmed or not.
						ctx.getLayerManager().getPopupLayer().clear();
				    }
				});
			    }
			}else {
			    // Remembered so the stats reply can be shown under this name.
			    currentPlayer = friendName;
			    entityViewListener.getClient().sendTCP(new MMONetwork.PacketGetPlayerStats(friendName));
			}
			return true;
		    }
		});
		button.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.5)));
		this.add(button);
		currentColumn++;
		if(currentColumn == columns) {currentRow ++; currentColumn = 0;}
		// A full page ends the loop; with 3 columns and rows 1 to 4, the 12th button moves
		// currentRow to 5 and stops.
		if(currentRow == lastRow) break;
	    }
	}
    }
}
