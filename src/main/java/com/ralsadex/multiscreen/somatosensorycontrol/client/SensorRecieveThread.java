/*
 * Receiving loop that runs until setThreadSwitch(false) is called; each pass reads one line and
 * then sleeps Constant.Thread.SLEEP_DEFAULT. The ClientInteraction and Handler are set before
 * start, and the handler gets only a signal, never the text itself.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Handler;

import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

/**
 * Polls the TV for lines and posts SENSOR_HEART_RECEIVING to the handler for each non-empty one.
 */
public class SensorRecieveThread extends Thread{
	
	private ClientInteraction mInteraction = null;
	/**
	 * Volatile, so a switch set from another thread is seen at the next check; a blocking read
	 * must return first.
	 */
	private volatile boolean threadSwitch = true;
	private Handler mHandler = null;
	private String reply = null;
	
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
					reply = mInteraction.getMsgFromTV();
				}else{
					// This skips the sleep, so while the socket is unconnected the loop retries at
					// once.
					continue;
				}
			
				// Both null (stream closed) and "" (timeout or error) are ignored.
				if (reply != null && !reply.equals("")) {
					mHandler.sendEmptyMessage(Constant.Handler.SENSOR_HEART_RECEIVING);
				}
			}
			try {
				sleep(Constant.Thread.SLEEP_DEFAULT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	

}
