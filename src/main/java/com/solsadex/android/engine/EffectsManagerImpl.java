/*
 * Plays short sounds through a SoundPool and background music through one MediaPlayer at a time.
 * The volumes and the vibrate flag are read once from the settings, in the constructor. A sound is
 * loaded on its first playSound and the load-complete listener plays it; later calls play the
 * cached id, and a file that could not be opened is cached as 0 and stays silent. playMusic
 * replaces any current list, and each melody's completion starts the next one, wrapping back to
 * the first. release stops the music and frees the pool.
 */
package com.solsadex.android.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.util.FilesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Sounds and melodies by name from the assets' gamesounds/*.mp3, at the volumes of the settings;
 * the melodies play one after another, round. Missing files are skipped. Vibrates only when the
 * vibrate setting allows it.
 */
public class EffectsManagerImpl implements EffectsManager {

	private Context context;
	private float soundVolume;
	private float musicVolume;
	private boolean vibrate;
	/**
	 * At most eight sounds play at the same time.
	 */
	private SoundPool soundPool = new SoundPool.Builder().setMaxStreams(8).build();
	// sound ids by name, 0 for a missing file
	private HashMap<String, Integer> sounds = new HashMap<String, Integer>();
	private MediaPlayer player;
	private List<String> melodies;
	/**
	 * Index of the next melody; it only grows and is taken modulo the list size.
	 */
	private int melody;

	public EffectsManagerImpl(Context context, FilesManager filesManager) {
		this.context = context;
		soundVolume = Float.parseFloat(filesManager.readSetting(EngineStatics.PREFERENCE_SOUNDS_VOLUME,
				EngineStatics.DEFAULT_SOUNDS_VOLUME));
		musicVolume = Float.parseFloat(filesManager.readSetting(EngineStatics.PREFERENCE_MUSIC_VOLUME,
				EngineStatics.DEFAULT_MUSIC_VOLUME));
		vibrate = Boolean.parseBoolean(filesManager.readSetting(EngineStatics.PREFERENCE_VIBRATE,
				EngineStatics.DEFAULT_VIBRATE));
		// a sound plays as soon as its first load completes
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int soundId, int status) {
				// Status 0 means the load succeeded.
				if (status == 0) {
					pool.play(soundId, soundVolume, soundVolume, 1, 0, 1);
				}
			}
		});
	}

	@Override
	public void playMusic(List<String> melodyNames) {
		stopMusic();
		melodies = melodyNames;
		melody = 0;
		playNextMelody();
	}

	@Override
	public void playSound(String name) {
		Integer id = sounds.get(name);
		if (id == null) {
			// When the asset cannot be opened, 0 stays cached, so a missing file is not tried
			// again.
			id = 0;
			try {
				AssetFileDescriptor fd = context.getAssets().openFd(EngineStatics.SOUNDS_DIR + name + EngineStatics.SOUND_TYPE);
				id = soundPool.load(fd, 1);
				fd.close();
			} catch (IOException e) {
			}
			sounds.put(name, id);
		} else if (id != 0) {
			soundPool.play(id, soundVolume, soundVolume, 1, 0, 1);
		}
	}

	@Override
	public void vibrate(int durationMsec) {
		if (vibrate) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(durationMsec);
		}
	}

	public void release() {
		stopMusic();
		soundPool.release();
	}

	private void stopMusic() {
		melodies = null;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void playNextMelody() {
		// Tries at most one full round of the list, skipping files that fail to open: with three
		// names and an index of 4 it tries 4 % 3 = 1, then 2, then 0, and gives up if none of them
		// opens.
		for (int i = 0; melodies != null && i < melodies.size(); i++) {
			String name = melodies.get(melody++ % melodies.size());
			try {
				AssetFileDescriptor fd = context.getAssets().openFd(EngineStatics.SOUND_DIR + name + EngineStatics.SOUND_TYPE);
				player = new MediaPlayer();
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				player.setVolume(musicVolume, musicVolume);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The finished player is released before the next one is created, so only
						// one player exists at a time.
						mp.release();
						player = null;
						playNextMelody();
					}
				});
				player.prepare();
				player.start();
				return;
			} catch (IOException e) {
				if (player != null) {
					player.release();
					player = null;
				}
			}
		}
	}
}
