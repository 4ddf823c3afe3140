/*
 * Groups the app's shared constants into static nested classes by area: socket ports and timeouts,
 * the event type, code and value numbers sent to the PC side, touch pad states and click limits,
 * the sensor packet layout, Handler message ids, dialog ids, heartbeat timing and a thread sleep
 * default. None of the classes hold state or logic. Numbers are reused across and within groups;
 * for example, DEFAULT, FINGER_COORDINATES and MOUSE_KEY in EventType are all 1, so a value has
 * meaning only together with the group the reader expects. The Handler ids run 0 through 7 without
 * repeats, so one Handler can switch on them.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.utils;

/**
 * Its nested classes are read statically, as Constant.HeartTest.HEART_TEST_INTERVAL is in
 * HeartTestThread and the Sensor fields are in SensorEventStruct. The four ports 9068, 9078, 9088
 * and 9098 all differ, so each channel can hold its own socket. HEART_TEST_INTERVAL at 15000 ms is
 * longer than HEART_SENDING_INTERVAL at 10000 ms.
 */
public class Constant {

	/**
	 * 感应层Socket相关常量
	 */
	public static final class Socket {
		/* 体感使用的端口 */
		public static final int SENSOR_PORT = 9078;
		/* 触摸板使用的端口 */
		public static final int TOUCH_PORT = 9088;
		/* 可以同时使用多个Socket的情况下使用的端口 */
		public static final int ANY_PORT = 9068;
		/* 麦克风使用的端口 */
		public static final int MIC_PORT = 9098;
		/* 调用Socket的最大超时判定时间 */
		public static final int SO_TIME = 1000;
		/* 连接TV的最大连接时限 */
		public static final int CONNECT_TIME_LIMIT = 300;
	}

	/**
	 * PC端使用的事件类型
	 */
	public static final class EventType {
		/* 默认事件类型 */
		public static final int DEFAULT = 1;
		/* 触摸板相关类型 */
		/* 手指坐标信息 */
		public static final int FINGER_COORDINATES = 1;
		/* 手指落下抬起状态信息 */
		public static final int FINGER_STATE = 2;
		/* 体感相关类型 */
		/* 鼠标键盘 */
		public static final int MOUSE_KEY = 1;
		/* 轴向位移 */
		public static final int AXIAL_DISPLACEMENT = 2;
		/* 设置分辨率 */
		public static final int SET_THE_RESOLUTION = 3;
	}

	/**
	 * PC端使用的事件类型下的事件码
	 */
	public static final class EventCode {
		/* 触摸板事件码 */
		/* 无触控点在屏幕上 */
		public static final int NO_FINGER_ON_THE_SCREEN = 0;
		/* 有一个触控点在屏幕上 */
		public static final int ONE_FINGER_ON_THE_SCREEN = 1;
		/* 有两个触控点在屏幕上 */
		public static final int TWO_FINGER_ON_THE_SCREEN = 2;
		/* 此坐标属于第一手指 */
		public static final int THE_FIRST_FINGER = 1;
		/* 此坐标属于第二手指 */
		public static final int THE_SECOND_FINGER = 2;
		/* 触摸板X轴坐标事件码 */
		public static final int TOUCHPAD_X_AXIS_COORDINATE = 1;
		/* 触摸板Y轴坐标事件码 */
		public static final int TOUCHPAD_Y_AXIS_COORDINATE = 2;
		/* 体感事件码 */
		/* 鼠标左键事件码 */
		public static final int LEFT_BUTTON = 272;
		/* 鼠标右键事件码 */
		public static final int RIGHT_BUTTON = 273;
		/* 鼠标轴向位移事件码 */
		public static final int WHEEL = 8;
		/* 返回键事件码 */
		public static final int BACK = 158;
		/* HOME键事件码 */
		public static final int HOME = 102;
		/* 菜单键事件码 */
		public static final int MENU = 139;
		/* 鼠标X轴坐标事件码 */
		public static final int X_AXIS_COORDINATE = 0;
		/* 鼠标Y轴坐标事件码 */
		public static final int Y_AXIS_COORDINATE = 1;
	}

	/**
	 * PC端使用的事件类型下的事件值
	 */
	public static final class EventValue {
		/* 按键松开事件值 */
		public static final int BUTTON_LIFT = 0;
		/* 按键按下事件值 */
		public static final int BUTTON_PRESSED = 1;
	}

	/**
	 * 输入类型数值
	 */
	public static final class Type {
		/* 鼠标，键盘类型值 */
		public static final int KEYBOARD = 0;
		/* 相对鼠标类型值 */
		public static final int MOUSE_RELATIVE = 1;
		/* 触摸屏类型值 */
		public static final int TOUCH_SCREEN = 3;
	}

