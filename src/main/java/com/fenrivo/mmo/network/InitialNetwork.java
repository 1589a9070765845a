/*
 * Registers with Kryo the classes exchanged during login, registration and password handling, and
 * defines those packets as classes with public fields. register must run on an endpoint before it
 * sends or receives these packets. By default Kryo assigns ids in registration order, so the
 * client and the server need the same order. Each packet has a no-argument constructor, which Kryo
 * uses to create instances when reading.
 */
package com.fenrivo.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;

public class InitialNetwork {

	public static void register(EndPoint point) {
		Kryo kryo = point.getKryo();
		
		kryo.register(ArrayList.class);
		kryo.register(V2d.class);
		kryo.register(ServerAddress.class);
        kryo.register(RegisterStatus.class);
		kryo.register(PacketInitialLogin.class);
		kryo.register(PacketInitialLogged.class);
		kryo.register(PacketRegisterUser.class);
        kryo.register(PacketRegisterUserResponse.class);
        kryo.register(PacketLoginError.class);
        // The protocol version packet is declared in MMONetwork but registered here, along with
        // the login packets.
        kryo.register(MMONetwork.PacketProtocolVersion.class);
        kryo.register(PacketClientTooOld.class);
        kryo.register(PacketInitialLoginV2.class);
        kryo.register(PacketRegisterUserV2.class);
        kryo.register(PacketForgotPassword.class);
        kryo.register(PacketChangePassword.class);
	}

	public static class PacketInitialLogin {
		public String id;

		public PacketInitialLogin() {
			super();
		}

		public PacketInitialLogin(String id){
			this.id = id;
		}
	}

    /**
     * The result of a registration request, carried back in PacketRegisterUserResponse.
     */
    public enum RegisterStatus{
        OK, ID_OCCUPIED
    }

    /**
     * The empty packets have no fields; their class alone is the message.
     */
    public static class PacketClientTooOld {

    }

    public static class PacketLoginError {

    }

	/**
	 * Like PacketInitialLogin, but it also carries boughtItems as a single string.
	 */
	public static class PacketInitialLoginV2 {
        public String id;
        public String boughtItems;

        public PacketInitialLoginV2() {
            super();
        }

        public PacketInitialLoginV2(String id, String boughtItems){
            this.id = id;
            this.boughtItems = boughtItems;
        }
	}

	/**
	 * Carries a ServerAddress and a map name in one packet.
	 */
	public static class PacketInitialLogged {
		public ServerAddress serverAddress;
        public String mapName;

		public PacketInitialLogged() {
			super();
		}

		public PacketInitialLogged(ServerAddress adress, String mapName) {
			this.serverAddress = adress;
            this.mapName = mapName;
		}
	}

	/**
	 * characterType is sent as a plain int, with no range checked here.
	 */
	public static class PacketRegisterUser {
		public String id;
		public String pass;
        public int characterType;

		public PacketRegisterUser() {
			super();
		}

		public PacketRegisterUser(String id, String pass, int characterType){
			this.id = id;
			this.pass = pass;
            this.characterType = characterType;
		}
	}

    /**
     * Has the same fields as PacketRegisterUser, plus an email.
     */
    public static class PacketRegisterUserV2 {
        public String id;
        public String pass;
        public int characterType;
        public String email;

        public PacketRegisterUserV2() {
            super();
        }

        public PacketRegisterUserV2(String id, String pass, int characterType, String email){
            this.id = id;
            this.pass = pass;
            this.characterType = characterType;
            this.email = email;
        }
    }

    /**
     * A single field holds either a login or an email, and lang travels with it.
     */
    public static class PacketForgotPassword {
        public String loginOrEmail;
        public String lang;

        public PacketForgotPassword() {
            super();
        }

        public PacketForgotPassword(String loginOrEmail, String lang){
            this.loginOrEmail = loginOrEmail;
            this.lang = lang;
        }
    }

    /**
     * Both the old and the new password are sent in the packet together with the user name.
     */
    public static class PacketChangePassword {
        public String userName;
        public String oldPassword;
        public String newPassword;

        public PacketChangePassword() {
            super();
        }

        public PacketChangePassword(String userName, String oldPassword, String newPassword){
            this.userName = userName;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    public static class PacketRegisterUserResponse {
        public RegisterStatus status;

        public PacketRegisterUserResponse() {
            super();
        }

        public PacketRegisterUserResponse(RegisterStatus status){
            this.status = status;
        }
    }
}
