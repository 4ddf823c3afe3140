package com.ralsadex.multiscreen.controlledserver;

import tcl.smart.connectapi.IpMessageConst;

/**
 * Takes what a controller sends to the controlled server: keys, pointer moves, text, application
 * requests, binary data and commands, and the controller going away. Handed in by the caller of
 * RemoteControlledServer.getInstance.
 */
public interface RemoteControlledListener {
	/**
	 * Action and key arrive as IpMessageConst enums, not as the ordinals that
	 * ConnectObj.SendKeyAction takes.
	 */
	void onKeyAction(IpMessageConst.TCL_TREVENTACTION eventAction, IpMessageConst.TCL_TRKEYCODE keyCode);

	void onTouchAction(IpMessageConst.TCL_TREVENTACTION eventAction, int x, int y);

	void onTextInputAction(String text);

	/**
	 * The meaning of flag is set by the sender; this interface does not define it.
	 */
	void onApplicationRequest(String applicationName, String extra, boolean flag);

	void onSendBinaryData(byte[] data, String fileName, String extra);

	void onSendCommand(String commandName, String commandValue, String extra);

	void onControllerDisconnected();
}
