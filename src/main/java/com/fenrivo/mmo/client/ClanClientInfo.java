package com.fenrivo.mmo.client;

import java.util.ArrayList;

public class ClanClientInfo {
	public String fullName;
	public String shortName;
	public long gold;

	public ArrayList<String> members;
	public ArrayList<Integer> ranks;// indices as in members

	/**
	 * Returns the rank at the player's index in members, or -1 without a clan or membership.
	 */
	public int getClanRank(String playerName) {
		int memberIndex = members != null ? members.indexOf(playerName) : -1;
		if (memberIndex != -1) {
			return ranks.get(memberIndex);
		}
		return -1;
	}

	public boolean exists() {
		// only members can't be null if exists
		return members != null;
	}

	public long getGold() {
		return gold;
	}
}
