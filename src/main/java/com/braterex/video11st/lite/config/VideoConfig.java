/*
 * Holds the drawable ids for the player's play, sound on/off, fullscreen and rewind controls, a
 * second set for the realtime view, and the text shown when a video cannot play. These fields are
 * not final, so callers can swap them at run time.
 */
package com.braterex.video11st.lite.config;

import com.skplanet.renvadex.global.R;

public class VideoConfig {
	public static int RES_PLAY_ICON = R.drawable.movie_play_icon; //재생버튼
	public static int MUTE_SOUND_ON = R.drawable.movie_sound_on; //음향버튼 on
	public static int MUTE_SOUND_OFF = R.drawable.movie_sound_off; //음향버튼 off
	public static int RES_FULL_ICON = R.drawable.movie_full_icon; //fullscreen
	public static int RES_REWIND_ICON = R.drawable.movie_rewind_icon; //rewind : 반복재생 버튼
	
	/**
	 * The embedded newline splits the message over two lines.
	 */
	public static String STRING_VIDEO_ERROR_MSG = "일시적인 네트워크 오류 혹은 준비 중이므로\n이 동영상을 재생할 수 없습니다.";

    public static int RES_REALTIME_PLAY_ICON = R.drawable.realtime_play_icon;
    public static int RES_REALTIME_SOUND_ON = R.drawable.realtime_sound_on;
    public static int RES_REALTIME_SOUND_OFF = R.drawable.realtime_sound_off;
}
