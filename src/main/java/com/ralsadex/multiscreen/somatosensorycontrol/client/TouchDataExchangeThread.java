package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

/**
 * Sends one key at a time and posts the reply under "backKey" as message BACK_STRING.
 * TOUCH_HEART_SENDING is sent first.
 */
public class TouchDataExchangeThread extends Thread{
	
	private volatile boolean threadSwitch = true;
	private volatile String key = null;
	private ClientInteraction mInteraction = null;
	private Handler mHandler = null;
	private Message msg = null;
	
	private Bundle mBundle = null;
	
	public TouchDataExchangeThread() {
		super();
		key = Constant.TouchPad.TEMP;
		mBundle = new Bundle();
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setClientInteraction(ClientInteraction interaction){
		mInteraction = interaction;
	}
	
	public synchronized void setKey(String key){
		this.key = key;
	}
	
	public void setThreadSwitch(boolean b){
		// The interrupt only wakes the sleep; the loop ends once threadSwitch is false.
		threadSwitch = b;
		this.interrupt();
	}
	
	public void run(){
		super.run();
		while (threadSwitch) {
			// This compares references, so it works only because the sentinel is always the same
			// TEMP constant. An equal string built at runtime would be sent.
			if (key != Constant.TouchPad.TEMP) {
				String sending = null;
				// Taken under the lock setKey holds, so a key set while this one is sent is kept
				synchronized (this) {
					sending = key;
					key = Constant.TouchPad.TEMP;
				}
				mHandler.sendEmptyMessage(Constant.Handler.TOUCH_HEART_SENDING);
				mInteraction.sendMsgToTV(sending);
				String back = null;
				back = mInteraction.getMsgFromTV();
				msg = mHandler.obtainMessage();
				msg.what = Constant.Handler.BACK_STRING;
				// A new Bundle for each message, so a handler reading it late still sees its reply
				mBundle = new Bundle();
				mBundle.putString("backKey", back);
				msg.setData(mBundle);
				mHandler.sendMessage(msg);
			}
			try {
				sleep(Constant.Thread.SLEEP_DEFAULT);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	}

}
