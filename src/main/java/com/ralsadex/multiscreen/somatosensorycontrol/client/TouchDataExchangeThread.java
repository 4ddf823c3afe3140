package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends one key at a time and posts the reply under "backKey" as message 3. Message 5 is sent
 * first.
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
		key = "temp";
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
			// "temp" literal. An equal string built at runtime would be sent.
			if (key != "temp") {
				String sending = null;
				// Taken under the lock setKey holds, so a key set while this one is sent is kept
				synchronized (this) {
					sending = key;
					key = "temp";
				}
				mHandler.sendEmptyMessage(5);
				mInteraction.sendMsgToTV(sending);
				String back = null;
				back = mInteraction.getMsgFromTV();
				msg = mHandler.obtainMessage();
				msg.what = 3;
				// A new Bundle for each message, so a handler reading it late still sees its reply
				mBundle = new Bundle();
				mBundle.putString("backKey", back);
				msg.setData(mBundle);
				mHandler.sendMessage(msg);
			}
			try {
				sleep(1);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	}

}
