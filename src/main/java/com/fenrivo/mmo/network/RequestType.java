/*
 * Enumerates five request kinds, for friends, clan allies, clan members, informations and the clan
 * announcement.
 */
package com.fenrivo.mmo.network;

public enum  RequestType {
    GET_FRIENDS, GET_CLAN_ALLIES, GET_CLAN_MEMEBERS, GET_INFORMATIONS, GET_CLAN_ANNOUNCEMENT
}
