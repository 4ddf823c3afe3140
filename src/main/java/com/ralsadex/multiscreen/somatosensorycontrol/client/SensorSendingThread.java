/*
 * Sending loop that forwards the latest string given to setData, checking once per
 * Constant.Thread.SLEEP_DEFAULT pass until setThreadSwitch(false). When several values arrive
 * between two passes, only the last is sent.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

public class SensorSendingThread extends Thread{
	
	private ClientInteraction mInteraction = null;
	private volatile boolean threadSwitch = true;
	private volatile boolean dataFlag = false;
	private String sensorString = null;
	
	public void setClientInteraction(ClientInteraction interaction){
		mInteraction = interaction;
	}
	
	public void setThreadSwitch(boolean threadSwitch){
		this.threadSwitch = threadSwitch;
	}
	
	public void setData(String sensorString){
		this.sensorString = sensorString;
		// The flag is set after the string and cleared before it is sent, so a later call is
		// always sent.
		this.dataFlag = true;
	}
	
	@Override
	public void run() {
		super.run();
		while (threadSwitch) {
			if (dataFlag) {
				// While the socket is unconnected, the flag stays set, so the pending string is
				// sent once a later pass finds it connected.
				if (mInteraction.isSuccessfullyCreated()) {
					dataFlag = false;
					mInteraction.sendMsgToTV(sensorString);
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
