// Part of the stand-in for the game's server (see GameServer): the in-game jobs of backpack, equipment, level points, perks, skills, crafting, shop and loot.
package com.fenrivo.mmo.server;

import com.fenrivo.mmo.network.MMONetwork.*;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerksLoader;
import com.pelnonor.logic.SkillLevel;
import com.pelnonor.logic.WeaponType;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.GS;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.V2d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each player's items, gold, level points, perks and cooldowns, from the game's own data in the assets
 * folder (system property assets, src/main/assets by default): items.list and skills.list as
 * com.pelnonor.logic loads them, craft.list lines "result chance(per mille) category element:count ...".
 * The shopkeeper's context action {@link #SHOP} opens the shop; the chest's {@link #OPEN} leaves its items as loot.
 */
class ItemJobs {

	/** The context menu action of a shopkeeper that opens its shop. */
	static final int SHOP = 14;
	/** The chest on the map (entities.list 40, a closed chest's life 0, an opened one's 1) and its action that opens it. */
	static final int CHEST = 1004, OPEN = 16;
	static final int CAPACITY = 20;
	/** How long an item stays in the gravepack, as the client times it. */
	static final long GRAVEPACK_TIME = 60 * 1000L;

	private final GameServer server;
	private final Map<String, Items> players = new ConcurrentHashMap<String, Items>();
	private final Timer timer = new Timer(true);
	private ItemManager itemManager;
	private HashMap<Integer, Perk> perks;
	private final ArrayList<CraftedItem> recipes = new ArrayList<CraftedItem>();
	private final ArrayList<Integer> categories = new ArrayList<Integer>();
	/** The shop's stock: every item with a price but crafting elements. */
	private final ArrayList<Integer> shop = new ArrayList<Integer>();

	/** One player's state. */
	static class Items {
		ArrayList<Integer> backpack = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 4));
		ArrayList<Integer> worn = new ArrayList<Integer>();
		int secondWeapon = -1;
		long gold = 30;
		int level = 1;
		int life = 7;
		int maxLife = 7;
		int levelPoints = 3;
		ArrayList<Integer> atributes = new ArrayList<Integer>(Arrays.asList(1, 1, 1, 1, 1));
		int perkPoints = 1;
		ArrayList<Integer> perks = new ArrayList<Integer>();
		ArrayList<Integer> enabledPerks = new ArrayList<Integer>();
		Map<Integer, Long> cooldowns = new HashMap<Integer, Long>();
		ArrayList<Integer> gravepack = new ArrayList<Integer>();
		ArrayList<Long> gravepackTimes = new ArrayList<Long>();
		ArrayList<CraftedItem> craftList = new ArrayList<CraftedItem>();
		/** The work skills by WorkType id (the FT Skills tab): crafting raises the crafting skill. */
		HashMap<Integer, SkillLevel> skills = new HashMap<Integer, SkillLevel>();
		{
			for (WorkType work : WorkType.values()) {
				if (work != WorkType.FINISHED) {
					skills.put(work.getId(), new SkillLevel(0, 0));
				}
			}
		}
		/** What the player's chest still holds: a crossbow and a bandage. */
		ArrayList<Integer> chest = new ArrayList<Integer>(Arrays.asList(5, 6));
		boolean inShop;
	}

	ItemJobs(GameServer server) {
		this.server = server;
	}

	/** The game's data, read on first use (the client's ClientGS.init sets the game type items read). */
	private synchronized void load() {
		if (itemManager != null) {
			return;
		}
		final File assets = new File(System.getProperty("assets", "src/main/assets"));
		FilesManager files = new FilesManager() {
			public InputStream openAssetsInputStream(String file) {
				try {
					return new FileInputStream(new File(assets, file));
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
			}

			public void init(String gameStorageDir) {
			}

			public InputStream openInputStream(String file) {
				return null;
			}

			public OutputStream openOutputStream(String file) {
				return null;
			}

			public String[] dirList(String dir) {
				return new String[0];
			}

			public String readSetting(String setting, String defaultValue) {
				return defaultValue;
			}

			public void saveSetting(String setting, String value) {
			}

			public Object getLock() {
				return this;
			}
		};
		if (GS.gameType == null) {
			ClientGS.init(files, "");
		}
		perks = PerksLoader.loadSkills(files, null);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(files.openAssetsInputStream(LogicGS.CRAFT_LIST_FILE)))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] s = line.split("\t");
				HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();
				for (String element : s[3].split(" ")) {
					String[] e = element.split(":");
					elements.put(Integer.parseInt(e[0]), Integer.parseInt(e[1]));
				}
				recipes.add(new CraftedItem(Integer.parseInt(s[0]), Integer.parseInt(s[1]), elements));
				categories.add(Integer.parseInt(s[2]));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ItemManager manager = new ItemManager(files);
		for (int id = 0; id <= manager.getLastItemId(); id++) {
			Item item = manager.createItemById(id);
			if (item.getId() == id && item.hasParam(ItemParam.PRICE) && item.getType() != ItemType.ELEMENT) {
				shop.add(id);
			}
		}
		itemManager = manager;
	}

	/** The player's state; SocialJobs (trade, clan gold, player view) reads and changes it too. */
	Items itemsOf(GameServer.Player player) {
		Items items = players.get(player.login);
		if (items == null) {
			items = new Items();
			players.put(player.login, items);
		}
		return items;
	}

	/**
	 * Called once the hero is created on the map: the backpack's capacity, the toolbox's items and skills, the chest.
	 */
	void onLogin(GameServer.Player player) {
		load();
		Items s = itemsOf(player);
		s.inShop = false;
		player.connection.sendTCP(new PacketBackpackCapacity(CAPACITY, CAPACITY - s.backpack.size()));
		for (int id : s.backpack) {
			if (usable(item(id))) {
				player.connection.sendTCP(new PacketAddToolboxItem(id));
			}
		}
		sendSkills(player, s);
		player.connection.sendTCP(new PacketCreateEntityV3(40, -1, new V2d(3, 4), s.chest.isEmpty() ? 1 : 0, 0, null, CHEST));
	}

	/**
	 * Answers a map packet of these jobs; false when the packet is not one of them.
	 */
	boolean onPacket(GameServer.Player player, Object packet) {
		load();
		Items s = itemsOf(player);
		if (packet instanceof PacketOpenBackpack) {
			sendBackpack(player, s);
		} else if (packet instanceof PacketUseItem) {
			int id = ((PacketUseItem) packet).itemId;
			Item item = item(id);
			if (s.backpack.contains(id) && usable(item)) {
				remove(player, s, id);
				if (item.hasParam(ItemParam.HP)) {
					s.life = Math.min(s.maxLife, s.life + item.getParam(ItemParam.HP));
					// the map shows the hero's new life, as a fight's blow does
					server.world.sendAll(new PacketChangeLifeV2(player.connection.getID(), s.life));
				}
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketDropItem) {
			int id = ((PacketDropItem) packet).itemId;
			if (s.backpack.contains(id) && item(id).getType() != ItemType.QUEST) {
				remove(player, s, id);
				drop(s, id);
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketPutOnItem) {
			int id = ((PacketPutOnItem) packet).itemId;
			Item item = item(id);
			if (s.backpack.contains(id) && wearable(s, item)) {
				for (int worn : s.worn) {
					if (item(worn).getType() == item.getType()) {
						s.worn.remove(Integer.valueOf(worn));
						s.backpack.add(worn);
						break;
					}
				}
				s.backpack.remove(Integer.valueOf(id));
				s.worn.add(id);
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketPutOnSecondWeapon) {
			int id = ((PacketPutOnSecondWeapon) packet).itemId;
			if (s.backpack.contains(id) && item(id).getType() == ItemType.WEAPON && wearable(s, item(id))) {
				s.backpack.remove(Integer.valueOf(id));
				if (s.secondWeapon != -1) {
					s.backpack.add(s.secondWeapon);
				}
				s.secondWeapon = id;
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketTakeOffItem) {
			int id = ((PacketTakeOffItem) packet).itemId;
			if (s.worn.contains(id) && s.backpack.size() < CAPACITY) {
				s.worn.remove(Integer.valueOf(id));
				s.backpack.add(id);
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketTakeOffSecondWeapon) {
			int id = ((PacketTakeOffSecondWeapon) packet).itemId;
			if (s.secondWeapon == id && s.backpack.size() < CAPACITY) {
				s.secondWeapon = -1;
				s.backpack.add(id);
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketScavengeItem) {
			// an item made by a recipe breaks into the recipe's used-up elements, left as loot
			int id = ((PacketScavengeItem) packet).itemId;
			CraftedItem recipe = recipe(id);
			if (s.backpack.contains(id) && recipe != null) {
				remove(player, s, id);
				ArrayList<Integer> parts = new ArrayList<Integer>();
				for (Map.Entry<Integer, Integer> e : recipe.elements.entrySet()) {
					for (int i = 0; i < e.getValue(); i++) {
						parts.add(e.getKey());
					}
				}
				loot(player, parts);
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketAddToBackpack) {
			int id = ((PacketAddToBackpack) packet).itemId;
			expire(s);
			int index = s.gravepack.indexOf(id);
			Item item = item(id);
			if (index != -1 && (item.getType() == ItemType.GOLD || s.backpack.size() < CAPACITY)) {
				s.gravepack.remove(index);
				s.gravepackTimes.remove(index);
				if (item.getType() == ItemType.GOLD) {
					s.gold += item.hasParam(ItemParam.VALUE) ? item.getParam(ItemParam.VALUE) : 1;
				} else {
					add(player, s, id);
				}
			}
			player.connection.sendTCP(new PacketBackpackSize(CAPACITY - s.backpack.size()));
		} else if (packet instanceof PacketClearGravepack) {
			s.gravepack.clear();
			s.gravepackTimes.clear();
		} else if (packet instanceof PacketGetContextMenu && ((PacketGetContextMenu) packet).uniqueId == CHEST) {
			player.connection.sendTCP(new PacketContextMenu(CHEST, new ArrayList<Integer>(s.chest.isEmpty() ? Arrays.<Integer>asList() : Arrays.asList(OPEN))));
		} else if (packet instanceof PacketFollowerCommandV2 && ((PacketFollowerCommandV2) packet).uniqueId == CHEST
				&& ((PacketFollowerCommandV2) packet).command == OPEN && !s.chest.isEmpty()) {
			for (int id : s.chest) {
				drop(s, id);
			}
			player.connection.sendTCP(new PacketChestEnterV2(CHEST, s.chest));
			s.chest = new ArrayList<Integer>();
		} else if (packet instanceof PacketAddLevelPoints) {
			PacketAddLevelPoints p = (PacketAddLevelPoints) packet;
			int index = p.type - 103;
			if (index >= 0 && index < s.atributes.size() && p.points > 0 && p.points <= s.levelPoints) {
				s.atributes.set(index, s.atributes.get(index) + p.points);
				s.levelPoints -= p.points;
			}
			sendBackpack(player, s);
		} else if (packet instanceof PacketPerks) {
			sendPerks(player, s);
		} else if (packet instanceof PacketLearnPerk) {
			Perk perk = perks.get(((PacketLearnPerk) packet).perkId);
			// a perk's level is that of its category's attribute
			if (perk != null && perk.isImplemented() && perk.getLevel() <= s.atributes.get(perk.getCategory()) && s.perkPoints > 0
					&& !s.perks.contains(perk.getId()) && parentsLearned(s, perk)) {
				s.perks.add(perk.getId());
				s.perkPoints--;
			}
			sendPerks(player, s);
		} else if (packet instanceof PacketEnablePerk) {
			Integer id = ((PacketEnablePerk) packet).perkId;
			if (s.perks.contains(id)) {
				if (!s.enabledPerks.remove(id)) {
					s.enabledPerks.add(id);
				}
			}
			sendSkills(player, s);
		} else if (packet instanceof PacketUseSkill) {
			final int id = ((PacketUseSkill) packet).skillId;
			final Perk perk = perks.get(id);
			Long ready = s.cooldowns.get(id);
			if (perk != null && s.enabledPerks.contains(id) && perk.getCooldownTime() >= 0
					&& (ready == null || ready <= System.currentTimeMillis())) {
				s.cooldowns.put(id, System.currentTimeMillis() + (perk.getActiveTime() + perk.getCooldownTime()) * 1000L);
				player.connection.sendTCP(new PacketUseSkill(id));
				// the skill is active for its time, then cools down; then a skill may be used again
				sendLater(player, new PacketPerkCooldown(id, perk.getCooldownTime()), perk.getActiveTime() * 1000L);
				sendLater(player, new PacketSkillsReady(), (perk.getActiveTime() + perk.getCooldownTime()) * 1000L);
			}
		} else if (packet instanceof PacketGetSkills) {
			HashMap<Integer, Integer> nextLevelXp = new HashMap<Integer, Integer>();
			for (Map.Entry<Integer, SkillLevel> e : s.skills.entrySet()) {
				nextLevelXp.put(e.getKey(), e.getValue().getXpNextLevel(WorkType.getWorkById(e.getKey())));
			}
			player.connection.sendTCP(new PacketSkillsLevels(s.skills, nextLevelXp));
		} else if (packet instanceof PacketOpenCraftV2) {
			int category = -((PacketOpenCraftV2) packet).uniqueId;
			s.craftList = new ArrayList<CraftedItem>();
			for (int i = 0; i < recipes.size(); i++) {
				if (categories.get(i) == category) {
					s.craftList.add(recipes.get(i));
				}
			}
			player.connection.sendTCP(new PacketCraftList(s.craftList, new ArrayList<Integer>(s.backpack)));
		} else if (packet instanceof PacketCraftItemV2 || packet instanceof PacketCraftItem) {
			CraftedItem recipe = null;
			if (packet instanceof PacketCraftItemV2) {
				PacketCraftItemV2 p = (PacketCraftItemV2) packet;
				recipe = p.variant >= 0 && p.variant < s.craftList.size() && s.craftList.get(p.variant).id == p.itemId ? s.craftList.get(p.variant) : null;
			} else {
				// the FT window names the item alone: its first recipe in the list
				for (CraftedItem r : s.craftList) {
					if (recipe == null && r.id == ((PacketCraftItem) packet).itemId) {
						recipe = r;
					}
				}
			}
			if (recipe != null && canCraft(s, recipe)) {
				for (Map.Entry<Integer, Integer> e : recipe.elements.entrySet()) {
					// a negative count is a tool: needed, not used up
					for (int i = 0; i < e.getValue(); i++) {
						remove(player, s, e.getKey());
					}
				}
				if (Math.random() * 1000 < recipe.chance) {
					add(player, s, recipe.id);
					// the made item's price in crafting experience
					s.skills.get(WorkType.CRAFTING.getId()).addXpPoints(price(item(recipe.id)), WorkType.CRAFTING);
				}
			}
			player.connection.sendTCP(new PacketCraftList(s.craftList, new ArrayList<Integer>(s.backpack)));
		} else if (packet instanceof PacketFollowerCommandV2 && ((PacketFollowerCommandV2) packet).command == SHOP) {
			s.inShop = true;
			ArrayList<Integer> prices = new ArrayList<Integer>();
			for (int id : shop) {
				prices.add(price(item(id)));
			}
			player.connection.sendTCP(new PacketEnterShopV3(new ArrayList<Integer>(s.backpack), s.gold,
					CAPACITY - s.backpack.size(), shop, sellPrices(s), prices));
		} else if (packet instanceof PacketBuyItem) {
			int id = ((PacketBuyItem) packet).itemId;
			if (s.inShop && shop.contains(id) && price(item(id)) <= s.gold && s.backpack.size() < CAPACITY) {
				s.gold -= price(item(id));
				add(player, s, id);
			}
			sendShop(player, s);
		} else if (packet instanceof PacketSellItem) {
			int id = ((PacketSellItem) packet).itemId;
			if (s.inShop && s.backpack.contains(id) && !item(id).hasParam(ItemParam.NON_TRADABLE)) {
				s.gold += sellPrice(item(id));
				remove(player, s, id);
			}
			sendShop(player, s);
		} else {
			return false;
		}
		return true;
	}

	private Item item(int id) {
		return itemManager.createItemById(id);
	}

	/** The worn weapon, the one in hand (WorldJobs' fight and swap), or -1. */
	int weapon(Items s) {
		for (int id : s.worn) {
			if (item(id).getType() == ItemType.WEAPON) {
				return id;
			}
		}
		return -1;
	}

	private boolean usable(Item item) {
		return item.getType() == ItemType.POTION || item.hasParam(ItemParam.THIRST) || item.hasParam(ItemParam.HUNGER)
				|| item.hasParam(ItemParam.RAD) || item.hasParam(ItemParam.SICK) || item.hasParam(ItemParam.CAN_USE);
	}

	private boolean wearable(Items s, Item item) {
		return item.getType().canWearIt() && ItemHelper.checkLevelRequirement(item, s.level);
	}

	/** Into the backpack; a usable item goes on the toolbox too. */
	private void add(GameServer.Player player, Items s, int id) {
		s.backpack.add(id);
		if (usable(item(id))) {
			player.connection.sendTCP(new PacketAddToolboxItem(id));
		}
	}

	private void remove(GameServer.Player player, Items s, int id) {
		s.backpack.remove(Integer.valueOf(id));
		if (usable(item(id))) {
			player.connection.sendTCP(new PacketRemoveToolboxItem(id));
		}
	}

	/** Items left for the player to take (a kill's, a scavenged item's parts): its gravepack shows them. */
	void loot(GameServer.Player player, ArrayList<Integer> items) {
		Items s = itemsOf(player);
		for (int id : items) {
			drop(s, id);
		}
		player.connection.sendTCP(new PacketDropItems(items));
	}

	private void drop(Items s, int id) {
		s.gravepack.add(id);
		s.gravepackTimes.add(System.currentTimeMillis());
	}

	private void expire(Items s) {
		while (!s.gravepackTimes.isEmpty() && s.gravepackTimes.get(0) + GRAVEPACK_TIME < System.currentTimeMillis()) {
			s.gravepack.remove(0);
			s.gravepackTimes.remove(0);
		}
	}

	private CraftedItem recipe(int id) {
		for (CraftedItem recipe : recipes) {
			if (recipe.id == id) {
				return recipe;
			}
		}
		return null;
	}

	private boolean canCraft(Items s, CraftedItem recipe) {
		if (!ItemHelper.checkLevelRequirement(item(recipe.id), s.level)) {
			return false;
		}
		for (Map.Entry<Integer, Integer> e : recipe.elements.entrySet()) {
			int count = 0;
			for (int id : s.backpack) {
				if (id == e.getKey()) {
					count++;
				}
			}
			if (count < Math.abs(e.getValue())) {
				return false;
			}
		}
		return true;
	}

	private boolean parentsLearned(Items s, Perk perk) {
		for (int parent : perk.getParentId()) {
			if (parent != -1 && !s.perks.contains(parent)) {
				return false;
			}
		}
		return true;
	}

	private int price(Item item) {
		return item.hasParam(ItemParam.PRICE) ? item.getParam(ItemParam.PRICE) : 0;
	}

	private int sellPrice(Item item) {
		return price(item) / 2;
	}

	private ArrayList<Integer> sellPrices(Items s) {
		ArrayList<Integer> prices = new ArrayList<Integer>();
		for (int id : s.backpack) {
			prices.add(sellPrice(item(id)));
		}
		return prices;
	}

	private void sendShop(GameServer.Player player, Items s) {
		player.connection.sendTCP(new PacketBackpackSize(CAPACITY - s.backpack.size()));
		player.connection.sendTCP(new PacketRefreshBackpackItemsV3(new ArrayList<Integer>(s.backpack), s.gold, sellPrices(s)));
		player.connection.sendTCP(new PacketRefreshShopItems(shop));
	}

	/** The skills on the toolbox, then that they may be used (the FT toolbox waits for it). */
	private void sendSkills(GameServer.Player player, Items s) {
		player.connection.sendTCP(new PacketAvailableSkills(new ArrayList<Integer>(s.enabledPerks)));
		player.connection.sendTCP(new PacketSkillsReady());
	}

	private void sendLater(final GameServer.Player player, final Object packet, long millis) {
		timer.schedule(new TimerTask() {
			public void run() {
				player.connection.sendTCP(packet);
			}
		}, millis);
	}

	private void sendPerks(GameServer.Player player, Items s) {
		player.connection.sendTCP(new PacketPerks(new ArrayList<Integer>(s.perks), s.perkPoints, new ArrayList<Integer>(s.enabledPerks)));
	}

	/**
	 * The derived parameters (as the character tab lists them: hp, armor, aiming, dodge, speed, heal,
	 * critic chance, damage and resist), then the backpack and its free space.
	 */
	private void sendBackpack(GameServer.Player player, Items s) {
		ItemParam[] params = { null, ItemParam.ARMOR, ItemParam.AIMING, ItemParam.DODGE, ItemParam.MOVE_SPEED,
				ItemParam.REGEN_SPEED, ItemParam.CRITIC_CHANCE, ItemParam.CRITIC_DAMAGE, ItemParam.CRITIC_RESIST };
		ArrayList<Integer> parameters = new ArrayList<Integer>();
		for (ItemParam param : params) {
			int value = param == null ? s.maxLife : 0;
			for (int id : s.worn) {
				if (param != null && item(id).hasParam(param)) {
					value += item(id).getParam(param);
				}
			}
			parameters.add(value);
		}
		WeaponType weaponType = WeaponType.SWORD;
		for (int id : s.worn) {
			if (item(id).getType() == ItemType.WEAPON && item(id).hasParam(ItemParam.SUBTYPE)) {
				weaponType = WeaponType.values()[item(id).getParam(ItemParam.SUBTYPE)];
			}
		}
		player.connection.sendTCP(new PacketPlayerParameters(parameters));
		player.connection.sendTCP(new PacketBackpackItemsV3(new ArrayList<Integer>(s.backpack), new ArrayList<Integer>(s.worn),
				s.gold, s.level, weaponType, s.life, s.maxLife, 0, 100, s.levelPoints, new ArrayList<Integer>(s.atributes)));
		player.connection.sendTCP(new PacketBackpackSize(CAPACITY - s.backpack.size()));
	}
}
