/*
 * Runs one client game session: it logs in through an initial server, which returns a map-server
 * address and map name, then connects to that map server and turns its packets into entity views,
 * windows and HUD changes. Kryonet listener threads only append received objects to the shared
 * packets vector. A repeating PACKET_RECEIVED task drains that vector through processPacket, so
 * the per-packet UI work runs from the task executor. Startup follows this chain: the constructor
 * queues startEvent, which triggers connectoToInitialServer, which queues connectEvent for
 * connectToServer; then PacketLogged loads the map and PacketClientSettings sets logged. Entity
 * templates from entities.list are cloned into the live entities map.
 */
package com.solsadex.game;

import com.fenrivo.mmo.network.InitialNetwork;
import com.fenrivo.mmo.network.InitialNetwork.PacketInitialLoginV2;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.MMONetwork.PacketAFKAnswer;
import com.fenrivo.mmo.network.MMONetwork.PacketAFKCheck;
import com.fenrivo.mmo.network.MMONetwork.PacketAddQuestLog;
import com.fenrivo.mmo.network.MMONetwork.PacketAddToolboxItem;
import com.fenrivo.mmo.network.MMONetwork.PacketAttackEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketAttackHero;
import com.fenrivo.mmo.network.MMONetwork.PacketAuthorizationFailed;
import com.fenrivo.mmo.network.MMONetwork.PacketAvailableSkills;
import com.fenrivo.mmo.network.MMONetwork.PacketAvailableSkins;
import com.fenrivo.mmo.network.MMONetwork.PacketBackpackCapacity;
import com.fenrivo.mmo.network.MMONetwork.PacketBackpackItemsV3;
import com.fenrivo.mmo.network.MMONetwork.PacketBackpackSize;
import com.fenrivo.mmo.network.MMONetwork.PacketBuildingInfoV3;
import com.fenrivo.mmo.network.MMONetwork.PacketBuildingInfoV4;
import com.fenrivo.mmo.network.MMONetwork.PacketCastedSpellV2;
import com.fenrivo.mmo.network.MMONetwork.PacketCastingSpellV2;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeEntitySpeedV2;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeLifeV2;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeMap;
import com.fenrivo.mmo.network.MMONetwork.PacketChangeTextureV3;
import com.fenrivo.mmo.network.MMONetwork.PacketChangedMana;
import com.fenrivo.mmo.network.MMONetwork.PacketChangedMaxMana;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsg;
import com.fenrivo.mmo.network.MMONetwork.PacketChatMsgColored;
import com.fenrivo.mmo.network.MMONetwork.PacketCheckValidBuildPosition;
import com.fenrivo.mmo.network.MMONetwork.PacketChestEnterV2;
import com.fenrivo.mmo.network.MMONetwork.PacketClanBuild;
import com.fenrivo.mmo.network.MMONetwork.PacketClanBuildingItems;
import com.fenrivo.mmo.network.MMONetwork.PacketClanFullName;
import com.fenrivo.mmo.network.MMONetwork.PacketClanGold;
import com.fenrivo.mmo.network.MMONetwork.PacketClanMembers;
import com.fenrivo.mmo.network.MMONetwork.PacketClanNameV2;
import com.fenrivo.mmo.network.MMONetwork.PacketClickedMapPoint;
import com.fenrivo.mmo.network.MMONetwork.PacketClientSettings;
import com.fenrivo.mmo.network.MMONetwork.PacketCloudedMaps;
import com.fenrivo.mmo.network.MMONetwork.PacketContexPoint;
import com.fenrivo.mmo.network.MMONetwork.PacketContextMenu;
import com.fenrivo.mmo.network.MMONetwork.PacketConversation;
import com.fenrivo.mmo.network.MMONetwork.PacketConversationCancelled;
import com.fenrivo.mmo.network.MMONetwork.PacketConversationFinished;
import com.fenrivo.mmo.network.MMONetwork.PacketCraftList;
import com.fenrivo.mmo.network.MMONetwork.PacketCreateEntityV3;
import com.fenrivo.mmo.network.MMONetwork.PacketCurrentAmmo;
import com.fenrivo.mmo.network.MMONetwork.PacketCurrentWeapon;
import com.fenrivo.mmo.network.MMONetwork.PacketDeathEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketDropItems;
import com.fenrivo.mmo.network.MMONetwork.PacketEnterShopV3;
import com.fenrivo.mmo.network.MMONetwork.PacketEntityInfo;
import com.fenrivo.mmo.network.MMONetwork.PacketEntitySetTargetV3;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommand;
import com.fenrivo.mmo.network.MMONetwork.PacketFollowerCommandV2;
import com.fenrivo.mmo.network.MMONetwork.PacketGetContextMenu;
import com.fenrivo.mmo.network.MMONetwork.PacketHeroNextLevel;
import com.fenrivo.mmo.network.MMONetwork.PacketLabelColorV2;
import com.fenrivo.mmo.network.MMONetwork.PacketLevelChangeV2;
import com.fenrivo.mmo.network.MMONetwork.PacketLifeParameters;
import com.fenrivo.mmo.network.MMONetwork.PacketLogged;
import com.fenrivo.mmo.network.MMONetwork.PacketLoginPacket;
import com.fenrivo.mmo.network.MMONetwork.PacketMessageNotification;
import com.fenrivo.mmo.network.MMONetwork.PacketMoveEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketMoveHero;
import com.fenrivo.mmo.network.MMONetwork.PacketMultiTrade;
import com.fenrivo.mmo.network.MMONetwork.PacketMultiTradeAccept;
import com.fenrivo.mmo.network.MMONetwork.PacketNotification;
import com.fenrivo.mmo.network.MMONetwork.PacketOpenBackpack;
import com.fenrivo.mmo.network.MMONetwork.PacketOpenTrade;
import com.fenrivo.mmo.network.MMONetwork.PacketOutfit;
import com.fenrivo.mmo.network.MMONetwork.PacketPerkCooldown;
import com.fenrivo.mmo.network.MMONetwork.PacketPlaySound;
import com.fenrivo.mmo.network.MMONetwork.PacketPlaySoundFile;
import com.fenrivo.mmo.network.MMONetwork.PacketPlayerItems;
import com.fenrivo.mmo.network.MMONetwork.PacketPlayerParameters;
import com.fenrivo.mmo.network.MMONetwork.PacketPlayerSellItemV2;
import com.fenrivo.mmo.network.MMONetwork.PacketPlayerSoldItem;
import com.fenrivo.mmo.network.MMONetwork.PacketProtocolVersion;
import com.fenrivo.mmo.network.MMONetwork.PacketPurchaseItem;
import com.fenrivo.mmo.network.MMONetwork.PacketQuestLevelV2;
import com.fenrivo.mmo.network.MMONetwork.PacketQuestReadyV2;
import com.fenrivo.mmo.network.MMONetwork.PacketRefreshBackpackItemsV3;
import com.fenrivo.mmo.network.MMONetwork.PacketRefreshShopItems;
import com.fenrivo.mmo.network.MMONetwork.PacketRemoveEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketRemoveQuestLog;
import com.fenrivo.mmo.network.MMONetwork.PacketRemoveToolboxItem;
import com.fenrivo.mmo.network.MMONetwork.PacketSecondWeapon;
import com.fenrivo.mmo.network.MMONetwork.PacketShowAnimation;
import com.fenrivo.mmo.network.MMONetwork.PacketShowOnTheMap;
import com.fenrivo.mmo.network.MMONetwork.PacketShowStateIcon;
import com.fenrivo.mmo.network.MMONetwork.PacketSkillsReady;
import com.fenrivo.mmo.network.MMONetwork.PacketSpecialCharactersEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketStartWorkingV2;
import com.fenrivo.mmo.network.MMONetwork.PacketStopEntityV2;
import com.fenrivo.mmo.network.MMONetwork.PacketUnSelectPVPV2;
import com.fenrivo.mmo.network.MMONetwork.PacketUpdatePlayerLife;
import com.fenrivo.mmo.network.MMONetwork.PacketUpdateTails;
import com.fenrivo.mmo.network.MMONetwork.PacketUseSkill;
import com.fenrivo.mmo.network.MMONetwork.PacketValidBuildPosition;
import com.fenrivo.mmo.network.ServerAddress;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage.Ping;
import com.esotericsoftware.kryonet.Listener;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MapType;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerksLoader;
import com.pelnonor.logic.Sentence;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.alpha.AlphaGUI;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.entities.Chest;
import com.solsadex.game.entities.NotImplementedEntityView;
import com.solsadex.game.entities.Unit;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEndEvent;
import com.solsadex.game.event.GameEvent;
import com.solsadex.game.event.JoystickEvent;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.event.SpellEndEvent;
import com.solsadex.game.event.TextInputEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.ft.FTGUI;
import com.solsadex.game.gui.AnimationsManager;
import com.solsadex.game.gui.ContextMenuListener;
import com.solsadex.game.gui.Conversation;
import com.solsadex.game.gui.ConversationListener;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.gui.MonsterDescription;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.gui.ShopView;
import com.solsadex.game.gui.Tutorial;
import com.solsadex.game.gui.UIWindowListener;
import com.solsadex.game.gui.UnitsViewLoader;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FPS;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.omega.OmegaGUI;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.layer.IsometricLayer;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the session's event receiver, as the listener for conversations, windows, entity views
 * and context menus, and as the factory that the context uses for entity textures.
 */
