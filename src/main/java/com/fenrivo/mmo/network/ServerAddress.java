package com.fenrivo.mmo.network;

/**
 * Host and port of a game server. Sent by Kryo, so it keeps a no-argument constructor.
 */
public class ServerAddress {
	public String address;
	public int port;

	public ServerAddress() {
	}
}
