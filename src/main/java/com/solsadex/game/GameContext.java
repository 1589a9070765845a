/*
 * Holds the game listener and the services shared across the game, so any code given a GameContext
 * reaches them through one object. The constructor takes the files, notifications, effects and
 * analytics managers from the listener. The task executor, layer manager and entity view maker
 * stay null until their setters run.
 */
package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.view.layer.LayerManager;

public class GameContext {
	private GameListener gameListener;
	private TaskExecutor taskExecutor;
	private FilesManager filesManager;
	private NotificationsManager notificationsManager;
	private EffectsManager effectsManager;
	private LayerManager layerManager;
	private String currentLevelName;
	private Analytics analytics;
	private EntityViewMaker entityViewMaker;

	public GameContext(GameListener gameListener) {
		this.gameListener = gameListener;

		filesManager = gameListener.getFilesManager();
		notificationsManager = gameListener.getNotificationsManager();
		effectsManager = gameListener.getEffectsManager();
		analytics = gameListener.getAnalytics();
	}

	/**
	 * Nulls the listener and services, so their getters return null afterwards; currentLevelName
	 * and entityViewMaker keep their values.
	 */
	public void release(){
		gameListener=null;
		taskExecutor=null;
		filesManager=null;
		notificationsManager=null;
		effectsManager=null;
		analytics=null;
		setLayerManager(null);

	}


	public String getCurrentLevelName() {
		return currentLevelName;
	}

	public void setCurrentLevelName(String currentLevelName) {
		this.currentLevelName = currentLevelName;
	}

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public GameListener getGameListener() {
		return gameListener;
	}

	public FilesManager getFilesManager() {
		return filesManager;
	}

	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	/**
	 * Replaces the manager the constructor took from the listener.
	 */
	public void setNotificationsManager(NotificationsManager nm) {
		notificationsManager = nm;
	}

	public LayerManager getLayerManager(){
		return layerManager;
	}

	/**
	 * The layer manager is null before it is set and after release; the chat manager's setMargin
	 * checks for that.
	 */
	public void setLayerManager(LayerManager layerManager){
		this.layerManager=layerManager;
	}

	public EffectsManager getEffectsManager() {
		return effectsManager;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public EntityViewMaker getEntityViewMaker() {
		return entityViewMaker;
	}

	public void setEntityViewMaker(EntityViewMaker entityViewMaker) {
		this.entityViewMaker = entityViewMaker;
	}
}
