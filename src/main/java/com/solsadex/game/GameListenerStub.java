/*
 * Each method here answers the GameListener calls with fixed, inert values: getters return null,
 * an empty string, false or V2d.V0, and the void methods do nothing. The only computed result is
 * measureText, which estimates text width from the character count alone. Code that runs against
 * this listener gets no analytics, effects, files or notifications managers, so it must not use
 * those results without a null check.
 */
package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

import java.util.List;

public class GameListenerStub implements GameListener {

    @Override
    public V2d getTextInputSize() {
        return V2d.V0;
    }

    @Override
    public float measureText(String text, String fontName, int fontSize) {
        // Font name and size are ignored and width is 8 per character, so "Hello" measures 40
        // whatever the font; a null text throws NullPointerException here.
        return text.length() * 8;
    }

    @Override
    public V2d getVisibleGameWorld() {
        return V2d.V0;
    }

    @Override
    public void buyItem(String name) {
    }

    @Override
    public Analytics getAnalytics() {
        // The manager and analytics getters below all return null, so any caller that uses the
        // result directly fails with NullPointerException.
        return null;
    }

    @Override
    public EffectsManager getEffectsManager() {
        return null;
    }

    @Override
    public FilesManager getFilesManager() {
        return null;
    }

    @Override
    public NotificationsManager getNotificationsManager() {
        return null;
    }

    @Override
    public String getPlatform() {
        return null;
    }

    @Override
    public String getUniqueId() {
        // Returns an empty string rather than null, unlike getPlatform above.
        return "";
    }

    @Override
    public boolean hasVirtualNavigationKeys() {
        return false;
    }

    @Override
    public void hideTextInput() {
    }

    @Override
    public boolean isJoystickEnabled() {
        return false;
    }

    @Override
    public void loadEntityPack(Object entity, Pack pack) {
    }

    @Override
    public void onEndGame(String msg) {
    }

    @Override
    public void putCustomDataForBugReport(String key, String value) {
    }

    @Override
    public void registerTiledBackground(TiledBackground tiledBackground) {
    }

    @Override
    public void setTextInputParameters(int height, String font, int color) {
    }

    @Override
    public void setUserInputParameters(int longClickTime, int movingMinimumRange, List<V2d> joystickParameters) {
    }

    @Override
    public void showNavigationBar() {
    }

    @Override
    public void showTextInput(TextInputType inputType, TextInputListener inputListener, String initialText) {
    }

    @Override
    public void zoom(float zoom) {
    }
}
