/*
 * Holds a clan's short and full names, its members with their ranks, and its gold. members and
 * ranks are parallel lists, so a member's rank id sits at the same index in ranks.
 */
package com.fenrivo.mmo.network;

import java.util.ArrayList;

public class ClanInfo {
    public String shortName;
    public String fullName;
    public ArrayList<String> members;
    public ArrayList<Integer> ranks;
    private int gold;

    public ClanInfo(){

    }

    public ClanInfo(String shortName, String fullName, ArrayList<String> members, ArrayList<Integer> ranks, int gold){
        this.shortName = shortName;
        this.fullName = fullName;
        this.members = members;
        this.ranks = ranks;
        this.gold = gold;
    }

    /**
     * A name that is not in members gives REMOVE; a name that is found has its rank id looked up
     * through ClanRank.getClanRankById, which gives null for an unknown id.
     */
    public ClanRank getClanRank(String playerName){
        int i = members.indexOf(playerName);
        if (i != -1)
            return ClanRank.getClanRankById(ranks.get(i));
        else
            return ClanRank.REMOVE;
    }

    public int getGold() {
        return gold;
    }
}
