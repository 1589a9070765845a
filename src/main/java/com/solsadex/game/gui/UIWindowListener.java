/*
 * Callbacks a window makes to its owner when it opens or closes, plus the margin it asks for.
 */
package com.solsadex.game.gui;

public interface UIWindowListener {
   void onWindowOpened();

   void onWindowClosed();

   int getMargin();
}
