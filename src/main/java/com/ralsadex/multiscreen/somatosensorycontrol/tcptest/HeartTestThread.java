/*
 * Runs a timer loop that, every HEART_TEST_INTERVAL (15000 ms), posts a touch pad and a sensor
 * heart-test message to the Handler from setHandler, which must be set before the first wait ends.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.tcptest;

import android.os.Handler;

import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

/**
 * 用于心跳检测的线程，负责线程心跳测试的定时处理
 */
public class HeartTestThread extends Thread {

	private Handler mHandler = null;
	private volatile boolean threadSwitch = true;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setThreadSwitch(boolean switchTag) {
		threadSwitch = switchTag;
		interrupt();
	}

	@Override
	public void run() {
		super.run();
		while (threadSwitch) {
			try {
				sleep(Constant.HeartTest.HEART_TEST_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt from setThreadSwitch skips posting and rechecks the flag, so
				// passing false ends the loop at once.
				continue;
			}
			mHandler.sendEmptyMessage(Constant.Handler.TOUCH_HEART_TEST);
			mHandler.sendEmptyMessage(Constant.Handler.SENSOR_HEART_TEST);
		}

	}
}
