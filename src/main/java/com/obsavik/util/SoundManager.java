/*
 * Plays music through one MediaPlayer, sound effects through a SoundThread backed by a SoundPool,
 * and raw PCM clips through one static AudioTrack, all held in static fields. Initialize must run
 * before PlaySE has any effect. CacheBGM creates and seeks a track ahead of time, and PlayBGM
 * starts that cached player when the index matches or else creates a new one. OnPauseApp and
 * OnResumeApp remember whether music was playing, so resuming only restarts music that the pause
 * stopped.
 */
package com.obsavik.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obsavik.food.MainActivity;
import com.obsavik.util.sound.SoundThread;

public class SoundManager
{
	private static SoundThread m_cSEThread = null;	// サウンドエフェクト再生用
	private static MediaPlayer m_cBGMPlayer = null;	// BGM再生用
	private static AudioTrack m_cAT = null;
	private static boolean m_bResumeBGMonResumeApp = false;

	private static int m_nLastCachedBGM = -1;

	/*** アクティビティ初期化 ***/
	@SuppressWarnings("deprecation")
	public static void Initialize(Activity cMaster)
	{
		// Makes the hardware volume keys control the music stream all these players use.
		cMaster.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The pool plays at most 10 effects at once.
		m_cSEThread = new SoundThread(new SoundPool(10,AudioManager.STREAM_MUSIC, 0));
		m_cSEThread.start();	// スレッド開始
		
		m_nLastCachedBGM = -1;
	}
	
	/*** SE再生 ***/
	public static void PlaySE(int nID, float fVolume)
	{
		// Does nothing before Initialize.
		if(m_cSEThread != null) m_cSEThread.tryPlaySE(nID, fVolume);
	}
	
	/*** BGM停止 ***/
	public static void StopBGM()
	{
		if(m_cBGMPlayer != null)
		{
			m_cBGMPlayer.release();
			// Nulling the field after release makes later calls see no player.
			m_cBGMPlayer = null;
		}
	}
	
	/*** BGMをキャッシュしておく 再生開始は針を下ろす≒キャッシュ完了時を基準としたい ***/
	public static void CacheBGM(int nBGMIndex, int nMilliSec)
	{
		MainActivity cMain = MainActivity.GetActivity();
		if(cMain == null) return;

		StopBGM();  // 前の音を停止

		try
		{
			// BGMインスタンス生成
			m_cBGMPlayer = MediaPlayer.create(cMain, SoundConstant.bgm[nBGMIndex]);
			// Seeking at cache time means PlayBGM only has to call start, so playback begins at
			// the cached offset. A track that can't be opened leaves nothing cached.
			if(m_cBGMPlayer != null) m_cBGMPlayer.seekTo(nMilliSec);
			// The marker is set even when create returned null; PlayBGM then falls back to
			// creating a fresh player.
			m_nLastCachedBGM = nBGMIndex;
		}
		catch(IllegalStateException e)
		{
			HLLog.d("CacheBGM error1:" + e.getMessage());
		}
	}

	/*** BGM再生 ***/
	public static void PlayBGM(int nBGMIndex, boolean bLooping)
	{
		MainActivity cMain = MainActivity.GetActivity();
		if(cMain == null) return;

		if( m_nLastCachedBGM == nBGMIndex && m_cBGMPlayer != null)//同じ曲をキャッシュしている場合　既にシークは開始されている ループするかどうかの設定は入れる
		{
			m_nLastCachedBGM = -1;		// 使用済みのフラグを立てる
			m_cBGMPlayer.setLooping(bLooping);
			m_cBGMPlayer.start();
		}
		else
		{
			m_nLastCachedBGM = -1;		// 使用済みのフラグを立てる
			StopBGM();  // 前の音を停止

			// An out-of-range index leaves music stopped; for example, index 2 with two entries
			// plays nothing.
			if(SoundConstant.bgm.length > nBGMIndex)
			{
				m_cBGMPlayer = MediaPlayer.create(cMain, SoundConstant.bgm[nBGMIndex]);
				if(m_cBGMPlayer != null)
				{
					m_cBGMPlayer.setLooping(bLooping);
					m_cBGMPlayer.start();
				}
			}
		}
	}

	public static void OnPauseApp()
	{
		// Must be read before pausing, since isPlaying turns false once paused.
		m_bResumeBGMonResumeApp = IsBGMPlaying();

		if (m_bResumeBGMonResumeApp)
		{
			PauseBGM(true);
		}
	}

	public static void OnResumeApp()
	{
		if (m_bResumeBGMonResumeApp)
		{
			m_bResumeBGMonResumeApp = false;
			PauseBGM(false);
		}
	}

	/*** BGMループ Enable設定 ***/
	public static void EnableBGM(boolean bEnable)
	{
		if(m_cBGMPlayer != null)
		{
			// Changes only looping; playback itself is neither started nor stopped.
			m_cBGMPlayer.setLooping(bEnable);
		}
	}
			

	/*** BGM一時停止 or 再開 ***/
	public static void PauseBGM(boolean bPause)
	{
		if(m_cBGMPlayer != null)
		{
			// Pausing acts only on a playing player and resuming only on a stopped one, so
			// repeated calls change nothing.
			if(m_cBGMPlayer.isPlaying())
			{
				if(bPause) m_cBGMPlayer.pause();
			}
			else
			{
				if(!bPause) m_cBGMPlayer.start();
			}
		}
	}

	/*** 終了 ***/
	public static void Release()
	{
		if(m_cSEThread != null) m_cSEThread.UnloadAndRelease();

		// Clips and music are freed alike; the effect thread releases its own pool.
		StopBuffer();
		StopBGM();
	}

	public static void SetBGMVolume(float fVolume)
	{
		if(m_cBGMPlayer != null) m_cBGMPlayer.setVolume(fVolume, fVolume);
	}

	/*** BGMの演奏が終わったか取得 ***/
	public static boolean IsBGMPlaying()
	{
		return m_cBGMPlayer != null && m_cBGMPlayer.isPlaying();
	}

	// for stream
	public static void PlayBuffer(byte[] data, float fSampleRate) 
	{
		StopBuffer();
		try 
		{
			int nChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
			int nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

			// Static mode needs the whole clip as the buffer, so its size is data.length; at 44100
			// Hz mono 16-bit, 88200 bytes is one second.
			m_cAT = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, nChannelConfig, nAudioFormat, data.length, AudioTrack.MODE_STATIC);
			m_cAT.write(data, 0 , data.length);
			// fSampleRate scales the base rate; 0.5 gives 22050 Hz, playing at half speed and
			// lower pitch.
			m_cAT.setPlaybackRate((int)(44100*fSampleRate));
			m_cAT.play();
		} catch (Exception e) 
		{
		}
	}
	public static void StopBuffer() 
	{
		try 
		{
			if (m_cAT != null) 
			{
				// stop throws on a track that never initialised; release frees it all the same.
				if (m_cAT.getState() == AudioTrack.STATE_INITIALIZED) m_cAT.stop();
				m_cAT.release();
				// Cleared so the next PlayBuffer starts from no track.
				m_cAT = null;
			}
		} catch (Exception e) 
		{
		}
	}
}
