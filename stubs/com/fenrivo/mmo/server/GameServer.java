// Stand-in for the game's server, which can't be had here: the login server, the map server, the
// purchase port and the remote configuration file (over HTTP), all on this machine. It keeps its
// players in memory, from what the clients send, and plays only the login part of a map.
package com.fenrivo.mmo.server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.fenrivo.mmo.network.InitialNetwork;
import com.fenrivo.mmo.network.InitialNetwork.PacketChangePassword;
import com.fenrivo.mmo.network.InitialNetwork.PacketForgotPassword;
import com.fenrivo.mmo.network.InitialNetwork.PacketInitialLoginV2;
import com.fenrivo.mmo.network.InitialNetwork.PacketRegisterUserResponse;
import com.fenrivo.mmo.network.InitialNetwork.PacketRegisterUserV2;
import com.fenrivo.mmo.network.InitialNetwork.RegisterStatus;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.MMONetwork.PacketLoginPacket;
import com.fenrivo.mmo.network.MMONetwork.PacketProtocolVersion;
import com.fenrivo.mmo.network.PurchaseNetwork;
import com.fenrivo.mmo.network.ServerAddress;
import com.solsadex.game.ClientGS;
import com.solsadex.game.util.V2d;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start: GameServer [minVersion [purchasableItems [httpPort loginPort mapPort purchasePort]]].
 * The remote configuration is served at http://host:httpPort/config.properties.
 */
public class GameServer {

	public static final int HTTP_PORT = 47810;
	/** The one map the game's assets ship. */
	public static final String MAP = "1.1";

	public String host = "localhost";
	public int httpPort = HTTP_PORT;
	public int loginPort = 47811;
	public int mapPort = 47812;
	public int purchasePort = 47813;
	/** Read at each download of the configuration, so a test may change it. */
	public int minVersion = 1;
	public String purchasableItems = "";
	/** The level a player needs to found a clan, sent in the client settings. */
	public int clanMinimumLevel = 10;
	/** The clients are of the FT game type (GAME_TYPE=RPG), whose windows read the older building info. */
	public boolean ftGame = false;

	public final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	/** What each forgot-password request named. */
	public final List<String> forgotPasswords = Collections.synchronizedList(new ArrayList<String>());
	/** The signed data of each purchase taken. */
	public final Set<String> purchases = ConcurrentHashMap.newKeySet();

	/** The players on the map, by connection id. */
	public final Map<Integer, Player> onMap = new ConcurrentHashMap<Integer, Player>();
	/** The in-game jobs, each answering the map packets of its own jobs. */
	final WorldJobs world = new WorldJobs(this);
	final ItemJobs items = new ItemJobs(this);
	final SocialJobs social = new SocialJobs(this);

	private Server loginServer;
	private Server mapServer;
	private Server purchaseServer;
	private HttpServer httpServer;

	public static class Player {
		public String login;
		public volatile String password;
		public String email;
		public int heroType;
		public Connection connection;
	}

