/*
 * Client-side clan snapshot holding member names with parallel rank ids, clan names, gold and
 * minimum level. It also keeps the local player's name for checking that player's own membership
 * and rank.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.ClanRank;

import java.util.ArrayList;

public class ClanClientInfo
{
	private String playerName;
	
	public ArrayList<String> members;
	public ArrayList<Integer> ranks;
	
	public String fullName;
	public String shortName;
	public long gold;
	
	public int minimumLevel;
	
	
	public ClanClientInfo()
	{
	}
	
	
	public ClanClientInfo( String playerName )
	{
		this.playerName = playerName;
	}
	
	
	public ClanRank getClanRank( String playerName )
	{
		// ranks is indexed like members. A missing list or an absent name yields ClanRank.REMOVE.
		int index = members != null ? ( members.indexOf( playerName ) ) : -1;
		return index != -1 ? ClanRank.getClanRankById( ranks.get( index ) ) : ClanRank.REMOVE;
	}
	
	
	public long getGold()
	{
		return gold;
	}
	
	
	public boolean exists()
	{
		// False when members is unset or lacks the stored player name.
		return members != null && members.contains( playerName );
	}
	
	
	public ClanRank getMyClanRank()
	{
		return getClanRank( playerName );
	}
	
	
	public String getPlayerName()
	{
		return playerName;
	}
	
	
	public int getMinimumLevel()
	{
		return minimumLevel;
	}
}
