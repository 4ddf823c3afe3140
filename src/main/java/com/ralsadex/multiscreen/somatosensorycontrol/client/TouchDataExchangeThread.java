package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends one key at a time and posts the reply under "backKey" as message 3. Message 5 is sent
 * first.
 */
public class TouchDataExchangeThread extends Thread{
	
	private boolean threadSwitch = true;
	private String key = null;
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
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void setThreadSwitch(boolean b){
		// The interrupt only wakes the sleep; the loop ends once threadSwitch is false.
		this.interrupt();
		threadSwitch = b;
	}
	
	public void run(){
		super.run();
		while (threadSwitch) {
			// This compares references, so it works only because the sentinel is always the same
			// "temp" literal. An equal string built at runtime would be sent.
			if (key != "temp") {
				mHandler.sendEmptyMessage(5);
				mInteraction.sendMsgToTV(key);
				key = "temp";
				String back = null;
				back = mInteraction.getMsgFromTV();
				msg = mHandler.obtainMessage();
				msg.what = 3;
				// The same Bundle is reused for every message, so a handler reading it late may
				// see the next reply.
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
