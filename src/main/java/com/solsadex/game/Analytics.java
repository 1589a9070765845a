/*
 * Reports errors, the current screen name and game results for analytics.
 */
package com.solsadex.game;

public interface Analytics {
	public void trackError( String action, String message );
	
	public void setScreenName( String screenName );
	
	public void trackGameEnd( boolean success, String gameType );
}
