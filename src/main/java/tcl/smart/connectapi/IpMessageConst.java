/*
 * Constants shared by the connection code: ports, error and status codes, integer command numbers,
 * option bit flags, media state and type strings, and remote key codes in two forms, plain ints
 * and an enum. NetSocket uses PORT_FOR_CONTROL as its default port and ISONLINE as the number of
 * its heartbeat frame. Each frame it sends or reads is a string of the form "command>>payload",
 * where the command is one of the ints below written in decimal. Values are compared by number, so
 * changing any of them breaks the other side of the link.
 */
package tcl.smart.connectapi;

/**
 * 
 * 描述： 此Class主要用于定义连接通信所用的常量数值
 */
public class IpMessageConst {
	public final static int VERSION = 1;

	// default port
	public final static int PORT = 6537;
	// start connect signal
	public final static int PORT_FOR_CONTROL = 6553;
	// file receive server port
	public final static int HTTPSERVER_PORT = 7983;

	// error value|| define  
	public final static int ERROR_NONE = 0;
	/**
	 * Zero means success and every failure code is negative; apart from -1, the codes sit in the
	 * range -1001 to -1010, and -1007 to -1009 are unassigned.
	 */
	public final static int ERROR_UNKONWN = -1;
	public final static int ERROR_SERVICE_NULL = -1001;
	public final static int ERROR_FILE_NOT_SUPPORT = -1002;
	public final static int ERROR_CONNECT = -1003;
	public final static int ERROR_TRANSMIT = -1004;
	public final static int ERROR_WIFI = -1005;
	public final static int ERROR_HTTPSEV = -1006;
	public final static int ERROR_PARAM = -1010;

	/**
	 * These small positive codes reuse the values 1 to 8, which also appear among the commands and
	 * option flags (1 is IPMSG_IP_ERROR, IPMSG_BR_ENTRY and IPMSG_RSA_512), so the context in
	 * which a value is read decides its meaning.
	 */
	public static final int IPMSG_IP_ERROR = 0x0001;
	public static final int IPMSG_SOCKET_ERROR = 0x0002;
	public static final int IPMSG_PORT_ERROR = 0x0003;
	public static final int IPMSG_GET_LOCAL_IP_ERROR = 0x0004;
	public static final int IPMSG_GET_UDP_DATA_ERROR = 0x0005;
	public static final int IPMSG_DATA_IS_NULL_ERROR = 0x0006;
	public static final int IPMSG_SEND_UDP_DATA_ERROR = 0x0007;
	public static final int IPMSG_DECODE_ERROR = 0x0008;

	/* Command */
	public static final int IPMSG_BR_ENTRY = 0x00000001;//1
	public static final int IPMSG_BR_EXIT = 0x00000002;//2
	public static final int IPMSG_ANSENTRY = 0x00000003;//3
	public static final int IPMSG_BR_ABSENCE = 0x00000004;//4

	/* option for all command*/
	public static final int IPMSG_RSA_512 = 0x00000001;
	public static final int IPMSG_RSA_1024 = 0x00000002;
	public static final int IPMSG_RSA_2048 = 0x00000004;
	public static final int IPMSG_RC2_40 = 0x00001000;
	public static final int IPMSG_RC2_128 = 0x00004000;
	public static final int IPMSG_RC2_256 = 0x00008000;
	public static final int IPMSG_BLOWFISH_128 = 0x00020000;
	public static final int IPMSG_BLOWFISH_256 = 0x00040000;
	public static final int IPMSG_SIGN_MD5 = 0x10000000;

	/**
	 * Role names for the two ends of a link.
	 */
	public static final String TV = "TV";
	public static final String PHONE = "PHONE";
	
	// is connect
	public static final int ISONLINE = 150;
	// send key
	public static final int KEY = 149;
	// send point
	public static final int MOUSE = 151;
	// send input string
	public static final int INPUTSTR = 155;
	/**
	 * The command numbers 149 to 160 continue right after the media commands 129 to 148, with 152
	 * to 154 and 158 unused; a new command needs a number that is still free in that shared space.
	 */
	public static final int AIWI_GAME = 156;
	public static final int VOICE_INPUT = 157;
	public static final int GET_CLIENTTYPE = 159;
	/** Enter full screen mode **/
	public static final int MEDIA_ROTATE = 160;

	public static final String ONLINE = "YES";
	public static final String CLIENTTYPE = "clienttype";

