// Part of the stand-in for the game's server (see GameServer): the in-game jobs of moving, fighting, chat, talk, context menus, world map, zoom and leaving.
package com.fenrivo.mmo.server;

import com.fenrivo.mmo.network.MMONetwork.PacketAFKAnswer;
import com.fenrivo.mmo.network.MMONetwork.PacketAFKCheck;
import com.fenrivo.mmo.network.MMONetwork.PacketAddQuestLog;
import com.fenrivo.mmo.network.MMONetwork.PacketAttackEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketAttackHero;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeLifeV2;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeMap;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsg;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsgColored;
import com.fenrivo.mmo.network.MMONetwork.PacketClickedMapPoint;
import com.fenrivo.mmo.network.MMONetwork.PacketContexPoint;
import com.fenrivo.mmo.network.MMONetwork.PacketContextMenu;
import com.fenrivo.mmo.network.MMONetwork.PacketConversation;
import com.fenrivo.mmo.network.MMONetwork.PacketConversationCancelled;
import com.fenrivo.mmo.network.MMONetwork.PacketConversationFinished;
import com.fenrivo.mmo.network.MMONetwork.PacketCreateEntityV3;
import com.fenrivo.mmo.network.MMONetwork.PacketCurrentAmmo;
import com.fenrivo.mmo.network.MMONetwork.PacketCurrentWeapon;
import com.fenrivo.mmo.network.MMONetwork.PacketDeathEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketEntitySetTargetV3;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommand;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommandV2;
import com.fenrivo.mmo.network.MMONetwork.PacketGetContextMenu;
import com.fenrivo.mmo.network.MMONetwork.PacketMessageNotification;
import com.fenrivo.mmo.network.MMONetwork.PacketMoveEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketMoveHero;
import com.fenrivo.mmo.network.MMONetwork.PacketPlaySoundFile;
import com.fenrivo.mmo.network.MMONetwork.PacketQuestLevelV2;
import com.fenrivo.mmo.network.MMONetwork.PacketQuestReadyV2;
import com.fenrivo.mmo.network.MMONetwork.PacketRemoveEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketRemoveQuestLog;
import com.fenrivo.mmo.network.MMONetwork.PacketSecondWeapon;
import com.fenrivo.mmo.network.MMONetwork.PacketShowOnTheMap;
import com.fenrivo.mmo.network.MMONetwork.PacketStopEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketSwapWeapon;
import com.fenrivo.mmo.network.ServerAddress;
import com.pelnonor.logic.Sentence;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class WorldJobs {

	/** maps/1.1.tileset: 2x2 big tiles of 16x16 tiles. */
	static final int MAP_TILES = 32;
	/** The context menu action of talking; the other players' menus are SocialJobs'. */
	static final int TALK = 1;
	static final int QUEST = 1;
	/** The hero's pet: its menu's action of letting it go (the client's own confirmation first), the order at a point to go there. */
	static final int FREE_PET = 3, PET_GO = 15;
	/** Unique ids of the pets start here, clear of the players' connection ids and the creatures'. */
	private static final int PETS = 2000;
	/** Where GameServer creates the hero on the map. */
	private static final V2d ENTRANCE = new V2d(5, 5);
	private static final int STEP_MILLIS = 400, FULL_LIFE = 7, REACH = 2;
	private static final int WHISPER_COLOR = 0xFFFF80FF;
	private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "WorldJobs");
		t.setDaemon(true);
		return t;
	});

	private final GameServer server;
	/** What the players sent these jobs, in order. */
	final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());
	/** The few other entities of entities.list on the map: a raider, the villager and the trader. */
	final Creature raider = new Creature(1001, 10, 1, new V2d(7, 5), new ArrayList<Integer>());
	final Creature villager = new Creature(1002, 20, 2, new V2d(3, 7), new ArrayList<Integer>(Arrays.asList(TALK)));
	final Creature trader = new Creature(1003, 21, 2, new V2d(7, 8), new ArrayList<Integer>(Arrays.asList(TALK, ItemJobs.SHOP)));
	private final List<Creature> creatures = Arrays.asList(raider, villager, trader);
	/** The heroes by login, kept across logins. */
	final Map<String, Hero> heroes = new HashMap<String, Hero>();
	private final Random random = new Random();

	static class Creature {
		final int uniqueId, entityId, miniMapType;
		V2d position;
		int life = FULL_LIFE;
		final ArrayList<Integer> menu;

		Creature(int uniqueId, int entityId, int miniMapType, V2d position, ArrayList<Integer> menu) {
			this.uniqueId = uniqueId;
			this.entityId = entityId;
			this.miniMapType = miniMapType;
			this.position = position;
			this.menu = menu;
		}
	}

	static class Hero {
		GameServer.Player player;
		int uniqueId;
		V2d position;
		V2d target;
		Direction heading;
		ScheduledFuture<?> walk;
		/** 0 offered, 1 taken, 2 done. */
		int quest;
		Creature talkingTo;
		int afkSeed;
		/** Every hero starts with a pet (a tamed raider, entities.list 10) until it lets it go. */
		Creature pet;
		/** Private messages kept while the hero was away. */
		final List<String[]> messages = new ArrayList<String[]>();
	}

	WorldJobs(GameServer server) {
		this.server = server;
	}

	/**
	 * Called once the hero is created on the map.
	 */
	synchronized void onLogin(GameServer.Player player) {
		Hero hero = hero(player.login);
		hero.player = player;
		hero.uniqueId = player.connection.getID();
		hero.position = new V2d(ENTRANCE);
		// the hero's life is ItemJobs' (the backpack shows it, a medkit raises it)
		ItemJobs.Items items = server.items.itemsOf(player);
		items.life = items.maxLife;
		hero.talkingTo = null;
		if (hero.pet != null) {
			hero.pet.position = V2d.add(ENTRANCE, 3, -2);
			send(player, new PacketCreateEntityV3(hero.pet.entityId, hero.pet.miniMapType, hero.pet.position, hero.pet.life, STEP_MILLIS, null, hero.pet.uniqueId));
		}
		for (Creature c : creatures) {
			if (c.life > 0) {
				send(player, new PacketCreateEntityV3(c.entityId, c.miniMapType, c.position, c.life, STEP_MILLIS, null, c.uniqueId));
			}
		}
		// the heroes see each other
		for (GameServer.Player other : server.onMap.values()) {
			Hero h = heroes.get(other.login);
			if (other != player && h != null) {
				send(player, new PacketCreateEntityV3(other.heroType, 3, h.position, server.items.itemsOf(other).life, STEP_MILLIS, other.login, h.uniqueId));
				send(other, new PacketCreateEntityV3(player.heroType, 3, hero.position, items.life, STEP_MILLIS, player.login, hero.uniqueId));
			}
		}
		if (hero.quest == 0) {
			send(player, new PacketQuestReadyV2(villager.uniqueId, true));
		}
		if (hero.quest == 1) {
			send(player, new PacketAddQuestLog(QUEST, "Kill the raider"));
		}
		if (!hero.messages.isEmpty()) {
			send(player, new PacketMessageNotification(hero.messages.size()));
		}
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	synchronized boolean onPacket(GameServer.Player player, Object packet) {
		Hero hero = hero(player.login);
		if (packet instanceof PacketChatMsg) {
			return chat(player, hero, ((PacketChatMsg) packet).msg);
		}
		if (packet instanceof PacketFollowerCommandV2 && ((PacketFollowerCommandV2) packet).command != TALK
				&& (((PacketFollowerCommandV2) packet).command != FREE_PET || hero.pet == null
						|| ((PacketFollowerCommandV2) packet).uniqueId != hero.pet.uniqueId)) {
			return false;
		}
		boolean handled = true;
		if (packet instanceof PacketClickedMapPoint) {
			V2d p = ((PacketClickedMapPoint) packet).mapPoint;
			hero.target = new V2d(within(p.getX()), within(p.getY()));
			// the pet can be sent to the tapped point (before the first step, which may reach the edge and end the walk)
			if (hero.pet != null) {
				send(player, new PacketContexPoint(hero.target, new ArrayList<Integer>(Arrays.asList(PET_GO))));
			}
			walk(hero);
		} else if (packet instanceof PacketFollowerCommand) {
			// the pet's order at a point; the client waits for nothing after it
			handled = hero.pet != null && ((PacketFollowerCommand) packet).command == PET_GO;
		} else if (packet instanceof PacketMoveHero) {
			Direction d = ((PacketMoveHero) packet).direction;
			hero.target = null;
			hero.heading = d == Direction.O ? null : d;
			walk(hero);
		} else if (packet instanceof PacketAttackHero) {
			attack(hero);
		} else if (packet instanceof PacketSwapWeapon) {
			ItemJobs.Items items = server.items.itemsOf(player);
			int w = server.items.weapon(items);
			items.worn.remove(Integer.valueOf(w));
			if (items.secondWeapon != -1) {
				items.worn.add(items.secondWeapon);
			}
			items.secondWeapon = w;
			send(player, new PacketCurrentWeapon(server.items.weapon(items)));
			send(player, new PacketSecondWeapon(items.secondWeapon));
			// none of these weapons takes ammunition
			send(player, new PacketCurrentAmmo(-1));
		} else if (packet instanceof PacketGetContextMenu) {
			int id = ((PacketGetContextMenu) packet).uniqueId;
			Creature c = hero.pet != null && hero.pet.uniqueId == id ? hero.pet : creature(id);
			if (c == null) {
				return false;
			}
			send(player, new PacketContextMenu(id, c.menu));
		} else if (packet instanceof PacketFollowerCommandV2 && ((PacketFollowerCommandV2) packet).command == FREE_PET) {
			send(player, new PacketRemoveEntityV2(hero.pet.uniqueId));
			hero.pet = null;
		} else if (packet instanceof PacketFollowerCommandV2) {
			Creature c = creature(((PacketFollowerCommandV2) packet).uniqueId);
			if (c != null && c.menu.contains(TALK) && Calculator.calcDistance(c.position, hero.position) <= 2 * REACH) {
				hero.talkingTo = c;
				send(player, new PacketConversation(talk(hero, c)));
			}
		} else if (packet instanceof PacketConversationFinished) {
			if (hero.talkingTo == villager && hero.quest == 0) {
				hero.quest = 1;
				send(player, new PacketQuestReadyV2(villager.uniqueId, false));
				send(player, new PacketAddQuestLog(QUEST, "Kill the raider"));
			} else if (hero.talkingTo == villager && hero.quest == 1 && raider.life <= 0) {
				hero.quest = 2;
				send(player, new PacketQuestReadyV2(villager.uniqueId, false));
				send(player, new PacketRemoveQuestLog(QUEST));
				send(player, new PacketPlaySoundFile("quest_done"));
			}
			hero.talkingTo = null;
		} else if (packet instanceof PacketConversationCancelled) {
			hero.talkingTo = null;
		} else if (packet instanceof PacketAFKAnswer) {
			// a right answer clears the check
			if (((PacketAFKAnswer) packet).seed == hero.afkSeed) {
				hero.afkSeed = 0;
			}
		} else if (packet instanceof PacketMessageNotification) {
			for (String[] m : hero.messages) {
				send(player, new PacketChatMsgColored(m[0], m[1], WHISPER_COLOR));
			}
			hero.messages.clear();
		} else {
			handled = false;
		}
		if (handled) {
			received.add(packet);
		}
		return handled;
	}

	private boolean chat(GameServer.Player player, Hero hero, String msg) {
		if (msg.startsWith("/w ")) {
			// "/w name text", spaces of the name as '+'
			String[] parts = msg.split(" ", 3);
			String name = parts[1].replace('+', ' ');
			String text = parts.length > 2 ? parts[2] : "";
			received.add(msg);
			GameServer.Player to = null;
			for (GameServer.Player p : server.onMap.values()) {
				if (p.login.equals(name)) {
					to = p;
				}
			}
			if (to != null) {
				send(to, new PacketChatMsgColored(player.login, text, WHISPER_COLOR));
				if (to != player) {
					send(player, new PacketChatMsgColored(player.login, text, WHISPER_COLOR));
				}
			} else if (server.players.containsKey(name)) {
				hero(name).messages.add(new String[] { player.login, text });
			}
			return true;
		}
		if (msg.equals("/friends")) {
			received.add(msg);
			// the raider's place while the quest asks for it; friends are another job's
			if (hero.quest == 1 && raider.life > 0) {
				// a place on the map is 0..160 across it
				send(player, new PacketShowOnTheMap("", GameServer.MAP, V2d.div(V2d.mul(raider.position, 160), MAP_TILES), 2));
			}
			return true;
		}
		if (msg.startsWith("/")) {
			return false;
		}
		received.add(msg);
		for (GameServer.Player p : server.onMap.values()) {
			send(p, new PacketChatMsg(player.login, msg));
		}
		return true;
	}

	private ArrayList<Sentence> talk(Hero hero, Creature c) {
		ArrayList<Sentence> s = new ArrayList<Sentence>();
		if (c != villager) {
			s.add(new Sentence(false, "Come back when you have gold."));
		} else if (hero.quest == 0) {
			s.add(new Sentence(false, "A raider stalks the village. Will you drive it off?"));
			s.add(new Sentence(true, "I will."));
		} else if (hero.quest == 1 && raider.life <= 0) {
			s.add(new Sentence(false, "The raider is dead. Thank you!"));
		} else if (hero.quest == 1) {
			s.add(new Sentence(false, "The raider is still out there."));
		} else {
			s.add(new Sentence(false, "Peace at last."));
		}
		return s;
	}

	private void attack(Hero hero) {
		Creature monster = null;
		for (Creature c : creatures) {
			// the monsters are the ones without a menu
			if (c.menu.isEmpty() && c.life > 0 && Calculator.calcDistance(c.position, hero.position) <= REACH
					&& (monster == null || Calculator.calcDistance(c.position, hero.position) < Calculator
							.calcDistance(monster.position, hero.position))) {
				monster = c;
			}
		}
		ItemJobs.Items items = server.items.itemsOf(hero.player);
		if (monster == null || items.life <= 0) {
			return;
		}
		// two with a weapon in hand, one bare-handed
		monster.life = Math.max(0, monster.life - (server.items.weapon(items) != -1 ? 2 : 1));
		sendAll(new PacketAttackEntityV2(hero.uniqueId, Direction.getDirection(hero.position, monster.position)));
		sendAll(new PacketEntitySetTargetV3(hero.uniqueId, monster.uniqueId, 0));
		sendAll(new PacketChangeLifeV2(monster.uniqueId, monster.life));
		if (monster.life == 0) {
			sendAll(new PacketEntitySetTargetV3(hero.uniqueId, -1, 0));
			sendAll(new PacketDeathEntityV2(monster.uniqueId));
			// the raider carries a cloth scrap (items.list 4)
			server.items.loot(hero.player, new ArrayList<Integer>(Arrays.asList(4)));
			if (hero.quest == 1) {
				send(hero.player, new PacketQuestLevelV2(villager.uniqueId));
			}
			// a kill asks whether the player is at the screen
			hero.afkSeed = 1 + random.nextInt(1000000);
			send(hero.player, new PacketAFKCheck(hero.afkSeed));
			return;
		}
		// the monster strikes back
		items.life = Math.max(0, items.life - 2);
		sendAll(new PacketAttackEntityV2(monster.uniqueId, Direction.getDirection(monster.position, hero.position)));
		sendAll(new PacketChangeLifeV2(hero.uniqueId, items.life));
		if (items.life == 0) {
			stopWalking(hero);
			sendAll(new PacketDeathEntityV2(hero.uniqueId));
		}
	}

	/** Starts the hero's steps, one tile each STEP_MILLIS, unless already walking. */
	private void walk(final Hero hero) {
		if (hero.walk == null) {
			hero.walk = CLOCK.scheduleAtFixedRate(() -> step(hero), STEP_MILLIS, STEP_MILLIS, TimeUnit.MILLISECONDS);
			step(hero);
		}
	}

	private synchronized void step(Hero hero) {
		V2d next;
		if (hero.target != null) {
			next = new V2d(hero.position.getX() + Integer.signum(hero.target.getX() - hero.position.getX()),
					hero.position.getY() + Integer.signum(hero.target.getY() - hero.position.getY()));
		} else if (hero.heading != null) {
			next = V2d.add(hero.position, hero.heading.getVector());
			next = new V2d(within(next.getX()), within(next.getY()));
		} else {
			next = hero.position;
		}
		if (next.equals(hero.position) || server.items.itemsOf(hero.player).life <= 0 || !server.onMap.containsValue(hero.player)) {
			stopWalking(hero);
			sendAll(new PacketStopEntityV2(hero.uniqueId));
			return;
		}
		hero.position = next;
		sendAll(new PacketMoveEntityV2(hero.uniqueId, next));
		// the map's edge leads to the map beyond; the assets ship one map, so it leads back here
		if (next.getX() == 0 || next.getY() == 0 || next.getX() == MAP_TILES - 1 || next.getY() == MAP_TILES - 1) {
			stopWalking(hero);
			ServerAddress address = new ServerAddress();
			address.address = server.host;
			address.port = server.mapPort;
			send(hero.player, new PacketChangeMap(address, GameServer.MAP));
		}
	}

	private void stopWalking(Hero hero) {
		hero.target = null;
		hero.heading = null;
		if (hero.walk != null) {
			hero.walk.cancel(false);
			hero.walk = null;
		}
	}

	/** A pet skin: the hero's pet becomes that unit of entities.list, which the map makes anew. */
	synchronized void morph(GameServer.Player player, int entityId) {
		Hero hero = hero(player.login);
		Creature pet = hero.pet;
		if (pet != null) {
			hero.pet = new Creature(pet.uniqueId, entityId, pet.miniMapType, pet.position, pet.menu);
			hero.pet.life = pet.life;
			send(player, new PacketRemoveEntityV2(pet.uniqueId));
			send(player, new PacketCreateEntityV3(entityId, pet.miniMapType, pet.position, pet.life, STEP_MILLIS, null, pet.uniqueId));
		}
	}

	private Hero hero(String login) {
		Hero hero = heroes.get(login);
		if (hero == null) {
			hero = new Hero();
			hero.pet = new Creature(PETS + heroes.size(), 10, 1, null, new ArrayList<Integer>(Arrays.asList(FREE_PET)));
			heroes.put(login, hero);
		}
		return hero;
	}

	private Creature creature(int uniqueId) {
		for (Creature c : creatures) {
			if (c.uniqueId == uniqueId && c.life > 0) {
				return c;
			}
		}
		return null;
	}

	private static int within(int tile) {
		return Math.max(0, Math.min(MAP_TILES - 1, tile));
	}

	void sendAll(Object packet) {
		for (GameServer.Player p : server.onMap.values()) {
			send(p, packet);
		}
	}

	private static void send(GameServer.Player player, Object packet) {
		player.connection.sendTCP(packet);
	}
}
