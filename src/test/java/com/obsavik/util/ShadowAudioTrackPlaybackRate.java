package com.obsavik.util;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's part: keeps the playback rate that AudioTrack hands to its native side, which
 * Robolectric's own AudioTrack shadow drops. Set for every test in robolectric.properties, so that
 * all tests share one sandbox.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackPlaybackRate extends ShadowAudioTrack
{
	public int playbackRate;

	@Implementation
	protected int native_set_playback_rate(int nSampleRateInHz)
	{
		playbackRate = nSampleRateInHz;
		return AudioTrack.SUCCESS;
	}
}
