/*
 * Window for moving items between a clan building's storage and the player's backpack. Section 0
 * lists the building's items, and a second section, whose id comes from addSpace, lists the
 * backpack's; each section is drawn with its free slot count. Clicking an item opens its
 * description with a take or store button. That button moves the item, tells the server over TCP
 * and redraws both sections. The id lists passed in are edited in place.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.GameWindow;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class BuildingStorage extends GameWindow
{
	private WeaponType weaponType;
	private ArrayList<Integer> buildingItemsIds;
	private ArrayList<Integer> backpackItemsIds;
	private Client client;
	private int buildingMaxStorage;
	private int backpackStorageId;
	
	
	public BuildingStorage( GameContext ctx, ItemManager itemManager, UIWindowListener windowListener, Backpack backpack, WeaponType weaponType, ArrayList<Integer> buildingItemsIds, ArrayList<Integer> backpackItemsIds, Client client,
		int buildingMaxStorage )
	{
		super( ctx, windowListener, itemManager, backpack );
		
		this.weaponType = weaponType;
		this.client = client;
		this.buildingItemsIds = buildingItemsIds;
		this.backpackItemsIds = backpackItemsIds;
		this.buildingMaxStorage = buildingMaxStorage;
		
		addBackground();
		
		// Free building slots are the capacity minus the items held, so capacity 10 with 7 items
		// shows 3.
		setStorageItems( buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false );
		backpackStorageId = addSpace( null, 0 );
		setStorageItems( backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true );
	}
	
	
	/**
	 * Swaps in fresh lists and capacity, redraws both sections and takes a new backpack section
	 * id.
	 */
	public void update( ArrayList<Integer> buildingItemsIds, ArrayList<Integer> backpackItemsIds, int buildingMaxStorage )
	{
		this.buildingItemsIds = buildingItemsIds;
		this.backpackItemsIds = backpackItemsIds;
		this.buildingMaxStorage = buildingMaxStorage;
		
		setStorageItems( buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false );
		backpackStorageId = addSpace( null, 0 );
		setStorageItems( backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true );
	}
	
	
	/**
	 * A storageId of 0 means the item was clicked in the building section and is taken to the
	 * backpack. Any other id means it is stored into the building.
	 */
	protected void storeItem( final ItemView itemView, int storageId )
	{
		final Item item = itemView.getItem();
		
		if( storageId == 0 )
		{
			// Beast items may be taken even when the backpack has no free space.
			if( !backpack.hasFreeSpace() && item.getType() != ItemType.BEAST )
			{
				ctx.getNotificationsManager().showNotification( "BACKPACK_IS_FULL", 0 );
				return;
			}
			else
			{
				backpack.decreaseFreeSpace();
			}
			
			client.sendTCP( new MMONetwork.PacketRemoveClanBuildingItem( item.getId() ) );
			
			backpackItemsIds.add( item.getId() );
			// Boxing the id selects remove(Object), which removes the matching value rather than
			// the element at that index.
			buildingItemsIds.remove( new Integer( item.getId() ) );
			
			setStorageItems( buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false );
			setStorageItems( backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true );
		}
		else
		{
			// Storing is refused once the building holds buildingMaxStorage items.
			if( buildingItemsIds.size() < buildingMaxStorage )
			{
				backpack.increaseFreeSpace();
				
				client.sendTCP( new MMONetwork.PacketAddClanBuildingItem( item.getId() ) );
				
				backpackItemsIds.remove( new Integer( item.getId() ) );
				buildingItemsIds.add( item.getId() );
				
				setStorageItems( buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false );
				setStorageItems( backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true );
			}
			else
			{
				ctx.getNotificationsManager().showNotification( "STORAGE_IS_FULL", 0 );
			}
		}
	}
	
	
	@Override
	public void itemClicked( final ItemView itemView, final int storageId )
	{
		final Item item = itemView.getItem();
		
		final ItemDescription itemDescription = new ItemDescription( ctx, itemManager, itemView, ItemHelper.isForCharacterClass( weaponType, item ), true, true );
		
		Button button;
		
		// Alpha or omega builds label the button with the take or store string. Other builds pick
		// an icon texture by the same storageId test.
		if( GS.isAlphaOrOmega() )
		{
			button = new TextButton( ctx, new TextureInfo( RpgPack.TEXT_BUTTONS, 0 ), new TextInfo( ctx.getNotificationsManager().getString( storageId == 0 ? "take" : "store" ), UIHelper.getIconSize().getX() / 3, -16777216, ClientGS.getDefaultBoldFont() ) );
		}
		else
		{
			button = new Button( ctx, new TextureInfo( RpgPack.ACTION_BUTTONS, storageId == 0 ? 7 : 6 ) );
		}
		
		button.setOnClickListener( new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				// The item is moved before the description closes, using the storageId captured
				// when the item was clicked.
				storeItem( itemView, storageId );
				itemDescription.close();
				return true;
			}
		});
		
		itemDescription.addButton( button, 1 );
	}
}
