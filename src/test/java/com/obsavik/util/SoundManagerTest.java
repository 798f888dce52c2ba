/*
 * Tests SoundManager's effects, PCM clips and background music through Robolectric's SoundPool,
 * AudioTrack and MediaPlayer shadows, reading the manager's private static players by reflection.
 * Effects load on a SoundThread one at a time, so the test has to report each load in order. The
 * playback rate kept by ShadowAudioTrackPlaybackRate shows a clip's rate factor. Music media info
 * is registered before each test, because the MediaPlayer shadow plays a resource only once it
 * knows that resource.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.obsavik.food.GameHarness;
import com.obsavik.util.sound.SoundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest extends GameHarness
{
	/**
	 * Reads a private field by name; a null owner reads a static field.
	 */
	private static Object field(Object cOwner, Class<?> cClass, String szName) throws Exception
	{
		Field cField = cClass.getDeclaredField(szName);
		cField.setAccessible(true);
		return cField.get(cOwner);
	}

	private static MediaPlayer bgmPlayer() throws Exception
	{
		return (MediaPlayer) field(null, SoundManager.class, "m_cBGMPlayer");
	}

	@Before
	public void registerMusic()
	{
		// the host's part: Robolectric's MediaPlayer plays a resource once its media info is known
		for (int nResId : SoundConstant.bgm) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obsavik.food/" + nResId),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	/** The host's part: reports the effect loaded, once the sound thread has asked for it. */
	private static void loaded(ShadowSoundPool cPool, int nResId) throws Exception
	{
		// Retries every 50 ms, at most 101 times, because reporting a resource the pool has not
		// yet been asked to load throws IllegalArgumentException; the last failure is rethrown.
		for (int nTry = 0; ; nTry++) {
			try {
				cPool.notifyResourceLoaded(nResId, true);
				return;
			} catch (IllegalArgumentException e) {
				if (nTry == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void effectsLoadInOrderThenPlayAtTheirVolume() throws Exception
	{
		SoundThread cThread = (SoundThread) field(null, SoundManager.class, "m_cSEThread");
		ShadowSoundPool cPool = shadowOf((SoundPool) field(cThread, SoundThread.class, "m_cSoundPool"));
		loaded(cPool, SoundConstant.se[0]);
		try {
			// Reporting the third effect before the second has loaded throws, which proves the
			// loads are requested one after another.
			cPool.notifyResourceLoaded(SoundConstant.se[2], true);
			fail("the third effect loads only after the second");
		} catch (IllegalArgumentException e) {
			// not asked for yet
		}
		for (int i = 1; i < SoundConstant.se.length - 1; i++) {
			cPool.notifyResourceLoaded(SoundConstant.se[i], true);
		}
		// A request made before the last effect loads is not played: the later 0.7 call is the
		// only playback recorded.
		SoundManager.PlaySE(3, 0.5f);
		cPool.notifyResourceLoaded(SoundConstant.se[SoundConstant.se.length - 1], true);

		SoundManager.PlaySE(3, 0.7f);
		for (int nTry = 0; nTry < 100 && !cPool.wasResourcePlayed(SoundConstant.se[3]); nTry++) {
			Thread.sleep(50);
		}
		assertEquals(1, cPool.getResourcePlaybacks(SoundConstant.se[3]).size());
		assertEquals(0.7f, cPool.getResourcePlaybacks(SoundConstant.se[3]).get(0).leftVolume, 0f);
		assertEquals(0.7f, cPool.getResourcePlaybacks(SoundConstant.se[3]).get(0).rightVolume, 0f);

		// the game may still ask for an effect after the activity has released them
		controller.pause().stop().destroy();
		// After destroy, this call must return without throwing.
		SoundManager.PlaySE(3, 0.7f);
	}

	@Test
	public void pcmClipsPlayAtTheFactorOfTheRateAndReplaceEachOther() throws Exception
	{
		// 8820 bytes of 16-bit mono at 44100 Hz; the factor 0.5 sets the playback rate to 22050,
		// half the sample rate.
		SoundManager.PlayBuffer(new byte[8820], 0.5f);
		AudioTrack cFirst = (AudioTrack) field(null, SoundManager.class, "m_cAT");
		assertNotNull(cFirst);
		assertEquals(22050, ((ShadowAudioTrackPlaybackRate) Shadow.extract(cFirst)).playbackRate);
		assertEquals(44100, cFirst.getSampleRate());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, cFirst.getAudioFormat());
		assertEquals(1, cFirst.getChannelCount());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, cFirst.getPlayState());

		// A new clip releases the previous track, leaving it uninitialized, instead of playing
		// both.
		SoundManager.PlayBuffer(new byte[8820], 1f);
		AudioTrack cSecond = (AudioTrack) field(null, SoundManager.class, "m_cAT");
		assertNotSame(cFirst, cSecond);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, cFirst.getState());

		// Stopping releases the current track and clears the field.
		SoundManager.StopBuffer();
		assertNull(field(null, SoundManager.class, "m_cAT"));
		assertEquals(AudioTrack.STATE_UNINITIALIZED, cSecond.getState());
	}

	@Test
	public void musicPlaysLoopsPausesAndStops() throws Exception
	{
		SoundManager.PlayBGM(0, true);
		assertTrue(SoundManager.IsBGMPlaying());
		MediaPlayer cPlayer = bgmPlayer();
		assertEquals(DataSource.toDataSource("android.resource://com.obsavik.food/" + SoundConstant.bgm[0]), shadowOf(cPlayer).getDataSource());
		assertTrue(cPlayer.isLooping());

		// EnableBGM(false) turns looping off on the current track.
		SoundManager.EnableBGM(false);
		assertFalse(cPlayer.isLooping());
		SoundManager.SetBGMVolume(0.25f);
		assertEquals(0.25f, shadowOf(cPlayer).getLeftVolume(), 0f);
		assertEquals(0.25f, shadowOf(cPlayer).getRightVolume(), 0f);

		SoundManager.PauseBGM(true);
		assertFalse(SoundManager.IsBGMPlaying());
		SoundManager.PauseBGM(false);
		assertTrue(SoundManager.IsBGMPlaying());

		SoundManager.StopBGM();
		assertFalse(SoundManager.IsBGMPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(cPlayer).getState());

		// An index equal to bgm.length is out of range: nothing plays, no player is kept, and the
		// track started just before is gone too.
		SoundManager.PlayBGM(1, false);
		SoundManager.PlayBGM(SoundConstant.bgm.length, true);
		assertFalse(SoundManager.IsBGMPlaying());
		assertNull(bgmPlayer());
	}

	@Test
	public void cachedMusicStartsFromItsPositionOnce() throws Exception
	{
		// Caching prepares track 1 at 1500 ms without playing it; idling lets the preparation
		// finish.
		SoundManager.CacheBGM(1, 1500);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer cCached = bgmPlayer();
		assertFalse(SoundManager.IsBGMPlaying());

		SoundManager.PlayBGM(1, true);
		assertSame(cCached, bgmPlayer());
		assertTrue(SoundManager.IsBGMPlaying());
		assertTrue(cCached.isLooping());
		assertEquals(1500, cCached.getCurrentPosition(), 50);

		// The cached player serves one PlayBGM only; a second call creates a new player.
		SoundManager.PlayBGM(1, true);
		assertNotSame(cCached, bgmPlayer());

		// a track that can't be opened leaves nothing cached and nothing playing
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://com.obsavik.food/" + SoundConstant.bgm[1]),
				new IOException("unreadable"));
		SoundManager.CacheBGM(1, 1500);
		assertNull(bgmPlayer());
	}

	@Test
	public void appPauseStopsMusicAndResumeRestartsOnlyPlayingMusic() throws Exception
	{
		SoundManager.PlayBGM(0, true);
		// Pausing the activity stops the music, and resuming restarts it because it was playing.
		controller.pause();
		assertFalse(SoundManager.IsBGMPlaying());
		controller.resume();
		assertTrue(SoundManager.IsBGMPlaying());

		// Music that the game paused stays paused across an activity pause and resume.
		SoundManager.PauseBGM(true);
		controller.pause();
		controller.resume();
		assertFalse(SoundManager.IsBGMPlaying());
	}
}
