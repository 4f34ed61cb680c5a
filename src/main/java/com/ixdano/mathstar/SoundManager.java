/*
 * Plays short effects through a SoundPool and background music through a MediaPlayer, and plays
 * neither while the ringer is silent or on vibrate or sound is disabled. loadSounds must run
 * before playSound: it maps each resource id to a pool sample id and marks the sample unloaded
 * until onLoadComplete sets its flag. A request for an unloaded effect is held as the single
 * pending sample. Pausing releases the player but keeps musicResId, so resuming can recreate it.
 */
package com.ixdano.mathstar;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * 音管理を行う。
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener
{
	/** 再生するリソースIDのリスト。 */
	private static final int [] soundIds = { R.raw.qed, R.raw.qed2, R.raw.btn8, R.raw.submit };

	/** 一時保存用Context */
	Context context = null;

	/** BGM再生用プレイヤー。 */
	private MediaPlayer musicPlayer = null;

	/** SE再生用プレイヤー。 */
	private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

	/** 再生中の音楽のリソースID。 */
	private int musicResId = -1;
	
	/** 再生ストリームID。 */
	private int streamId = 0;

	/** 再生保留中のサウンドID */
	private int pendingSoundId = -1;
	
	/** IDと再生用Mappingテーブル */
	private HashMap<Integer, Integer> soundIdMap = new HashMap<>();

	/** SoundPool側ロード完了待ちで使用するテーブル。Booleanで持つ。 */
	private HashMap<Integer, Boolean> loadedMap = new HashMap<>();
	
	/** サウンド有効フラグ。 */
	private boolean soundEnabled = true;
	
	/** BGM再生中フラグ。 */
	private boolean musicPlaying = false;

	/** 直前に再生要求されたSEのリソースID。 */
	private int lastSoundId = -1;
	
	/** Ctor. */
	public SoundManager(Context context)
	{
		this.context = context;
	}

	/**
	 * SE素材のロードを行う。
	 */
	public void loadSounds()
	{
		// ロード完了時の通知リスナ指定
		soundPool.setOnLoadCompleteListener(this);

		// SE素材を全てロード
		for (int i = 0; i < soundIds.length; i++)
		{
			// Every sample is loaded with priority 1. The returned sample id, not the resource id,
			// is what play and onLoadComplete use.
			int soundPoolId = soundPool.load(context, soundIds[i], 1);
			soundIdMap.put(soundIds[i], soundPoolId);

			// (コード - SoundPoolID - ロード済フラグ)
			loadedMap.put(soundPoolId, false);
		}
	}
	
	/**
	 * サウンドを再生する。
	 * @param soundId サウンドID。
	 */
	public void playSound(int soundId)
	{
		if (isMuted()) return;
		
		// soundId must be one of the resource ids that loadSounds loaded, because the map lookup
		// is unboxed directly.
		int soundPoolId = soundIdMap.get(soundId);
		if (loadedMap.get(soundPoolId))
		{
			// No loop, original pitch sound
			streamId = soundPool.play(soundPoolId, 1.0f, 1.0f, 0, 0, 1.0f);
			Log.i("", "SE " + soundPoolId + " played");
		}
		else
		{
			// Only one pending sample is kept: if two unloaded effects are requested, the second
			// replaces the first, and only the second plays when it loads.
			pendingSoundId = soundPoolId;
			Log.i("", "SE " + soundPoolId + " reserved");
		}
		
		// TODO: 再生できていなければ保留しておくので不正確
		this.lastSoundId = soundId;
	}

	/**
	 * BGMを再生する。
	 * @param resId 音楽のリソースID。
	 * @param loop ループ再生するか。
	 */
	public synchronized void playMusic(int resId, boolean loop)
	{
		if (isMuted()) return;

		Log.i("mediaPlayer", "isnull=" + (musicPlayer == null) + 
			", playing=" + (musicPlayer == null ? false : musicPlayer.isPlaying()));

		// 前のBGMが動いていたら止める
		if (musicPlayer == null || (musicPlaying == false || musicResId != resId))
		{
			// The old player is stopped and released before a new one is created, so this class
			// never holds two music players at once.
			stopMusic();
			if (musicPlayer != null) musicPlayer.release();

			// BGMオブジェクトを更新
			musicPlayer = MediaPlayer.create(context, resId);
			// create returns null when the resource cannot be prepared. In that case musicResId
			// stays -1 from stopMusic and no music is recorded as playing.
			if (musicPlayer != null)
			{
				musicPlayer.setLooping(loop);
				musicPlayer.start();
				musicResId = resId;
				musicPlaying = true;
				Log.i("mediaPlayer", "started:" + resId);
			}
		}
	}

	/**
	 * サウンドの有効化を行う。
	 * @param isEnabled 有効にする場合はtrue。
	 */
	public void setSoundEnabled(boolean isEnabled)
	{
		this.soundEnabled = isEnabled;

		if (!isEnabled)
			pauseMusic();
		else
			resumeMusic();
	}

	/**
	 * サイレントモードの判定を行う。
	 * @return
	 * サイレントモードまたはマナーモードに設定されている場合は trueが戻り値になる。
	 */
	public boolean isSilentMode()
	{
		AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioMgr.getRingerMode();
		
		// Vibrate counts as silent, so a phone set to vibrate also suppresses effects and music.
		return ringerMode == AudioManager.RINGER_MODE_VIBRATE ||
			ringerMode == AudioManager.RINGER_MODE_SILENT;
	}
	
	/**
	 * 音を鳴らさない状態か否かをチェックする。
	 * @return
	 * 音を鳴らさない状態の場合はtrue。
	 */
	public boolean isMuted()
	{
		return isSilentMode() || !soundEnabled;
	}
	
	/**
	 * 音楽を停める。
	 */
	public synchronized void stopMusic()
	{
		if (musicPlayer != null)
		{
			// 停止
			musicPlayer.stop();
		}

		musicResId = -1;
		musicPlaying = false;
	}
	
	/**
	 * 直前に鳴らそうとしたSEを取得する。
	 * @return 直前に再生要求されたSEのリソースID。
	 */
	public int getLastSound()
	{
		// TODO: SEが鳴ったのかどうかの確認を間違えないようにする
		return this.lastSoundId;
	}
	
	/**
	 * 音楽を再開する。
	 */
	public void resumeMusic()
	{
		// pauseMusic nulls the player, so playMusic rebuilds it and starts the track from the
		// beginning, with looping always turned on.
		if (musicResId >= 0) playMusic(musicResId, true); 
	}
	
	/**
	 * 音楽を一時中断する。
	 */
	public void pauseMusic()
	{		
		soundPool.stop(streamId);

		// MediaPlayerの解放
		if (musicPlayer != null)
		{
			musicPlayer.release();
			musicPlayer = null;
			musicPlaying = false;
		}
	}

	/**
	 * サウンドの有効・無効状態を取得する。
	 * {@link SoundManager#setSoundEnabled} で有効化されている場合は true。
	 * @return
	 * サウンドが有効化されている場合 true。
	 */
	public boolean isSoundEnabled()
	{
		return soundEnabled;
	}
	
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status)
	{
		if (status == 0)
		{
			Log.i("", "onLoadComplete! sampleId = " + sampleId);
			// A status of 0 means the load succeeded. For example, calling playSound(R.raw.btn8)
			// before this point stores its sample as pending, and this call then plays it.
			loadedMap.put(sampleId, true);
			
			// 再生保留中の場合は再生
			if (pendingSoundId == sampleId && !isMuted())
			{
				pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
	}
	
}