	/**
	 * Media commands run without gaps from 129 to 148, each getter followed later by its matching
	 * setter.
	 */
	public static final int MEDIA_stop = 129;
	public static final int MEDIA_setVolume = 130;
	public static final int MEDIA_setMute = 131;
	public static final int MEDIA_seek = 132;
	public static final int MEDIA_preparePlay = 133;
	public static final int MEDIA_play = 134;
	public static final int MEDIA_pause = 135;
	public static final int MEDIA_getVolume = 136;
	public static final int MEDIA_getSupportedMediaType = 137;
	public static final int MEDIA_getPlayStatus = 138;
	public static final int MEDIA_getPlayState = 139;
	public static final int MEDIA_getMute = 140;
	public static final int MEDIA_getMediaDuration = 141;
	public static final int MEDIA_getCurPlayPosition = 142;
	public static final int MEDIA_getCurrentTransportActions = 143;
	public static final int MEDIA_setPlayStatus = 144;
	public static final int MEDIA_setPlayState = 145;
	public static final int MEDIA_setMediaDuration = 146;
	public static final int MEDIA_setCurPlayPosition = 147;

	public static final int MEDIA_setCurrentTransportActions = 148;
	
	/**
	 * Ordinals run from 0 (TR_DOWN) to 3 (TR_PRESS), so inserting or reordering constants changes
	 * any value taken from ordinal().
	 */
	public enum TCL_TREVENTACTION {

		TR_DOWN,

		TR_UP,

		TR_MOVE,

		TR_PRESS

	}
	
	/**
	 * The state and status strings are compared as exact, case-sensitive text.
	 */
	public static final String MEDIA_STATE_STOPPED = "STOPPED";
	public static final String MEDIA_STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
	public static final String MEDIA_STATE_PLAYING = "PLAYING";
	public static final String MEDIA_STATE_TRANSITIONING = "TRANSITIONING";
	public static final String MEDIA_STATE_PLAYER_EXIT = "PLAYER_EXIT";
	public static final String MEDIA_STATUS_OK = "OK";
	public static final String MEDIA_STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";

	public static final String MEDIA_TYPE_VIDEO = "Video";
	public static final String MEDIA_TYPE_AUDIO = "Audio";
	public static final String MEDIA_TYPE_IMAGE = "Image";

	/**
	 * Query selectors numbered 0 to 4, separate from the command numbers above.
	 */
	public static final int PM_GETSTATE = 0;
	public static final int PM_GETVOL = 1;
	public static final int PM_GETDURATION = 2;
	public static final int PM_GETPOSITION = 3;
	public static final int PM_GETTVSTATUS = 4;

	/**
	 * The int key codes run from 0x01 to 0x29 (1 to 41); digit 0 is 0x0A, placed after 9, not 0.
	 */
	public static final int  TR_KEY_1 = 0x01;
	public static final int TR_KEY_2 = 0x02;
	public static final int TR_KEY_3 = 0x03;
	public static final int TR_KEY_4 = 0x04;
	public static final int TR_KEY_5 = 0x05;
	public static final int TR_KEY_6 = 0x06;
	public static final int TR_KEY_7 = 0x07;
	public static final int TR_KEY_8 = 0x08;
	public static final int TR_KEY_9 = 0x09;
	public static final int TR_KEY_0 = 0x0A;
	public static final int TR_KEY_UP = 0x0B;
	public static final int TR_KEY_DOWN = 0x0C;
	public static final int TR_KEY_LEFT = 0x0D;
	public static final int TR_KEY_RIGHT = 0x0E;
	public static final int TR_KEY_OK = 0x0F;
	public static final int TR_KEY_BACK = 0x10;
	public static final int TR_KEY_3D = 0x11;
	public static final int TR_KEY_SUBMENU = 0x12;
	public static final int TR_KEY_MAINMENU = 0X13;
	public static final int TR_KEY_POWER =  0x14;  
	public static final int TR_KEY_VOL_UP = 0X15;
	public static final int TR_KEY_VOL_DOWN =  0x16;
	public static final int TR_KEY_MUTE =  0X17;
	public static final int TR_KEY_EPG  =  0x18;
	public static final int TR_KEY_DISPLAY  = 0X19;
	public static final int TR_KEY_PLAYBACK  = 0x1A;
	public static final int TR_KEY_CH_UP  = 0x1B;
	public static final int TR_KEY_CH_DOWN = 0x1C;
	public static final int TR_KEY_SOURCE = 0x1D;
	public static final int TR_KEY_SCALE  = 0x1E;
	public static final int TR_KEY_PICTURE = 0x1F;
	public static final int TR_KEY_FAVORITE  = 0x20;
	public static final int TR_KEY_SEARCH  = 0x21;
	public static final int TR_KEY_RED  = 0X22;
	public static final int TR_KEY_GREEN  = 0X23;
	public static final int TR_KEY_YELLOW  = 0X24;
	public static final int TR_KEY_BLUE  = 0X25;
	public static final int TR_KEY_BACKSPACE  = 0X26;
	public static final int TR_KEY_MOUSELEFT  = 0X27;
	public static final int TR_KEY_MOUSERIGHT  = 0X28;
	public static final int TR_KEY_INFOWINDOW  = 0X29;

