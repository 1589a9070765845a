package com.solsadex.game;

/**
 * Receives the packets of the classes it is registered for (EntityViewListener.registerPacketListener).
 */
public interface PacketListener {

	/**
	 * Returns true when the packet was handled and needs no further processing.
	 */
	boolean onReceivePacket(Object packet);
}
