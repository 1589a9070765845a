// Part of the stand-in for the game's server (see GameServer): the in-game jobs of backpack, equipment, level points, perks, skills, crafting, shop and loot.
package com.fenrivo.mmo.server;

class ItemJobs {

	private final GameServer server;

	ItemJobs(GameServer server) {
		this.server = server;
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	boolean onPacket(GameServer.Player player, Object packet) {
		return false;
	}
}
