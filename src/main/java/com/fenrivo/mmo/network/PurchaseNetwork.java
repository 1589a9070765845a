/*
 * Registers with Kryo the purchase packets and defines them. A purchase carries signed data and
 * its signature, and the V2 form adds a player name. Two empty packets, accepted and duplicated,
 * are messages by their class alone.
 */
package com.fenrivo.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

public class PurchaseNetwork {

    /**
     * The registration order fixes the Kryo ids, so both endpoints must call this at the same
     * point relative to their other registrations.
     */
    public static void register(EndPoint point) {
        Kryo kryo = point.getKryo();

        kryo.register(PacketPurchase.class);
        kryo.register(PacketPurchaseAccepted.class);
        kryo.register(PacketPurchaseDuplicated.class);
        kryo.register(PacketPurchaseV2.class);

    }

    /**
     * signedData and signature are only stored as given; nothing in this class checks them.
     */
    public static class PacketPurchase {
        public String signedData;
        public String signature;

        public PacketPurchase() {
            super();
        }

        public PacketPurchase(String signedData, String signature){
            this.signedData = signedData;
            this.signature = signature;
        }
    }

    public static class PacketPurchaseAccepted {
    }

    public static class PacketPurchaseDuplicated {
    }

    public static class PacketPurchaseV2 {
        public String signedData;
        public String signature;
        public String playerName;

        public PacketPurchaseV2() {
            super();
        }

        public PacketPurchaseV2(String signedData, String signature, String playerName){
            this.signedData = signedData;
            this.signature = signature;
            this.playerName = playerName;
        }
    }
}
