package com.ralsadex.multiscreen.somatosensorycontrol.client;

/**
 * Sends the most recent setData string once. Calls made before it is sent overwrite the earlier
 * value.
 */
public class SensorSendingThread extends Thread{
	
	private ClientInteraction mInteraction = null;
	private boolean threadSwitch = true;
	private boolean dataFlag = false;
	private String sensorString = null;
	
	public void setClientInteraction(ClientInteraction interaction){
		mInteraction = interaction;
	}
	
	public void setThreadSwitch(boolean threadSwitch){
		this.threadSwitch = threadSwitch;
	}
	
	public void setData(String sensorString){
		this.sensorString = sensorString;
		// The string and the flag are set without synchronization, so a quick second call can be
		// lost or sent with the wrong value.
		this.dataFlag = true;
	}
	
	@Override
	public void run() {
		super.run();
		while (threadSwitch) {
			if (dataFlag) {
				if (mInteraction.isSuccessfullyCreated()) {
					mInteraction.sendMsgToTV(sensorString);
					dataFlag = false;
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
