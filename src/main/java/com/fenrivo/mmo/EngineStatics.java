/*
 * Holds shared string constants: level name affixes, texture and sound directories with the sound
 * file extension, keys and default values for user preferences, and the names of the backup
 * preference store and the settings file. Nothing here is computed; callers read these values
 * directly.
 */
package com.fenrivo.mmo;

public class EngineStatics {

	public static final String LEVEL_NAME_PREFIX = "level_";
	public static final String LEVEL_NAME_SUFFIX = "_";
	
	public static final String TEXTURES_DIR = "textures";
	/**
	 * SOUNDS_DIR and SOUND_DIR hold the same value, and both end in a slash, unlike TEXTURES_DIR.
	 */
	public static final String SOUNDS_DIR = "gamesounds/";
	public static final String SOUND_DIR = "gamesounds/";
	/**
	 * SOUND_TYPE includes its leading dot, so it is appended as is.
	 */
	public static final String SOUND_TYPE = ".mp3";
	public static final String LAST_REMOTE_MESSAGE_GAME_VERSION_ID = "last_remote_message_game_version_id";
	public static final String LAST_REMOTE_MESSAGE_GAME_ID = "last_remote_message_game_id";
    public static final String PREFERENCE_TAP_TO_MOVE = "tap_to_move";
    public static final String PREFERENCE_SHOW_HP_OVER_HERO = "show_hp_over_hero";
    public static final String PREFERENCE_SMALL_CHAT_FONT = "small_chat_font";
    public static final String PREFERENCE_SHOW_FPS = "show_fps";
    public static final String PREFERENCE_MUSIC_VOLUME = "music_volume";
    public static final String PREFERENCE_SOUNDS_VOLUME = "sound_volume";
    public static final String PREFERENCE_ICON_SIZE = "icon_size";
    public static final String PREFERENCE_JOYSTICK = "joystick";
    public static final String PREFERENCE_VIBRATE = "vibrate";
    public static final String PREFERENCE_LANGUAGE = "language";
	public static final String BACKUP_PREFERENCES = "towergame";
	public static final String BACKUP_PREFERENCES_KEY = "user_preferences";
	public static final String PREFERENCE_FULLSCREEN = "fullscreen";
    /**
     * Every default is a string, even for flags and numbers, so a reader must parse it, for
     * example "0.7" as a volume and "true" as a boolean.
     */
    public static final String DEFAULT_DIFFICULTY = "1";
	public static final String DEFAULT_TAP_TO_MOVE = "true";
    public static final String DEFAULT_HOWTO = "true";
    public static final String DEFAULT_SHOW_HP_OVER_HERO = "false";
    public static final String DEFAULT_SHOW_FPS = "false";
    public static final String DEFAULT_SMALL_CHAT_FONT = "false";
    public static final String DEFAULT_MUSIC_VOLUME = "0.7";
    public static final String DEFAULT_SOUNDS_VOLUME = "0.7";
    public static final String DEFAULT_JOYSTICK = "false";
    public static final String DEFAULT_VIBRATE = "true";
	public static final String DEFAULT_FULLSCREEN = "false";
	public static final String SETTINGS_FILE = "settings.dat";

	/**
	 * These extensions have no leading dot, unlike SOUND_TYPE.
	 */
	public static final class FileTypes {
		public static final String PNG = "png";
		public static final String JPG = "jpg";
		public static final String TILESET = "tileset";
		
	}
}
