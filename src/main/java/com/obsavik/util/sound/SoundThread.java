/*
 * Runs a background thread that loads every sound effect into a SoundPool one at a time, then
 * plays queued requests until it is stopped. loadSounds starts the first load, and the
 * load-complete listener starts each next one, sharing the id array and load index under the
 * object's lock. Requests from tryPlaySE are dropped until the last load completes. When the loop
 * ends, the sounds are unloaded and the pool released.
 */
package com.obsavik.util.sound;

import android.media.SoundPool;

import com.obsavik.food.MainActivity;
import com.obsavik.util.HLLog;
import com.obsavik.util.SoundConstant;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundThread extends Thread {
	private SoundPool m_cSoundPool = null;
	private int[] m_anSoundIDs = null;
	   /**
	    * Position in SoundConstant.se of the load the listener is waiting for.
	    */
	   private int m_nLoadIndex = 0;
	/**
	 * Set true only once the listener sees the last sound's load complete.
	 */
	private boolean m_bAbleToReceiveSounds = false;
	
	
	public BlockingQueue<SoundItem> m_cSounds = new LinkedBlockingQueue<SoundItem>();
	public boolean m_bStop = false;
	public SoundThread(SoundPool cSoundPool)
	{
		m_cSoundPool = cSoundPool;
		   m_nLoadIndex = 0;
		   // Sounds are loaded one after another: each completed load starts the next one
		   m_cSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			   
			   @Override
			   public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				   // Waits for loadSounds to store the first id: its load may complete first.
				   synchronized (SoundThread.this) {
				   MainActivity cMain =  MainActivity.GetActivity();
				   if(cMain == null || m_cSoundPool == null) {
					   soundPool.unload(sampleId);
					   return;
				   }
				   
				   // Completions for any other id are ignored. With three sounds, finishing index
				   // 2 moves the index to 3, which equals the length, so playback is enabled.
				   if (sampleId == m_anSoundIDs[m_nLoadIndex]) {
					   m_nLoadIndex++;
					   if(m_nLoadIndex < m_anSoundIDs.length) {
						   try {
							   m_anSoundIDs[m_nLoadIndex] = m_cSoundPool.load(cMain, SoundConstant.se[m_nLoadIndex], 1);
						   }
						   catch (Exception e) {
							   HLLog.d("Error loading:" + e.getMessage());
						   }
					   }
					   else {
						   m_bAbleToReceiveSounds = true;
					   }
				   }
				   }
				}
		});
	}
	
	/**
	 * Starts only the first load; the listener chains the rest.
	 */
	private synchronized void loadSounds() {
		MainActivity cMain =  MainActivity.GetActivity();
		if(cMain == null || m_cSoundPool == null) {
			return;
		}
		
		// no playback until every sound has been loaded
		m_bAbleToReceiveSounds = false;
		
		m_anSoundIDs = new int[SoundConstant.se.length];
		m_nLoadIndex = 0;

		try {						
			m_anSoundIDs[0] = m_cSoundPool.load(cMain, SoundConstant.se[0], 1);
		} catch (Exception e) {
			HLLog.d("Error loading");
		}
	}
	
	public void tryPlaySE(int nID, float fVolume){
		if(m_bAbleToReceiveSounds == false){
			return;
		}
		
		try {
			// The queue is unbounded, so put does not wait for space; on interrupt the request is
			// dropped.
			m_cSounds.put( new SoundItem(nID, fVolume) );
		}
		catch (InterruptedException e) {

		}
	}
	
	public void UnloadAndRelease() {
		if(m_anSoundIDs != null) {
			m_bStop = true;
			// the queue goes below, so later requests are dropped as before loading
			m_bAbleToReceiveSounds = false;
			for(int nIndex = 0, nSELen = SoundConstant.se.length; nSELen > nIndex; ++nIndex) {
				// Slots still 0 never received an id from load, so they are skipped.
				if(m_anSoundIDs[nIndex] != 0) {
					m_cSoundPool.unload(m_anSoundIDs[nIndex]);
				}
			}
			m_cSoundPool.release();
			m_cSoundPool = null;
			m_cSounds = null;
		}
	}
	
	public void run() {
		try {
			loadSounds();
			while (!m_bStop) {

				// Blocks until a request arrives, so m_bStop is only rechecked after each item.
				SoundItem item = m_cSounds.take();

				if (item.stop) {
					m_bStop = true;
					break;
				} else {
					// soundID indexes the loaded ids in SoundConstant.se order; no loop, normal
					// rate.
					m_cSoundPool.play(m_anSoundIDs[item.soundID],
							item.volume, item.volume, 0, 0, 1);
				}
			}
			
			UnloadAndRelease();
		}
		catch (InterruptedException e) {
			HLLog.d("Error:" + e.getMessage());
		}
	}
}
