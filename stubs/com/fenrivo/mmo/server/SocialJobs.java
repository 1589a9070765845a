// Part of the stand-in for the game's server (see GameServer): the in-game jobs of trade, multi-trade, clan, clan buildings, friends, info, pet skins and player view.
package com.fenrivo.mmo.server;

class SocialJobs {

	private final GameServer server;

	SocialJobs(GameServer server) {
		this.server = server;
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	boolean onPacket(GameServer.Player player, Object packet) {
		return false;
	}
}
