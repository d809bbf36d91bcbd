/*
 * Plays one looping background track at a time inside a started service. onStartCommand reads the
 * extras and either hands the track to play or pauses. play reuses the current player when the
 * same track is asked for; otherwise it releases that player and builds a new one. onDestroy
 * releases the player. mPlayer and mTrack change together, and mTrack is -1 whenever no player is
 * held.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.pelbevik.tbulu.pgy.logic.log.Logger;

/**
 * 日记背景音乐. Intent 参数: "playing" (true 播放或继续, false 暂停), "MusicItem" (曲目 id).
 * 曲目 1-4 对应 raw 资源 music_1 .. music_4; 0 和 -1 表示无音乐, 资源不存在时也不播放.
 * 单曲循环, 服务停止时释放播放器.
 */
public class SoundService extends Service {

	private MediaPlayer mPlayer;
	/**
	 * -1 means no player is held; play(-1) finds no player to reuse and no resource, so it ends
	 * with nothing playing.
	 */
	private int mTrack = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			boolean playing = intent.getBooleanExtra("playing", false);
			int track = intent.getIntExtra("MusicItem", -1);
			if (playing) {
				play(track);
			} else if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	private void play(int track) {
		// Same track while a player exists: resume after a pause instead of rebuilding and
		// restarting from the beginning.
		if (mPlayer != null && track == mTrack) {
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
			return;
		}
		release();
		// Tracks 0 and below skip the lookup, and getIdentifier returns 0 for a raw name that does
		// not exist, e.g. track 5 with no music_5, so both cases end with no player.
		int resId = track > 0 ? getResources().getIdentifier("music_" + track, "raw", getPackageName()) : 0;
		if (resId == 0) {
			Logger.i("no music track " + track);
			return;
		}
		try {
			mPlayer = MediaPlayer.create(this, resId);
		} catch (Exception e) {
			Logger.e(e);
			mPlayer = null;
		}
		// MediaPlayer.create returns null on failure, so the track is recorded only when a player
		// exists.
		if (mPlayer != null) {
			mTrack = track;
			mPlayer.setLooping(true);
			mPlayer.start();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mTrack = -1;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
