// Part of the stand-in for the game's server (see GameServer): the in-game jobs of trade, multi-trade, clan, clan buildings, friends, info, pet skins and player view.
package com.fenrivo.mmo.server;

import com.fenrivo.mmo.network.ClanRank;
import com.fenrivo.mmo.network.MMONetwork.*;
import com.fenrivo.mmo.network.RequestType;
import com.solsadex.game.util.V2d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class SocialJobs {

	/** The actions of a player's context menu (frames of the context buttons). */
	static final int TRADE = 4, MULTI_TRADE = 5, VIEW = 6, FRIEND = 7, RECRUIT = 9, MESSAGE = 10, SKINS = 11;
	/** The actions of a clan building's context menu; 8 (sell) is the client's own confirmation. */
	static final int INFO = 12, STORAGE = 13, SELL = 8;
	/** Unique ids of buildings start here, clear of the players' connection ids. */
	static final int BUILDING_IDS = 100000;
	/** A clan building's storage, price and hp a level; its id (buildings.list) is its entities.list id. */
	static final int STORAGE_SIZE = 10, PRICE = 10, MAX_HP = 1000;

	private final GameServer server;
	private final Map<String, Social> socials = new HashMap<String, Social>();
	private final Map<String, Clan> clans = new HashMap<String, Clan>();
	private final Map<Integer, Building> buildings = new HashMap<Integer, Building>();
	/** Sale offers by seller and buyer, "seller buyer item" → price. */
	private final Map<String, Long> sales = new HashMap<String, Long>();
	private Map<Integer, String> units;
	private int built;

	SocialJobs(GameServer server) {
		this.server = server;
	}

	/** What these jobs keep of a player. */
	private static class Social {
		ArrayList<String> friends = new ArrayList<String>();
		Clan clan;
		long donated;
		Deal deal;
		Building storage;
	}

	private static class Clan {
		String shortName, fullName, announcement = "";
		long gold;
		ArrayList<String> members = new ArrayList<String>();
		ArrayList<Integer> ranks = new ArrayList<Integer>();
		ArrayList<String> allies = new ArrayList<String>();

		ClanRank rank(String login) {
			int i = members.indexOf(login);
			return i < 0 ? ClanRank.REMOVE : ClanRank.getClanRankById(ranks.get(i));
		}
	}

	private static class Building {
		int uniqueId, id, level = 1, hp = MAX_HP;
		V2d position;
		Clan clan;
		ArrayList<Integer> items = new ArrayList<Integer>();
	}

	/** A multi-trade: each side's offer and acceptance. */
	private static class Deal {
		GameServer.Player[] sides;
		ArrayList<ArrayList<Integer>> items = new ArrayList<ArrayList<Integer>>();
		long[] gold = new long[2];
		boolean[] accepted = new boolean[2];

		int side(GameServer.Player p) {
			return sides[0] == p ? 0 : 1;
		}
	}

	private synchronized Social social(GameServer.Player player) {
		Social s = socials.get(player.login);
		if (s == null) {
			s = new Social();
			socials.put(player.login, s);
		}
		return s;
	}

	private GameServer.Player online(String login) {
		for (GameServer.Player p : server.onMap.values()) {
			if (p.login.equals(login)) {
				return p;
			}
		}
		return null;
	}

	private GameServer.Player byUniqueId(int uniqueId) {
		return server.onMap.get(uniqueId);
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	boolean onPacket(GameServer.Player player, Object packet) {
		synchronized (this) {
			return answer(player, social(player), packet);
		}
	}

	private boolean answer(GameServer.Player player, Social me, Object packet) {
		if (packet instanceof PacketGetContextMenu) {
			int uniqueId = ((PacketGetContextMenu) packet).uniqueId;
			Building b = buildings.get(uniqueId);
			if (b != null) {
				player.connection.sendTCP(new PacketContextMenu(uniqueId, b.clan == me.clan
						? new ArrayList<Integer>(Arrays.asList(INFO, STORAGE, SELL)) : new ArrayList<Integer>()));
				return true;
			}
			GameServer.Player other = byUniqueId(uniqueId);
			if (other == null) {
				return false;
			}
			ArrayList<Integer> menu = new ArrayList<Integer>();
			if (other == player) {
				menu.add(SKINS);
			} else {
				menu.addAll(Arrays.asList(TRADE, MULTI_TRADE, VIEW, MESSAGE));
				if (!me.friends.contains(other.login)) {
					menu.add(FRIEND);
				}
				if (me.clan != null && me.clan.rank(player.login).canRecruit() && social(other).clan == null) {
					menu.add(RECRUIT);
				}
			}
			player.connection.sendTCP(new PacketContextMenu(uniqueId, menu));
		} else if (packet instanceof PacketFollowerCommandV2) {
			PacketFollowerCommandV2 p = (PacketFollowerCommandV2) packet;
			Building b = buildings.get(p.uniqueId);
			if (b != null && b.clan == me.clan) {
				onBuildingCommand(player, me, b, p.command);
				return true;
			}
			GameServer.Player other = byUniqueId(p.uniqueId);
			// only the actions of a player's menu: others (a shop's, say) are other jobs'
			if (other == null || (other == player ? p.command != SKINS
					: !Arrays.asList(TRADE, MULTI_TRADE, VIEW, FRIEND, RECRUIT).contains(p.command))) {
				return false;
			}
			onPlayerCommand(player, me, other, p.command);
		} else if (packet instanceof PacketPlayerSellItemV2) {
			PacketPlayerSellItemV2 p = (PacketPlayerSellItemV2) packet;
			GameServer.Player buyer = online(p.heroId);
			if (buyer != null && items(player).contains(p.itemId)) {
				sales.put(player.login + " " + buyer.login + " " + p.itemId, p.price);
				buyer.connection.sendTCP(new PacketPlayerSellItemV2(player.login, p.itemId, p.price));
			}
		} else if (packet instanceof PacketPlayerBuyItem) {
			PacketPlayerBuyItem p = (PacketPlayerBuyItem) packet;
			GameServer.Player seller = online(p.heroId);
			Long price = sales.get(p.heroId + " " + player.login + " " + p.itemId);
			if (seller != null && price != null && gold(player) >= price && items(seller).remove((Integer) p.itemId)) {
				sales.remove(p.heroId + " " + player.login + " " + p.itemId);
				items(player).add(p.itemId);
				addGold(player, -price);
				addGold(seller, price);
				seller.connection.sendTCP(new PacketPlayerSoldItem(p.itemId, (int) (long) price));
			}
		} else if (packet instanceof PacketMultiTradeOffer) {
			PacketMultiTradeOffer p = (PacketMultiTradeOffer) packet;
			Deal deal = me.deal;
			if (deal != null) {
				int side = deal.side(player);
				ArrayList<Integer> offer = new ArrayList<Integer>();
				ArrayList<Integer> left = new ArrayList<Integer>(items(player));
				for (String id : p.items == null ? new String[0] : p.items.split(",")) {
					if (!id.trim().isEmpty() && left.remove(Integer.valueOf(id.trim()))) {
						offer.add(Integer.valueOf(id.trim()));
					}
				}
				deal.items.set(side, offer);
				deal.gold[side] = Math.max(0, Math.min(p.gold, gold(player)));
				deal.accepted[0] = deal.accepted[1] = false;
				sendDeal(deal);
			}
		} else if (packet instanceof PacketMultiTradeAccept) {
			PacketMultiTradeAccept p = (PacketMultiTradeAccept) packet;
			Deal deal = me.deal;
			if (deal != null) {
				GameServer.Player other = deal.sides[1 - deal.side(player)];
				if (!p.accept) {
					social(deal.sides[0]).deal = social(deal.sides[1]).deal = null;
					other.connection.sendTCP(new PacketMultiTradeAccept(player.login, false));
				} else {
					deal.accepted[deal.side(player)] = true;
					for (GameServer.Player side : deal.sides) {
						side.connection.sendTCP(new PacketMultiTradeAccept(player.login, true));
					}
					if (deal.accepted[0] && deal.accepted[1]) {
						swap(deal);
					}
				}
			}
		} else if (packet instanceof PacketClanCreate) {
			PacketClanCreate p = (PacketClanCreate) packet;
			// the short name: one to four characters, not taken
			if (me.clan == null && p.shortName != null && p.shortName.length() > 0 && p.shortName.length() <= 4
					&& !clans.containsKey(p.shortName)) {
				Clan clan = new Clan();
				clan.shortName = p.shortName;
				clan.fullName = p.fullName;
				clan.members.add(player.login);
				clan.ranks.add(ClanRank.DUKE.getVal());
				clans.put(clan.shortName, clan);
				me.clan = clan;
				player.connection.sendTCP(new PacketClanFullName(clan.shortName, clan.fullName));
				player.connection.sendTCP(new PacketClanGold(clan.shortName, clan.gold));
				sendMembers(clan);
			}
		} else if (packet instanceof PacketClanGoldAdd) {
			long gold = ((PacketClanGoldAdd) packet).gold;
			if (me.clan != null && gold > 0 && gold(player) >= gold) {
				addGold(player, -gold);
				me.clan.gold += gold;
				me.donated += gold;
				sendToClan(me.clan, new PacketClanGold(me.clan.shortName, me.clan.gold));
			}
		} else if (packet instanceof PacketClanMemberRankChange) {
			PacketClanMemberRankChange p = (PacketClanMemberRankChange) packet;
			ClanRank rank = ClanRank.getClanRankById(p.rank);
			if (me.clan != null && rank != null) {
				ClanRank mine = me.clan.rank(player.login);
				ClanRank other = me.clan.rank(p.member);
				int i = me.clan.members.indexOf(p.member);
				// a higher rank changes a lower one, to a rank below its own; anyone may leave
				if (i >= 0 && (mine.isHigher(other) && mine.isHigher(rank) || p.member.equals(player.login) && rank == ClanRank.REMOVE)) {
					if (rank == ClanRank.REMOVE) {
						me.clan.members.remove(i);
						me.clan.ranks.remove(i);
						socials.get(p.member).clan = null;
						GameServer.Player removed = online(p.member);
						if (removed != null) {
							removed.connection.sendTCP(new PacketClanMembers(me.clan.shortName,
									new ArrayList<String>(me.clan.members), new ArrayList<Integer>(me.clan.ranks)));
						}
					} else {
						me.clan.ranks.set(i, rank.getVal());
					}
					sendMembers(me.clan);
				}
			}
		} else if (packet instanceof PacketRequestInfo) {
			int type = ((PacketRequestInfo) packet).requestType;
			if (type == RequestType.GET_FRIENDS.ordinal()) {
				player.connection.sendTCP(new PacketFriends(new ArrayList<String>(me.friends)));
			} else if (type == RequestType.GET_CLAN_ALLIES.ordinal()) {
				player.connection.sendTCP(new PacketClanAllies(me.clan == null ? new ArrayList<String>()
						: new ArrayList<String>(me.clan.allies)));
			} else if (type == RequestType.GET_INFORMATIONS.ordinal()) {
				player.connection.sendTCP(new PacketInformations("Players on the map: " + server.onMap.size()
						+ "\nClans: " + clans.size() + "\nClan buildings: " + buildings.size()));
			} else if (type == RequestType.GET_CLAN_ANNOUNCEMENT.ordinal()) {
				player.connection.sendTCP(new PacketInformations(me.clan == null ? "" : me.clan.announcement));
			} else {
				return false;
			}
		} else if (packet instanceof PacketGetPlayerStats) {
			String name = ((PacketGetPlayerStats) packet).id;
			GameServer.Player other = server.players.get(name);
			if (other != null) {
				Social s = social(other);
				// level, entity type, then clan loyalty (days), donated gold (thousands), workload
				player.connection.sendTCP(new PacketPlayerStats(new ArrayList<Integer>(Arrays.asList(level(other),
						other.heroType, 0, (int) (s.donated / 1000), 0))));
			}
		} else if (packet instanceof PacketChatMsg) {
			return onCommand(player, me, ((PacketChatMsg) packet).msg);
		} else if (packet instanceof PacketNewClanBuildingInfo) {
			int id = ((PacketNewClanBuildingInfo) packet).id;
			player.connection.sendTCP(buildingInfo(id, 0, 0, MAX_HP, count(me.clan, id) + 1, price(me.clan, id), false));
		} else if (packet instanceof PacketCheckValidBuildPosition) {
			PacketCheckValidBuildPosition p = (PacketCheckValidBuildPosition) packet;
			player.connection.sendTCP(new PacketValidBuildPosition(canBuild(player, me, p.position)));
		} else if (packet instanceof PacketClanBuild) {
			PacketClanBuild p = (PacketClanBuild) packet;
			long price = price(me.clan, p.buildingId);
			if (canBuild(player, me, p.position) && me.clan.gold >= price) {
				me.clan.gold -= price;
				Building b = new Building();
				b.uniqueId = BUILDING_IDS + built++;
				b.id = p.buildingId;
				b.position = p.position;
				b.clan = me.clan;
				buildings.put(b.uniqueId, b);
				for (GameServer.Player p2 : server.onMap.values()) {
					p2.connection.sendTCP(new PacketCreateEntityV3(b.id, 1, b.position, 7, 0, me.clan.shortName,
							b.uniqueId));
				}
				sendToClan(me.clan, new PacketClanGold(me.clan.shortName, me.clan.gold));
			}
		} else if (packet instanceof PacketClanBuildingUpgradeV2) {
			Building b = buildings.get(((PacketClanBuildingUpgradeV2) packet).uniqueId);
			if (b != null && b.clan == me.clan && me.clan.rank(player.login).canUpgrade()
					&& me.clan.gold >= PRICE * (b.level + 1)) {
				me.clan.gold -= PRICE * (b.level + 1);
				b.level++;
				b.hp = MAX_HP * b.level;
				sendToClan(me.clan, new PacketClanGold(me.clan.shortName, me.clan.gold));
				player.connection.sendTCP(buildingInfo(player, b));
			}
		} else if (packet instanceof PacketAddClanBuildingItem) {
			int itemId = ((PacketAddClanBuildingItem) packet).itemId;
			Building b = me.storage;
			if (b != null && b.items.size() < STORAGE_SIZE * b.level && items(player).remove((Integer) itemId)) {
				b.items.add(itemId);
			}
		} else if (packet instanceof PacketRemoveClanBuildingItem) {
			int itemId = ((PacketRemoveClanBuildingItem) packet).itemId;
			Building b = me.storage;
			if (b != null && b.items.remove((Integer) itemId)) {
				items(player).add(itemId);
			}
		} else if (packet instanceof PacketGetInfoV2) {
			// a negative id asks for an entity type: the skins' chooser
			int id = -((PacketGetInfoV2) packet).uniqueId;
			if (!skins().contains(id)) {
				return false;
			}
			player.connection.sendTCP(new PacketEntityInfo(id, unitName(id), "Pet skin " + id));
		} else {
			return false;
		}
		return true;
	}

	private void onPlayerCommand(GameServer.Player player, Social me, GameServer.Player other, int command) {
		if (command == SKINS) {
			player.connection.sendTCP(new PacketAvailableSkins(skins()));
		} else if (command == TRADE) {
			player.connection.sendTCP(new PacketOpenTrade(new ArrayList<Integer>(items(player)), gold(player)));
		} else if (command == MULTI_TRADE) {
			Deal deal = new Deal();
			deal.sides = new GameServer.Player[] { player, other };
			deal.items.add(new ArrayList<Integer>());
			deal.items.add(new ArrayList<Integer>());
			me.deal = social(other).deal = deal;
			sendDeal(deal);
		} else if (command == VIEW) {
			player.connection.sendTCP(new PacketPlayerItems(new ArrayList<Integer>(equipment(other))));
		} else if (command == FRIEND && !me.friends.contains(other.login)) {
			me.friends.add(other.login);
		} else if (command == RECRUIT && me.clan != null && me.clan.rank(player.login).canRecruit()
				&& social(other).clan == null) {
			me.clan.members.add(other.login);
			me.clan.ranks.add(ClanRank.MEMBER.getVal());
			social(other).clan = me.clan;
			other.connection.sendTCP(new PacketClanFullName(me.clan.shortName, me.clan.fullName));
			other.connection.sendTCP(new PacketClanGold(me.clan.shortName, me.clan.gold));
			sendMembers(me.clan);
		}
	}

	private void onBuildingCommand(GameServer.Player player, Social me, Building b, int command) {
		if (command == INFO) {
			player.connection.sendTCP(buildingInfo(player, b));
		} else if (command == STORAGE) {
			me.storage = b;
			player.connection.sendTCP(new PacketClanBuildingItems(new ArrayList<Integer>(b.items),
					new ArrayList<Integer>(items(player)), STORAGE_SIZE * b.level));
		} else if (command == SELL && me.clan.rank(player.login).canBuild()) {
			buildings.remove(b.uniqueId);
			me.clan.gold += PRICE * b.level / 2;
			for (GameServer.Player p : server.onMap.values()) {
				p.connection.sendTCP(new PacketRemoveEntityV2(b.uniqueId));
			}
			sendToClan(me.clan, new PacketClanGold(me.clan.shortName, me.clan.gold));
		}
	}

	/** The chat commands of these jobs; other lines are not theirs. */
	private boolean onCommand(GameServer.Player player, Social me, String msg) {
		String[] words = msg == null ? new String[0] : msg.split(" ", 3);
		if (words.length == 1 && words[0].equals("/friends")) {
			// the world map's marks of the friends on the map; the line is the world jobs' too
			for (String friend : me.friends) {
				if (online(friend) != null) {
					player.connection.sendTCP(new PacketShowOnTheMap(friend, GameServer.MAP, new V2d(), 0));
				}
			}
		}
		if (words.length < 2) {
			return false;
		}
		String rest = msg.substring(words[0].length() + 1);
		if (words[0].equals("/cmsg") && me.clan != null) {
			sendToClan(me.clan, new PacketChatMsg(player.login, rest));
		} else if (words[0].equals("/anno") && me.clan != null) {
			ClanRank rank = me.clan.rank(player.login);
			if (rank == ClanRank.DUKE || rank == ClanRank.LORD) {
				me.clan.announcement = rest;
			}
		} else if (words[0].equals("/msg") && words.length == 3) {
			GameServer.Player to = online(words[1].replace('+', ' '));
			if (to != null) {
				to.connection.sendTCP(new PacketChatMsg(player.login, words[2]));
			}
		} else if (words[0].equals("/delfriend")) {
			me.friends.remove(rest);
			player.connection.sendTCP(new PacketFriends(new ArrayList<String>(me.friends)));
		} else if (words[0].equals("/morph") && rest.matches("[0-9]+") && skins().contains(Integer.valueOf(rest))) {
			server.world.morph(player, Integer.parseInt(rest));
		} else if (words[0].equals("/ally") && me.clan != null) {
			Clan other = clans.get(rest);
			if (me.clan.rank(player.login) == ClanRank.DUKE && other != null && other != me.clan) {
				// an alliance is made or ended on both sides at once
				if (me.clan.allies.remove(other.shortName)) {
					other.allies.remove(me.clan.shortName);
				} else {
					me.clan.allies.add(other.shortName);
					other.allies.add(me.clan.shortName);
				}
			}
			player.connection.sendTCP(new PacketClanAllies(new ArrayList<String>(me.clan.allies)));
		} else {
			return false;
		}
		return true;
	}

	private void sendDeal(Deal deal) {
		for (int side = 0; side < 2; side++) {
			GameServer.Player p = deal.sides[side];
			p.connection.sendTCP(new PacketMultiTrade(deal.sides[1 - side].login,
					new ArrayList<Integer>(deal.items.get(1 - side)), deal.gold[1 - side],
					new ArrayList<Integer>(deal.items.get(side)), deal.gold[side],
					new ArrayList<Integer>(items(p)), gold(p)));
		}
	}

	/** Both accepted: each side's offer goes to the other, if each still has it. */
	private void swap(Deal deal) {
		social(deal.sides[0]).deal = social(deal.sides[1]).deal = null;
		for (int side = 0; side < 2; side++) {
			ArrayList<Integer> left = new ArrayList<Integer>(items(deal.sides[side]));
			for (Integer id : deal.items.get(side)) {
				if (!left.remove(id)) {
					return;
				}
			}
			if (gold(deal.sides[side]) < deal.gold[side]) {
				return;
			}
		}
		for (int side = 0; side < 2; side++) {
			GameServer.Player from = deal.sides[side], to = deal.sides[1 - side];
			for (Integer id : deal.items.get(side)) {
				items(from).remove(id);
				items(to).add(id);
			}
			addGold(from, -deal.gold[side]);
			addGold(to, deal.gold[side]);
		}
	}

	private void sendMembers(Clan clan) {
		sendToClan(clan, new PacketClanMembers(clan.shortName, new ArrayList<String>(clan.members),
				new ArrayList<Integer>(clan.ranks)));
	}

	private void sendToClan(Clan clan, Object packet) {
		for (String member : clan.members) {
			GameServer.Player p = online(member);
			if (p != null) {
				p.connection.sendTCP(packet);
			}
		}
	}

	private Object buildingInfo(GameServer.Player player, Building b) {
		return buildingInfo(b.id, b.uniqueId, b.hp, MAX_HP * b.level, b.level, PRICE * (b.level + 1), b.clan.rank(player.login).canUpgrade());
	}

	/** A building's info in the packet of the game's version: the FT type's window shows V3, the others V4. */
	private Object buildingInfo(int id, int uniqueId, int hp, int maxHp, int count, long price, boolean upgrade) {
		if (server.ftGame) {
			return new PacketBuildingInfoV3(id, uniqueId, hp, maxHp, 0, 0, (int) price, 0, 0, "Level " + count, upgrade);
		}
		return new PacketBuildingInfoV4(id, uniqueId, params(hp, maxHp, count, price), materials(), upgrade);
	}

	/** hp, max hp, count, price, attack, armor, range, shots, penetration */
	private static ArrayList<Integer> params(int hp, int maxHp, int count, long price) {
		return new ArrayList<Integer>(Arrays.asList(hp, maxHp, count, (int) price, 0, 0, 0, 0, 0));
	}

	/** wood, concrete, steel: buildings cost gold only */
	private static ArrayList<Integer> materials() {
		return new ArrayList<Integer>(Arrays.asList(0, 0, 0));
	}

	private int count(Clan clan, int id) {
		int n = 0;
		for (Building b : buildings.values()) {
			if (b.clan == clan && b.id == id) {
				n++;
			}
		}
		return n;
	}

	/** Each further building of a kind costs one price more. */
	private long price(Clan clan, int id) {
		return PRICE * (count(clan, id) + 1);
	}

	/** Leaders of a clan build on a free tile. */
	private boolean canBuild(GameServer.Player player, Social me, V2d position) {
		if (me.clan == null || position == null || !me.clan.rank(player.login).canBuild()) {
			return false;
		}
		for (Building b : buildings.values()) {
			if (b.position.equals(position)) {
				return false;
			}
		}
		return true;
	}

	/** Items and gold are ItemJobs' own. */
	private ArrayList<Integer> items(GameServer.Player player) {
		return server.items.itemsOf(player).backpack;
	}

	private long gold(GameServer.Player player) {
		return server.items.itemsOf(player).gold;
	}

	private void addGold(GameServer.Player player, long gold) {
		server.items.itemsOf(player).gold += gold;
	}

	private int level(GameServer.Player player) {
		return server.items.itemsOf(player).level;
	}

	private ArrayList<Integer> equipment(GameServer.Player player) {
		return server.items.itemsOf(player).worn;
	}

	/** The pet skins: the units of entities.list (assets folder as ItemJobs reads it) but the heroes, by id. */
	private synchronized Map<Integer, String> units() {
		if (units == null) {
			units = new LinkedHashMap<Integer, String>();
			File list = new File(System.getProperty("assets", "src/main/assets"), "entities.list");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] parts = line.split(" ");
					if (parts.length > 2 && parts[1].equals("Unit") && !parts[2].equals("hero")) {
						units.put(Integer.valueOf(parts[0]), parts[2]);
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return units;
	}

	private ArrayList<Integer> skins() {
		return new ArrayList<Integer>(units().keySet());
	}

	private String unitName(int id) {
		return units().get(id);
	}
}