	/**
	 * 体感层首页相关常量
	 */
	public static final class SomaControl {
		/* 首页 */
		public static final int FIRST_PAGE = 1;
		/* 次页 */
		public static final int SECOND_PAGE = 2;
		/* 进入三次触发就穿屏 */
		public static final int RESTRICTIONS_OF_ENTER = 3;
		/* 触发状态认定最小轴向位移(该值为绝对值) */
		public static final int MINIMUM_TRIGGER_DISPLACEMENT = 50;
		/* 数值们的默认值 */
		public static final int DEFAULT_OF_NUMBER = 0;
	}

	/**
	 * 体感层触摸板相关常量
	 */
	public static final class TouchPad {

		/* 初始化状态，无任何触点，若抬起会触发click事件 */
		public static final int INIT_SCREEN = 0;
		/* 一个触点落下，若移动会触发move事件 */
		public static final int ONE_FINGER_DOWN = 1;
		/* 两个触点落下 ，若移动会触发scroll事件 */
		public static final int TWO_FINGER_DOWN = 2;
		/* 单触点放手后的移动状态 */
		public static final int ONE_FINGER_MOVE = 3;
		/* 双触点放手后的移动状态 */
		public static final int TWO_FINGER_MOVE = 4;
		/* 剩余一根手指再屏幕上待处理状态 */
		public static final int REMAINING_ONE_FINGER = 5;
		/* 所有的手指都在离开屏幕待处理状态 */
		public static final int NONE_FINGER = 6;
		/* 所有的手指都在离开屏幕待处理单击状态 */
		public static final int NONE_FINGER_CLICK = 7;
		/* 判定移动为单击的判定移动距离极限值 */
		public static final int CLICK_JUDGE_DISTANCE_LIMIT = 4;
		/* 手指落下的判定移动次数，用于判定单击时的判定次数限制 */
		public static final int CLICK_JUDGE_NUM_LIMIT = 25;

		/* 关于触摸板信息每次发送的时间间隔，单位ms */
		public static final int TOUCH_DATA_TRANSMISSION_INTERVAL = 10;
		/* 鼠标灵敏度 */
		public static final int MOUSE_SENSITIVITY = 2;
		/* 用于判断触点是否在触摸板上的标示 */
		public static final String TEMP = "temp";
	}

	/**
	 * 体感层传感器发送数据相关常量
	 */
	public static final class Sensor {
		/* 列表数据发送时间间隔 */
		public static final int SENSOR_DATA_TRANSMISSION_INTERVAL = 40;
		/* 加速度传感器传送时间间隔 */
		public static final int DEFAULT_DELAY = 0;
		/* 列表数目与列表ID的定义 */
		public static final int TOTAL_LIST = 13;
		public static final int LIST_ID = 1;
		/**
		 * SensorEventStruct writes DATA_ID, 4, as the first field of every sensor reading, so each
		 * reading packet starts with "4@".
		 */
		public static final int DATA_ID = 4;
		public static final int DEFAULT_NUM = -1;
		/**
		 * Follows every field, the timestamp included, so the last field is closed by '@' before
		 * END_CHAR. Splitting a packet on '@' therefore leaves "&" as the last piece.
		 */
		public static final char DELIMETER_CHAR = '@';
		/**
		 * Closes each packet right after the final '@', so a reader that receives several packets
		 * back to back can cut the stream on '&'.
		 */
		public static final char END_CHAR = '&';
	}

	/**
	 * Handler机制用常量
	 */
	public static final class Handler {

		/* 有按钮档点击了 */
		public static final int BUTTON_CLICK = 0;
		/* 开启Socket通讯 */
		public static final int SOCKET_UNCONNECT = 1;
		/* 断开Socket连接 */
		public static final int SOCKET_DISCONNECT = 2;
		/* 从PC端获取返回的字符串 */
		public static final int BACK_STRING = 3;
		/* 触摸板心跳检测 */
		public static final int TOUCH_HEART_TEST = 4;
		/* 触摸板发送心跳检测数据包 */
		public static final int TOUCH_HEART_SENDING = 5;
		/* 体感心跳测试 */
		public static final int SENSOR_HEART_TEST = 6;
		/* 体感接收心跳测试包 */
		public static final int SENSOR_HEART_RECEIVING = 7;
	}

	/**
	 * 各种Dialog
	 */
	public static final class Dialog {
		/* 网络断开连接Dialog */
		public static final int DISCONNECT_DIALOG = 1;
		/* 关于没有连接PC端的Dialog */
		public static final int UNCONNECT_DIALOG = 2;
	}

	/**
	 * 心跳检测的相关常量
	 */
	public static final class HeartTest {
		/* 发送心跳检测数据包间隔 */
		public static final int HEART_SENDING_INTERVAL = 10000;
		/* 心跳检测动作限制时间 */
		public static final int HEART_TEST_INTERVAL = 15000;
		/* 没有网络连接接收返回值次数限制 */
		public static final int NET_DISCONNECT_NUMBER_LIMIT = 3;
	}

	/**
	 * 线程用相关常量
	 */
	public static final class Thread {
		/* 线程休眠默认值 */
		public static final int SLEEP_DEFAULT = 1;
	}
}
