/*
 * Wraps an AudioSpeedControlPlayer for music playback with speed and time-range control. The
 * constructor installs an internal prepared listener that applies any pending seek and then starts
 * playback, so start with isPrepared false plays once preparation completes. An internal position
 * listener records the latest position and fans it out to listeners added through
 * addOnPlayingPositionListener. release pauses and releases the player, then drops those
 * listeners.
 */
package com.mm.mediasdk.utils;

import android.text.TextUtils;

import com.immomo.moment.mediautils.AudioSpeedControlPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer {

	private AudioSpeedControlPlayer player;

	private List<AudioSpeedControlPlayer.OnPlayPositionListener> onPlayPositionListeners;

	/**
	 * 当前的播放位置
	 */
	private int currentPosition;

	/**
	 * 播放位置
	 */
	private int seekPos = -1;

	public MusicPlayer() {
		this(false);
	}

	public MusicPlayer(boolean mustUseHard) {
		player = new AudioSpeedControlPlayer(mustUseHard);
		player.setSoftAudioDecoder(false);
		player.setOnPreparedListener(innerPrepareListener);
		player.setOnPlayPositionListener(innerPositionListener);
	}

	public void release() {
		if (player != null) {
			if(player.isPlaying()) {
				player.pause();
			}
			player.release();
		}
		clearListener();
	}

	private void clearListener() {
		if (onPlayPositionListeners != null) {
			onPlayPositionListeners.clear();
			onPlayPositionListeners = null;
		}
	}

	public void addOnPlayingPositionListener(
			AudioSpeedControlPlayer.OnPlayPositionListener listener) {
		if (onPlayPositionListeners == null) {
			onPlayPositionListeners = new ArrayList<>();
		}
		// A listener that was already added is ignored, so each one gets a single callback per
		// position.
		if (!onPlayPositionListeners.contains(listener)) {
			onPlayPositionListeners.add(listener);
		}
	}

	/**
	 * Returns -1 when there is no player.
	 */
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		}
		return -1;
	}

	/**
	 * This replaces the internal prepared listener, so after a prepare the pending seekPos is no
	 * longer applied and playback is not started automatically.
	 */
	public void setOnPreparedListener(AudioSpeedControlPlayer.OnPreparedListener onPreparedListener) {
		player.setOnPreparedListener(onPreparedListener);
	}

	public boolean isPlaying() {
		if (player != null && player.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * A negative value clears the pending seek. A non-negative value seeks now, and the prepared
	 * listener applies it again after the next prepare, then resets it to -1.
	 */
	public void setSeekPos(int seekPos) {
		this.seekPos = seekPos;
		if(this.seekPos >= 0){
			player.seekPlayTime(this.seekPos);
		}
	}

	public void start(int startTimeMS, int endTimeMS, boolean isPrepared, float speed) {
		if (isPlaying()) {
			pause();
			if (!isPrepared) {
				stop();
			}
		}
		// getCurrentPosition reads 0 until the next position callback arrives.
		currentPosition = 0;
		player.setPlaySpeed(speed);
		player.setPlayTimeRange(startTimeMS, endTimeMS);
		// With isPrepared false, playback starts from the prepared listener once prepare
		// completes; otherwise start is called directly on the player.
		if (!isPrepared) {
			player.prepare();
		} else {
			player.start();
		}
	}
	
	public void resume(float speed) {
		if (!isPlaying()) {
			player.setPlaySpeed(speed);
			player.start();
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public AudioSpeedControlPlayer getPlayer(){
		return player;
	}

	public void stop() {
		currentPosition = 0;
		if (player != null && player.isPlaying()) {
			pause();
			player.release();
		}
	}

	public void seekTo(int timeMS) {
		
		if (isPlaying()) {
			player.pause();
		}
		
		// Plays from timeMS to the end of the track, replacing any end time set earlier by start.
		player.setPlayTimeRange(timeMS, player.getDuration());
		
		player.start();
	}

	public void reset(){
		player.pause();
		player.reset();
	}

	public void prepare(){
		player.prepare();
	}

	/**
	 * 设置音乐路径，文件存在时才设置数据源
	 * 
	 * @return TRUE:路径非空，否则路径为空
	 */
	public boolean setMusic(String musicPath) {
		// Returns true for any non-empty path, even when the file is missing; in that case no data
		// source is set.
		if (!TextUtils.isEmpty(musicPath)) {
			if(new File(musicPath).exists()) {
				player.setDataSource(musicPath);
			}
		} else {
			return false;
		}
		return true;
	}

	

	public int getCurrentPosition() {
		return currentPosition;
	}

	private AudioSpeedControlPlayer.OnPreparedListener innerPrepareListener = new AudioSpeedControlPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(AudioSpeedControlPlayer sp) {
			// Consumes the seek stored by setSeekPos, so it is applied only once.
			if (seekPos >= 0) {
				player.seekPlayTime(seekPos);
				seekPos = -1;
			}
			player.start();
		}
	};

	/**
	 * 外部单独设置
	 * @param onErrorListener
	 */
	public void setOnErrorListener(AudioSpeedControlPlayer.OnErrorListener onErrorListener) {
		player.setOnErrorListener(onErrorListener);
	}


	/**
	 * 监听播放位置
	 */
	private AudioSpeedControlPlayer.OnPlayPositionListener innerPositionListener = new AudioSpeedControlPlayer.OnPlayPositionListener() {

		@Override
		public void onPlayPositionListener(AudioSpeedControlPlayer sp, int position) {
			// The position is stored even when no outside listeners exist, because
			// getCurrentPosition reads it.
			currentPosition = position;

			if (null != onPlayPositionListeners && !onPlayPositionListeners.isEmpty()) {
				for (AudioSpeedControlPlayer.OnPlayPositionListener listener : onPlayPositionListeners) {
					if (listener != null) {
						listener.onPlayPositionListener(sp, position);
					}
				}
			}
		}
	};
}
