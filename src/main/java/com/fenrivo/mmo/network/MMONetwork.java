/*
 * Defines the messages exchanged over a KryoNet connection and the routine that registers them
 * with an endpoint's Kryo serializer. register must run on both the client and the server endpoint
 * before anything is sent. Both sides must register the same classes in the same order, because
 * Kryo numbers registered classes in call order and writes that number on the wire instead of the
 * class name. Each nested class is a holder of fields with a no-argument constructor that Kryo
 * uses before filling the fields. Many messages come in pairs: one names an entity by a V2d
 * position, the V2 form by an int uniqueId.
 */
package com.fenrivo.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Sentence;
import com.pelnonor.logic.SkillLevel;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.model.Tile;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Direction;

import java.util.ArrayList;
import java.util.HashMap;

public class MMONetwork {

	/**
	 * Registers every class with the Kryo instance owned by endPoint. Each call below takes the
	 * next free registration ID, so the sequence of lines is itself part of the wire format.
	 * Inserting, removing or reordering a line shifts the ID of every class after it. This side
	 * would then misread the other side's objects unless both were built from the identical list.
	 * Appending new classes after the last line leaves all existing IDs unchanged.
	 */
	public static void register(EndPoint endPoint){
		// The Kryo object belongs to the endpoint, so these registrations cover everything that
		// endpoint serializes rather than a single connection.
		Kryo kryo = endPoint.getKryo();
		// Library and shared types used inside packet fields are registered as well as the
		// packets. Kryo writes the class of nested objects too, such as the ArrayList behind a
		// list field, not only the class of the outer packet.
		kryo.register(ArrayList.class);
		// V2d, Direction and WeaponType are field types of many packets below. A packet holding
		// one of them can only be written and read if both sides registered that type.
		kryo.register(V2d.class);
		kryo.register(Direction.class);
		kryo.register(WeaponType.class);
		// Sentence is the element type of PacketConversation.sentences, so conversations cannot be
		// transferred without this registration.
		kryo.register(Sentence.class);
		// ServerAddress travels nested inside PacketChangeMap, so it needs its own ID even though
		// it is not sent on its own here.
		kryo.register(ServerAddress.class);
		kryo.register(PacketRequestInfo.class);
		kryo.register(PacketInformations.class);
		kryo.register(PacketLoginPacket.class);
		kryo.register(PacketStopEntity.class);
		kryo.register(PacketMoveHero.class);
		kryo.register(PacketAttackEntity.class);
		kryo.register(PacketAttackHero.class);
		kryo.register(PacketDeathEntity.class);
		kryo.register(PacketRemoveEntity.class);
		kryo.register(PacketChangeLife.class);
		kryo.register(PacketDropItems.class);
		kryo.register(PacketBackpackItems.class);
		kryo.register(PacketOpenBackpack.class);
		kryo.register(PacketAddToBackpack.class);
		kryo.register(PacketDropItem.class);
		kryo.register(PacketTakeOffItem.class);
		kryo.register(PacketPutOnItem.class);
		kryo.register(PacketDamageLevelPoint.class);
		kryo.register(PacketDexterityLevelPoint.class);
		kryo.register(PacketArmorLevelPoint.class);
		kryo.register(PacketEnterShop.class);
		kryo.register(PacketBuyItem.class);
		kryo.register(PacketSellItem.class);
		kryo.register(PacketChestEnter.class);
		kryo.register(PacketQuestReady.class);
		kryo.register(PacketConversation.class);
		kryo.register(PacketConversationFinished.class);
		kryo.register(PacketLogged.class);
		kryo.register(PacketChangeMap.class);
		kryo.register(PacketChatMsg.class);
		kryo.register(PacketEntitySetTarget.class);
		kryo.register(PacketHeroNextLevel.class);
		kryo.register(PacketPlayerSellItem.class);
		kryo.register(PacketPlayerBuyItem.class);
		kryo.register(PacketPlayerSoldItem.class);
		kryo.register(PacketNotification.class);
		kryo.register(PacketAddQuestLog.class);
		kryo.register(PacketRemoveQuestLog.class);
		kryo.register(PacketCastedSpell.class);
		kryo.register(PacketCastSpell.class);
		kryo.register(PacketChangedMana.class);
		kryo.register(PacketChangedMaxMana.class);
		kryo.register(PacketUseItem.class);
		kryo.register(PacketAddToolboxItem.class);
		kryo.register(PacketRemoveToolboxItem.class);
		kryo.register(PacketManaLevelPoint.class);
		kryo.register(PacketAuthorizationFailed.class);
		kryo.register(PacketSelectPVP.class);
		kryo.register(PacketBackpackSize.class);
		kryo.register(PacketClickedMapPoint.class);
		kryo.register(PacketProtocolVersion.class);
		kryo.register(PacketLabelColor.class);
		kryo.register(PacketClanName.class);
		kryo.register(PacketFriendRequest.class);
		kryo.register(PacketFriendRemove.class);
		kryo.register(PacketShowOnTheMap.class);
		kryo.register(PacketFriends.class);
		kryo.register(PacketGetPlayerItems.class);
		kryo.register(PacketPlayerItems.class);
		kryo.register(PacketUnSelectPVP.class);
		kryo.register(PacketChangeEntitySpeed.class);
		kryo.register(PacketCastingSpell.class);
		// ClanInfo is the payload of PacketClan, registered just after it, and must share the same
		// ID on both sides.
		kryo.register(ClanInfo.class);
		kryo.register(PacketClan.class);
		kryo.register(PacketClanCreate.class);
		kryo.register(PacketClanMemberRankChange.class);
		kryo.register(PacketClanBuild.class);
		kryo.register(PacketClanGoldAdd.class);
		kryo.register(PacketClanBuildingRepair.class);
		kryo.register(PacketClanBuildingSell.class);
		kryo.register(PacketLevelChange.class);
		kryo.register(PacketClanBuildingUpgrade.class);
		kryo.register(PacketClanBuildingInfo.class);
		kryo.register(PacketUseSkill.class);
		kryo.register(PacketAvailableSkills.class);
		kryo.register(PacketSkillsReady.class);
		kryo.register(PacketConversationCancelled.class);
		kryo.register(PacketChatMsgColored.class);
		kryo.register(PacketStartWorking.class);
		kryo.register(PacketOpenCraft.class);
		// HashMap backs both maps in PacketSkillsLevels. CraftedItem, registered next, is the
		// element type of PacketCraftList.craftedItems.
		kryo.register(HashMap.class);
		kryo.register(CraftedItem.class);
		kryo.register(PacketCraftList.class);
		kryo.register(PacketCraftItem.class);
		kryo.register(PacketListClanBuildingItems.class);
		kryo.register(PacketClanBuildingItems.class);
		kryo.register(PacketAddClanBuildingItem.class);
		kryo.register(PacketRemoveClanBuildingItem.class);
		kryo.register(PacketCheckValidBuildPosition.class);
		kryo.register(PacketValidBuildPosition.class);
		kryo.register(PacketRefreshBackpackItems.class);
		kryo.register(PacketCreateEntityV2.class);
		kryo.register(PacketFollowerCommand.class);
		kryo.register(PacketGetInfo.class);
		kryo.register(PacketClanGold.class);
		kryo.register(PacketClanFullName.class);
		kryo.register(PacketClanMembers.class);
		kryo.register(PacketCurrentWeapon.class);
		kryo.register(PacketAvailableSkins.class);
		kryo.register(PacketBackpackCapacity.class);
		kryo.register(PacketUpdateEntityType.class);
		kryo.register(PacketBuildingInfo.class);
		kryo.register(PacketNewClanBuildingInfo.class);
		kryo.register(PacketUpgradeClanBuildingInfo.class);
		kryo.register(PacketUpdateClanAlly.class);
		kryo.register(PacketClanAllies.class);
		kryo.register(PacketTargetBuilding.class);
		kryo.register(PacketChangeTexture.class);
		kryo.register(PacketAddLevelPoints.class);
		// SkillLevel is the value type of PacketSkillsLevels.skills, so that packet fails to
		// serialize unless this class is registered.
		kryo.register(SkillLevel.class);
		kryo.register(PacketSkillsLevels.class);
		kryo.register(PacketGetSkills.class);
		kryo.register(PacketQuestLevel.class);
		kryo.register(PacketSpecialCharactersEntity.class);
		// From here many V2 and V3 classes follow. Each is a separate class with its own ID, not
		// an alias of its unsuffixed partner, so a receiver sees exactly the class the sender
		// built.
		kryo.register(PacketEntitySetTargetV2.class);
		kryo.register(PacketCreateEntityV3.class);
		kryo.register(PacketEntitySetTargetV3.class);
		kryo.register(PacketMoveEntityV2.class);
		kryo.register(PacketStopEntityV2.class);
		kryo.register(PacketAttackEntityV2.class);
		kryo.register(PacketRemoveEntityV2.class);
		kryo.register(PacketDeathEntityV2.class);
		kryo.register(PacketChangeLifeV2.class);
		kryo.register(PacketChestEnterV2.class);
		kryo.register(PacketQuestReadyV2.class);
		kryo.register(PacketLabelColorV2.class);
		kryo.register(PacketClanNameV2.class);
		kryo.register(PacketUnSelectPVPV2.class);
		kryo.register(PacketChangeEntitySpeedV2.class);
		kryo.register(PacketCastingSpellV2.class);
		kryo.register(PacketLevelChangeV2.class);
		kryo.register(PacketStartWorkingV2.class);
		kryo.register(PacketListClanBuildingItemsV2.class);
		kryo.register(PacketGetInfoV2.class);
		kryo.register(PacketUpdateEntityTypeV2.class);
		kryo.register(PacketTargetBuildingV2.class);
		kryo.register(PacketChangeTextureV2.class);
		kryo.register(PacketQuestLevelV2.class);
		kryo.register(PacketSpecialCharactersEntityV2.class);
		kryo.register(PacketFollowerCommandV2.class);
		kryo.register(PacketBuildingInfoV2.class);
		kryo.register(PacketClanBuildingRepairV2.class);
		kryo.register(PacketClanBuildingSellV2.class);
		kryo.register(PacketClanBuildingUpgradeV2.class);
		kryo.register(PacketClanBuildingInfoV2.class);
		kryo.register(PacketUpgradeClanBuildingInfoV2.class);
		kryo.register(PacketOpenCraftV2.class);
		kryo.register(PacketCastedSpellV2.class);
		kryo.register(PacketOpenTrain.class);
		kryo.register(PacketRefreshShopItems.class);
		kryo.register(PacketPlayerStats.class);
		kryo.register(PacketGetPlayerStats.class);
		kryo.register(PacketMessageNotification.class);
		kryo.register(PacketClearGravepack.class);
		// Tile is the element type of PacketUpdateTails.tiles; each Tile in that list is written
		// with this registration.
		kryo.register(Tile.class);
		kryo.register(PacketUpdateTails.class);
		kryo.register(PacketOutfit.class);
		kryo.register(PacketPutOnSecondWeapon.class);
		kryo.register(PacketTakeOffSecondWeapon.class);
		kryo.register(PacketSecondWeapon.class);
		kryo.register(PacketSwapWeapon.class);
		kryo.register(PacketCurrentAmmo.class);
		kryo.register(PacketBackpackItemsV2.class);
		kryo.register(PacketEnterShopV2.class);
		kryo.register(PacketRefreshBackpackItemsV2.class);
		kryo.register(PacketClanGoldAddV2.class);
		kryo.register(PacketBuildingInfoV3.class);
		kryo.register(PacketPlaySound.class);
		kryo.register(PacketChangeTextureV3.class);
		kryo.register(PacketGetContextMenu.class);
		kryo.register(PacketContextMenu.class);
		kryo.register(PacketOpenTrade.class);
		kryo.register(PacketPurchaseItem.class);
		kryo.register(PacketBuildingInfoV4.class);
		kryo.register(PacketPlayerParameters.class);
		kryo.register(PacketRefreshBackpackItemsV3.class);
		kryo.register(PacketEnterShopV3.class);
		kryo.register(PacketEntityInfo.class);
		kryo.register(PacketScavengeItem.class);
		kryo.register(PacketBackpackItemsV3.class);
		kryo.register(PacketUpdatePlayerLife.class);
		kryo.register(PacketPerkCooldown.class);
		kryo.register(PacketClientSettings.class);
		kryo.register(PacketPerks.class);
		kryo.register(PacketLearnPerk.class);
		kryo.register(PacketShowStateIcon.class);
		kryo.register(PacketEnablePerk.class);
		kryo.register(PacketLifeParameters.class);
		kryo.register(PacketContexPoint.class);
		kryo.register(PacketCraftItemV2.class);
		kryo.register(PacketPlaySoundFile.class);
		kryo.register(PacketPlayerSellItemV2.class);
		kryo.register(PacketPlayerSoldItemV2.class);
		kryo.register(PacketCloudedMaps.class);
		kryo.register(PacketShowAnimation.class);
		kryo.register(PacketMultiTrade.class);
		kryo.register(PacketMultiTradeOffer.class);
		kryo.register(PacketMultiTradeAccept.class);
		kryo.register(PacketAFKCheck.class);
		// This is the last registration and so holds the highest ID. Adding new classes below this
		// line keeps every earlier ID stable for peers that share the same list.
		kryo.register(PacketAFKAnswer.class);
	}

