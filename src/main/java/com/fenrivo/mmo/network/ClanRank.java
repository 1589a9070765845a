/*
 * Defines clan ranks, each with a numeric id (val) and a separate priority that orders them. The
 * static map, filled once from values(), turns an id back into a rank, and the can methods derive
 * permissions from the rank or its priority.
 */
package com.fenrivo.mmo.network;

import java.util.HashMap;

public enum ClanRank {
    /**
     * Ids and priorities follow different orders: MEMBER has id 1 but the lowest priority, 0, so
     * by priority DUKE (3) is above LORD (2), then MARSHAL (1), then MEMBER.
     */
    DUKE(0,3), LORD(2,2), MARSHAL(3,1), MEMBER(1,0), REMOVE(-1,-1);

    private static HashMap<Integer, ClanRank> clanRankById = new HashMap<Integer, ClanRank>(ClanRank.values().length);
    static {
        for (ClanRank clanRank : ClanRank.values()) {

                clanRankById.put(clanRank.getVal(), clanRank);
        }

    }

    public static ClanRank getClanRankById(int id){
         return clanRankById.get(id);
    }

    private final int val;
    private final int priority;

    ClanRank(int val, int priority){
        this.val = val;
        this.priority = priority;
    }

    public int getVal() {
        return val;
    }

    public boolean canBuild(){
        return this == DUKE || this == LORD;
    }

    public boolean canUpgrade(){
        return this == DUKE || this == LORD || this == MARSHAL;
    }

    /**
     * A priority above zero lets DUKE, LORD and MARSHAL recruit; MEMBER (0) and REMOVE (-1)
     * cannot.
     */
    public boolean canRecruit(){
        return priority > 0;
    }

    /**
     * The comparison is strict, so two equal ranks are never higher than each other.
     */
    public boolean isHigher(ClanRank clanRank){
        return priority > clanRank.priority;
    }
}
