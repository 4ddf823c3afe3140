package com.ralsadex.multiscreen.somatosensorycontrol.utils;

/**
 * Builds an input packet by joining the decimal text of type, event type, code and value with no
 * separator. Example: (0, 1, 272, 1) gives "012721", so a reader must know each field's width to
 * split it.
 */
public class InputDataStructure {
	/**
	 * PC端输入设备的类似 0->键盘、鼠标 1->相对鼠标 3->触摸屏
	 */
	private String type = null;
	/**
	 * 事件类型，即标志事件的类型
	 */
	private String event_type = null;
	/**
	 * 事件代码，即指定具体是那个事件
	 */
	private String event_code = null;
	/**
	 * 事件的值
	 */
	private String event_value = null;
	/**
	 * 数据包组成的字符串
	 */
	private String dataStructureString = null;

	/**
	 * 封装输入设备数据包
	 * 
	 * @param type_
	 *            PC端输入设备的类似 0->键盘 1->相对鼠标 3->触摸屏
	 * @param eventType_
	 *            事件类型
	 * @param eventCode_
	 *            事件代码
	 * @param eventValue_
	 *            事件值
	 * @return 成功拼接的字符串
	 */
	public String packageDataStructure(int type_, int eventType_,
			int eventCode_, int eventValue_) {
		// Each helper also stores its part in the matching field, so after a call the fields hold
		// the last packet's pieces.
		dataStructureString = setType(type_) + setEventType(eventType_)
				+ setEventCode(eventCode_) + setEventValue(eventValue_);
		return dataStructureString;
	}

	private String setType(int type_) {
		type = Integer.toString(type_);
		return type;
	}

	private String setEventType(int eventType_) {
		event_type = Integer.toString(eventType_);
		return event_type;
	}

	private String setEventCode(int eventCode_) {
		event_code = Integer.toString(eventCode_);
		return event_code;
	}

	private String setEventValue(int eventValue_) {
		event_value = Integer.toString(eventValue_);
		return event_value;
	}

}
