/*
 * Every HEART_SENDING_INTERVAL (10000 ms) the loop tells the Handler a send is starting, writes
 * "^" to the TV through the ClientInteraction, reads the reply and posts it as a BACK_STRING
 * message under the key backKey. setHandler and setClientInteraction must both be called before
 * the first wait ends. setThreadSwitch(false) interrupts the wait, so the loop exits without
 * sending.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.tcptest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

/**
 * 定时向TV发送心跳包并回传TV返回内容的线程
 */
public class TouchHeartSendingThread extends Thread {

	private static final String TAG = "HeartSendingThread";
	private volatile boolean threadSwitch = true;
	private Handler mHandler = null;
	private Message msg = null;
	private Bundle mBundle = null;
	private ClientInteraction mInteraction = null;

	public TouchHeartSendingThread() {
		super();
		mBundle = new Bundle();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setThreadSwitch(boolean switchTag) {
		threadSwitch = switchTag;
		interrupt();
	}

	public void setClientInteraction(ClientInteraction mClientInteraction) {
		mInteraction = mClientInteraction;
	}

	public void closeSocket() {
		mInteraction.closeSocket();
	}

	@Override
	public void run() {
		while (threadSwitch) {
			try {
				sleep(Constant.HeartTest.HEART_SENDING_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}
			mHandler.sendEmptyMessage(Constant.Handler.TOUCH_HEART_SENDING);
			mInteraction.sendMsgToTV("^");
			String backString = mInteraction.getMsgFromTV();
			msg = mHandler.obtainMessage();
			msg.what = Constant.Handler.BACK_STRING;
			// A fresh Bundle per cycle keeps each posted message's data apart from the next
			// cycle's.
			mBundle = new Bundle();
			mBundle.putString("backKey", backString);
			msg.setData(mBundle);
			mHandler.sendMessage(msg);
			// A null or empty reply is still posted to the Handler; it is only left out of the
			// log.
			if (null != backString && !backString.equals(""))
				Log.d(TAG, backString);
		}
	}
}
