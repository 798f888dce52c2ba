package com.obsavik.util.sound;

/**
 * One request for the sound thread: play the effect at index soundID of SoundConstant.se at the
 * given volume, or end the thread when stop is set.
 */
public class SoundItem
{
	public int soundID;
	public float volume;
	public boolean stop = false;

	public SoundItem(int nSoundID, float fVolume)
	{
		soundID = nSoundID;
		volume = fVolume;
	}
}