	/**
	 * Carries a single int seed. Kryo builds the object through the no-argument constructor and
	 * then sets seed from the stream, while senders use the one-argument form.
	 */
	public static class PacketAFKAnswer{
		public int seed;
		public PacketAFKAnswer(){}

		public PacketAFKAnswer(int seed){
			this.seed = seed;
		}
	}

	/**
	 * Has the same single-int shape as PacketAFKAnswer, but the two are distinct registered
	 * classes, so a receiver tells them apart by class alone and not by content.
	 */
	public static class PacketAFKCheck{
		public int seed;
		public PacketAFKCheck(){}

		public PacketAFKCheck(int seed){
			this.seed = seed;
		}
	}

	/**
	 * Pairs a player String with an accept flag. The no-argument constructor leaves player null
	 * and accept false until the fields are filled.
	 */
	public static class PacketMultiTradeAccept{
		public String player;
		public boolean accept;

		public PacketMultiTradeAccept(){}

		public PacketMultiTradeAccept(String player, boolean accept){
			this.player = player;
			this.accept = accept;
		}
	}

	/**
	 * items is one String rather than a list, so any structure inside it is built by the sender
	 * and parsed by the receiver outside this class. gold is a long.
	 */
	public static class PacketMultiTradeOffer{
		public String player;
		public String items;
		public long gold;

		public PacketMultiTradeOffer(){}

		public PacketMultiTradeOffer(String player, String items, long gold){
			this.player = player;
			this.items = items;
			this.gold = gold;
		}
	}

	/**
	 * Holds three item-id lists, each followed by its own long gold amount: playerItems with
	 * playerGold, ourItems with ourGold, and backpackItems with backpackGold. The lists are kept
	 * by reference and written whole. A null list goes over the wire as null, not as an empty
	 * list.
	 */
	public static class PacketMultiTrade{
		public String player;
		public ArrayList<Integer> playerItems;
		public long playerGold;
		public ArrayList<Integer> ourItems;
		public long ourGold;
		public ArrayList<Integer> backpackItems;
		public long backpackGold;

		public PacketMultiTrade(){}

		/**
		 * Arguments follow the field order exactly, each list followed by the gold value that
		 * belongs to it, so callers can read the pairing from the signature.
		 */
		public PacketMultiTrade(String player, ArrayList<Integer> playerItems, long playerGold,
								ArrayList<Integer> ourItems, long ourGold, ArrayList<Integer> backpackItems, long backpackGold){
			this.player = player;
			this.playerItems = playerItems;
			this.playerGold = playerGold;
			this.ourItems = ourItems;
			this.ourGold = ourGold;
			this.backpackItems = backpackItems;
			this.backpackGold = backpackGold;
		}
	}

	/**
	 * Names an animation by String id with an int time and separate start and end V2d values.
	 * Start and end are independent objects and may hold the same value.
	 */
	public static class PacketShowAnimation{
		public String animationId;
		public int time;
		public V2d startPosition;
		public V2d endPosition;

		public PacketShowAnimation(){}

		public PacketShowAnimation(String animationId, int time, V2d startPosition, V2d endPosition){
			this.animationId = animationId;
			this.time = time;
			this.startPosition = startPosition;
			this.endPosition = endPosition;
		}
	}

	/**
	 * A list of map names as Strings. The no-argument constructor leaves maps null, so receivers
	 * of a default instance see null rather than an empty list.
	 */
	public static class PacketCloudedMaps{
		public ArrayList<String> maps;

		public PacketCloudedMaps(){}

		public PacketCloudedMaps(ArrayList<String> maps){
			this.maps = maps;
		}
	}

	/**
	 * values is a plain list of ints. Their meaning comes only from their positions in the list,
	 * which nothing in this class describes or checks.
	 */
	public static class PacketLifeParameters{
		public ArrayList<Integer> values;

		public PacketLifeParameters(){}

		public PacketLifeParameters(ArrayList<Integer> values){
			this.values = values;
		}
	}

	/**
	 * Targets an entity by uniqueId and gives an iconId and a showTime. All three are ints and
	 * stay 0 when the no-argument constructor is used.
	 */
	public static class PacketShowStateIcon{
		public int uniqueId;
		public int iconId;
		public int showTime;

		public PacketShowStateIcon(){}

		public PacketShowStateIcon(int uniqueId, int iconId, int showTime){
			this.uniqueId = uniqueId;
			this.iconId = iconId;
			this.showTime = showTime;
		}
	}

	/**
	 * Has the same single int perkId shape as PacketLearnPerk. Only the class distinguishes
	 * enabling a perk from learning it on the wire.
	 */
	public static class PacketEnablePerk{
		public int perkId;

		public PacketEnablePerk(){}

		public PacketEnablePerk(int perkId){
			this.perkId = perkId;
		}
	}

	/**
	 * Holds only the perkId to learn. Its registration ID differs from PacketEnablePerk, which is
	 * how the two are told apart.
	 */
	public static class PacketLearnPerk{
		public int perkId;

		public PacketLearnPerk(){}

		public PacketLearnPerk(int perkId){
			this.perkId = perkId;
		}
	}

	/**
	 * perks and enabledPerks are two independent id lists, sent with a perkPoints count. Nothing
	 * here forces enabledPerks to be a subset of perks or the lists to be non-null.
	 */
	public static class PacketPerks{
		public ArrayList<Integer> perks;
		public int perkPoints;
		public ArrayList<Integer> enabledPerks;

		public PacketPerks(){}

		public PacketPerks(ArrayList<Integer> perks, int perkPoints, ArrayList<Integer> enabledPerks){
			this.perks = perks;
			this.perkPoints = perkPoints;
			this.enabledPerks = enabledPerks;
		}
	}

	/**
	 * settings is a list of ints whose order carries its meaning. This class neither fixes nor
	 * validates that order.
	 */
	public static class PacketClientSettings{
		public ArrayList<Integer> settings;

		public PacketClientSettings(){}

		public PacketClientSettings(ArrayList<Integer> settings){
			this.settings = settings;
		}
	}

	/**
	 * Pairs a perkId with a time value; both default to 0 in an instance made by the no-argument
	 * constructor.
	 */
	public static class PacketPerkCooldown{
		public int perkId;
		public int time;

		public PacketPerkCooldown(){}

		public PacketPerkCooldown(int perkId, int time){
			this.perkId = perkId;
			this.time = time;
		}
	}

	/**
	 * Sends life as one int with no entity identifier, unlike PacketChangeLife, which names a
	 * position, and PacketChangeLifeV2, which names a uniqueId.
	 */
	public static class PacketUpdatePlayerLife{
		public int life;

		public PacketUpdatePlayerLife(){}

		public PacketUpdatePlayerLife(int life){
			this.life = life;
		}
	}

	/**
	 * Names the item by an int itemId, the same identifier type used by most item packets in this
	 * file.
	 */
	public static class PacketScavengeItem{
		public int itemId;

		public PacketScavengeItem(){}

		public PacketScavengeItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Bundles an int id with a name and a description String. Either String may be null if the
	 * sender passes null.
	 */
	public static class PacketEntityInfo{
		public int id;
		public String name;
		public String description;

		public PacketEntityInfo(){}

		public PacketEntityInfo(int id, String name, String description){
			this.id = id;
			this.name = name;
			this.description = description;
		}
	}