	public void start() throws IOException {
		loginServer = new Server();
		InitialNetwork.register(loginServer);
		loginServer.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				onLoginPacket(connection, object);
			}
		});
		bind(loginServer, loginPort);

		mapServer = new Server();
		MMONetwork.register(mapServer);
		mapServer.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				onMapPacket(connection, object);
			}

			public void disconnected(Connection connection) {
				onMap.remove(connection.getID());
			}
		});
		bind(mapServer, mapPort);

		purchaseServer = new Server();
		PurchaseNetwork.register(purchaseServer);
		purchaseServer.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				if (object instanceof PurchaseNetwork.PacketPurchase) {
					boolean seen = !purchases.add(((PurchaseNetwork.PacketPurchase) object).signedData);
					log("purchase" + (seen ? " seen before" : ""));
					connection.sendTCP(seen ? new PurchaseNetwork.PacketPurchaseDuplicated()
							: new PurchaseNetwork.PacketPurchaseAccepted());
				}
			}
		});
		bind(purchaseServer, purchasePort);

		httpServer = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		httpServer.createContext("/config.properties", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ("server_address=" + host + ":" + loginPort + ":" + purchasePort + "\nmin_version="
						+ minVersion + "\npurchasable_items=" + purchasableItems + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		httpServer.start();
		log("configuration at http://" + host + ":" + httpPort + "/config.properties, login port " + loginPort
				+ ", map port " + mapPort + ", purchase port " + purchasePort);
	}

	public void stop() {
		for (Server server : new Server[] { loginServer, mapServer, purchaseServer }) {
			if (server != null) {
				server.stop();
			}
		}
		if (httpServer != null) {
			httpServer.stop(0);
		}
	}

	private void bind(Server server, int port) throws IOException {
		server.start();
		server.bind(new InetSocketAddress(host, port), null);
	}

	private void onLoginPacket(Connection connection, Object object) {
		if (object instanceof PacketProtocolVersion) {
			if (((PacketProtocolVersion) object).version < ClientGS.PROTOCOL_VERSION) {
				connection.sendTCP(new InitialNetwork.PacketClientTooOld());
			}
		} else if (object instanceof PacketInitialLoginV2) {
			PacketInitialLoginV2 p = (PacketInitialLoginV2) object;
			// the password is checked by the map server
			if (players.containsKey(p.id)) {
				ServerAddress address = new ServerAddress();
				address.address = host;
				address.port = mapPort;
				connection.sendTCP(new InitialNetwork.PacketInitialLogged(address, MAP));
			} else {
				log("no such user " + p.id);
				connection.sendTCP(new InitialNetwork.PacketLoginError());
			}
		} else if (object instanceof PacketRegisterUserV2) {
			PacketRegisterUserV2 p = (PacketRegisterUserV2) object;
			Player player = new Player();
			player.login = p.id;
			player.password = p.pass;
			player.email = p.email;
			player.heroType = p.characterType;
			boolean added = players.putIfAbsent(p.id, player) == null;
			log("register " + p.id + (added ? "" : ": login taken"));
			connection.sendTCP(new PacketRegisterUserResponse(added ? RegisterStatus.OK : RegisterStatus.ID_OCCUPIED));
		} else if (object instanceof PacketChangePassword) {
			PacketChangePassword p = (PacketChangePassword) object;
			Player player = players.get(p.userName);
			boolean changed = player != null && player.password.equals(p.oldPassword);
			if (changed) {
				player.password = p.newPassword;
			}
			log("change password of " + p.userName + (changed ? "" : ": refused"));
			// ID_OCCUPIED is the protocol's only failure status
			connection.sendTCP(new PacketRegisterUserResponse(changed ? RegisterStatus.OK : RegisterStatus.ID_OCCUPIED));
		} else if (object instanceof PacketForgotPassword) {
			PacketForgotPassword p = (PacketForgotPassword) object;
			log("forgot password: " + p.loginOrEmail + " (" + p.lang + ")");
			forgotPasswords.add(p.loginOrEmail);
		}
	}

	private void onMapPacket(Connection connection, Object object) {
		if (object instanceof PacketProtocolVersion) {
			if (((PacketProtocolVersion) object).version < ClientGS.PROTOCOL_VERSION) {
				connection.close();
			}
		} else if (object instanceof PacketLoginPacket) {
			PacketLoginPacket p = (PacketLoginPacket) object;
			Player player = players.get(p.id);
			if (player == null || !player.password.equals(p.pass)) {
				log("map login refused: " + p.id);
				connection.sendTCP(new MMONetwork.PacketAuthorizationFailed());
				return;
			}
			log("map login " + p.id);
			connection.sendTCP(new MMONetwork.PacketLogged(MAP));
			// max zoom out, clan minimum level, world map id, world map position, map type (FOREST)
			connection.sendTCP(new MMONetwork.PacketClientSettings(new ArrayList<Integer>(Arrays.asList(1920, clanMinimumLevel, 0, 0, 0, 0))));
			// the hero: entities.list id = hero type, full life (7), walking 400 ms a tile
			connection.sendTCP(new MMONetwork.PacketCreateEntityV3(player.heroType, -2, new V2d(5, 5), 7, 400,
					player.login, connection.getID()));
			player.connection = connection;
			onMap.put(connection.getID(), player);
			world.onLogin(player);
			items.onLogin(player);
		} else {
			Player player = onMap.get(connection.getID());
			// SocialJobs first: it answers the menus of other players and of clan buildings
			if (player != null && !social.onPacket(player, object) && !world.onPacket(player, object)) {
				items.onPacket(player, object);
			}
		}
	}

	private static void log(String msg) {
		System.out.println("GameServer: " + msg);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer();
		if (args.length > 0) {
			server.minVersion = Integer.parseInt(args[0]);
		}
		if (args.length > 1) {
			server.purchasableItems = args[1];
		}
		if (args.length > 5) {
			server.httpPort = Integer.parseInt(args[2]);
			server.loginPort = Integer.parseInt(args[3]);
			server.mapPort = Integer.parseInt(args[4]);
			server.purchasePort = Integer.parseInt(args[5]);
		}
		server.start();
	}
}
