/*
 * Raw resource IDs for music and sound effects; callers select entries by position, so bgm index 0
 * plays song_norm in CacheBGM and PlayBGM.
 */
package com.obsavik.util;

import com.obsavik.food.R;

public class SoundConstant
{

	public static final int[] bgm = { R.raw.song_norm, R.raw.jishin_jutahitou_average };//如果有背景音乐在这里增加
	/**
	 * Entries are addressed by position, so inserting one shifts every later index.
	 */
	public static final int[] se = { R.raw.click,		 	//0	点击
									R.raw.upgrade, 			//1    升级
									R.raw.confirm,          //2    掉落确定
									R.raw.reinarytai_average,   // 3 女人发音
									R.raw.caneat,              //4 可乐声音
									R.raw.finger_eatfood,   //5 snap
									R.raw.ok,// 6
									R.raw.no,
									R.raw.attack,
									R.raw.magic_toroid,
									R.raw.magic_fiaro,
									R.raw.magic_ifrit,
									R.raw.magic_heal,
									R.raw.magic_potion_recover,
									R.raw.magic_bonfire
			};
}