	/**
	 * parameters is an int list whose layout is agreed between sender and receiver outside this
	 * class.
	 */
	public static class PacketPlayerParameters{
		public ArrayList<Integer> parameters;

		public PacketPlayerParameters(){}

		public PacketPlayerParameters(ArrayList<Integer> parameters){
			this.parameters = parameters;
		}
	}

	/**
	 * itemId is a String here, unlike the int itemId of PacketBuyItem and most other item packets.
	 * The two kinds of identifier cannot be exchanged without conversion.
	 */
	public static class PacketPurchaseItem{
		public String itemId;

		public PacketPurchaseItem(){}

		public PacketPurchaseItem(String itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * items starts as an empty list when the no-argument constructor runs, so a default instance
	 * can be filled with add before sending. The two-argument constructor replaces that list with
	 * the caller's, which may be null.
	 */
	public static class PacketOpenTrade{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public long gold;

		public PacketOpenTrade(){}

		public PacketOpenTrade(ArrayList<Integer> items, long gold){
			this.items = items;
			this.gold = gold;
		}
	}

	/**
	 * The constructor takes position before menu, the reverse of the field declaration order, so
	 * callers must follow the parameter order. menu defaults to an empty list.
	 */
	public static class PacketContexPoint{
		public ArrayList<Integer> menu = new ArrayList<Integer>();
		public V2d position;

		public PacketContexPoint(){
		}

		public PacketContexPoint(V2d position, ArrayList<Integer> menu){
			this.position = position;
			this.menu = menu;
		}
	}

	/**
	 * Pairs an entity uniqueId with a menu list. As in PacketContexPoint, the list defaults to
	 * empty and is replaced wholesale by the constructor argument.
	 */
	public static class PacketContextMenu{
		public ArrayList<Integer> menu = new ArrayList<Integer>();
		public int uniqueId;

		public PacketContextMenu(){

		}

		public PacketContextMenu(int uniqueId, ArrayList<Integer> menu){
			this.uniqueId = uniqueId;
			this.menu = menu;
		}
	}

	/**
	 * Asks for the menu of one entity by uniqueId. PacketContextMenu carries the same uniqueId
	 * back alongside its list.
	 */
	public static class PacketGetContextMenu{
		public int uniqueId;

		public PacketGetContextMenu(){
		}

		public PacketGetContextMenu(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * Unlike PacketChangeTextureV2, which carries only uniqueId, this form also names the
	 * textureNumber to apply to that entity.
	 */
	public static class PacketChangeTextureV3{
		public int uniqueId;
		public int textureNumber;

		public PacketChangeTextureV3(){

		}

		public PacketChangeTextureV3(int uniqueId, int textureNumber){
			this.uniqueId = uniqueId;
			this.textureNumber = textureNumber;
		}
	}

	/**
	 * Identifies a sound by a String name, whereas PacketPlaySound identifies it by an int
	 * soundId.
	 */
	public static class PacketPlaySoundFile{
		public String soundName;

		public PacketPlaySoundFile(){}

		public PacketPlaySoundFile(String soundName){
			this.soundName = soundName;
		}
	}

	/**
	 * A single int soundId. Its default is 0 when the object is built by the no-argument
	 * constructor.
	 */
	public static class PacketPlaySound{
		public int soundId;

		public PacketPlaySound(){}

		public PacketPlaySound(int soundId){
			this.soundId = soundId;
		}
	}

	/**
	 * Packs building figures into two int lists, params and materials, instead of the named int
	 * fields of PacketBuildingInfoV2 and PacketBuildingInfoV3. The meaning of each list position
	 * is agreed between sender and receiver, not defined here.
	 */
	public static class PacketBuildingInfoV4{
		public int id;
		public int uniqueId;
		public ArrayList<Integer> params;
		public ArrayList<Integer> materials;
		public boolean upgrade;

		public PacketBuildingInfoV4(){}

		public PacketBuildingInfoV4(int id, int uniqueId, ArrayList<Integer> params, ArrayList<Integer> materials, boolean upgrade){
			this.id = id;
			this.uniqueId = uniqueId;
			this.params = params;
			this.materials = materials;
			this.upgrade = upgrade;
		}
	}

	/**
	 * Named-field building info that carries both id and uniqueId. It adds a description String
	 * and drops dexterity and range compared with PacketBuildingInfoV2.
	 */
	public static class PacketBuildingInfoV3{
		public int id;
		public int uniqueId;
		public int life;
		public int maxLife;
		public int damage;
		public int armor;
		public int price;
		public int upgradePlanks;
		public int upgradeStones;
		public String description;
		public boolean upgrade;

		public PacketBuildingInfoV3(){}

		/**
		 * Parameters follow the field order one for one, so argument positions map directly onto
		 * the fields listed above.
		 */
		public PacketBuildingInfoV3(int id, int uniqueId, int life, int maxLife, int damage, int armor, int price,
									int upgradePlanks, int upgradeStones, String description, boolean upgrade){
			this.id = id;
			this.uniqueId = uniqueId;
			this.life = life;
			this.maxLife = maxLife;
			this.damage = damage;
			this.armor = armor;
			this.price = price;
			this.upgradePlanks = upgradePlanks;
			this.upgradeStones = upgradeStones;
			this.description = description;
			this.upgrade = upgrade;
		}
	}

	/**
	 * A single ammunition count. Nothing here prevents a negative value, unlike the clamped
	 * free-space fields of the backpack packets.
	 */
	public static class PacketCurrentAmmo{
		public int count;

		public PacketCurrentAmmo(){}

		public PacketCurrentAmmo(int count){
			this.count = count;
		}
	}

	/**
	 * Has no fields, so the message is carried by its class alone. Java supplies the public
	 * no-argument constructor that Kryo uses to create it.
	 */
	public static class PacketSwapWeapon{

	}

	/**
	 * outfit is a single String. The list constructor builds it by joining entries with a dollar
	 * sign, while the String constructor takes it ready-made.
	 */
	public static class PacketOutfit{
		public int uniqueId;
		public String outfit;

		public PacketOutfit(){}

		/**
		 * Joins list entries with "$" between them. ["a","b","c"] gives "a$b$c", and a one-entry
		 * list gives just that entry. An empty list leaves outfit null rather than an empty
		 * string. A null list throws NullPointerException at list.size().
		 */
		public PacketOutfit(int uniqueId, ArrayList<String> list){
			this.uniqueId = uniqueId;
			for(int i = 0; i < list.size(); ++i){
				// The null test detects the first append. If the first entry is itself null,
				// outfit stays null and the next entry starts the string, so [null,"b"] gives "b".
				// A later null entry is appended as the text "null", so ["a",null] gives "a$null".
				if(outfit == null)
					outfit = list.get(i);
				else
					outfit += "$"+list.get(i);
			}
		}

		/**
		 * Stores the given string as is, with no splitting or separator handling, so it must
		 * already be in the joined form if the receiver expects one.
		 */
		public PacketOutfit(int uniqueId, String outfit){
			this.uniqueId = uniqueId;
			this.outfit = outfit;
		}
	}

	/**
	 * Carries the Tile objects for one bigTilePosition. tiles defaults to an empty list, so an
	 * instance from the no-argument constructor can be filled with add before sending.
	 */
	public static class PacketUpdateTails{
		public V2d bigTilePosition;
		public ArrayList<Tile> tiles = new ArrayList<Tile>();

		public PacketUpdateTails(){}

		public PacketUpdateTails(V2d bigTilePosition, ArrayList<Tile> tiles){
			this.bigTilePosition = bigTilePosition;
			this.tiles = tiles;
		}
	}

	/**
	 * A fieldless message; its registered class is the whole content.
	 */
	public static class PacketClearGravepack{

	}

	/**
	 * A single int count. It defaults to 0 when Kryo constructs the object before reading the
	 * field.
	 */
	public static class PacketMessageNotification{
		public int count;

		public PacketMessageNotification(){}

		public PacketMessageNotification(int count){
			this.count = count;
		}
	}

	/**
	 * stats is an int list with no identifier. It does not name which player the values belong to,
	 * unlike the request PacketGetPlayerStats, which carries a String id.
	 */
	public static class PacketPlayerStats{
		public ArrayList<Integer> stats;

		public PacketPlayerStats(){}

		public PacketPlayerStats(ArrayList<Integer> stats){
			this.stats = stats;
		}
	}

	/**
	 * Names the player by a String id, not an int uniqueId, matching the String ids used by the
	 * chat and PVP selection packets.
	 */
	public static class PacketGetPlayerStats{
		public String id;

		public PacketGetPlayerStats(){}

		public PacketGetPlayerStats(String id){
			this.id = id;
		}
	}

	/**
	 * Attaches a specialCharacters String to the entity with the given uniqueId. The unsuffixed
	 * class does the same for a V2d position.
	 */
	public static class PacketSpecialCharactersEntityV2{
		public int uniqueId;
		public String specialCharacters;

		public PacketSpecialCharactersEntityV2(){}

		public PacketSpecialCharactersEntityV2(int uniqueId, String specialCharacters){
			this.uniqueId = uniqueId;
			this.specialCharacters = specialCharacters;
		}
	}

	/**
	 * Identifies the entity by position, so it only reaches an entity standing at exactly that V2d
	 * value.
	 */
	public static class PacketSpecialCharactersEntity{
		public V2d position;
		public String specialCharacters;

		public PacketSpecialCharactersEntity(){}

		public PacketSpecialCharactersEntity(V2d position, String specialCharacters){
			this.position = position;
			this.specialCharacters = specialCharacters;
		}
	}

	/**
	 * Names the entity by uniqueId alone; the unsuffixed PacketQuestLevel uses a V2d position
	 * instead.
	 */
	public static class PacketQuestLevelV2{
		public int uniqueId;

		public PacketQuestLevelV2(){

		}

		public PacketQuestLevelV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketQuestLevel{
		public V2d position;

		public PacketQuestLevel(){

		}

		public PacketQuestLevel(V2d position){
			this.position = position;
		}
	}

	/**
	 * Two maps keyed by Integer: skills maps to SkillLevel objects and nextLevelXp maps to an int.
	 * Nothing here requires the two maps to share keys. HashMap and SkillLevel are both registered
	 * for this packet to serialize.
	 */
	public static class PacketSkillsLevels{
		public HashMap<Integer, SkillLevel> skills;
		public HashMap<Integer, Integer> nextLevelXp;

		public PacketSkillsLevels(){}

		public PacketSkillsLevels(HashMap<Integer, SkillLevel> skills, HashMap<Integer, Integer> nextLevelXp){
			this.skills = skills;
			this.nextLevelXp = nextLevelXp;
		}
	}

	/**
	 * A fieldless request whose meaning lies entirely in its registered class.
	 */
	public static class PacketGetSkills{
	}

	/**
	 * Carries a type code and a points count in one message. The fieldless PacketDamageLevelPoint,
	 * PacketDexterityLevelPoint, PacketArmorLevelPoint and PacketManaLevelPoint classes carry no
	 * count at all.
	 */
	public static class PacketAddLevelPoints{
		public int type;
		public int points;

		public PacketAddLevelPoints(){}

		public PacketAddLevelPoints(int type, int points){
			this.type = type;
			this.points = points;
		}
	}

	/**
	 * Names only the entity's uniqueId. PacketChangeTextureV3 adds a textureNumber, and
	 * PacketChangeTexture uses a position.
	 */
	public static class PacketChangeTextureV2{
		public int uniqueId;

		public PacketChangeTextureV2(){

		}

		public PacketChangeTextureV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * Identifies the entity by a V2d position. The no-argument constructor leaves position null.
	 */
	public static class PacketChangeTexture{
		public V2d position;

		public PacketChangeTexture(){

		}

		public PacketChangeTexture(V2d position){
			this.position = position;
		}
	}

	/**
	 * Pairs a building uniqueId with a selected flag; the unsuffixed form uses a position for the
	 * same flag.
	 */
	public static class PacketTargetBuildingV2{
		public int uniqueId;
		public boolean selected;

		public PacketTargetBuildingV2(){

		}

		public PacketTargetBuildingV2(int uniqueId, boolean selected){
			this.uniqueId = uniqueId;
			this.selected = selected;
		}
	}

	public static class PacketTargetBuilding{
		public V2d position;
		public boolean selected;

		public PacketTargetBuilding(){

		}

		public PacketTargetBuilding(V2d position, boolean selected){
			this.position = position;
			this.selected = selected;
		}
	}

	/**
	 * A list of clan names as Strings; the default instance holds null rather than an empty list.
	 */
	public static class PacketClanAllies{
		public ArrayList<String> allies;

		public PacketClanAllies(){

		}

		public PacketClanAllies(ArrayList<String> allies){
			this.allies = allies;
		}
	}

	/**
	 * Its two fields have package access, unlike the public fields of the other packets. Code
	 * outside com.fenrivo.mmo.network can set them only through the constructor and cannot read
	 * them directly.
	 */
	public static class PacketUpdateClanAlly{
		String clanName;
		boolean ally;

		public PacketUpdateClanAlly(){
		}

		public PacketUpdateClanAlly(String clanName, boolean ally){
			this.clanName = clanName;
			this.ally = ally;
		}
	}

	/**
	 * Refers to the building by uniqueId; PacketUpgradeClanBuildingInfo carries a V2d position
	 * instead.
	 */
	public static class PacketUpgradeClanBuildingInfoV2{
		public int uniqueId;

		public PacketUpgradeClanBuildingInfoV2(){

		}

		public PacketUpgradeClanBuildingInfoV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketUpgradeClanBuildingInfo{
		public V2d position;

		public PacketUpgradeClanBuildingInfo(){

		}

		public PacketUpgradeClanBuildingInfo(V2d position){
			this.position = position;
		}
	}

	/**
	 * Carries only a building type id, with no position or uniqueId, since it refers to a building
	 * kind rather than a placed one.
	 */
	public static class PacketNewClanBuildingInfo{
		public int id;

		public PacketNewClanBuildingInfo(){
		}

		public PacketNewClanBuildingInfo(int id){
			this.id = id;
		}
	}

	/**
	 * Same fields as PacketBuildingInfo except that uniqueId replaces position as the way to name
	 * the building.
	 */
	public static class PacketBuildingInfoV2{
		public int id;
		public int uniqueId;
		public int life;
		public int maxLife;
		public int damage;
		public int armor;
		public int dexterity;
		public int range;
		public int price;
		public int upgradePlanks;
		public int upgradeStones;
		public boolean upgrade;

		public PacketBuildingInfoV2(){

		}

		/**
		 * Parameters follow the field order one for one: id, uniqueId, life, maxLife, damage,
		 * armor, dexterity, range, price, upgradePlanks, upgradeStones, upgrade.
		 */
		public PacketBuildingInfoV2(int id, int uniqueId, int life, int maxLife, int damage, int armor, int dexterity, int range, int price,
									int upgradePlanks, int upgradeStones, boolean upgrade){
			this.id = id;
			this.uniqueId = uniqueId;
			this.life = life;
			this.maxLife = maxLife;
			this.damage = damage;
			this.armor = armor;
			this.dexterity = dexterity;
			this.range = range;
			this.price = price;
			this.upgradePlanks = upgradePlanks;
			this.upgradeStones = upgradeStones;
			this.upgrade = upgrade;
		}
	}

	/**
	 * Locates the building by V2d position. Its constructor mirrors PacketBuildingInfoV2 with
	 * position in the second slot.
	 */
	public static class PacketBuildingInfo{
		public int id;
		public V2d position;
		public int life;
		public int maxLife;
		public int damage;
		public int armor;
		public int dexterity;
		public int range;
		public int price;
		public int upgradePlanks;
		public int upgradeStones;
		public boolean upgrade;

		public PacketBuildingInfo(){

		}

		public PacketBuildingInfo(int id, V2d position, int life, int maxLife, int damage, int armor, int dexterity, int range, int price,
								  int upgradePlanks, int upgradeStones, boolean upgrade){
			this.id = id;
			this.position = position;
			this.life = life;
			this.maxLife = maxLife;
			this.damage = damage;
			this.armor = armor;
			this.dexterity = dexterity;
			this.range = range;
			this.price = price;
			this.upgradePlanks = upgradePlanks;
			this.upgradeStones = upgradeStones;
			this.upgrade = upgrade;
		}
	}

	/**
	 * Sets a type code on the entity with the given uniqueId. The unsuffixed class keys the same
	 * change by position.
	 */
	public static class PacketUpdateEntityTypeV2{
		public int uniqueId;
		public int type;

		public PacketUpdateEntityTypeV2(){

		}

		public PacketUpdateEntityTypeV2(int uniqueId, int type){
			this.uniqueId = uniqueId;
			this.type = type;
		}
	}

	public static class PacketUpdateEntityType{
		public V2d position;
		public int type;

		public PacketUpdateEntityType(){

		}

		public PacketUpdateEntityType(V2d position, int type){
			this.position = position;
			this.type = type;
		}
	}

	/**
	 * Holds the backpack capacity and its free space. Only freeSpace is constrained, and only on
	 * the sending side through the two-argument constructor.
	 */
	public static class PacketBackpackCapacity{
		public int capacity;
		public int freeSpace;

		public PacketBackpackCapacity(){
		}

		public PacketBackpackCapacity(int capacity, int freeSpace){
			this.capacity = capacity;
			// Negative free space is raised to 0 before storing, so capacity 20 with freeSpace -3
			// stores 20 and 0. capacity itself is not checked. An object made with the no-argument
			// constructor and filled by Kryo keeps whatever value was sent.
			if(freeSpace < 0)
				freeSpace = 0;
			this.freeSpace = freeSpace;
		}
	}

	/**
	 * skinIds is a list of int ids; it stays null in a default instance.
	 */
	public static class PacketAvailableSkins{
		public ArrayList<Integer> skinIds;

		public PacketAvailableSkins(){

		}

		public PacketAvailableSkins(ArrayList<Integer> skinIds){
			this.skinIds = skinIds;
		}
	}

	/**
	 * Names the weapon in the second slot by int id, as PacketCurrentWeapon does for the current
	 * one.
	 */
	public static class PacketSecondWeapon{
		public int weaponId;

		public PacketSecondWeapon(){}

		public PacketSecondWeapon(int weaponId){
			this.weaponId = weaponId;
		}
	}

	public static class PacketCurrentWeapon{
		public int weaponId;

		public PacketCurrentWeapon(){}

		public PacketCurrentWeapon(int weaponId){
			this.weaponId = weaponId;
		}
	}

	/**
	 * members and ranks are two separate lists. Nothing here links their sizes or order, and
	 * clanName says which clan they describe.
	 */
	public static class PacketClanMembers{
		public String clanName;
		public ArrayList<String> members;
		public ArrayList<Integer> ranks;

		public PacketClanMembers(){}

		public PacketClanMembers(String clanName, ArrayList<String> members, ArrayList<Integer> ranks){
			this.clanName = clanName;
			this.members = members;
			this.ranks = ranks;
		}
	}

	/**
	 * Maps a clan's short clanName to its fullName, the same pair that PacketClanCreate sends as
	 * shortName and fullName.
	 */
	public static class PacketClanFullName{
		public String clanName;
		public String fullName;

		public PacketClanFullName(){}

		public PacketClanFullName(String clanName, String fullName){
			this.clanName = clanName;
			this.fullName = fullName;
		}
	}

	/**
	 * gold is a long, so it can exceed the int maximum of 2,147,483,647 that PacketClanGoldAdd can
	 * hold.
	 */
	public static class PacketClanGold{
		public String clanName;
		public long gold;

		public PacketClanGold(){}

		public PacketClanGold(String clanName, long gold){
			this.clanName = clanName;
			this.gold = gold;
		}
	}

	/**
	 * Asks about the entity with this uniqueId; PacketGetInfo asks about the one at a V2d
	 * position.
	 */
	public static class PacketGetInfoV2{
		public int uniqueId;

		public PacketGetInfoV2(){}

		public PacketGetInfoV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketGetInfo{
		public V2d position;

		public PacketGetInfo(){}

		public PacketGetInfo(V2d position){
			this.position = position;
		}
	}

	/**
	 * An int command code aimed at the follower with this uniqueId. The unsuffixed class aims the
	 * same code by position.
	 */
	public static class PacketFollowerCommandV2{
		public int uniqueId;
		public int command;

		public PacketFollowerCommandV2(){}

		public PacketFollowerCommandV2(int uniqueId, int command){
			this.uniqueId = uniqueId;
			this.command = command;
		}
	}

	public static class PacketFollowerCommand{
		public V2d position;
		public int command;

		public PacketFollowerCommand(){}

		public PacketFollowerCommand(V2d position, int command){
			this.position = position;
			this.command = command;
		}
	}

	/**
	 * items defaults to an empty list, and the constructor replaces it with the caller's list.
	 */
	public static class PacketRefreshShopItems{
		public ArrayList<Integer> items = new ArrayList<Integer>();

		public PacketRefreshShopItems(){}

		public PacketRefreshShopItems(ArrayList<Integer> items){
			this.items = items;
		}
	}

	/**
	 * Adds a prices list to the long-gold refresh of PacketRefreshBackpackItemsV2. prices defaults
	 * to null, while items defaults to an empty list.
	 */
	public static class PacketRefreshBackpackItemsV3{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public long gold;
		public ArrayList<Integer> prices;

		public PacketRefreshBackpackItemsV3(){
		}

		public PacketRefreshBackpackItemsV3(ArrayList<Integer> items, long gold, ArrayList<Integer> prices){
			this.items = items;
			this.gold = gold;
			this.prices = prices;
		}
	}

	/**
	 * Same as PacketRefreshBackpackItems except that gold is a long rather than an int, so values
	 * above 2,147,483,647 fit.
	 */
	public static class PacketRefreshBackpackItemsV2{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public long gold;

		public PacketRefreshBackpackItemsV2(){
		}

		public PacketRefreshBackpackItemsV2(ArrayList<Integer> items, long gold){
			this.items = items;
			this.gold = gold;
		}
	}

	/**
	 * gold is an int here; a sender holding a long total must narrow it before building this
	 * packet.
	 */
	public static class PacketRefreshBackpackItems{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public int gold;

		public PacketRefreshBackpackItems(){
		}

		public PacketRefreshBackpackItems(ArrayList<Integer> items, int gold){
			this.items = items;
			this.gold = gold;
		}
	}

	/**
	 * A bare yes/no answer with no building id or position. It does not say which check it
	 * answers.
	 */
	public static class PacketValidBuildPosition{
		public boolean valid;

		public PacketValidBuildPosition(){}

		public PacketValidBuildPosition(boolean valid){
			this.valid = valid;
		}
	}

	/**
	 * Asks whether a building type can be placed at a V2d position; the same pair as
	 * PacketClanBuild uses to place it.
	 */
	public static class PacketCheckValidBuildPosition{
		public int buildingId;
		public V2d position;

		public PacketCheckValidBuildPosition(){}

		public PacketCheckValidBuildPosition(int buildingId, V2d position){
			this.buildingId = buildingId;
			this.position = position;
		}
	}

	/**
	 * Names the item to remove by int id, mirroring PacketAddClanBuildingItem.
	 */
	public static class PacketRemoveClanBuildingItem{
		public int itemId;

		public PacketRemoveClanBuildingItem(){}

		public PacketRemoveClanBuildingItem(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketAddClanBuildingItem{
		public int itemId;

		public PacketAddClanBuildingItem(){}

		public PacketAddClanBuildingItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Sends the building's stored items, the player's backpackItems and buildingMaxStorage
	 * together. Neither list has a default value.
	 */
	public static class PacketClanBuildingItems{
		public ArrayList<Integer> items;
		public ArrayList<Integer> backpackItems;
		public int buildingMaxStorage;

		public PacketClanBuildingItems(){}

		public PacketClanBuildingItems(ArrayList<Integer> items, ArrayList<Integer> backpackItems, int buildingMaxStorage){
			this.items = items;
			this.backpackItems = backpackItems;
			this.buildingMaxStorage = buildingMaxStorage;
		}
	}

	/**
	 * Asks for a building's items by uniqueId; PacketListClanBuildingItems asks by position.
	 */
	public static class PacketListClanBuildingItemsV2{
		public int uniqueId;

		public PacketListClanBuildingItemsV2(){}

		public PacketListClanBuildingItemsV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketListClanBuildingItems{
		public V2d position;

		public PacketListClanBuildingItems(){}

		public PacketListClanBuildingItems(V2d position){
			this.position = position;
		}
	}

	/**
	 * Adds a variant number to the itemId of PacketCraftItem, so a request can pick one of several
	 * ways to craft the same item.
	 */
	public static class PacketCraftItemV2{
		public int itemId;
		public int variant;

		public PacketCraftItemV2(){}

		public PacketCraftItemV2(int itemId, int variant){
			this.itemId = itemId;
			this.variant = variant;
		}
	}

	public static class PacketCraftItem{
		public int itemId;

		public PacketCraftItem(){}

		public PacketCraftItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * backpackItems defaults to an empty list while craftedItems defaults to null. A default
	 * instance therefore differs in how its two lists read before they are set.
	 */
	public static class PacketCraftList{
		public ArrayList<CraftedItem> craftedItems;
		public ArrayList<Integer> backpackItems = new ArrayList<Integer>();

		public PacketCraftList(){
		}

		public PacketCraftList(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems){
			this.craftedItems = craftedItems;
			this.backpackItems = backpackItems;
		}
	}

	/**
	 * Opens training for the entity with this uniqueId. It carries no other data.
	 */
	public static class PacketOpenTrain{
		public int uniqueId;

		public PacketOpenTrain(){}

		public PacketOpenTrain(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * Opens crafting at the entity with this uniqueId; PacketOpenCraft uses a V2d position
	 * instead.
	 */
	public static class PacketOpenCraftV2{
		public int uniqueId;

		public PacketOpenCraftV2(){

		}

		public PacketOpenCraftV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketOpenCraft{
		public V2d position;

		public PacketOpenCraft(){

		}

		public PacketOpenCraft(V2d position){
			this.position = position;
		}
	}

	/**
	 * Carries the entity uniqueId, an int workType and a Direction. The field name matches the
	 * constructor parameter, unlike the unsuffixed class.
	 */
	public static class PacketStartWorkingV2{
		public int uniqueId;
		public int workType;
		public Direction direction;

		public PacketStartWorkingV2(){}

		public PacketStartWorkingV2(int uniqueId, int workType, Direction direction){
			this.uniqueId = uniqueId;
			this.workType = workType;
			this.direction = direction;
		}
	}

	public static class PacketStartWorking{
		public V2d position;
		public int workType;
		public Direction direction;

		public PacketStartWorking(){}

		/**
		 * The parameter named type is stored in workType, so the argument order here is position,
		 * work type, direction.
		 */
		public PacketStartWorking(V2d position, int type, Direction direction){
			this.position = position;
			this.workType = type;
			this.direction = direction;
		}
	}

	/**
	 * Chat line with a sender id and an int color. The no-argument and one-argument constructors
	 * leave color 0 and id null.
	 */
	public static class PacketChatMsgColored{
		public String msg;
		public String id;
		public int color;

		public PacketChatMsgColored(){}

		/**
		 * Sets only msg; id stays null and color stays 0. A receiver must cope with a missing
		 * sender and the zero color.
		 */
		public PacketChatMsgColored(String msg){
			this.msg = msg;
		}

		/**
		 * The sender id comes first, then the message, then the color, which differs from the
		 * field declaration order msg, id, color.
		 */
		public PacketChatMsgColored(String id, String msg, int color){
			this.id = id;
			this.msg = msg;
			this.color = color;
		}
	}

	/**
	 * Fieldless; the class alone signals the event.
	 */
	public static class PacketConversationCancelled{

	}

	public static class PacketSkillsReady{

	}

	/**
	 * availableSkills is a list of int ids, null in a default instance.
	 */
	public static class PacketAvailableSkills{
		public ArrayList<Integer> availableSkills;

		public PacketAvailableSkills(){

		}

		public PacketAvailableSkills(ArrayList<Integer> availableSkills){
			this.availableSkills = availableSkills;
		}
	}

	public static class PacketUseSkill{
		public int skillId;

		public PacketUseSkill(){

		}

		public PacketUseSkill(int skillId){
			this.skillId = skillId;
		}
	}

	/**
	 * Sets level on the entity with the given uniqueId; the unsuffixed form names the entity by
	 * position.
	 */
	public static class PacketLevelChangeV2{
		public int uniqueId;
		public int level;

		public PacketLevelChangeV2(){
		}

		public PacketLevelChangeV2(int uniqueId, int level){
			this.uniqueId = uniqueId;
			this.level = level;
		}
	}

	public static class PacketLevelChange{
		public V2d position;
		public int level;

		public PacketLevelChange(){
		}

		public PacketLevelChange(V2d position, int level){
			this.position = position;
			this.level = level;
		}
	}

	/**
	 * From here the clan building messages come in pairs: the V2 form names the building by
	 * uniqueId and the unsuffixed form by V2d position. Each member of a pair has its own
	 * registration ID.
	 */
	public static class PacketClanBuildingSellV2{
		public int uniqueId;

		public PacketClanBuildingSellV2(){
		}

		public PacketClanBuildingSellV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketClanBuildingSell{
		public V2d position;

		public PacketClanBuildingSell(){
		}

		public PacketClanBuildingSell(V2d position){
			this.position = position;
		}
	}

	public static class PacketClanBuildingInfoV2{
		public int uniqueId;

		public PacketClanBuildingInfoV2(){
		}

		public PacketClanBuildingInfoV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketClanBuildingInfo{
		public V2d position;

		public PacketClanBuildingInfo(){
		}

		public PacketClanBuildingInfo(V2d position){
			this.position = position;
		}
	}

	public static class PacketClanBuildingUpgradeV2{
		public int uniqueId;

		public PacketClanBuildingUpgradeV2(){
		}

		public PacketClanBuildingUpgradeV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketClanBuildingUpgrade{
		public V2d position;

		public PacketClanBuildingUpgrade(){
		}

		public PacketClanBuildingUpgrade(V2d position){
			this.position = position;
		}
	}

	public static class PacketClanBuildingRepairV2{
		public int uniqueId;

		public PacketClanBuildingRepairV2(){
		}

		public PacketClanBuildingRepairV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketClanBuildingRepair{
		public V2d position;

		public PacketClanBuildingRepair(){
		}

		public PacketClanBuildingRepair(V2d position){
			this.position = position;
		}
	}

	/**
	 * Carries a building type id and the V2d position to build at, the same two values
	 * PacketCheckValidBuildPosition sends for its check.
	 */
	public static class PacketClanBuild{
		public int buildingId;
		public V2d position;

		public PacketClanBuild(){
		}

		public PacketClanBuild(int buildingId, V2d position){
			this.buildingId = buildingId;
			this.position = position;
		}
	}

	/**
	 * Same request as PacketClanGoldAdd with gold widened to long.
	 */
	public static class PacketClanGoldAddV2{
		public long gold;

		public PacketClanGoldAddV2(){
		}

		public PacketClanGoldAddV2(long gold){
			this.gold = gold;
		}
	}

	/**
	 * gold is an int, limiting one message to 2,147,483,647.
	 */
	public static class PacketClanGoldAdd{
		public int gold;

		public PacketClanGoldAdd(){
		}

		public PacketClanGoldAdd(int gold){
			this.gold = gold;
		}
	}

	/**
	 * Sets the int rank of the member named by a String.
	 */
	public static class PacketClanMemberRankChange{
		public String member;
		public int rank;

		public PacketClanMemberRankChange(){
		}

		public PacketClanMemberRankChange(String member, int rank){
			this.member = member;
			this.rank = rank;
		}
	}

	public static class PacketClanCreate{
		public String shortName;
		public String fullName;

		public PacketClanCreate(){
		}

		public PacketClanCreate(String shortName, String fullName){
			this.shortName = shortName;
			this.fullName = fullName;
		}
	}

	/**
	 * Wraps a single ClanInfo object, which is serialized nested inside this packet using its own
	 * registration.
	 */
	public static class PacketClan{
		public ClanInfo clanInfo;

		public PacketClan(){
		}

		public PacketClan(ClanInfo clanInfo){
			this.clanInfo = clanInfo;
		}
	}

	/**
	 * Marks the entity with this uniqueId as casting; PacketCastingSpell marks the one at a
	 * position.
	 */
	public static class PacketCastingSpellV2{
		public int uniqueId;

		public PacketCastingSpellV2(){
		}

		public PacketCastingSpellV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketCastingSpell{
		public V2d position;

		public PacketCastingSpell(){
		}

		public PacketCastingSpell(V2d position){
			this.position = position;
		}
	}

	/**
	 * Sets speed for the entity with this uniqueId; the unsuffixed class keys the same value by
	 * position.
	 */
	public static class PacketChangeEntitySpeedV2{
		public int uniqueId;
		public int speed;

		public PacketChangeEntitySpeedV2(){
		}

		public PacketChangeEntitySpeedV2(int uniqueId, int speed){
			this.uniqueId = uniqueId;
			this.speed = speed;
		}
	}

	public static class PacketChangeEntitySpeed{
		public V2d position;
		public int speed;

		public PacketChangeEntitySpeed(){
		}

		public PacketChangeEntitySpeed(V2d position, int speed){
			this.position = position;
			this.speed = speed;
		}
	}

	/**
	 * Clears a PVP selection by uniqueId. PacketSelectPVP, by contrast, names its target with a
	 * String id and a flag.
	 */
	public static class PacketUnSelectPVPV2{
		public int uniqueId;

		public PacketUnSelectPVPV2(){

		}

		public PacketUnSelectPVPV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketUnSelectPVP{
		public V2d position;

		public PacketUnSelectPVP(){

		}

		public PacketUnSelectPVP(V2d position){
			this.position = position;
		}
	}

	/**
	 * A list of item ids with no owner named. It carries no link to the String user of a
	 * PacketGetPlayerItems request.
	 */
	public static class PacketPlayerItems{
		public ArrayList<Integer> items;

		public PacketPlayerItems(){
		}

		public PacketPlayerItems(ArrayList<Integer> items){
			this.items = items;
		}
	}

	public static class PacketGetPlayerItems{
		public String user;

		public PacketGetPlayerItems(){
		}

		public PacketGetPlayerItems(String user){
			this.user = user;
		}
	}

	/**
	 * friends is a list of user name Strings, null in a default instance.
	 */
	public static class PacketFriends{
		public ArrayList<String> friends;

		public PacketFriends(){
		}

		public PacketFriends(ArrayList<String> friends){
			this.friends = friends;
		}
	}

	/**
	 * Places a label on a named map at a V2d position with an int type. All four values come from
	 * the sender.
	 */
	public static class PacketShowOnTheMap{
		public String label;
		public String mapName;
		public V2d position;
		public int type;

		public PacketShowOnTheMap(){
		}

		public PacketShowOnTheMap(String label, String mapName, V2d position, int type){
			this.label = label;
			this.mapName = mapName;
			this.position = position;
			this.type = type;
		}
	}

	/**
	 * Names the user as a String, as PacketFriendRequest does.
	 */
	public static class PacketFriendRemove{
		public String user;

		public PacketFriendRemove(){
		}

		public PacketFriendRemove(String user){
			this.user = user;
		}
	}

	public static class PacketFriendRequest{
		public String user;

		public PacketFriendRequest(){
		}

		public PacketFriendRequest(String user){
			this.user = user;
		}
	}

	/**
	 * The constructor takes uniqueId first and name second, the reverse of the field order.
	 */
	public static class PacketClanNameV2{
		public String name;
		public int uniqueId;

		public PacketClanNameV2(){

		}

		public PacketClanNameV2(int uniqueId, String name){
			this.name = name;
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * The constructor takes position first and name second, again reversed against the field
	 * order.
	 */
	public static class PacketClanName{
		public String name;
		public V2d position;

		public PacketClanName(){

		}

		public PacketClanName(V2d position, String name){
			this.name = name;
			this.position = position;
		}
	}

	/**
	 * The constructor takes uniqueId before color, the reverse of the field declaration order.
	 */
	public static class PacketLabelColorV2{
		public int color;
		public int uniqueId;

		public PacketLabelColorV2(){

		}

		public PacketLabelColorV2(int uniqueId, int color){
			this.color = color;
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * Position comes first in the constructor and color second, mirroring PacketLabelColorV2.
	 */
	public static class PacketLabelColor{
		public int color;
		public V2d position;

		public PacketLabelColor(){

		}

		public PacketLabelColor(V2d position, int color){
			this.color = color;
			this.position = position;
		}
	}


	/**
	 * A single int version number; it is 0 in an instance built by the no-argument constructor.
	 */
	public static class PacketProtocolVersion{
		public int version;

		public PacketProtocolVersion(){
		}

		public PacketProtocolVersion(int version){
			this.version = version;
		}
	}

	/**
	 * The V2d point clicked, with no map name or entity attached.
	 */
	public static class PacketClickedMapPoint{
		public V2d mapPoint;

		public PacketClickedMapPoint(){
		}

		public PacketClickedMapPoint(V2d mapPoint){
			this.mapPoint = mapPoint;
		}
	}

	/**
	 * Carries only free space, without the capacity that PacketBackpackCapacity adds.
	 */
	public static class PacketBackpackSize{
		public int freeSpace;

		public PacketBackpackSize(){
		}

		public PacketBackpackSize(int freeSpace){
			// Negative values are clamped to 0, so -5 is stored as 0 while 0 and above pass
			// unchanged. Kryo-filled instances skip this check because they use the no-argument
			// constructor.
			if(freeSpace < 0)
				freeSpace = 0;
			this.freeSpace = freeSpace;
		}
	}

	/**
	 * Names the target by a String id plus a selected flag, unlike the unselect packets, which use
	 * a position or uniqueId.
	 */
	public static class PacketSelectPVP{
		public String id;
		public boolean selected;

		public PacketSelectPVP(){
		}

		public PacketSelectPVP(String id, boolean selected){
			this.id = id;
			this.selected = selected;
		}
	}

	/**
	 * Fieldless; receiving this class is the entire signal.
	 */
	public static class PacketAuthorizationFailed{
	}

	public static class PacketRemoveToolboxItem{
		public int itemId;

		public PacketRemoveToolboxItem(){
		}

		public PacketRemoveToolboxItem(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketAddToolboxItem{
		public int itemId;

		public PacketAddToolboxItem(){
		}

		public PacketAddToolboxItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * A single maxMana value, kept separate from PacketChangedMana so the current and maximum mana
	 * change independently.
	 */
	public static class PacketChangedMaxMana{
		public int maxMana;

		public PacketChangedMaxMana(){
		}

		public PacketChangedMaxMana(int maxMana){
			this.maxMana = maxMana;
		}
	}

	public static class PacketChangedMana{
		public int mana;

		public PacketChangedMana(){
		}

		public PacketChangedMana(int mana){
			this.mana = mana;
		}
	}

	public static class PacketUseItem{
		public int itemId;

		public PacketUseItem(){
		}

		public PacketUseItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Names the spell by int spellId only, with no target.
	 */
	public static class PacketCastSpell{
		public int spellId;

		public PacketCastSpell(){
		}

		public PacketCastSpell(int spellId){
			this.spellId = spellId;
		}
	}

	/**
	 * Animation id, time and the uniqueId of the caster. The unsuffixed form carries a position in
	 * place of uniqueId.
	 */
	public static class PacketCastedSpellV2{
		public int spellAnimationId;
		public int spellTime;
		public int uniqueId;

		public PacketCastedSpellV2(){
		}

		public PacketCastedSpellV2(int spellAnimationId, int spellTime, int uniqueId){
			this.spellAnimationId = spellAnimationId;
			this.spellTime = spellTime;
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketCastedSpell{
		public int spellAnimationId;
		public int spellTime;
		public V2d position;

		public PacketCastedSpell(){
		}

		public PacketCastedSpell(int spellAnimationId, int spellTime, V2d position){
			this.spellAnimationId = spellAnimationId;
			this.spellTime = spellTime;
			this.position = position;
		}
	}

	/**
	 * Removes the quest log entry that PacketAddQuestLog created with the same int id.
	 */
	public static class PacketRemoveQuestLog{
		public int id;

		public PacketRemoveQuestLog(){
		}

		public PacketRemoveQuestLog(int id){
			this.id = id;
		}
	}

	/**
	 * Pairs an int id with the log text; a later PacketRemoveQuestLog with the same id refers to
	 * this entry.
	 */
	public static class PacketAddQuestLog{
		public int id;
		public String log;

		public PacketAddQuestLog(){
		}

		public PacketAddQuestLog(int id, String log){
			this.id = id;
			this.log = log;
		}
	}
	/**
	 * A single notification String, null in a default instance.
	 */
	public static class PacketNotification{
		public String notification;

		public PacketNotification(){
		}

		public PacketNotification(String notification){
			this.notification = notification;
		}
	}

	/**
	 * Same as PacketPlayerSoldItem with itemPrice widened from int to long.
	 */
	public static class PacketPlayerSoldItemV2{
		public int itemId;
		public long itemPrice;

		public PacketPlayerSoldItemV2(){
		}

		public PacketPlayerSoldItemV2(int itemId, long itemPrice){
			this.itemId = itemId;
			this.itemPrice = itemPrice;
		}
	}
	public static class PacketPlayerSoldItem{
		public int itemId;
		public int itemPrice;

		public PacketPlayerSoldItem(){
		}

		public PacketPlayerSoldItem(int itemId, int itemPrice){
			this.itemId = itemId;
			this.itemPrice = itemPrice;
		}
	}

	/**
	 * Names the seller by a String heroId and the item by int itemId.
	 */
	public static class PacketPlayerBuyItem{
		public String heroId;
		public int itemId;

		public PacketPlayerBuyItem(){
		}

		public PacketPlayerBuyItem(String heroId, int itemId){
			this.heroId = heroId;
			this.itemId = itemId;
		}
	}

	public static class PacketPlayerSellItemV2{
		public int itemId;
		public long price;
		public String heroId;

		public PacketPlayerSellItemV2(){
		}

		/**
		 * heroId comes first as a parameter but is declared last as a field; price is a long here.
		 */
		public PacketPlayerSellItemV2(String heroId, int itemId, long price){
			this.itemId = itemId;
			this.price = price;
			this.heroId = heroId;
		}
	}

	public static class PacketPlayerSellItem{
		public int itemId;
		public int price;
		public String heroId;

		public PacketPlayerSellItem(){
		}

		/**
		 * Same parameter order as the V2 form, with an int price.
		 */
		public PacketPlayerSellItem(String heroId, int itemId, int price){
			this.itemId = itemId;
			this.price = price;
			this.heroId = heroId;
		}
	}

	/**
	 * A single int level value with no entity identifier.
	 */
	public static class PacketHeroNextLevel{
		public int level;

		public PacketHeroNextLevel(){
		}

		public PacketHeroNextLevel(int level){
			this.level = level;
		}
	}

	/**
	 * Links an entity and its target by uniqueId, with an int missileType. Compare
	 * PacketEntitySetTargetV2, which uses two positions.
	 */
	public static class PacketEntitySetTargetV3{
		public int uniqueId;
		public int targetUniqueId;
		public int missileType;

		public PacketEntitySetTargetV3(){
		}

		public PacketEntitySetTargetV3(int uniqueId, int targetUniqueId, int missileType){
			this.uniqueId = uniqueId;
			this.targetUniqueId = targetUniqueId;
			this.missileType = missileType;
		}
	}

	/**
	 * Uses two V2d positions plus a missileType; PacketEntitySetTarget has the positions without
	 * the missile type.
	 */
	public static class PacketEntitySetTargetV2{
		public V2d entityPosition;
		public V2d targetPosition;
		public int missileType;

		public PacketEntitySetTargetV2(){
		}

		public PacketEntitySetTargetV2(V2d entityPosition, V2d targetPosition, int missileType){
			this.entityPosition = entityPosition;
			this.targetPosition = targetPosition;
			this.missileType = missileType;
		}
	}

	public static class PacketEntitySetTarget{
		public V2d entityPosition;
		public V2d targetPosition;

		public PacketEntitySetTarget(){
		}

		public PacketEntitySetTarget(V2d entityPosition, V2d targetPosition){
			this.entityPosition = entityPosition;
			this.targetPosition = targetPosition;
		}
	}

	/**
	 * A chat line with an optional sender id; the one-argument constructor leaves id null.
	 */
	public static class PacketChatMsg{
		public String msg;
		public String id;

		public PacketChatMsg(){
		}

		public PacketChatMsg(String msg){
			this.msg = msg;
		}

		/**
		 * The sender id comes first, then the message. This is easy to swap by mistake with
		 * PacketChatMsg(String msg), since both arguments are Strings.
		 */
		public PacketChatMsg(String id, String msg){
			this.id = id;
			this.msg = msg;
		}
	}

	/**
	 * Carries a nested ServerAddress with the mapName. ServerAddress must be registered on both
	 * sides for this packet to arrive.
	 */
	public static class PacketChangeMap{
		public ServerAddress serverAddress;
		public String mapName;

		public PacketChangeMap(){
		}

		public PacketChangeMap(ServerAddress serverAddress, String mapName){
			this.serverAddress = serverAddress;
			this.mapName = mapName;
		}
	}

	/**
	 * A single mapName String; the default instance leaves it null.
	 */
	public static class PacketLogged{
		public String mapName;

		public PacketLogged(){
		}

		public PacketLogged(String mapName){
			this.mapName = mapName;
		}
	}

	public static class PacketConversationFinished{
	}

	/**
	 * sentences is a list of Sentence objects, each written using the Sentence registration.
	 */
	public static class PacketConversation{
		public ArrayList<Sentence> sentences;

		public PacketConversation(){
		}

		public PacketConversation(ArrayList<Sentence> sentences){
			this.sentences = sentences;
		}
	}

	/**
	 * A ready flag for the entity with this uniqueId; the unsuffixed form uses a position.
	 */
	public static class PacketQuestReadyV2{
		public int uniqueId;
		public boolean ready;

		public PacketQuestReadyV2(){
		}

		public PacketQuestReadyV2(int uniqueId, boolean ready){
			this.uniqueId = uniqueId;
			this.ready = ready;
		}
	}
	public static class PacketQuestReady{
		public V2d position;
		public boolean ready;

		public PacketQuestReady(){
		}

		public PacketQuestReady(V2d position, boolean ready){
			this.position = position;
			this.ready = ready;
		}
	}

	/**
	 * Lists the item ids of the chest with this uniqueId; PacketChestEnter gives the same list for
	 * a position.
	 */
	public static class PacketChestEnterV2{
		public int uniqueId;
		public ArrayList<Integer> items;

		public PacketChestEnterV2(){
		}

		public PacketChestEnterV2(int uniqueId, ArrayList<Integer> items){
			this.uniqueId = uniqueId;
			this.items = items;
		}
	}

	public static class PacketChestEnter{
		public V2d position;
		public ArrayList<Integer> items;

		public PacketChestEnter(){
		}

		public PacketChestEnter(V2d position, ArrayList<Integer> items){
			this.position = position;
			this.items = items;
		}
	}

	/**
	 * Replaces the sellRatio and buyRatio floats of PacketEnterShopV2 with explicit backpackPrices
	 * and shopPrices lists. Nothing here ties those lists' lengths to backpackItems or shopItems.
	 */
	public static class PacketEnterShopV3{
		public ArrayList<Integer> backpackItems;
		public long gold;
		public int backpackSpace;
		public ArrayList<Integer> shopItems;
		public ArrayList<Integer> backpackPrices;
		public ArrayList<Integer> shopPrices;

		public PacketEnterShopV3(){
		}

		public PacketEnterShopV3(ArrayList<Integer> backpackItems, long gold, int backpackSpace,
								 ArrayList<Integer> shopItems, ArrayList<Integer> backpackPrices, ArrayList<Integer> shopPrices){
			this.backpackItems = backpackItems;
			this.gold = gold;
			this.backpackSpace = backpackSpace;
			this.shopItems = shopItems;
			this.backpackPrices = backpackPrices;
			this.shopPrices = shopPrices;
		}
	}

	/**
	 * Same as PacketEnterShop except that gold is a long.
	 */
	public static class PacketEnterShopV2{
		public ArrayList<Integer> backpackItems;
		public long gold;
		public int backpackSpace;
		public ArrayList<Integer> shopItems;
		public float sellRatio;
		public float buyRatio;

		public PacketEnterShopV2(){
		}

		public PacketEnterShopV2(ArrayList<Integer> backpackItems, long gold, int backpackSpace,
								 ArrayList<Integer> shopItems, float sellRatio, float buyRatio){
			this.backpackItems = backpackItems;
			this.gold = gold;
			this.backpackSpace = backpackSpace;
			this.shopItems = shopItems;
			this.sellRatio = sellRatio;
			this.buyRatio = buyRatio;
		}
	}

	/**
	 * gold is an int, and prices are expressed through the two float ratios rather than per-item
	 * lists.
	 */
	public static class PacketEnterShop{
		public ArrayList<Integer> backpackItems;
		public int gold;
		public int backpackSpace;
		public ArrayList<Integer> shopItems;
		public float sellRatio;
		public float buyRatio;

		public PacketEnterShop(){
		}

		public PacketEnterShop(ArrayList<Integer> backpackItems, int gold, int backpackSpace,
							   ArrayList<Integer> shopItems, float sellRatio, float buyRatio){
			this.backpackItems = backpackItems;
			this.gold = gold;
			this.backpackSpace = backpackSpace;
			this.shopItems = shopItems;
			this.sellRatio = sellRatio;
			this.buyRatio = buyRatio;
		}
	}

	/**
	 * Like the three classes after it, this has no fields, so the message is its class alone.
	 * Compare PacketAddLevelPoints, which carries a type and a count.
	 */
	public static class PacketManaLevelPoint{
	}

	public static class PacketArmorLevelPoint{
	}

	public static class PacketDexterityLevelPoint{
	}

	public static class PacketDamageLevelPoint{
	}

	/**
	 * Names the item by int id with no price; PacketSellItem has the same shape.
	 */
	public static class PacketBuyItem{
		public int itemId;

		public PacketBuyItem(){
		}

		public PacketBuyItem(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketSellItem{
		public int itemId;

		public PacketSellItem(){
		}

		public PacketSellItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Takes the item out of the second weapon slot, mirroring PacketPutOnSecondWeapon.
	 */
	public static class PacketTakeOffSecondWeapon{
		public int itemId;

		public PacketTakeOffSecondWeapon(){
		}

		public PacketTakeOffSecondWeapon(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketPutOnSecondWeapon{
		public int itemId;

		public PacketPutOnSecondWeapon(){
		}

		public PacketPutOnSecondWeapon(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Puts on the item with this id; PacketTakeOffItem reverses it with the same field.
	 */
	public static class PacketPutOnItem{
		public int itemId;

		public PacketPutOnItem(){
		}

		public PacketPutOnItem(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketTakeOffItem{
		public int itemId;

		public PacketTakeOffItem(){
		}

		public PacketTakeOffItem(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * A single item id, unlike PacketDropItems, which carries a whole list.
	 */
	public static class PacketDropItem{
		public int itemId;

		public PacketDropItem(){
		}

		public PacketDropItem(int itemId){
			this.itemId = itemId;
		}
	}

	public static class PacketAddToBackpack{
		public int itemId;

		public PacketAddToBackpack(){
		}

		public PacketAddToBackpack(int itemId){
			this.itemId = itemId;
		}
	}

	/**
	 * Fieldless; the class alone requests opening the backpack.
	 */
	public static class PacketOpenBackpack{
	}

	/**
	 * Replaces the separate dexterity, damage, armor and mana ints of PacketBackpackItemsV2 with a
	 * single atributes list. The meaning of each position in that list is fixed outside this
	 * class.
	 */
	public static class PacketBackpackItemsV3{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public ArrayList<Integer> unitItems = new ArrayList<Integer>();
		public long gold;
		public int level;
		public int xp;
		public int xpLevel;
		public int life;
		public int maxLife;
		public WeaponType weaponType;
		public ArrayList<Integer> atributes;
		public int levelPoints;

		public PacketBackpackItemsV3(){
		}

		/**
		 * The parameter order differs from the field order: weaponType comes fifth, before life,
		 * maxLife, xp and xpLevel, and atributes comes last after levelPoints.
		 */
		public PacketBackpackItemsV3(ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, int level, WeaponType weaponType,
									 int life, int maxLife, int xp, int xpLevel, int levelPoints, ArrayList<Integer> atributes){
			this.items = items;
			this.unitItems = unitItems;
			this.gold = gold;
			this.level = level;
			this.xp = xp;
			this.xpLevel = xpLevel;
			this.life = life;
			this.maxLife = maxLife;
			this.weaponType = weaponType;
			this.atributes = atributes;
			this.levelPoints = levelPoints;
		}
	}

	/**
	 * Same layout as PacketBackpackItems except that gold is a long.
	 */
	public static class PacketBackpackItemsV2{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public ArrayList<Integer> unitItems = new ArrayList<Integer>();
		public long gold;
		public int level;
		public int xp;
		public int xpLevel;
		public int life;
		public int maxLife;
		public WeaponType weaponType;
		public int dexterity;
		public int damage;
		public int armor;
		public int mana;
		public int levelPoints;

		public PacketBackpackItemsV2(){
		}

		/**
		 * Parameters run items, unitItems, gold, level, weaponType, life, maxLife, xp, xpLevel,
		 * then the four attributes and levelPoints. This differs from the field order, where xp
		 * and xpLevel come before life.
		 */
		public PacketBackpackItemsV2(ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, int level, WeaponType weaponType,
								   int life, int maxLife, int xp, int xpLevel, int dexterity, int damage, int armor, int mana, int levelPoints){
			this.items = items;
			this.unitItems = unitItems;
			this.gold = gold;
			this.level = level;
			this.xp = xp;
			this.xpLevel = xpLevel;
			this.life = life;
			this.maxLife = maxLife;
			this.weaponType = weaponType;
			this.dexterity = dexterity;
			this.damage = damage;
			this.armor = armor;
			this.mana = mana;
			this.levelPoints = levelPoints;
		}
	}

	/**
	 * items and unitItems default to empty lists, so a default instance never has null lists until
	 * a constructor replaces them.
	 */
	public static class PacketBackpackItems{
		public ArrayList<Integer> items = new ArrayList<Integer>();
		public ArrayList<Integer> unitItems = new ArrayList<Integer>();
		public int gold;
		public int level;
		public int xp;
		public int xpLevel;
		public int life;
		public int maxLife;
		public WeaponType weaponType;
		public int dexterity;
		public int damage;
		public int armor;
		public int mana;
		public int levelPoints;

		public PacketBackpackItems(){
		}

		public PacketBackpackItems(ArrayList<Integer> items, ArrayList<Integer> unitItems, int gold, int level, WeaponType weaponType,
								   int life, int maxLife, int xp, int xpLevel, int dexterity, int damage, int armor, int mana, int levelPoints){
			this.items = items;
			this.unitItems = unitItems;
			this.gold = gold;
			this.level = level;
			this.xp = xp;
			this.xpLevel = xpLevel;
			this.life = life;
			this.maxLife = maxLife;
			this.weaponType = weaponType;
			this.dexterity = dexterity;
			this.damage = damage;
			this.armor = armor;
			this.mana = mana;
			this.levelPoints = levelPoints;
		}
	}

	/**
	 * items defaults to empty, so a default instance sends an empty list rather than null.
	 */
	public static class PacketDropItems{
		public ArrayList<Integer> items = new ArrayList<Integer>();

		public PacketDropItems(){
		}

		public PacketDropItems(ArrayList<Integer> items){
			this.items = items;
		}
	}

	/**
	 * Sets life for the entity with this uniqueId; PacketChangeLife uses a position.
	 */
	public static class PacketChangeLifeV2{
		public int uniqueId;
		public int life;

		public PacketChangeLifeV2(){
		}

		public PacketChangeLifeV2(int uniqueId, int life){
			this.uniqueId = uniqueId;
			this.life = life;
		}
	}

	public static class PacketChangeLife{
		public V2d position;
		public int life;

		public PacketChangeLife(){
		}

		public PacketChangeLife(V2d position, int life){
			this.position = position;
			this.life = life;
		}
	}

	/**
	 * Marks the entity with this uniqueId as dead, separately from PacketRemoveEntityV2, which
	 * removes it.
	 */
	public static class PacketDeathEntityV2{
		public int uniqueId;

		public PacketDeathEntityV2(){
		}

		public PacketDeathEntityV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketDeathEntity{
		public V2d position;

		public PacketDeathEntity(){
		}

		public PacketDeathEntity(V2d position){
			this.position = position;
		}
	}

	public static class PacketRemoveEntityV2{
		public int uniqueId;

		public PacketRemoveEntityV2(){
		}

		public PacketRemoveEntityV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketRemoveEntity{
		public V2d position;

		public PacketRemoveEntity(){
		}

		public PacketRemoveEntity(V2d position){
			this.position = position;
		}
	}

	/**
	 * Carries only a Direction, with no entity id or position.
	 */
	public static class PacketMoveHero{
		public Direction direction;

		public PacketMoveHero(){
		}

		public PacketMoveHero(Direction direction){
			this.direction = direction;
		}
	}

	/**
	 * Fieldless; the class alone triggers the attack.
	 */
	public static class PacketAttackHero{
	}

	/**
	 * Names the entity by uniqueId with a Direction; the unsuffixed form uses a V2d position.
	 */
	public static class PacketAttackEntityV2{
		public int uniqueId;
		public Direction direction;

		public PacketAttackEntityV2(){
		}

		public PacketAttackEntityV2(int uniqueId, Direction direction){
			this.uniqueId = uniqueId;
			this.direction = direction;
		}
	}

	public static class PacketAttackEntity{
		public V2d position;
		public Direction direction;

		public PacketAttackEntity(){
		}

		public PacketAttackEntity(V2d position, Direction direction){
			this.position = position;
			this.direction = direction;
		}
	}

	/**
	 * Stops the entity with this uniqueId; PacketStopEntity stops the one at a position.
	 */
	public static class PacketStopEntityV2{
		public int uniqueId;

		public PacketStopEntityV2(){
		}

		public PacketStopEntityV2(int uniqueId){
			this.uniqueId = uniqueId;
		}
	}

	public static class PacketStopEntity{
		public V2d position;

		public PacketStopEntity(){
		}

		public PacketStopEntity(V2d position){
			this.position = position;
		}
	}

	/**
	 * Carries id and pass as plain String fields, written to the stream as they are.
	 */
	public static class PacketLoginPacket{
		public String id;
		public String pass;

		public PacketLoginPacket(){
		}

		public PacketLoginPacket(String id, String pass){
			this.id = id;
			this.pass = pass;
		}
	}

	/**
	 * entityId is a boxed Integer, so unlike the int fields it can be null. The constructor takes
	 * type second although the field is declared later, and it adds uniqueId compared with
	 * PacketCreateEntityV2.
	 */
	public static class PacketCreateEntityV3{
		public Integer entityId;
		public V2d position;
		public int life;
		public int speed;
		public String label;
		public int type;
		public int uniqueId;

		public PacketCreateEntityV3(){}

		public PacketCreateEntityV3(Integer entityId, int type, V2d position, int life, int speed, String label, int uniqueId){
			this.entityId = entityId;
			this.position = position;
			this.life = life;
			this.speed = speed;
			this.label = label;
			this.type = type;
			this.uniqueId = uniqueId;
		}
	}

	/**
	 * The same fields as PacketCreateEntityV3 without uniqueId, so the created entity is known
	 * only by its position.
	 */
	public static class PacketCreateEntityV2{
		public Integer entityId;
		public V2d position;
		public int life;
		public int speed;
		public String label;
		public int type;

		public PacketCreateEntityV2(){}

		public PacketCreateEntityV2(Integer entityId, int type, V2d position, int life, int speed, String label){
			this.entityId = entityId;
			this.position = position;
			this.life = life;
			this.speed = speed;
			this.label = label;
			this.type = type;
		}
	}

	/**
	 * A single free-text String field.
	 */
	public static class PacketInformations{
		public String txt;

		public PacketInformations(){
		}

		public PacketInformations(String txt){
			this.txt = txt;
		}
	}

	/**
	 * Carries both uniqueId and a V2d position, while most other V2 entity packets carry only
	 * uniqueId.
	 */
	public static class PacketMoveEntityV2{
		public int uniqueId;
		public V2d position;

		public PacketMoveEntityV2(){

		}

		public PacketMoveEntityV2(int uniqueId, V2d position){
			this.uniqueId = uniqueId;
			this.position = position;
		}
	}

	/**
	 * A single int requestType; its values are interpreted by the receiver, not defined here.
	 */
	public static class PacketRequestInfo{
		public int requestType;

		public PacketRequestInfo(){

		}

		public PacketRequestInfo(int requestType){
			this.requestType = requestType;
		}
	}
}
