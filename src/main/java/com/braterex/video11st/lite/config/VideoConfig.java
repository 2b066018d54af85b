package com.braterex.video11st.lite.config;

public class VideoConfig {
	/**
	 * Icon resource ids are stored as plain ints. They are public and non-final, so callers can
	 * reassign them.
	 */
	public static int RES_PLAY_ICON = 2130838375; //재생버튼
	public static int MUTE_SOUND_ON = 2130838646; //음향버튼 on
	public static int MUTE_SOUND_OFF = 2130838645; //음향버튼 off
	public static int RES_FULL_ICON = 2130838374; //fullscreen
	public static int RES_REWIND_ICON = 2130838376; //rewind : 반복재생 버튼
	
	public static String STRING_VIDEO_ERROR_MSG = "일시적인 네트워크 오류 혹은 준비 중이므로\n이 동영상을 재생할 수 없습니다.";

    public static int RES_REALTIME_PLAY_ICON = 2130837804;
    public static int RES_REALTIME_SOUND_ON = 2130838555;
    public static int RES_REALTIME_SOUND_OFF = 2130838553;
}