	/**
	 * The first 41 constants keep the order of the int codes above, so ordinal() + 1 equals the
	 * matching int, e.g. TR_KEY_OK has ordinal 14 and TR_KEY_OK is 0x0F = 15; reordering them
	 * breaks that match.
	 */
	public enum TCL_TRKEYCODE {
		TR_KEY_1,
		TR_KEY_2,
		TR_KEY_3,
		TR_KEY_4,
		TR_KEY_5,
		TR_KEY_6,
		TR_KEY_7,
		TR_KEY_8,
		TR_KEY_9,
		TR_KEY_0,
		TR_KEY_UP,
		TR_KEY_DOWN,
		TR_KEY_LEFT,
		TR_KEY_RIGHT,
		TR_KEY_OK,
		TR_KEY_BACK,
		TR_KEY_3D,
		TR_KEY_SUBMENU,
		TR_KEY_MAINMENU,
		TR_KEY_POWER,
		TR_KEY_VOL_UP,
		TR_KEY_VOL_DOWN,
		TR_KEY_MUTE,
		TR_KEY_EPG,
		TR_KEY_DISPLAY,
		TR_KEY_PLAYBACK,
		TR_KEY_CH_UP,
		TR_KEY_CH_DOWN,
		TR_KEY_SOURCE,
		TR_KEY_SCALE,
		TR_KEY_PICTURE,
		TR_KEY_FAVORITE,
		TR_KEY_SEARCH,
		TR_KEY_RED,
		TR_KEY_GREEN,
		TR_KEY_YELLOW,
		TR_KEY_BLUE,
		TR_KEY_BACKSPACE,
		TR_KEY_MOUSELEFT,
		TR_KEY_MOUSERIGHT,
		TR_KEY_INFOWINDOW,
		/**
		 * The constants from here on have no int counterpart; they continue the ordinals from 41,
		 * so new keys belong at the end to keep earlier ordinals fixed.
		 */
		TR_KEY_VOICEINPUT,
		TR_KEY_VOICEREAD,
		TR_KEY_VOICESEARCH,
		TR_KEY_SMARTTV,
		TR_KEY_HOME,
		TR_KEY_EXIT,
		TR_KEY_USB,
		TR_KEY_ZOOM_UP,
		RE_KEY_ZOOM_DOWN,
		TR_KEY_PRE_CH,
		TR_KEY_LIST,
		TR_KEY_OPTION,
		TR_KEY_TV,
		TR_KEY_NETFLIX,
		TR_KEY_YOUTUBE,
		TR_KEY_LANG,
		TR_KEY_TEXT,
		TR_KEY_PREVIOUS,
		TR_KEY_NEXT,
		TR_KEY_SUSPEND,
		TR_KEY_PLAYPAUSE,
		TR_KEY_REW,
		TR_KEY_FF,
		TR_KEY_REC,
		TR_KEY_SUBTITLE,
		TR_KEY_ZOOM_DOWN,
		TR_KEY_MEDIA,
		TR_KEY_GUIDE,
		TR_KEY_ECO,
		TR_KEY_SOUND,
		TR_KEY_FREEZE,
		TR_KEY_MTS,
		TR_KEY_INPUT,
		TR_KEY_DOT,
		TR_KEY_AMAZON,
		TR_KEY_MGO,
		TR_KEY_HULU,
		TR_KEY_SLEEP_UP,
		TR_KEY_SLEEP_DOWN,
		TR_KEY_VUDU,
		TR_KEY_TUNER,
		TR_KEY_CC,
		TR_KEY_SLEEP,
		TR_KEY_APP,
		TR_KEY_AT,
		TR_KEY_AIRCABLE,
		TR_KEY_I,
		TR_KEY_FORMAT,
		TR_KEY_PLAY,
		TR_KEY_PAUSE,
		TR_KEY_APPSTORE,
		TR_KEY_ALLAPP
	}
	
}
