package com.solsadex.game.model.ui.impl;

/**
 * What a FriendsContent shows. ClanContent's tab i is the type with ordinal i + 1.
 */
public enum ViewType {
	FRIENDS, CLAN_MEMBERS, CLAN_INFO, BUILD, CLAN_ALLIES
}