public class Scenario extends Playable implements ConversationListener,
		UIWindowListener, EntityViewListener,
		ContextMenuListener, EntityViewMaker {

	/**
	 * Static and not final, so the 500 that the constructor writes for non-FT games stays for
	 * every later Scenario in the process; it is handed to setUserInputParameters together with
	 * MOVING_MINIMUM_RANGE.
	 */
	private static int LONG_CLICK_TIME = 2 * 1000;
	private static final int MOVING_MINIMUM_RANGE = 60;
	
	/**
	 * Stays V2d.V0 until the first full screen resize; the pet-skin handler compares against V0 to
	 * decide whether it can lay the window out yet.
	 */
	private V2d screenSize = V2d.V0;
	private LayerManager layerManager;
	/**
	 * A Vector because the Kryonet listener thread adds to it while onEvent removes from it on the
	 * task executor; each single add or remove is synchronized.
	 */
	private Vector<Object> packets = new Vector<Object>();
	private Icon shadow;
	private ServerAddress serverAddress;
	private Button endGameButton;
	private boolean finished;
	/**
	 * The shorter screen side in pixels, set by showWorldMap; getMapPosition divides it into
	 * world-map tiles, so before the first showWorldMap every offset it returns is zero.
	 */
	private int mapSize;
	private Button worldMap;
	/**
	 * Label positions already placed on the open world map, used to shift a second label at the
	 * same spot; cleared by hideWorldMap.
	 */
	private ArrayList<V2d> worldMapPoints = new ArrayList<V2d>();
	private HashMap<Integer, String> questLog = new HashMap<Integer, String>();
	/**
	 * Live views keyed by the server's unique id, unlike entityById, which holds templates keyed
	 * by entity type id.
	 */
	private HashMap<Integer, EntityView> entities = new HashMap<Integer, EntityView>();
	/**
	 * The view created with type -2; connectToServer resets it to null so that the first type -2
	 * entity on the new map becomes the hero.
	 */
	private EntityView hero;
	private Client client;
	/**
	 * Looked up by the exact runtime class of a packet, so a listener registered for a superclass
	 * never fires.
	 */
	private HashMap<Class, PacketListener> packetListeners = new HashMap<Class, PacketListener>();
	private Conversation conversation;
	private String mapName;
	/**
	 * Upper bound for the larger visible world dimension when zooming out; replaced by element 0
	 * of the client settings.
	 */
	private int maxZoomOut = 1920;
	private TileChooseWindow tileChooseWindow;

	private ArrayList<Button> contextButtons = new ArrayList<Button>();
	private TradeWindow tradeWindow;

	private boolean tapToMove = true;

	private ShopView openedShop;
	/**
	 * Names of maps drawn under a cloud on the world map; replaced wholesale by each
	 * PacketCloudedMaps.
	 */
	private ArrayList<String> cloudedMaps = new ArrayList<String>();
	/**
	 * Map name to cloud texture variant, read from clouds.list only in FT games; maps missing here
	 * use variant 0.
	 */
	private HashMap<String, Integer> cloudVariants = new HashMap<String, Integer>();
	/**
	 * Zero selects the plain "worldmap" textures; a positive id is appended to the texture names,
	 * for example 2 gives "worldmap2" and "worldmap_grid2".
	 */
	private int worldmapId = 0;
	private V2d worldmapPos = new V2d();
	private GUI gui;
	/**
	 * Read only in the FT branch of the constructor, so it stays false in Alpha and Omega games.
	 */
	private boolean showHpOverHero;
	private ClanClientInfo clanInfo;
	private String userLogin;
	private String userPass;
	private ServerAddress serverInitialAddress;
	private Icon mapGrid;
	private Client clientInitial;
	/**
	 * Loaded only for Alpha or Omega games and left null otherwise, which getPerks passes on
	 * unchanged.
	 */
	private HashMap<Integer, Perk> perks;
	private ItemsForSold itemsForSold;
	private BuildingDescription buildingsDescription;
	private AnimationsManager animationsManager;
	private ItemManager itemManager;
	private MiniMap miniMap;
	private Toolbox toolbox;
	private Gravepack gravepack;
	private ChatManager chatManager;
	/**
	 * One template view per line of entities.list; PacketCreateEntityV3 clones from here, so its
	 * entityId must be a key of this map.
	 */
	private HashMap<Integer, EntityView> entityById;
	private TiledBackground tiledBackground;
	private Button okButton;
	/**
	 * buildEntityId and buildPos describe the pending building placement; adjustBuildPos turns
	 * buildPos from pixels into tile coordinates before it is sent.
	 */
	private int buildEntityId;
	private V2d buildPos;
	private Button cancelButton;
	private BuildingStorage buildingStorage;
	/**
	 * Non-null while a placement preview is on screen; PacketValidBuildPosition is ignored until
	 * removeFieldUI nulls it again.
	 */
	private Icon buildField;
	/**
	 * Set from a clicked or menu-chosen entity; PacketOpenTrade reads its label and
	 * PacketPlayerItems consumes and clears it.
	 */
	private EntityView currentEntity;
	private Button fireButton;
	private Icon rightButton;
	private Icon leftButton;
	private Icon downButton;
	private Icon upButton;
	private PetSkinChooseWindow petSkinChooseWindow;
	private FPS fps;
	private boolean showFps;
	/**
	 * Becomes true only after PacketClientSettings; attacks, joystick moves and the disconnect
	 * popup are all gated on it, and a map change clears it before the old client stops.
	 */
	private boolean logged;
	private int currentMana;
	private int maxMana;
	private boolean onlyUserLayer;
	/**
	 * Makes the next onConversationEnd return silently, so closing the quest log sends neither a
	 * finished nor a cancelled packet to the server.
	 */
	private boolean questLogOpened;
	private Tutorial tutorial;
	private MapType mapType;
	private int level;
	/**
	 * Holds a single slot, index 0, filled with the mana level scaled to 0..7 and passed to
	 * gui.updateLifeParameters.
	 */
	private ArrayList<Integer> lifeParameters = new ArrayList<Integer>(1);
	private MultiTradeWindow multiTradeWindow;

	/**
	 * Builds the GUI variant, loads settings and entity templates, and wires the HUD; networking
	 * does not start here but on the startEvent queued at the end.
	 */
	public Scenario(final GameContext ctx, String userLogin, String userPass,
			ServerAddress serverInitialAddress) {
		super(ctx);

		// Registers this object so that code holding only the context, such as PacketEntityInfo
		// handling, gets textures through getTexture.
		ctx.setEntityViewMaker(this);
		// Seeds slot 0 so that the later lifeParameters.set(0, ...) calls in the mana handlers do
		// not throw.
		lifeParameters.add(0);

		System.gc();

		if (GS.isFT()) {
			this.gui = new FTGUI();
			showHpOverHero = ctx.getFilesManager()
					.readSetting("show_hp_over_hero", "false").equals("true");
		} else {
			if (GS.isAlpha()) {
				this.gui = new AlphaGUI();
			} else {
				this.gui = new OmegaGUI();
			}
			// Non-FT games use a 500 long-click time and a 15-second GS.DEATH_TIME, and both are
			// static values shared beyond this instance.
			LONG_CLICK_TIME = 500;
			GS.DEATH_TIME = 15 * 1000;
			// Writes a default screen_size of 200 only when the setting is still empty, leaving a
			// user's value intact.
			if (ctx.getFilesManager().readSetting("screen_size", "").equals("")) {
				ctx.getFilesManager().saveSetting("screen_size", String.valueOf(200));
			}
		}

		// Each clouds.list line is "<map> <variant>"; only IOException is caught here, so a line
		// without a numeric second token throws out of the constructor.
		if (GS.isFT()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(ctx
						.getFilesManager().openAssetsInputStream("clouds.list")));
				String line;
				while ((line = in.readLine()) != null) {
					String[] parts = line.split(" ");
					// A later duplicate map name overwrites the earlier variant.
					cloudVariants.put(parts[0], Integer.parseInt(parts[1]));
				}
			} catch (IOException e) {
				e.printStackTrace();
				L.error(Object.class, "exception clouds ", e);
			} finally {
				IOUtil.closeQuietly(in);
			}
		}

		// The flag is static, so it is reset here in case a previous session ended with a context
		// menu open.
		EntityView.contextMenuShown = false;
		this.clanInfo = new ClanClientInfo(userLogin);
		this.userLogin = userLogin;
		this.userPass = userPass;
		this.serverInitialAddress = serverInitialAddress;

		// The heap limit is reported in whole megabytes, for example 268435456 bytes / 1048576 =
		// 256.
		long maxMemory = Runtime.getRuntime().maxMemory();
		long mbMaxMem = maxMemory / (1024 * 1024);

		ctx.getGameListener().putCustomDataForBugReport("login", userLogin);
		ctx.getGameListener().putCustomDataForBugReport("heap_size",
				String.valueOf(mbMaxMem));

		this.layerManager = new LayerManager(ctx);
		String lang = ctx.getFilesManager().readSetting("language", "");

		if(GS.isAlphaOrOmega()){
			perks = PerksLoader.loadSkills(ctx.getFilesManager(), lang);
		}

		tapToMove = Boolean.valueOf(ctx.getFilesManager().readSetting("tap_to_move", "true"));

		buildingsDescription = new BuildingDescription(ctx, lang);
		// Adding the layer manager to the inherited playables list makes it part of this
		// scenario's own playable set.
		playables.add(layerManager);

		animationsManager = new AnimationsManager(ctx);

		itemManager = new ItemManager(ctx.getFilesManager(), lang);

		// Static field, so every Conversation shares the item manager of the most recently built
		// Scenario.
		Conversation.itemManager = itemManager;

		// init must run before the getters below, because the mini map, toolbox, gravepack and
		// chat manager come from the initialised GUI.
		gui.init(ctx, layerManager, this);
		miniMap = gui.getMiniMap();
		toolbox = gui.getToolbox();
		gravepack = gui.getGravepack();
		chatManager = gui.getChatManager();
		entityById = new HashMap<Integer, EntityView>();

		// entities.list lines begin "<id> <class>". A class name without a dot is looked up in
		// com.solsadex.game.entities and needs a public constructor taking GameContext.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(ctx.getFilesManager()
					.openAssetsInputStream("entities.list")));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ");
				EntityView unit = null;
				try {
					String className = parts[1];
					if (!parts[1].contains(".")) {
						className = "com.solsadex.game.entities." + className;
					}
					unit = (EntityView) Class.forName(className)
							.getConstructor(GameContext.class).newInstance(ctx);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When reflection fails the placeholder is stored under the id without a listener
				// or loaded line data, so every listed id still has a template to clone.
				if (unit == null) {
					unit = new NotImplementedEntityView(ctx);
				} else {
					unit.setContextMenuListener(this);
					// Passes the whole split line to the loader, including the id and class
					// tokens.
					UnitsViewLoader.loadLine(unit, parts);
				}
				int id = Integer.parseInt(parts[0]);
				unit.setId(id);
				entityById.put(id, unit);
			}
		} catch (Exception e) {
			L.error(this, "Error loading entities", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(in);
		}

		// Texture indices 0 to 3 of the joystick pack are right, left, down and up; the icons get
		// their sizes and positions in onScreenResize.
		rightButton = new Icon(ctx, new TextureInfo(SpecificPack.JOYSTICK, 0),
				V2d.V0, false);
		leftButton = new Icon(ctx, new TextureInfo(SpecificPack.JOYSTICK, 1),
				V2d.V0, false);
		downButton = new Icon(ctx, new TextureInfo(SpecificPack.JOYSTICK, 2),
				V2d.V0, false);
		upButton = new Icon(ctx, new TextureInfo(SpecificPack.JOYSTICK, 3),
				V2d.V0, false);
		fireButton = gui.getFireButton();
		// The fire button plays no click sound; attack() runs on each press.
		fireButton.setClickSound(null);
		if (ctx.getGameListener().isJoystickEnabled()) {
			layerManager.getHudLayer().addPlayable(upButton);
			layerManager.getHudLayer().addPlayable(downButton);
			layerManager.getHudLayer().addPlayable(rightButton);
			layerManager.getHudLayer().addPlayable(leftButton);
		}
		layerManager.getHudLayer().addPlayable(fireButton);
		showFps = ctx.getFilesManager().readSetting("show_fps", "false")
				.equals("true");
		if (showFps) {
			fps = new FPS(ctx, new V2d());
			layerManager.getHudLayer().addPlayable(fps);
		}
		// Zoom steps are ±50 through the game listener; zooming in has no limit here.
		gui.getZoomIn().setOnClickListener(new OnClickListener() {
			public boolean onClick() {
				ctx.getGameListener().zoom(-50);
				return true;
			}
		});
		// Zooming out is refused until a map is loaded and while the larger visible dimension
		// exceeds maxZoomOut; with 1920, a 1800x1000 view zooms and a 2000x1100 view does not, and
		// an exactly square view matches neither condition.
		gui.getZoomOut().setOnClickListener(new OnClickListener() {
			public boolean onClick() {
				if (tiledBackground != null) {
					V2d visibleGameWorld = ctx.getGameListener()
							.getVisibleGameWorld();
					L.d(this, visibleGameWorld.toString());
					if ((visibleGameWorld.getX() > visibleGameWorld.getY() && visibleGameWorld.getX() <= maxZoomOut)
							|| (visibleGameWorld.getX() < visibleGameWorld.getY() && visibleGameWorld
									.getY() <= maxZoomOut)) {
						ctx.getGameListener().zoom(50);
					}
				}
				return true;
			}
		});
		fireButton.setOnClickListener(new OnClickListener() {
			public boolean onClick() {
				attack();
				return true;
			}
		});

		// Starts the login chain at once and the first queue drain after a delay of 80; each drain
		// then schedules the next one.
		ctx.getTaskExecutor().addTask(this, Event.startEvent, 0);
		ctx.getTaskExecutor().addTask(this, GameEvent.packetEvent, 80);
	}

	/**
	 * Builds the world-map popup: a shadow, the map button sized to the shorter screen side, cloud
	 * and current-map markers, a grid toggle and a close button.
	 */
	public void showWorldMap() {
		// Nothing to show before the initial server or PacketChangeMap has provided a map name.
		if (mapName == null) {
			return;
		}

		// Drops joystick input parameters while the map is open; hideWorldMap restores them
		// through onWindowClosed.
		onWindowOpened();

		if (client != null) {
			// Sends the "/friends" chat command whenever a map-server client exists.
			client.sendTCP(new PacketChatMsg("/friends"));
		}
		final V2d pos = V2d.div(screenSize, 2);

		int screenWidth = screenSize.getX();
		int screenHeight = screenSize.getY();
		// A square map fitting the screen, for example 720 on a 1280x720 screen.
		mapSize = 0;
		if (screenWidth < screenHeight) {
			mapSize = screenWidth;
		} else {
			mapSize = screenHeight;
		}

		TexturePack tp;
		// Alpha and Omega maps use a 14x64 = 896 texture and others a 16x64 = 1024 texture; the
		// grid texture in the click handler uses the same sizes.
		if (GS.isAlphaOrOmega()) {
			tp = TexturePack.getTexture(
					"worldmap" + (worldmapId > 0 ? worldmapId : ""), new V2d(
							14 * 64, 14 * 64));
		} else {
			tp = TexturePack.getTexture(
					"worldmap" + (worldmapId > 0 ? worldmapId : ""), new V2d(
							16 * 64, 16 * 64));
		}
		worldMap = new Button(ctx, new TextureInfo(tp), pos);
		worldMap.getSpriteModel().setShiftable(false);
		// Four pixels larger than the screen so the shadow covers the edges.
		V2d shadowSize = V2d.add(screenSize, 4);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), pos,
				shadowSize, false);
		layerManager.getPopupLayer().addPlayable(shadow);
		layerManager.getPopupLayer().addPlayable(worldMap);
		worldMap.getSpriteModel().setRequestedSize(
				new V2d(mapSize, mapSize));

		// Cloud overlays exist only outside Alpha and Omega, each a quarter of the map size,
		// placed by the same tile math as the markers.
		if (!GS.isAlphaOrOmega()) {
			for (String map : cloudedMaps) {
				int variant = 0;
				if (cloudVariants.containsKey(map)) {
					variant = cloudVariants.get(map);
				}
				Icon cloudIcon = new Icon(ctx, new TextureInfo(
						SpecificPack.CLOUD, variant), V2d.V0, false);
				cloudIcon.getSpriteModel().setRequestedSize(
						new V2d(mapSize / 4));
				cloudIcon.setPosition(getMapPosition(map));
				worldMap.add(cloudIcon);
			}
		}

		// the world map is 7 tiles wide in Alpha/Omega and 8 otherwise
		int tileSizeInt = mapSize
				/ (GS.isAlphaOrOmega() ? 7 : 8);
		// For example mapSize 720 gives 90-pixel tiles outside Alpha and Omega and 102 inside
		// them.
		V2d tileSize = new V2d(tileSizeInt);
		// No marker is drawn for map names whose first number is 100 or more, because
		// getMapPosition returns null for them.
		V2d position = getMapPosition(mapName);
		if (position != null) {
			Icon mapPosition = new Icon(ctx, new TextureInfo(
					GS.isAlphaOrOmega() ? OmegaPack.MAP_BORDER
							: SpecificPack.MAP_BORDER, 1), V2d.V0, false);
			mapPosition.getSpriteModel().setRequestedSize(tileSize);
			mapPosition.setPosition(position);
			worldMap.add(mapPosition);
		}

		// Each click on the map toggles the grid: it is created and inserted first among the map's
		// children, or removed and forgotten.
		worldMap.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				if (mapGrid == null) {
					TexturePack worldmapGrid = TexturePack.getTexture("worldmap_grid"
							+ (worldmapId > 0 ? worldmapId : ""), GS
							.isAlphaOrOmega() ? new V2d(14 * 64, 14 * 64)
							: new V2d(16 * 64, 16 * 64));
					mapGrid = new Icon(ctx, new TextureInfo(worldmapGrid),
							V2d.V0);
					mapGrid.getSpriteModel().setRequestedSize(
							worldMap.getSpriteModel().getRequestedSize());
					mapGrid.getSpriteModel().setShiftable(false);
					worldMap.getContainedPlayables().add(0, mapGrid);
				} else {
					worldMap.getContainedPlayables().remove(mapGrid);
					mapGrid = null;
				}

				return true;
			}
		});

		TextureInfo backTexture;
		if (GS.gameType == GAME.OMEGA) {
			backTexture = new TextureInfo(RpgPack.ARROWS, 12);
		} else {
			backTexture = new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE);
		}
		Button button;
		// The close button sits 4.5 tiles right in landscape and 3 in portrait; for example
		// 1280x720 FT with 90-pixel tiles gives (640+405, 360+315) = (1045, 675).
		if (GS.isFT()) {
			button = new Button(ctx, backTexture,
					new V2d(pos.getX() + tileSize.getX()
							* (screenWidth > screenHeight ? 4.5 : 3.0),
							pos.getY() + tileSize.getX()
									* (screenWidth > screenHeight ? 3.5 : 4.5)));
		} else {
			button = new Button(ctx, backTexture, new V2d(
					pos.getX() + tileSize.getX()
							* (screenWidth > screenHeight ? 4.5 : 3.0),
					pos.getY() + tileSize.getX()
							* (screenWidth > screenHeight ? 2.5 : 4.2)));
		}
		button.setSize(UIHelper.getIconSize());
		button.setOnClickListener(new OnClickListener() {
			public boolean onClick() {
				hideWorldMap();
				return true;
			}
		});
		layerManager.getPopupLayer().addPlayable(button);
	}

	/**
	 * Converts a map name "x.y" into an offset on the world-map button, or null when x is 100 or
	 * more; both parts must parse as integers.
	 */
	private V2d getMapPosition(String map) {
		String[] parts = map.split("\\.");
		V2d v = new V2d();
		v.setX(Integer.valueOf(parts[0]));
		v.setY(Integer.valueOf(parts[1]));

		// Maps numbered 100 and above are not drawn on the world map, which also hides their
		// mini-map dot in loadMap.
		if (v.getX() >= 100) {
			return null;
		}
		int posXY = 0;
		if (GS.isAlphaOrOmega()) {
			posXY = mapSize / 7;
		} else {
			posXY = mapSize / 8;
		}
		// The base offset moves grid cell (0,0) away from the button's centre: (-4, -2) tiles for
		// Alpha and Omega and (-1.5, 0.5) tiles otherwise.
		V2d worldMapOffset;
		if (GS.isAlphaOrOmega()) {
			worldMapOffset = new V2d(posXY * -4, posXY * -2);
		} else {
			worldMapOffset = new V2d(-posXY * 1.5, posXY * 0.5);
		}
		// For example mapSize 720 outside Alpha and Omega gives 90-pixel tiles; "3.2" with
		// worldmapPos (0,0) yields (-135, 45) + (270, 180) = (135, 225).
		worldMapOffset.add((v.getX() - worldmapPos.getX()) * posXY,
				(v.getY() - worldmapPos.getY()) * posXY);

		return worldMapOffset;
	}

	/**
	 * Opens the short-lived login connection; its listener either hands over to connectToServer
	 * via connectEvent or ends the game with a message key.
	 */
	private void connectoToInitialServer() {
		L.d(this, "connectoToInitialServer");
		// Kryonet takes the write buffer size and the object buffer size here; the map-server
		// client uses larger ones.
		clientInitial = new Client(32768, 8192);
		// Packet classes must be registered with Kryo before connecting, or the replies cannot be
		// deserialized.
		InitialNetwork.register(clientInitial);
		clientInitial.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				if (object instanceof InitialNetwork.PacketInitialLogged) {
					L.d(this, "InitialNetwork.InitialPacketLogged");
					InitialNetwork.PacketInitialLogged p = (InitialNetwork.PacketInitialLogged) object;
					// The address and map name are stored before the connect task is queued,
					// because connectToServer reads serverAddress.
					serverAddress = p.serverAddress;
					mapName = p.mapName;
					clientInitial.close();
					TaskExecutor taskExecutor = ctx.getTaskExecutor();
					if (taskExecutor != null)
						taskExecutor.addTask(Scenario.this,
								GameEvent.connectEvent, 0);

					// Stores the working credentials and clears player_recommendation, so a
					// recommendation goes out with only one successful login.
					FilesManager filesManager = ctx.getFilesManager();
					if (filesManager != null) {
						filesManager.saveSetting("player_recommendation", "");
						filesManager.saveSetting("login", userLogin);
						filesManager.saveSetting("password", userPass);
					}
				} else if (object instanceof InitialNetwork.PacketLoginError) {
					L.d(this, "LOGIN ERROR!");
					clientInitial.close();
					ctx.getTaskExecutor().addTask(Scenario.this,
							new GameEndEvent("no_such_user"), 0);
				} else if (object instanceof InitialNetwork.PacketClientTooOld) {
					clientInitial.close();
					ctx.getTaskExecutor().addTask(Scenario.this,
							new GameEndEvent("upgrade_game"), 0);
				}
			}
		});
		clientInitial.start();
		try {
			clientInitial.connect(10000, serverInitialAddress.address,
					serverInitialAddress.port);
			// The protocol version goes before the login packet on this connection, as it does on
			// the map server.
			clientInitial.sendTCP(new PacketProtocolVersion(102));
			// The second login field is a space-separated token string, e.g. "lang_en
			// recommendation=x platform=p uid=u pass=…", with the recommendation token only when
			// that setting is non-empty.
			String lang = "lang_"
					+ ctx.getFilesManager().readSetting("language", "");
			String recommendation = ctx.getFilesManager().readSetting(
					"player_recommendation", "");

			if (!recommendation.equals("")) {
				lang += " recommendation=" + recommendation;
			}

			String uniqueId = ctx.getGameListener().getUniqueId();

			String platform = ctx.getGameListener().getPlatform();
			lang += " platform=" + platform;
			lang += " uid=" + uniqueId;
			L.d(this, "platform = " + lang);
			lang += " pass=" + userPass;
			clientInitial.sendTCP(new PacketInitialLoginV2(userLogin, lang));
		} catch (IOException e) {
			e.printStackTrace();
			ctx.getTaskExecutor().addTask(this,
					new GameEndEvent("server_connection_problem"), 0);
		}
	}

	/**
	 * Connects to the map server in serverAddress, clearing the previous map's views first, then
	 * sends the protocol version and credentials.
	 */
	private void connectToServer() {
		L.d(this, "connectToServer");
		final LayerManager layerManager = ctx.getLayerManager();
		final TaskExecutor taskExecutor = ctx.getTaskExecutor();
		final GameListener gameListener = ctx.getGameListener();

		// Returns without connecting when the context no longer has a layer manager, task executor
		// or game listener.
		if (layerManager == null || taskExecutor == null || gameListener == null) {
			return;
		}
		// Clearing the layers and hero lets the new map's creates rebuild the scene and choose the
		// hero again.
		layerManager.getUnitsLayer().clear();
		layerManager.getForegroundLayer().clear();
		hero = null;
		client = new Client(65536, 32768);

		MMONetwork.register(client);
		client.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				// No processing here: objects wait in the vector until the next PACKET_RECEIVED
				// event drains it on the task executor.
				packets.add(object);
			}

			@Override
			public void disconnected(Connection connection) {
				// don't call if server don't register player (wrong login or
				// pass)
				if (logged) {
					TaskExecutor taskExecutor = ctx.getTaskExecutor();
					if (taskExecutor != null)
						taskExecutor.addTask(Scenario.this,
								GameEvent.disconnectedEvent, 0);
				}
			}

			@Override
			public void connected(Connection connection) {
				// Asks Kryonet to measure round-trip time; the resulting Ping objects are queued
				// like any other packet and ignored by processPacket.
				client.updateReturnTripTime();
			}
		});
		client.start();
		try {
			L.d(this, "connecting to port:" + serverAddress.port);
			// Unlike the initial server, a failure here ends the game directly through the game
			// listener rather than through a queued event.
			client.connect(10000, serverAddress.address, serverAddress.port);
		} catch (IOException e) {
			e.printStackTrace();
			ctx.getGameListener().onEndGame("server_connection_problem");
			return;
		}

		L.d(this, "LOGIN!!!");

		this.client.sendTCP(new PacketProtocolVersion(102));
		client.sendTCP(new PacketLoginPacket(userLogin, userPass));
	}

	/**
	 * One listener per packet class; registering again for the same class replaces the previous
	 * listener.
	 */
	@Override
	public void registerPacketListener(Class packetClass,
			PacketListener listener) {
		packetListeners.put(packetClass, listener);
	}

	public Collection<EntityView> getEntities() {
		return entities.values();
	}

	@Override
	public void unregisterPacketListener(Class packetClass) {
		packetListeners.remove(packetClass);
	}

	/**
	 * Dispatches one dequeued packet by type to views, windows and HUD, then offers it to the
	 * listener registered for its exact class; both run for the same packet.
	 */
	protected void processPacket(Object o) {
		if (o instanceof PacketCreateEntityV3) {
			PacketCreateEntityV3 p = (PacketCreateEntityV3) o;
			// The template is cloned so each server entity gets its own view; the clone gets
			// listeners, ids, position and life before init and changeLife.
			EntityView e = entityById.get(p.entityId).clone();

			e.setAnimationManager(getAnimationsManager());
			e.setContextMenuListener(this);
			e.setId(p.entityId);
			e.setUniqueId(p.uniqueId);
			e.setPosition(p.position);
			e.init();
			e.changeLife(p.life);

			int type = p.type;
			int speed = p.speed;
			// A negative speed carries a range instead: speed -3 calls setRange(3) and leaves the
			// speed untouched.
			if (speed >= 0) {
				e.setSpeed(speed);
			} else {
				e.setRange(-speed);
			}

			entities.put(p.uniqueId, e);

			if (e.getSpriteModel().getTextureInfo() == null) {
				ctx.getLayerManager().getUnitsLayer().addPlayable(e);
			} else {
				ctx.getLayerManager().getUnitsLayer().addPlayable(e);
			}

			// Type -2 marks the player's own unit; it becomes the hero only when none exists yet
			// or when the same unique id is created again.
			if (type == -2
					&& (hero == null || e.getUniqueId() == hero.getUniqueId())) {
				hero = e;
				L.d(this, "hide label!");
				hero.hideLabel();
				if (GS.isAlphaOrOmega()) {
					hero.hideLifeBar();
				} else {
					if (!showHpOverHero) {
						hero.hideLifeBar();
					}
				}
				gui.updatePlayerLife(p.life);
			}

			// After the hero check, -2 is treated as 0 so that the hero still appears on the mini
			// map.
			if(type == -2){
				type = 0;
			}

			if (p.label != null) {
				e.setUId(p.label);
			}
			// Negative types other than -2 never reach the mini map.
			if (type >= 0 && e.showOnMiniMap()) {
				miniMap.onEntityCreated(e, type);
			}

			// Entity type 200 triggers the tutorial's npcShow step while a tutorial is running.
			if (p.entityId == 200) {
				if (tutorial != null) {
					tutorial.npcShow();
				}
			}
			((IsometricLayer) ctx.getLayerManager().getUnitsLayer())
					.setNeedSorting();
		} else if (o instanceof PacketMoveEntityV2) {
			PacketMoveEntityV2 p = (PacketMoveEntityV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				moveEntity(view, p.position);
			}
		} else if (o instanceof PacketStopEntityV2) {
			PacketStopEntityV2 p = (PacketStopEntityV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				view.stop();
			}
		} else if (o instanceof PacketAttackEntityV2) {
			PacketAttackEntityV2 p = (PacketAttackEntityV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				view.attack(p.direction);
			}
		} else if (o instanceof PacketDeathEntityV2) {
			PacketDeathEntityV2 p = (PacketDeathEntityV2) o;
			EntityView view = entities.get(p.uniqueId);
			// Deaths are ignored until a hero exists; the near-hero flag comes from isNearHero's
			// distance check.
			if (view != null && hero != null) {
				view.death(isNearHero(view.getPosition()));
				miniMap.onEntityRemoved(view);
				// The hero's own death stops the map client and shows the one-time defeat popup.
				if (view == hero) {
					L.d(this, "hero death, close");
					client.stop();
					showEndGame();
				}
			}
		} else if (o instanceof PacketRemoveEntityV2) {
			PacketRemoveEntityV2 p = (PacketRemoveEntityV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				// The view is removed from the scene and mini map before it is dropped from
				// entities.
				view.remove();
				miniMap.onEntityRemoved(view);
				entities.remove(p.uniqueId);
			}
		} else if (o instanceof PacketChangeLifeV2) {
			PacketChangeLifeV2 p = (PacketChangeLifeV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				view.changeLife(p.life);
				if (view == hero) {
					gui.updatePlayerLife(p.life);
				}
			}
		} else if (o instanceof PacketDropItems) {
			PacketDropItems p = (PacketDropItems) o;
			for (int i = 0; i < p.items.size(); i++) {
				L.d(this, "dropped item=" + p.items.get(i));
				gravepack.addItem(p.items.get(i));
			}
			if (tutorial != null) {
				tutorial.droppedItem();
			}
		} else if (o instanceof PacketOpenTrade) {
			// Uses currentEntity's label, so a trade opens correctly only after setCurrentEntity
			// or execute has recorded the trading partner.
			PacketOpenTrade p = (PacketOpenTrade) o;
			tradeWindow = new TradeWindow(ctx, currentEntity.getUId(), client,
					itemManager, p.gold, p.items, this, gui.getBackpack());
		} else if (o instanceof PacketBackpackItemsV3) {
			PacketBackpackItemsV3 p = (PacketBackpackItemsV3) o;
			// A visible backpack is refreshed in place; otherwise it opens only when no window or
			// popup is showing, and only that path records the level.
			if (gui.getBackpack().isVisible()) {
				gui.getBackpack().update(p.items, p.life, p.maxLife, p.gold,
						p.xp, p.xpLevel, p.atributes, p.levelPoints);
			} else if (!isOpenedWindow()) {
				this.level = p.level;
				gui.getBackpack().show(screenSize, tutorial, gravepack,
						p.items, p.unitItems, p.gold, p.weaponType, p.level,
						p.life, p.maxLife, p.xp, p.xpLevel, p.levelPoints,
						hero.isWoman(), userLogin, p.atributes);
			}
		} else if (o instanceof PacketPlayerParameters) {
			PacketPlayerParameters p = (PacketPlayerParameters) o;
			gui.getBackpack().updateParameters(p.parameters);
		} else if (o instanceof PacketEnterShopV3) {
			PacketEnterShopV3 p = (PacketEnterShopV3) o;
			// Any open window or popup is closed first so the shop is the only foreground window.
			if (isOpenedWindow()) {
				closeForeground();
			}

			gui.getBackpack().setFreeSpace(p.backpackSpace);
			openedShop = new ClientShop(ctx, hero.getWeaponType(), this,
					client, itemManager, p.gold, p.backpackItems, p.shopItems,
					gui.getBackpack(), p.backpackPrices, p.shopPrices);
		} else if (o instanceof PacketChestEnterV2) {
			// The unique id must name a Chest view; its items go to the gravepack just as dropped
			// items do.
			PacketChestEnterV2 p = (PacketChestEnterV2) o;
			Chest chest = (Chest) entities.get(p.uniqueId);
			chest.setOpened();
			for (int i = 0; i < p.items.size(); i++) {
				gravepack.addItem(p.items.get(i));
			}
		} else if (o instanceof PacketQuestReadyV2) {
			PacketQuestReadyV2 p = (PacketQuestReadyV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				view.setQuestReady(p.ready);
			}
		} else if (o instanceof PacketQuestLevelV2) {
			PacketQuestLevelV2 p = (PacketQuestLevelV2) o;
			EntityView view = entities.get(p.uniqueId);
			if (view != null) {
				view.setQuestLevel();
			}
		} else if (o instanceof PacketConversation) {
			// Closing the foreground clears any popup conversation first, so showConversation is
			// not blocked by isTalking.
			closeForeground();
			PacketConversation packet = (PacketConversation) o;
			showConversation(ctx, packet.sentences, Scenario.this);
		} else if (o instanceof PacketLogged) {
			L.d(this, "PacketLogged");
			PacketLogged p = (PacketLogged) o;
			loadMap(p.mapName);
		} else if (o instanceof PacketChangeMap) {
			// Switches map servers: new address and map, old client stopped, per-map toolbox and
			// gravepack cleared, then a fresh connectToServer on this thread.
			PacketChangeMap p = (PacketChangeMap) o;
			serverAddress = p.serverAddress;
			mapName = p.mapName;
			// Cleared before client.stop(), so the old connection's disconnected callback does not
			// queue the disconnect popup.
			logged = false;
			client.stop();
			toolbox.clear();
			gravepack.clear();
			closeForeground();
			connectToServer();
		} else {
			if (o instanceof PacketChatMsg) {
				// Uncoloured chat uses opaque white, 0xFFFFFFFF.
				chatManager.addMessage(((PacketChatMsg) o).id,
						((PacketChatMsg) o).msg, 0xFFFFFFFF);
			} else if (o instanceof PacketChatMsgColored) {
				PacketChatMsgColored p = (PacketChatMsgColored) o;
				chatManager.addMessage(p.id, p.msg, p.color);
			} else if (o instanceof PacketEntitySetTargetV3) {
				PacketEntitySetTargetV3 p = (PacketEntitySetTargetV3) o;
				EntityView view = entities.get(p.uniqueId);
				EntityView target = entities.get(p.targetUniqueId);
				if (view != null) {
					if (target != null) {
						view.setTarget(target, MissileType.getMissile(p.missileType));
					} else {
						view.clearTarget();
					}
				}
			} else if (o instanceof PacketHeroNextLevel) {
				// A level-up resets the hero and the life display to 7 and records the new level.
				PacketHeroNextLevel p = (PacketHeroNextLevel) o;
				hero.changeLife(7);
				gui.updatePlayerLife(7);
				level = p.level;
				ctx.getNotificationsManager().showNotification(
						"LEVEL_UPGRADED", 0);
			} else if (o instanceof PacketPlayerSellItemV2) {
				PacketPlayerSellItemV2 p = (PacketPlayerSellItemV2) o;
				if (!isOpenedWindow()) {
					if (itemsForSold == null || !itemsForSold.isVisible()) {
						itemsForSold = new ItemsForSold(ctx, itemManager, this,
								gui.getBackpack(), p, client, screenSize);
					}
				}
			} else if (o instanceof PacketPlayerSoldItem) {
				PacketPlayerSoldItem p = (PacketPlayerSoldItem) o;
				gui.getBackpack().soldItem(p.itemId, p.itemPrice);
				if (tradeWindow != null) {
					tradeWindow.soldItem(p.itemId, p.itemPrice);
				}
			} else if (o instanceof PacketNotification) {
				PacketNotification p = (PacketNotification) o;
				ctx.getNotificationsManager().showNotification(p.notification, 1);
			} else if (o instanceof Ping) {
				// ping replies need no handling here
			} else if (o instanceof PacketCastedSpellV2) {
				PacketCastedSpellV2 p = (PacketCastedSpellV2) o;
				EntityView entityView = entities.get(p.uniqueId);
				if (entityView != null) {
					entityView.castSpell(p.spellAnimationId, p.spellTime);
				}
			} else if (o instanceof PacketChangedMana) {
				// Mana is shown on the toolbox and, when showHpOverHero is set, over the hero.
				PacketChangedMana p = (PacketChangedMana) o;
				currentMana = p.mana;

				toolbox.setMana(currentMana);

				if (hero != null) {
					if (showHpOverHero) {
						hero.setMana(currentMana, maxMana);
					}
					if (maxMana != 0) {
						// Integer scaling to 0..7, for example mana 30 of 100 gives 30*7/100 = 2;
						// the maxMana check avoids dividing by zero.
						int power = (currentMana * 7 / maxMana);
						lifeParameters.set(0, power);
						gui.updateLifeParameters(lifeParameters);
					}
				}
			} else if (o instanceof PacketChangedMaxMana) {
				PacketChangedMaxMana p = (PacketChangedMaxMana) o;
				// The maximum is stored even without a hero, but clamping and redrawing wait until
				// a hero exists.
				maxMana = p.maxMana;
				if (hero != null) {
					// Current mana never exceeds a lowered maximum, which keeps the scaled value
					// at 7 or below.
					if (currentMana > maxMana) {
						currentMana = maxMana;
					}
					if (maxMana > 0) {
						if (showHpOverHero) {
							hero.setMana(currentMana, maxMana);
						}
						L.d(this, "wtf currentmana=" + currentMana
								+ " max mana=" + maxMana);
						int power = (currentMana * 7 / maxMana);
						lifeParameters.set(0, power);
						gui.updateLifeParameters(lifeParameters);
					}
				}
			} else if (o instanceof PacketAddQuestLog) {
				PacketAddQuestLog p = (PacketAddQuestLog) o;
				addQuestLog(p.id, p.log);
			} else if (o instanceof PacketRemoveQuestLog) {
				PacketRemoveQuestLog p = (PacketRemoveQuestLog) o;
				removeQuestLog(p.id);
			} else if (o instanceof PacketAddToolboxItem) {
				PacketAddToolboxItem p = (PacketAddToolboxItem) o;
				toolbox.addItem(p.itemId);
			} else if (o instanceof PacketRemoveToolboxItem) {
				PacketRemoveToolboxItem p = (PacketRemoveToolboxItem) o;
				toolbox.removeItem(new Integer(p.itemId));
				gui.getBackpack().increaseFreeSpace();
			} else if (o instanceof PacketAuthorizationFailed) {
				L.d(this, "PacketAuthorizationFailed");
				ctx.getGameListener().onEndGame("bad_password");
			} else if (o instanceof PacketBackpackSize) {
				PacketBackpackSize p = (PacketBackpackSize) o;
				gui.getBackpack().setFreeSpace(p.freeSpace);
			} else if (o instanceof PacketLabelColorV2) {
				PacketLabelColorV2 p = (PacketLabelColorV2) o;
				EntityView entityView = entities.get(p.uniqueId);
				if (entityView != null) {
					entityView.setLabelColor(p.color);
				}
			} else if (o instanceof PacketClanNameV2) {
				PacketClanNameV2 p = (PacketClanNameV2) o;
				EntityView entityView = entities.get(p.uniqueId);
				entityView.setClanName(p.name);
			} else if (o instanceof PacketShowOnTheMap) {
				// Markers are added only while the world map is on the popup layer; they vanish
				// with it in hideWorldMap.
				final PacketShowOnTheMap p = (PacketShowOnTheMap) o;
				if (layerManager.getPopupLayer().getContainedPlayables()
						.contains(worldMap)) {
					V2d mapPosition = getMapPosition(p.mapName);
					if (mapPosition != null) {
						// Types 0 and 1 are text labels, 0 light and 1 dark; larger types become
						// icons from UI_ICONS index type - 1.
						if (p.type < 2) {
							// A label at an already used position moves up by a quarter icon
							// width; the check uses equals, so a third label at that spot gets the
							// same shift.
							if (worldMapPoints.contains(mapPosition)) {
								mapPosition
										.add(new V2d(0, UIHelper.getIconSize()
												.getX() / 4));
							}
							worldMapPoints.add(mapPosition);
							// Outside Alpha and Omega, dark text gets a white border and light
							// text a black one; Alpha and Omega use the default font without a
							// border.
							boolean dark = p.type != 0;
							TextInfo textInfo;
							if (!GS.isAlphaOrOmega()) {
								textInfo = new TextInfo(p.label,
										UIHelper.getIconSize().getX() / 4,
										dark ? 0xFF000000 : 0xFFFFFFFF);
								textInfo.setBorderColor(dark ? 0xFFFFFFFF
										: 0xFF000000);
							} else {
								textInfo = new TextInfo(p.label,
										UIHelper.getIconSize().getX() / 4,
										dark ? 0xFF000000 : 0xFFFFFFFF,
										ClientGS.getDefaultFont());
							}
							textInfo.setAlign(TextAlign.CENTER);
							TextLabel worldMapLabel = new TextLabel(ctx,
									textInfo, mapPosition);
							worldMapLabel.getSpriteModel()
									.setContainsRelativePositioning(true);
							worldMap.add(worldMapLabel);
						} else {
							// The icon is placed inside the map's tile: the corner is half a tile
							// back, and p.position scales 0..160 across the tile; with 90-pixel
							// tiles, (80,80) adds 45 on each axis and lands on the centre.
							int tileSize;
							if (GS.isAlphaOrOmega()) {
								tileSize = mapSize / 7;
							} else {
								tileSize = mapSize / 8;
							}
							mapPosition.sub(tileSize / 2);
							V2d tilePos = V2d
									.mul(new V2d(tileSize), p.position);
							tilePos.div(160);
							mapPosition.add(tilePos);
							Icon questIcon = new Icon(ctx, new TextureInfo(
									RpgPack.UI_ICONS, p.type - 1), mapPosition,
									new V2d(UIHelper.getIconSize().getX() / 2),
									false);
							worldMap.add(questIcon);
						}
					}
				}
			} else if (o instanceof PacketPlayerItems) {
				// Player items open a view only for a recorded clicked entity and only when
				// nothing else is open; the recorded entity is used once.
				if (!isOpenedWindow()) {
					if (currentEntity != null) {
						PacketPlayerItems p = (PacketPlayerItems) o;
						gui.openPlayerView(currentEntity, p.items);
						currentEntity = null;
					}
				}
			} else if (o instanceof PacketUnSelectPVPV2) {
				PacketUnSelectPVPV2 p = (PacketUnSelectPVPV2) o;
				EntityView entity = entities.get(p.uniqueId);
				if (entity != null) {
					entity.switchTargetIcon();
				}
			} else if (o instanceof PacketChangeEntitySpeedV2) {
				PacketChangeEntitySpeedV2 p = (PacketChangeEntitySpeedV2) o;
				EntityView entity = entities.get(p.uniqueId);
				if (entity != null) {
					entity.setSpeed(p.speed);
				}
			} else if (o instanceof PacketCastingSpellV2) {
				PacketCastingSpellV2 p = (PacketCastingSpellV2) o;
				EntityView entity = entities.get(p.uniqueId);
				if (entity != null) {
					entity.castingSpell();
				}
			} else if (o instanceof PacketLevelChangeV2) {
				PacketLevelChangeV2 p = (PacketLevelChangeV2) o;
				EntityView entity = entities.get(p.uniqueId);
				// The tutorial starts only for the hero at level 0 on map "0.0", within 10 of
				// (80,80) and with life 7.
				if (entity == hero && p.level == 0 && mapName.equals("0.0")
						&& Calculator.calcDistance(entity.getPosition(), new V2d(80, 80)) < 10 && entity.getLife() == 7) {
					tutorial = new Tutorial(ctx);
					tutorial.start();
				}
				if (entity != null) {
					entity.setLevel(p.level);
				}
				if (entity == hero) {
					level = p.level;
				}
			} else if (o instanceof PacketAvailableSkills) {
				PacketAvailableSkills p = (PacketAvailableSkills) o;
				toolbox.updateSkills(p.availableSkills);
			} else if (o instanceof PacketSkillsReady) {
				toolbox.setSkillsReady();
			} else if (o instanceof PacketUseSkill) {
				PacketUseSkill p = (PacketUseSkill) o;
				toolbox.setUseSkill(p.skillId);
			} else if (o instanceof PacketPerkCooldown) {
				PacketPerkCooldown p = (PacketPerkCooldown) o;
				toolbox.setCooldownSkill(p.perkId, p.time);
			} else if (o instanceof PacketStartWorkingV2) {
				PacketStartWorkingV2 p = (PacketStartWorkingV2) o;
				EntityView entity = entities.get(p.uniqueId);
				if (entity != null) {
					entity.startWorking(WorkType.getWorkById(p.workType),
							p.direction);
				}
			} else if (o instanceof PacketCraftList) {
				PacketCraftList p = (PacketCraftList) o;
				if (!isOpenedWindow()) {
					gui.openCraftingWindow(p.craftedItems, p.backpackItems);
				}
			} else if (o instanceof PacketClanBuildingItems) {
				// Opens the building storage when nothing is open; otherwise an already open
				// storage window is refreshed with the new contents.
				PacketClanBuildingItems p = (PacketClanBuildingItems) o;
				if (!isOpenedWindow()) {
					buildingStorage = new BuildingStorage(ctx, itemManager,
							this, gui.getBackpack(), hero.getWeaponType(),
							p.items, p.backpackItems, client,
							p.buildingMaxStorage);
				} else {
					if (buildingStorage != null) {
						buildingStorage.update(p.items, p.backpackItems,
								p.buildingMaxStorage);
					}
				}
			} else if (o instanceof PacketValidBuildPosition) {
				// Shows the placement preview for the last checked position; while one is shown,
				// further answers are ignored.
				if (buildField == null) {
					PacketValidBuildPosition p = (PacketValidBuildPosition) o;
					// The field takes the template's view size, falling back to 64x64 when the
					// template is missing.
					V2d fieldSize = V2d.V64;
					try {
						fieldSize = entityById.get(buildEntityId)
								.getViewSize();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Tile coordinates go back to pixels plus half the field, e.g. buildPos (10,5)
					// with 64x64 gives (352,192), OK at (320,192) and cancel at (384,192).
					V2d fieldPosition = V2d.mul(buildPos, 32);
					fieldPosition.add(V2d.div(fieldSize, 2));
					buildField = new Icon(ctx, new TextureInfo(
							SpecificPack.BUILD_FIELD, p.valid ? 0 : 1),
							fieldPosition, fieldSize, true);
					// Only a valid position gets an OK button; an invalid one shows only cancel,
					// centred on the field.
					if (p.valid) {
						okButton = new Button(ctx, new TextureInfo(
								RpgPack.UI_CONTROLLS, RpgCategory.OK), V2d.add(
								fieldPosition, new V2d(-32, 0)), true);
						ctx.getLayerManager().getForegroundLayer()
								.addPlayable(okButton);
						okButton.setOnClickListener(new OnClickListener() {
							@Override
							public boolean onClick() {
								removeFieldUI();
								client.sendTCP(new PacketClanBuild(
										buildEntityId, buildPos));
								return true;
							}
						});
					}
					// Both buttons call removeFieldUI, so the next check result can show a new
					// preview.
					cancelButton = new Button(ctx, new TextureInfo(
							RpgPack.UI_CONTROLLS, RpgCategory.CANCEL), V2d.add(fieldPosition,
							p.valid ? new V2d(32, 0) : V2d.V0), true);
					ctx.getLayerManager().getForegroundLayer()
							.addPlayable(cancelButton);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							removeFieldUI();
							return true;
						}
					});
					ctx.getLayerManager().getForegroundLayer()
							.addPlayable(buildField);
				}
			} else if (o instanceof PacketRefreshBackpackItemsV3) {
				// Refreshes go only to an open shop; otherwise they are dropped.
				if (isOpenedWindow() && openedShop != null) {
					PacketRefreshBackpackItemsV3 p = (PacketRefreshBackpackItemsV3) o;
					L.d(this, "refresh backpack items=" + p.items.size()
							+ " prices=" + p.prices.size());
					openedShop.refreshBackpack(p.items, p.gold, p.prices);
				}
			} else if (o instanceof PacketRefreshShopItems) {
				if (isOpenedWindow() && openedShop != null) {
					PacketRefreshShopItems p = (PacketRefreshShopItems) o;
					openedShop.refreshShop(p.items);
				}
			} else if (o instanceof PacketClanFullName) {
				PacketClanFullName p = (PacketClanFullName) o;
				clanInfo.shortName = p.clanName;
				clanInfo.fullName = p.fullName;
			} else if (o instanceof PacketClanGold) {
				PacketClanGold p = (PacketClanGold) o;
				clanInfo.gold = p.gold;
			} else if (o instanceof PacketClanMembers) {
				PacketClanMembers p = (PacketClanMembers) o;
				L.d(this, "get clan members");
				// The members payload is unpacked through LogicGS.getPacketArray and the ranks are
				// stored as received.
				clanInfo.members = LogicGS
						.getPacketArray(p.members);
				clanInfo.ranks = p.ranks;
			} else if (o instanceof PacketCurrentWeapon) {
				// Slot 0 is the main weapon, which also sets the hero's attack sound; slot 1 is
				// the second weapon.
				PacketCurrentWeapon p = (PacketCurrentWeapon) o;
				onChangeWeapon(p.weaponId, 0);
			} else if (o instanceof PacketSecondWeapon) {
				PacketSecondWeapon p = (PacketSecondWeapon) o;
				gui.getBackpack().setSecondWeapon(p.weaponId);
				onChangeWeapon(p.weaponId, 1);
			} else if (o instanceof PacketAvailableSkins) {
				PacketAvailableSkins p = (PacketAvailableSkins) o;
				closeForeground();
				petSkinChooseWindow = new PetSkinChooseWindow(ctx, this,
						p.skinIds, this);
				// Before the first screen resize the window is left for onScreenResize to refresh.
				if (!screenSize.equals(V2d.V0)) {
					petSkinChooseWindow.refresh();
				}
			} else if (o instanceof PacketBackpackCapacity) {
				PacketBackpackCapacity p = (PacketBackpackCapacity) o;
				gui.getBackpack().setCapacity(p.capacity);
				gui.getBackpack().setFreeSpace(p.freeSpace);
			} else if (o instanceof PacketBuildingInfoV3) {
				PacketBuildingInfoV3 p = (PacketBuildingInfoV3) o;
				gui.showBuildingInfo(p);
			} else if (o instanceof PacketBuildingInfoV4) {
				PacketBuildingInfoV4 p = (PacketBuildingInfoV4) o;
				gui.showBuildingInfo(p);
			} else if (o instanceof PacketChangeTextureV3) {
				PacketChangeTextureV3 p = (PacketChangeTextureV3) o;
				EntityView changedView = entities.get(p.uniqueId);
				if (changedView != null) {
					changedView.changeTexture(p.textureNumber);
				}
			} else if (o instanceof PacketSpecialCharactersEntityV2) {
				PacketSpecialCharactersEntityV2 p = (PacketSpecialCharactersEntityV2) o;
				EntityView changedView = entities.get(p.uniqueId);
				if (changedView != null) {
					changedView.setSpecialCharacters(p.specialCharacters);
				}
			} else if (o instanceof PacketMessageNotification) {
				PacketMessageNotification p = (PacketMessageNotification) o;
				gui.updateMessagesCount(p.count, isOpenedWindow());
			} else if (o instanceof PacketUpdateTails) {
				PacketUpdateTails p = (PacketUpdateTails) o;
				// Needs the tiled background that loadMap read.
				tiledBackground.updateBigTile(p.bigTilePosition, p.tiles);
			} else if (o instanceof PacketOutfit) {
				PacketOutfit p = (PacketOutfit) o;
				EntityView entityView = entities.get(p.uniqueId);
				if (entityView != null) {
					Unit unit = (Unit) entityView;
					// The outfit string is split on '$', so "a$b" becomes [a, b]; a null outfit
					// clears the composition, and the view must be a Unit.
					if (p.outfit != null) {
						unit.setComposition(new ArrayList<String>(
								Arrays.asList(p.outfit.split("\\$"))));
					} else {
						unit.setComposition(new ArrayList<String>());
					}
				}
			} else if (o instanceof PacketCurrentAmmo) {
				PacketCurrentAmmo p = (PacketCurrentAmmo) o;
				gui.setAmmoCount(p.count);
			} else if (o instanceof PacketPlaySound) {
				PacketPlaySound p = (PacketPlaySound) o;
				// Sound ids without a definition are ignored.
				Sound s = SoundDefinitions.getSoundById(p.soundId);
				if (s != null) {
					ctx.getEffectsManager().playSound(s.getName());
				}
			} else if (o instanceof PacketPlaySoundFile) {
				PacketPlaySoundFile p = (PacketPlaySoundFile) o;
				ctx.getEffectsManager().playSound(p.soundName);
			} else if (o instanceof PacketContextMenu) {
				PacketContextMenu p = (PacketContextMenu) o;
				EntityView v = entities.get(p.uniqueId);
				if (v != null) {
					v.displayContextMenu(p.menu, getVisibleMapSize(),
							getMapPixelSize());
				}
			} else if (o instanceof PacketContexPoint) {
				// Builds the buttons for a context menu at a map point; they stay in
				// contextButtons until one is clicked or another click clears them.
				final PacketContexPoint p = (PacketContexPoint) o;
				clearContextButtons();
				ArrayList<Integer> menu = p.menu;
				V2d visibleMapSize = getVisibleMapSize();
				V2d size = new V2d(UIHelper.calculateIconSize(visibleMapSize));
				// Rows are a bit tighter than the icon width, for example a 64-pixel icon gives a
				// step of 60.
				int step = (int) (size.getX() / 1.0666666);
				// buttons are laid out in rows of three, columns -1, 0 and 1
				int xPad = -1;
				int yPad = 0;
				// With three or more actions the positions run (-1,0), (0,0), (1,0), then (-1,1)
				// and so on, each times step.
				for (int i = 0; i < menu.size(); i++) {
					V2d pos = new V2d(0, yPad * step);
					// A single button stays at the point. Two buttons sit side by side one row
					// down, at -step/2 and +step/2.
					if (menu.size() > 1) {
						if (menu.size() == 2) {
							int side = i == 0 ? -1 : 1;
							pos = new V2d(side * step / 2, step);
						} else {
							pos = new V2d(xPad * step, yPad * step);
							xPad++;
							if (xPad == 2) {
								xPad = -1;
								yPad += 1;
							}
						}
					}

					final int actionId = menu.get(i);
					Button contextButton = new Button(ctx, new TextureInfo(
							SpecificPack.CONTEXT_BUTTONS, actionId),
							V2d.add(SpriteModel.toSpriteModelPosition(p.position),
									pos), true);
					contextButton.setSize(size);
					contextButtons.add(contextButton);
					contextButton.setOnClickListener(new OnClickListener() {

						@Override
						public boolean onClick() {
							// action 2 opens the tile chooser for building
							if (actionId == 2) {
								// The tile chooser gets the menu's map position; every other
								// action goes to the server as a follower command for that point.
								tileChooseWindow = new TileChooseWindow(ctx,
										Scenario.this, Scenario.this,
										p.position);
								tileChooseWindow.show();
							} else {
								client.sendTCP(new PacketFollowerCommand(
										p.position, actionId));
							}
							clearContextButtons();
							return true;
						}
					});
				}

			} else if (o instanceof PacketPurchaseItem) {
				PacketPurchaseItem p = (PacketPurchaseItem) o;
				ctx.getGameListener().buyItem(p.itemId);
			} else if (o instanceof PacketEntityInfo) {
				// Describes entity templates that are Units; with the pet-skin window open it adds
				// a button that sends "/morph <id>" and closes both windows.
				final PacketEntityInfo p = (PacketEntityInfo) o;
				EntityView entityView = entityById.get(p.id);
				if (entityView != null && entityView instanceof Unit) {
					Icon image = new Icon(ctx, ctx.getEntityViewMaker()
							.getTexture(p.id), V2d.V0, false);
					final MonsterDescription w = new MonsterDescription(ctx,
							image, p.name, p.description);
					if (petSkinChooseWindow != null) {
						Button petSkinButton = new Button(ctx, GS
								.isAlphaOrOmega() ? new TextureInfo(
								RpgPack.UI_CONTROLLS, RpgCategory.OK) : new TextureInfo(
								RpgPack.ACTION_BUTTONS, 4));
						w.addButton(petSkinButton);
						petSkinButton.setOnClickListener(new OnClickListener() {
							public boolean onClick() {
								client.sendTCP(new PacketChatMsg("/morph "
										+ p.id));
								w.close();
								petSkinChooseWindow.close();

								return true;
							}
						});
					}
				}
			} else if (o instanceof PacketUpdatePlayerLife) {
				PacketUpdatePlayerLife p = (PacketUpdatePlayerLife) o;
				gui.updatePlayerLife(p.life);
			} else if (o instanceof PacketClientSettings) {
				// This packet completes the login, which enables attacks, joystick moves and the
				// disconnect popup.
				PacketClientSettings p = (PacketClientSettings) o;
				setClientSettings(p.settings);
				logged = true;
			} else if (o instanceof PacketShowStateIcon) {
				PacketShowStateIcon p = (PacketShowStateIcon) o;
				EntityView v = entities.get(p.uniqueId);
				if (v != null) {
					v.showStateIcon(p.iconId, p.showTime);
				}
			} else if (o instanceof PacketLifeParameters) {
				PacketLifeParameters p = (PacketLifeParameters) o;
				gui.updateLifeParameters(p.values);
			}

			else if (o instanceof PacketCloudedMaps) {
				PacketCloudedMaps p = (PacketCloudedMaps) o;
				cloudedMaps = LogicGS.getPacketArray(p.maps);
			} else if (o instanceof PacketShowAnimation) {
				// The animation goes on the foreground layer and is removed in one of three ways:
				// on reaching endPosition, after p.time seconds, or at its last frame.
				final PacketShowAnimation p = (PacketShowAnimation) o;
				final Icon animation = animationsManager.createAnimation(p.animationId);
				if (animation != null) {
					animation.setPosition(SpriteModel.toSpriteModelPosition(p.startPosition));
					animation.getSpriteModel().setContainsRelativePositioning(false);
					animation.getSpriteModel().setShiftable(true);

					if(p.endPosition!=null){
						animation.getSpriteModel().setPositionModifier(new PositionModifier(ctx, SpriteModel.toSpriteModelPosition(p.endPosition),
								p.time, new EventReceiver() {
							
							@Override
							public boolean onEvent(Event event) {
								ctx.getLayerManager().getForegroundLayer().remove(animation);
								return true;
							}
						}));
					}else{
						// p.time counts seconds, so 3 schedules the removal after 3000.
						if(p.time > 0){
							ctx.getTaskExecutor().addTask(new EventReceiver() {
								
								@Override
								public boolean onEvent(Event event) {
									ctx.getLayerManager().getForegroundLayer().remove(animation);
									return true;
								}
							}, new SpellEndEvent(animation), p.time*1000);
						}else{
							((AnimationModifier)animation.getSpriteModel().getAnimationModifier()).setFrameAction(animation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {

								@Override
								public void run() {
									ctx.getLayerManager().getForegroundLayer().remove(animation);
								}
							});
						}
					}
					
					ctx.getLayerManager().getForegroundLayer().addPlayable(animation);
				}
				
			} else if(o instanceof PacketMultiTrade){
				// An existing multi-trade window is replaced; any other open window is closed
				// through closeForeground(false) before the new one opens.
				PacketMultiTrade p = (PacketMultiTrade) o;
				if(isOpenedWindow()){
					if(multiTradeWindow != null){
						multiTradeWindow.close();
					}else{
						closeForeground(false);
					}
				}
				multiTradeWindow = new MultiTradeWindow(ctx, p.player, client, itemManager, p.playerItems, p.playerGold, p.ourItems, p.ourGold, p.backpackItems, p.backpackGold, this, gui.getBackpack());
			} else if(o instanceof PacketMultiTradeAccept){
				// Each acceptance is recorded and the window closes once both sides have accepted;
				// any refusal closes it at once.
				PacketMultiTradeAccept p = (PacketMultiTradeAccept) o;
				if(multiTradeWindow != null){
					if(p.accept){
						multiTradeWindow.setAccept(p.player, p.accept);
						if(multiTradeWindow.isBothAccepted()){
							multiTradeWindow.close();
						}
					}else{
						multiTradeWindow.close();
					}
				}
			} else if(o instanceof PacketAFKCheck){
				// Shows a one-line check; only OK answers with the server's seed, and nothing is
				// sent on any other close.
				final int seed = ((PacketAFKCheck)o).seed;
				
				ArrayList<Sentence> sentences = new ArrayList<Sentence>();
				sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("afk_check")));
				showConversation(ctx, sentences, new ConversationListener() {
					
					@Override
					public void onConversationEnd(boolean ok) {
						if(ok){
							sendPacket(new PacketAFKAnswer(seed));
						}			
					}
				});
				
				// The OK button is moved sideways by (nextInt(7) - 4) icon widths, e.g. 6 gives
				// two widths right, and cancel is removed so OK is the only answer.
				if(conversation != null){
					V2f oldPos = conversation.getButtonOk().getSpriteModel().getPosition();
					conversation.getButtonOk().getSpriteModel().setPosition(new V2d(oldPos.getX()+(RandomGenerator.nextInt(7)-4)*UIHelper.getIconSize().getX(), oldPos.getY()));
					ctx.getLayerManager().getPopupLayer().remove(conversation.getButtonCancel());
				}
			}
		}

		// Registered listeners see the packet after the built-in handling.
		if (packetListeners.containsKey(o.getClass())) {
			if (packetListeners.get(o.getClass()).onReceivePacket(o)) {
				return;
			}
		}
	}

	/**
	 * Reads settings by index: 0 max zoom-out, 1 clan minimum level, 2 to 4 world-map id and
	 * origin, 5 map type; the list must not be empty.
	 */
	private void setClientSettings(ArrayList<Integer> settings) {
		maxZoomOut = settings.get(0);
		clanInfo.minimumLevel = 10;
		if (settings.size() > 1) {
			clanInfo.minimumLevel = settings.get(1);
		}
		// The world-map values are read only when all three are present, i.e. at least five
		// entries.
		if (settings.size() > 4) {
			worldmapId = settings.get(2);
			worldmapPos.setX(settings.get(3));
			worldmapPos.setY(settings.get(4));
		}

		if (settings.size() > 5) {
			int newMapType = settings.get(5);
			MapType type;
			// An unknown map type index falls back to FOREST.
			if (newMapType < MapType.values().length) {
				type = MapType.values()[newMapType];
			} else {
				type = MapType.FOREST;
			}

			// Music restarts only when the map type changes; Alpha and Omega games use one
			// playlist for every type.
			if (mapType == null || type != mapType) {
				mapType = type;
				List<String> music;
				if(GS.isAlphaOrOmega()){
					music = Arrays.asList(new String[] {
							"soundtrack_echoes_of_time",
							"soundtrack_lost_time",
							"soundtrack_night_of_chaos" });
				}else{
					switch (mapType) {
					case DUNGEON:
						music = Arrays.asList(new String[] {
								"soundtrack_dark_corridors", "soundtrack_descent",
								"soundtrack_pandorum", "soundtrack_whispers" });
						break;
					case SNOWLAND:
						music = Arrays.asList(new String[] {
								"soundtrack_dreamweaver", "soundtrack_moth",
								"soundtrack_pandorum" });
						break;
					case TAVERN:
						music = Arrays
								.asList(new String[] { "soundtrack_tavern" });
						break;
					default:
						music = Arrays.asList(new String[] {
								"soundtrack_noctilucent", "soundtrack_ume",
								"soundtrack_wave_function" });
						break;
					}
				}

				// Shuffling the fixed-size list is allowed because only elements are swapped.
				Collections.shuffle(music);
				ctx.getEffectsManager().playMusic(music);
			}

		}
	}

	/**
	 * Starts the walk, moves the mini-map marker and marks the isometric layer for re-sorting so
	 * draw order follows the new position.
	 */
	private void moveEntity(EntityView e, V2d v) {
		e.walk(v);
		miniMap.onEntityPositionChanged(e);
		((IsometricLayer) ctx.getLayerManager().getUnitsLayer())
				.setNeedSorting();
	}

	/**
	 * Weapon id -1 means an empty slot; only slot 0 changes the hero's attack sound, which is the
	 * item's sound when it has one and none otherwise.
	 */
	@Override
	public void onChangeWeapon(int weaponId, int place) {
		if (weaponId != -1) {
		Item item = itemManager.createItemById(weaponId);
			gui.onChangeWeapon(item, place);
			if (place == 0 && hero != null) {
				if (item.hasParam(ItemParam.SOUND)) {
					hero.setCurrentAttackSound(item.getSound());
				} else {
					hero.setCurrentAttackSound(null);
				}
			}
		} else {
			gui.onChangeWeapon(null, place);
			if (place == 0 && hero != null) {
				hero.setCurrentAttackSound(null);
			}
		}
	}

	/**
	 * Removes the preview and both buttons; nulling buildField lets the next
	 * PacketValidBuildPosition show a fresh preview.
	 */
	protected void removeFieldUI() {
		ctx.getLayerManager().getForegroundLayer().remove(buildField);
		ctx.getLayerManager().getForegroundLayer().remove(okButton);
		ctx.getLayerManager().getForegroundLayer().remove(cancelButton);
		buildField = null;
	}

	private boolean isHeroOnBottom() {
		return hero != null
				&& (hero.getSpriteModel().getPosition().getY() < 200);
	}

	/**
	 * Loads the tileset for the map, registers it with the game listener and sizes the mini map to
	 * it.
	 */
	private void loadMap(String mapName) {
		System.gc();
		ctx.getAnalytics().setScreenName(mapName);
		try {
			// When reading fails the error is printed and execution continues with whatever
			// tiledBackground held before.
			tiledBackground = readTiledBackgroundLevel(mapName);
			tiledBackground.updateSurroundingTiles();
			L.d(this, "load map=" + mapName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ctx.getGameListener().registerTiledBackground(tiledBackground);
		// The mini-map dot is shown only for maps that have a world-map position.
		boolean showDotOnMiniMap = getMapPosition(mapName) != null;
		// The mini-map size is tiles times big-tile size / 32, for example 10 tiles of 128 give
		// 40.
		int mapMiniMapWidth = tiledBackground.getMapTilesSize().getX()
				* tiledBackground.getBigTileSize() / 32;
		int mapMiniMapHeight = tiledBackground.getMapTilesSize().getY()
				* tiledBackground.getBigTileSize() / 32;
		miniMap.init(new V2d(mapMiniMapWidth, mapMiniMapHeight), mapName,
				showDotOnMiniMap, gui.getMiniMapBorder());
		// A non-null value means a mini-map-only resize has already arrived, so the mini map can
		// be laid out now.
		if (mapScreenSize != null) {
			miniMap.update();
		}
		// Views created before this call are forgotten, so creates for the new map must be
		// processed after PacketLogged.
		entities.clear();
		ctx.getGameListener().putCustomDataForBugReport("map_name", mapName);
	}

	private void hideWorldMap() {
		worldMapPoints.clear();
		// Clears the entire popup layer, not only the map, and then restores input through
		// onWindowClosed.
		layerManager.getPopupLayer().clear();
		mapGrid = null;
		onWindowClosed();
	}

	public Tutorial getTutorial() {
		return tutorial;
	}
	
	/**
	 * Last size from a mini-map-only resize; non-null tells loadMap it may update the mini map.
	 */
	private V2d mapScreenSize;

	/**
	 * Routes task and input events; events not fully handled here fall through to the layer
	 * manager at the end.
	 */
	@Override
	public boolean onEvent(Event e) {
		// Drains every queued packet in arrival order, then schedules the next drain after a delay
		// of 60.
		if (e.getEventType() == GameEvent.PACKET_RECEIVED) { // queued packets
			while (!packets.isEmpty()) {
				processPacket(packets.remove(0));
			}
			ctx.getTaskExecutor().addTask(this, GameEvent.packetEvent,
					60);
			return true;
		} else if (e.getEventType() == Event.SCREEN_RESIZED) {
			onScreenResize((ScreenResizeEvent) e);
			return true;
		} else if (e.getEventType() == Event.KEY_BACK) {
			if (!closeForeground()) {
				if (client != null) {
					L.d(this, "key back, close");
					client.close();
				}
				ctx.getGameListener().onEndGame(null);
			}
			return true;
		} else if (e.getEventType() == Event.JOYSTICK_MOVE) {
			if (logged) {
				Direction direction = ((JoystickEvent) e).getDirection();
				client.sendTCP(new PacketMoveHero(direction));
				return true;
			}
		} else if (e.getEventType() == Event.JOYSTICK_FIRE) {
			if (ctx.getGameListener().isJoystickEnabled()) {
				layerManager.getHudLayer().remove(upButton);
				layerManager.getHudLayer().remove(downButton);
				layerManager.getHudLayer().remove(rightButton);
				layerManager.getHudLayer().remove(leftButton);
			}
			if (!logged) {
				return true;
			}
			attack();
			
			return true;
		} else if (e.getEventType() == Event.TEXT_INPUT) {
			TextInputEvent inputEvent = (TextInputEvent) e;
			String text = inputEvent.getText();
			ctx.getGameListener().hideTextInput();
			if (text.length() > 0) {
				inputEvent.getListener().onTextEntered(text);
			}
			gui.hideTextInput();
			return true;
		} else if (e.getEventType() == GameEvent.END_GAME) {
			GameEndEvent gameEndEvent = (GameEndEvent) e;
			ctx.getGameListener().onEndGame(gameEndEvent.getMessage());
		} else if (e.getEventType() == Event.START) { // connect to the initial server
			connectoToInitialServer();
			return true;
		} else if (e.getEventType() == GameEvent.CONNECT_EVENT) { // connect to the map server
			connectToServer();
			return true;
		} else if (e.getEventType() == GameEvent.DISCONNECTED_EVENT) {
			if (!finished) {
				V2d pos = V2d.div(screenSize, 2);
				shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), pos,
						V2d.add(screenSize, 4), false);
				Button disconnected = new Button(ctx, new TextureInfo(
						SpecificPack.DISCONNECTED, 0), pos, false);
				disconnected.getSpriteModel().setRequestedSize(
						UIHelper.getScaledIconSize(2.0f));
				ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
				ctx.getLayerManager().getPopupLayer()
						.addPlayable(disconnected);

				disconnected.setOnClickListener(new OnClickListener() {
					public boolean onClick() {
						ctx.getGameListener().onEndGame(null);
						return true;
					}
				});
			}
		} else if (e.getEventType() == Event.SINGLE_CLICK) { // touch down
			// Open context buttons get the click first; a hit runs that button and clears all of
			// them.
			for (int i = 0; i < getContextButtons().size(); i++) {
				if (getContextButtons().get(i).onEvent(e)) {
					clearContextButtons();
					return true;
				}
			}

			// World clicks count only when no layer consumed the event and no popup or window is
			// visible.
			if (!layerManager.onEvent(e)
					&& !layerManager.getPopupLayer().isVisible()
					&& !layerManager.getWindowLayer().isVisible()) {
				clearContextButtons();
				// While placing a building, a click moves the placement to the clicked tile and
				// asks the server to check it again.
				if (buildField != null) {
					removeFieldUI();
					this.buildPos = ((UIEvent) e).getShiftedPosition();
					adjustBuildPos();
					client.sendTCP(new PacketCheckValidBuildPosition(
							buildEntityId, buildPos));
					return true;
				}
				if(tapToMove){
					// Outside Alpha and Omega with the joystick on, clicks inside the joystick's
					// rectangle, bounded by parameters 3 and 1 plus the offset in parameter 0, do
					// not move the hero.
					if (!GS.isAlphaOrOmega() && ctx.getGameListener().isJoystickEnabled()) {
						V2d mousePos = ((UIEvent) e).getPosition();
						ArrayList<V2d> joystickParameters = gui.getJoystickParameters();
						if (mousePos.getX() < joystickParameters.get(3).getX()+joystickParameters.get(0).getX() && mousePos.getY() < joystickParameters.get(1).getY()+joystickParameters.get(0).getY()) {
							return true;
						}
					}
					
					// Pixel to tile, for example (640,320) / 32 = (20,10).
					V2d pos = ((UIEvent) e).getShiftedPosition();
					pos.div(32);

					if (client != null) {
						client.sendTCP(new PacketClickedMapPoint(pos));
					}	
				}
			}
			return true;
		}
		return layerManager.onEvent(e);
	}

	/**
	 * Turns pixel coordinates into tile coordinates; ids 4030 and 4031 snap to multiples of 4
	 * tiles, e.g. 300 gives 300/128 = 2, then 8, while other ids give 300/32 = 9.
	 */
	private void adjustBuildPos() {
		if (buildEntityId == 4030 || buildEntityId == 4031) {
			buildPos.div(128);
			buildPos = V2d.mul(buildPos, 4);
		} else {
			buildPos.div(32);
		}
	}

	/**
	 * A mini-map-only resize just refreshes the mini map; a full resize re-lays out the HUD,
	 * joystick, fire button and popups for the new size.
	 */
	private void onScreenResize(ScreenResizeEvent e) {
		L.d(this, "screen resize " + e.getSize() + " map "
				+ e.isMiniMapOnly());
		if (e.isMiniMapOnly()) {
			if (miniMap != null && tiledBackground != null) {
				miniMap.update();
			}
			mapScreenSize = e.getSize();
			return;
		}
		// Stored before the layouts below, which all read screenSize.
		screenSize = e.getSize();
		ctx.getLayerManager().setScreenSize(screenSize);
		// A full resize drops all popups and closes the shop and multi-trade windows instead of
		// laying them out again. The world map and the end-game popup are shown again below.
		boolean worldMapShown = layerManager.getPopupLayer().getContainedPlayables().contains(worldMap);
		boolean endGameShown = layerManager.getPopupLayer().getContainedPlayables().contains(endGameButton);
		ctx.getLayerManager().getPopupLayer().clear();
		if (openedShop != null) {
			openedShop.close();
			openedShop = null;
		}

		if (multiTradeWindow != null) {
			multiTradeWindow.close();
			multiTradeWindow = null;
		}

		if (conversation != null) {
			conversation.screenResized(screenSize);
		}

		// The FPS counter is rebuilt and placed at 0.1 and 0.4 icon widths from the corner.
		if (showFps) {
			if (fps != null) {
				layerManager.getHudLayer().remove(fps);
			}
			fps = new FPS(ctx, new V2d());
			layerManager.getHudLayer().addPlayable(fps);
			fps.getSpriteModel().setPosition(
					new V2d(UIHelper.getIconSize().getX() * 0.1, UIHelper
							.getIconSize().getX() * 0.4));
		}
		
		// The world map is rebuilt rather than moved because its size comes from the new screen.
		if(worldMapShown){
			hideWorldMap();
			showWorldMap();
		}
		
		// The fire button is 1.75 icons and the joystick arrows one icon.
		final V2d iconSize = UIHelper.getIconSize();
		this.fireButton.getSpriteModel().setRequestedSize(
				UIHelper.getScaledIconSize(1.75f));
		rightButton.getSpriteModel().setRequestedSize(iconSize);
		leftButton.getSpriteModel().setRequestedSize(iconSize);
		downButton.getSpriteModel().setRequestedSize(iconSize);
		upButton.getSpriteModel().setRequestedSize(iconSize);

		// The fire button sits inside the right margin, its centre half its size from the edge.
		fireButton.setPosition(new V2d(screenSize.getX()
				- fireButton.getSpriteModel().getRequestedSize().getX() / 2
				- UIHelper.getRightMargin(), fireButton.getSpriteModel()
				.getRequestedSize().getY()
				/ 2 + UIHelper.getBottomMargin() * 0.4));

		gui.resize(screenSize);
		chatManager.setScreenSize(screenSize);
		gravepack.setSreenSize(screenSize);

		// The defeat popup is re-centred, and added back only if it was showing before the clear.
		if (shadow != null && endGameButton != null) {
			V2d pos = V2d.div(screenSize, 2);
			shadow.setPosition(pos);
			endGameButton.setPosition(pos);
			shadow.getSpriteModel().setRequestedSize(
					V2d.add(screenSize, 4));
			if (endGameShown) {
				layerManager.getPopupLayer().addPlayable(shadow);
				layerManager.getPopupLayer().addPlayable(endGameButton);
			}
		}

		// Joystick parameters 1 to 4 are the up, down, right and left positions.
		ArrayList<V2d> joystickParameters = gui.getJoystickParameters();
		upButton.setPosition(joystickParameters.get(1));
		downButton.setPosition(joystickParameters.get(2));
		rightButton.setPosition(joystickParameters.get(3));
		leftButton.setPosition(joystickParameters.get(4));

		ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME, MOVING_MINIMUM_RANGE, joystickParameters);

		if (petSkinChooseWindow != null) {
			petSkinChooseWindow.refresh();
		}

		toolbox.show();
	}

	/**
	 * Only sends an attack request; the server decides the result.
	 */
	private void attack() {
		if (logged) {
			client.sendTCP(new PacketAttackHero());
		}
	}

	/**
	 * Stops both Kryonet clients on a new thread, then releases the layers and clears the maps;
	 * layerManager is null afterwards.
	 */
	public void release() {
		L.d(this, "scenario release");

		Thread t = new Thread() {
			@Override
			public void run() {
				if (client != null) {
					client.stop();
				}
				if (clientInitial != null) {
					clientInitial.stop();
				}
			}
		};
		t.start();

		layerManager.release();
		layerManager = null;

		entities.clear();

		entityById.clear();

		packetListeners.clear();
	}

	/**
	 * Runs once per session; setting finished also suppresses the later disconnect popup.
	 */
	private void showEndGame() {
		if (!finished) {
			toolbox.close();
			finished = true;
			V2d pos = V2d.div(screenSize, 2);
			shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), pos,
					V2d.add(screenSize, 4), false);
			endGameButton = new Button(ctx, new TextureInfo(
					SpecificPack.DEFEATED, 0), pos);
			endGameButton.setSize(UIHelper.getScaledIconSize(4));
			endGameButton.setOnClickListener(new OnClickListener() {
				public boolean onClick() {
					ctx.getGameListener().onEndGame(null);
					return true;
				}
			});
			layerManager.getPopupLayer().addPlayable(shadow);
			layerManager.getPopupLayer().addPlayable(endGameButton);
			ctx.getAnalytics().trackGameEnd(false, ctx.getCurrentLevelName());
		}
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public V2d getScreenSize() {
		return screenSize;
	}

	/**
	 * The quest-log indicator switches on when the first entry arrives; a repeated id replaces its
	 * text.
	 */
	public void addQuestLog(int questId, String msg) {
		if (questLog.isEmpty()) {
			gui.updateQuestLog(true);
		}
		questLog.put(questId, msg);
	}

	/**
	 * The indicator switches off whenever the log is empty after removal, including removal of an
	 * unknown id.
	 */
	public void removeQuestLog(int questId) {
		questLog.remove(questId);
		if (questLog.isEmpty()) {
			gui.updateQuestLog(false);
		}
	}

	@Override
	public HashMap<Integer, String> getQuestLog() {
		return questLog;
	}

	/**
	 * Reads maps/<name>.tileset from assets and tags the result with the map name.
	 */
	private TiledBackground readTiledBackgroundLevel(String mapName)
			throws IOException {
		InputStream is = ctx.getFilesManager().openAssetsInputStream(
				"maps/" + mapName + ".tileset");
		TiledBackground tiledBackground = TiledBackground
				.readTiledBackground(is);
		IOUtil.closeQuietly(is);
		tiledBackground.setMapName(mapName);
		return tiledBackground;
	}

	/**
	 * Reports to the server how an NPC conversation ended, except the quest log's own closing.
	 */
	@Override
	public void onConversationEnd(boolean ok) {
		if(questLogOpened){
			questLogOpened = false;
			return;
		}
		
		if (ok) {
			client.sendTCP(new PacketConversationFinished());
		} else {
			client.sendTCP(new PacketConversationCancelled());
		}
	}

	public void preUpdate() {
		if (fps != null) {
			fps.countFPS();
		}
	}

	/**
	 * Forgets every window reference without closing those windows, and restores joystick input
	 * parameters.
	 */
	@Override
	public void onWindowClosed() {
		L.d(this, "onWindowClosed");
		ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME, MOVING_MINIMUM_RANGE, gui.getJoystickParameters());
		multiTradeWindow = null;
		tradeWindow = null;
		openedShop = null;
		itemsForSold = null;
		buildingStorage = null;
		petSkinChooseWindow = null;
		gui.onWindowClosed();
	}

	/**
	 * Passing null parameters turns off joystick input handling while a window is open.
	 */
	@Override
	public void onWindowOpened() {
		ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME, MOVING_MINIMUM_RANGE, null);
		gui.onWindowOpened();
	}

	/**
	 * Any content on the window or popup layer counts as an open window.
	 */
	private boolean isOpenedWindow() {
		return ctx.getLayerManager().getWindowLayer()
				.getContainedPlayables().size() > 0
				|| ctx.getLayerManager().getPopupLayer()
						.getContainedPlayables().size() > 0;
	}

	@Override
	public boolean closeForeground() {
		return closeForeground(true);
	}

	/**
	 * Closes the topmost foreground element and returns whether anything was closed; with
	 * needToStop false, clearing popups does not stop it from closing one more window.
	 */
	public boolean closeForeground(boolean needToStop) {
		if (!ctx.getLayerManager().getPopupLayer()
				.getContainedPlayables().isEmpty()) {
			ctx.getLayerManager().getPopupLayer().clear();
			onWindowClosed();
			conversation = null;
			questLogOpened = false;
			if(needToStop){
				return true;	
			}
			
		}
		// The sell list, then GUI windows, then the other windows in the order below, close one
		// per call.
		if (itemsForSold != null && itemsForSold.isVisible()) {
			itemsForSold.close();
			itemsForSold = null;
			return true;
		}
		if (gui.close()) {
			return true;
		}
		if (openedShop != null) {
			openedShop.close();
			openedShop = null;
		} else if (layerManager.getPopupLayer().getContainedPlayables()
				.contains(worldMap)) {
			hideWorldMap();
		} else if (tradeWindow != null) {
			tradeWindow.close();
			tradeWindow = null;
		} else if(multiTradeWindow != null){
			client.sendTCP(new PacketMultiTradeAccept(multiTradeWindow.getPlayer(), false));
			multiTradeWindow.close();
			multiTradeWindow = null;
		} else if (buildingStorage != null) {
			buildingStorage.close();
			buildingStorage = null;
		} else if (petSkinChooseWindow != null) {
			petSkinChooseWindow.close();
			petSkinChooseWindow = null;
		} else if (tileChooseWindow != null) {
			tileChooseWindow.close();
			tileChooseWindow = null;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public ClanClientInfo getClan() {
		return clanInfo;
	}

	@Override
	public int getLevel() {
		return level;
	}

	/**
	 * Starts placement at the screen centre; camera plus half the screen equals the hero's sprite
	 * position, e.g. hero (1000,600) on 1280x720 gives (360,240) + (640,360) = (1000,600).
	 */
	@Override
	public void onChooseBuildingPosition(int buildingEntityId) {
		closeForeground();

		this.buildEntityId = buildingEntityId;
		V2d pos = V2d.div(screenSize, 2);
		
		float x = hero.getSpriteModel().getPosition().getX() - screenSize.getX() / 2;
		float y = hero.getSpriteModel().getPosition().getY() - screenSize.getY() / 2;
		V2d cameraPosition = new V2d(x, y);
		pos = V2d.add(cameraPosition, pos);
		// Converts to map coordinates, then multiplies by 32 into pixels so adjustBuildPos can
		// snap and divide as it does for clicks.
		pos = SpriteModel.fromSpriteModelPosition(pos);
		
		this.buildPos = pos;
		this.buildPos.mul(32);
		adjustBuildPos();
		client.sendTCP(new PacketCheckValidBuildPosition(buildEntityId,
				buildPos));
	}

	@Override
	public AnimationsManager getAnimationsManager() {
		return animationsManager;
	}

	/**
	 * Near means a distance below 20 from the hero; without a hero nothing is near.
	 */
	@Override
	public boolean isNearHero(V2d pos) {
		if (hero != null) {
			return Calculator.calcDistance(hero.getPosition(), pos) < 20;
		} else {
			return false;
		}
	}

	@Override
	public V2d getVisibleMapSize() {
		return ctx.getGameListener().getVisibleGameWorld();
	}

	@Override
	public Client getClient() {
		return client;
	}

	/**
	 * An open conversation blocks new ones until it is closed.
	 */
	public boolean isTalking(){
		return conversation != null && !conversation.isClosed();
	}
	
	@Override
	public void showConversation(GameContext ctx,
			ArrayList<Sentence> sentences, ConversationListener conversationListener) {
		// A request arriving while talking is dropped without calling its listener.
		if (!isTalking()) {
			conversation = new Conversation(ctx,
					sentences, conversationListener);
		}
	}

	/**
	 * Needs a loaded tiled background.
	 */
	@Override
	public V2d getMapPixelSize() {
		return tiledBackground.getMapPixelSize();
	}

	/**
	 * Does nothing until the map-server client exists.
	 */
	public void sendPacket(Object packet) {
		if (client != null) {
			client.sendTCP(packet);
		}
	}

	/**
	 * Shows every quest entry as a conversation page; questLogOpened is set first so its end is
	 * not reported to the server.
	 */
	public boolean openQuestLog() {
		ArrayList<Sentence> sentences = new ArrayList<Sentence>();
		for (String log : questLog.values()) {
			sentences.add(new Sentence(false, log));
		}
		questLogOpened = true;
		showConversation(ctx, sentences, this);
		if(conversation != null){
			// A single entry has no OK button; several entries turn OK into a NEXT button.
			if(sentences.size() == 1){
				ctx.getLayerManager().getPopupLayer().remove(conversation.getButtonOk());
				conversation.screenResized(screenSize);
			}else{
				conversation.getButtonOk().setTextureInfo(new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.NEXT));
			}
		}
		return true;
	}

	/**
	 * Sends typed text as chat, except "/disconnect", which closes the client and sends nothing.
	 */
	public void openMessageInput() {
		ctx.getGameListener().showTextInput(TextInputType.TEXT,
				new TextInputListener() {
					@Override
					public void onTextEntered(String text) {
						gui.hideTextInput();
						if (client != null && text.length() > 0) {
							if (text.startsWith("/crash")) {
								int i = 4 / 0;
							} else if (text.startsWith("/disconnect")) {
								client.close();
								return;
							}
							client.sendTCP(new PacketChatMsg(text));
						}
					}
				}, "");
	}

	@Override
	public void openBackpack() {
		sendPacket(new PacketOpenBackpack());
	}

	@Override
	public Unit getHero() {
		return (Unit) hero;
	}

	/**
	 * Asks the server for message notifications; the answer arrives as PacketMessageNotification.
	 */
	public void openMessageNotification() {
		sendPacket(new PacketMessageNotification());
	}

	public ItemManager getItemManager() {
		return itemManager;
	}

	@Override
	public EntityView getEntity(int id) {
		return entityById.get(id);
	}

	@Override
	public int getMargin() {
		return gui.getMargin();
	}

	@Override
	public void setCurrentEntity(EntityView clickedEntity) {
		this.currentEntity = clickedEntity;
	}

	@Override
	public HashMap<Integer, Perk> getPerks() {
		return perks;
	}

	@Override
	public BuildingDescription getBuildingsDescription() {
		return buildingsDescription;
	}


	private void clearContextButtons() {
		contextButtons.clear();
	}
	
	public ArrayList<Button> getContextButtons() {
		return contextButtons;
	}

	@Override
	public void getContextMenu(EntityView v) {
		getClient().sendTCP(new PacketGetContextMenu(v.getUniqueId()));
	}

	/**
	 * Records the entity as current, then runs the chosen menu action, asking for confirmation
	 * first where needed.
	 */
	@Override
	public void execute(final EntityView v, final int actionId) {
		setCurrentEntity(v);
		// 10: private message, 8: sell building, 3: remove pet
		if(actionId == 10){
			ctx.getGameListener().showTextInput(TextInputType.TEXT,
					new TextInputListener() {
						@Override
						public void onTextEntered(String text) {
							// Spaces in the label become '+', e.g. "Dark Knight" and "hi" give "/w
							// Dark+Knight hi".
							String msg = "/w "+ v.getUId().replaceAll(" ", "+") + " " + text;
							getClient().sendTCP(
									new PacketChatMsg(msg));
						}
					}, "PM:");
		} else if(actionId == 8 || actionId == 3){
			// Both actions first show a confirmation text and send the command only on OK.
			ArrayList<Sentence> sentences = new ArrayList<Sentence>();
			sentences.add(new Sentence(false, ctx.getNotificationsManager().getString(actionId == 8 ? "sell_building_confirmation" : "remove_pet_confirmation")));
			showConversation(ctx, sentences, new ConversationListener() {
				@Override
				public void onConversationEnd(boolean ok) {
					if(ok){
						getClient().sendTCP(
								new PacketFollowerCommandV2(v.getUniqueId(), actionId));
					}
				}
			});
		} else{
			// Every other action goes straight to the server for that entity.
			getClient().sendTCP(new PacketFollowerCommandV2(v.getUniqueId(), actionId));
		}
	}

	/**
	 * Returns a template's STOP texture and loads each of its packs first; the id must be a Unit
	 * template.
	 */
	@Override
	public TextureInfo getTexture(int id) {
		Unit v = (Unit) getEntity(id).clone();
		TextureInfo textureInfo = v.getTextureInfo(UnitStateDefinitions.STOP);
		for(Pack p : textureInfo.getPacks()){
			ctx.getGameListener().loadEntityPack(v, p);
		}
		return textureInfo;
	}

	public boolean isLogged() {
		return logged;
	}
	
	/**
	 * Closing the client fires the disconnected callback, which shows the disconnect popup when
	 * logged.
	 */
	public void disconnect(){
		L.d(this, "force disconnect");
		if (client != null) {
			client.close();
		}
	}
	
	/**
	 * Queues the start event again, which logs in through the initial server and reconnects to a
	 * map server.
	 */
	public void connect(){
		ctx.getTaskExecutor().addTask(Scenario.this, Event.startEvent, 0);
	}
	
	
}
