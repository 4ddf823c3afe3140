package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Handler;

/**
 * Polls the TV for lines and posts message 7 to the handler for each non-empty one.
 */
public class SensorRecieveThread extends Thread{
	
	private ClientInteraction mInteraction = null;
	private volatile boolean threadSwitch = true;
	private Handler mHandler = null;
	private String string = null;
	
	public void setClientInteraction(ClientInteraction interaction){
		mInteraction = interaction;
	}
	
	public void setThreadSwitch(boolean threadSwitch){
		this.threadSwitch = threadSwitch;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		while (threadSwitch) {
			
			if (mInteraction != null) {
				if (mInteraction.isSuccessfullyCreated()) {
					string = mInteraction.getMsgFromTV();
				}else{
					// Continues without sleeping, so an unconnected interaction makes this a busy
					// spin.
					continue;
				}
			
				if (string != null && !string.equals("")) {
					mHandler.sendEmptyMessage(7);
				}
			}
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	

}
