/*
 * Choices for whether a unit's life bar is shown, hidden, or shown only after a click.
 */
package com.solsadex.game.gui;

public enum ShowLifeBar {
   SHOW,
   HIDE,
   SHOW_AFTER_CLICK;

}
