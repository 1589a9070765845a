/*
 * Callback for the end of a Conversation: true when the last sentence is accepted, false on
 * cancel.
 */
package com.solsadex.game.gui;

public interface ConversationListener {
	public void onConversationEnd(boolean acceptedQuest);
}
