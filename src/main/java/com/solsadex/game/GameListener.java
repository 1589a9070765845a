/*
 * Callbacks into the host platform: text input, user input settings, purchases, asset loading,
 * text measuring, and the managers that GameContext copies at construction.
 */
package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

import java.util.List;

public interface GameListener {

	public V2d getVisibleGameWorld();

	public V2d getTextInputSize();

	public void setTextInputParameters(int height, String font, int color);

	/**
	 * The listener receives the entered text, and text is the initial content; the friend popup
	 * passes an empty string.
	 */
	public void showTextInput(TextInputType type, TextInputListener listener, String text);

	public void hideTextInput();

	public void zoom(float d);

	public void setUserInputParameters(int longClickTime, int movingMinimumRange, List<V2d> joystickParameters);

	public void onEndGame(String msg);

	public void showNavigationBar();

	public boolean isJoystickEnabled();

	public FilesManager getFilesManager();

	public NotificationsManager getNotificationsManager();

	public EffectsManager getEffectsManager();

	public Analytics getAnalytics();

	public boolean hasVirtualNavigationKeys();

	public void buyItem(String name);

	public void putCustomDataForBugReport(String key, String value);

	public void loadEntityPack(Object entity, Pack pack);

	public String getPlatform();

	public String getUniqueId();

	/**
	 * Returns the drawn width of txt; the chat manager casts it to int and compares it with its
	 * line width limit.
	 */
	public float measureText(String txt, String font, int size);

	public void registerTiledBackground(TiledBackground tiledBackground);

}
