// Part of the stand-in for the game's server (see GameServer): the in-game jobs of moving, fighting, chat, talk, context menus, world map, zoom and leaving.
package com.fenrivo.mmo.server;

class WorldJobs {

	private final GameServer server;

	WorldJobs(GameServer server) {
		this.server = server;
	}

	/**
	 * Called once the hero is created on the map.
	 */
	void onLogin(GameServer.Player player) {
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	boolean onPacket(GameServer.Player player, Object packet) {
		return false;
	}
}
