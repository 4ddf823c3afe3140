/*
 * Turns touches on a layout into text messages handed to the TouchDataExchangeThread through
 * setKey. One finger acts as a relative mouse. Moves send the change in position scaled by
 * Sensitivity, at most once per transmission interval, and a lift after little travel and few
 * moves sends a left click. Two fingers send the absolute coordinates of both pointers, scaled
 * from view size to screen size. onTouch sets packageFlag and scaled coordinates, then handleData
 * updates the shared motion state and calls one packageData overload, which switches on
 * packageFlag to build the message. setThread must be called before the first touch.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.handlerdata;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.InputDataStructure;

public class MouseAndTouchPadGestureDetector implements View.OnTouchListener {

	private final static String TAG = "TouchPadGestureDetector";

	private float firstX = 0;
	private float firstY = 0;
	private float secondX = 0;
	private float secondY = 0;
	/**
	 * Change since the last one-finger position for the current event, in screen units.
	 */
	private float reportX = 0;
	private float reportY = 0;
	/**
	 * Reference point for one-finger deltas. Set on down and on pointer up, and reset to 0 on
	 * lift.
	 */
	private float lastPointX = 0;
	private float lastPointY = 0;
	/* Displacement of one-finger moves not sent yet */
	private float pendingX = 0;
	private float pendingY = 0;

	/**
	 * Phase of the current event. Both packageData overloads switch on this field, not on a
	 * parameter, so it must be set before handleData runs.
	 */
	private int packageFlag = 0;
	private String moveStrFir = null;
	private String moveStrSec = null;

	/**
	 * Time of the last move sent, shared by the one-finger and two-finger throttles.
	 */
	private long startTime = 0;
	/**
	 * Multiplies relative mouse deltas before rounding. Absolute two-finger coordinates are not
	 * scaled by it.
	 */
	private int Sensitivity = 1;

	/* Accumulated displacement between successive touch points */
	private float sumOfDisplacement = 0;
	/* The number of touch points's movement */
	private int moveNum = 1;

	/**
	 * Target screen size, divided by the view size to map touch coordinates onto the screen.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float widthRatio = 0;
	private float heightRatio = 0;

	/**
	 * Starts at 1 and is overwritten on every touch before the ratios are computed.
	 */
	private int viewWidth = 1;
	private int viewHeight = 1;

	private InputDataStructure mDataStructure = null;
	private TouchDataExchangeThread mThread = null;
	private LinearLayout mLinearLayout = null;

	public MouseAndTouchPadGestureDetector(LinearLayout layout, int width,
			int height) {
		mDataStructure = new InputDataStructure();
		mLinearLayout = layout;
		screenWidth = width;
		screenHeight = height;
	}

	public void setThread(TouchDataExchangeThread thread) {
		mThread = thread;
	}

	public void setSensitivity(int value) {
		Sensitivity = value;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();

		// View size is read on each event so the ratios follow layout changes. For example, a
		// 1920-wide screen over a 960-wide view gives widthRatio 2, so a touch at x 100 becomes
		// 200.
		viewWidth = mLinearLayout.getWidth();
		viewHeight = mLinearLayout.getHeight();

		widthRatio = (float) screenWidth / (float) viewWidth;
		heightRatio = (float) screenHeight / (float) viewHeight;

		// ACTION_MASK strips the pointer index bits that pointer down and up actions carry, so
		// those actions match their cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 一个手指的按下事件
			Log.d(TAG, "ACTION_DOWN");
			packageFlag = Constant.TouchPad.ONE_FINGER_DOWN;
			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			handleData(firstX, firstY, 0, 0, packageFlag);
			break;
		case MotionEvent.ACTION_UP:// 一个手指的松开事件
			Log.d(TAG, "ACTION_UP");
			packageFlag = Constant.TouchPad.NONE_FINGER;
			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			handleData(firstX, firstY, 0, 0, packageFlag);
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 有n个点被按住。
			Log.d(TAG, "ACTION_POINTER_DOWN");
			packageFlag = Constant.TouchPad.TWO_FINGER_DOWN;
			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			secondX = event.getX(1) * widthRatio;
			secondY = event.getY(1) * heightRatio;
			handleData(firstX, firstY, secondX, secondY, packageFlag);
			break;
		case MotionEvent.ACTION_POINTER_UP: // 有n个点松开，有一个点被按住。
			Log.d(TAG, "ACTION_PPINTER_UP");
			packageFlag = Constant.TouchPad.REMAINING_ONE_FINGER;
			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			secondX = event.getX(1) * widthRatio;
			secondY = event.getY(1) * heightRatio;
			handleData(firstX, firstY, secondX, secondY, packageFlag);
			if (event.getActionIndex() == 0) {
				// The first finger was lifted: the second one stays and is the new origin
				lastPointX = secondX;
				lastPointY = secondY;
			}
			break;
		case MotionEvent.ACTION_MOVE: // 有n个点按住，并当前有 点在移动
			Log.d(TAG, "ACTION_MOVE");
			// With one pointer the gesture is a relative mouse move. With more, only pointers 0
			// and 1 are reported, as absolute positions.
			if (event.getPointerCount() == 1) {
				packageFlag = Constant.TouchPad.ONE_FINGER_MOVE;
				firstX = event.getX(0) * widthRatio;
				firstY = event.getY(0) * heightRatio;
				handleData(firstX, firstY, 0, 0, packageFlag);
			} else {
				packageFlag = Constant.TouchPad.TWO_FINGER_MOVE;
				firstX = event.getX(0) * widthRatio;
				firstY = event.getY(0) * heightRatio;
				secondX = event.getX(1) * widthRatio;
				secondY = event.getY(1) * heightRatio;
				handleData(firstX, firstY, secondX, secondY, packageFlag);
			}
			break;
		}

		// Returning true keeps this listener receiving the rest of the gesture.
		return true;
	}

	/**
	 * Each branch tests a different flag, so each call runs exactly one of them.
	 */
	private void handleData(float firstX, float firstY, float secondX,
			float secondY, int packageFlag) {
		// The touch point becomes the origin, so the first move measures its delta from where the
		// finger landed.
		if (packageFlag == Constant.TouchPad.ONE_FINGER_DOWN) {
			lastPointX = firstX;
			lastPointY = firstY;
			moveNum++;
		}

		// Raising moveNum by the limit makes the click test on lift fail for any gesture that used
		// two fingers.
		if (packageFlag == Constant.TouchPad.TWO_FINGER_DOWN) {
			/* 画面中有两个点后，取消鼠标单击功能，即令moveNum不小于 25 */
			moveNum += Constant.TouchPad.CLICK_JUDGE_NUM_LIMIT;
			packageData(firstX, firstY, secondX, secondY);
		}

		if (packageFlag == Constant.TouchPad.ONE_FINGER_MOVE) {// move
			// Example: last point (100,100), now (103,104), so report is (3,4) and
			// sumOfDisplacement grows by 5.
			reportX = firstX - lastPointX;
			reportY = firstY - lastPointY;
			lastPointX = firstX;
			lastPointY = firstY;

			moveNum++;
			sumOfDisplacement += (Math.pow(
					Math.pow(Math.abs(reportX), 2.0)
							+ Math.pow(Math.abs(reportY), 2.0), 0.5));
			// Sends at most one move per 10 ms. The deltas of moves made in between are added to
			// the next one sent.
			if (SystemClock.elapsedRealtime() - startTime >= Constant.TouchPad.TOUCH_DATA_TRANSMISSION_INTERVAL) {
				// check position valid
				if ((firstX < viewWidth * widthRatio) && (firstX > 0)
						&& (firstY > 0) && (firstY < viewHeight * heightRatio)) {
					// The pending deltas from skipped moves are sent together with this one. If
					// the position falls outside the screen area, nothing is sent, and the pending
					// deltas are still cleared below.
					packageData(pendingX + reportX, pendingY + reportY);
				}
				startTime = SystemClock.elapsedRealtime();
				pendingX = 0;
				pendingY = 0;
			} else {
				pendingX += reportX;
				pendingY += reportY;
			}
		}

		// Skipped two-finger moves are not stored, because the next one sent carries current
		// absolute positions.
		if (packageFlag == Constant.TouchPad.TWO_FINGER_MOVE
				&& SystemClock.elapsedRealtime() - startTime >= Constant.TouchPad.TOUCH_DATA_TRANSMISSION_INTERVAL) {
			packageData(firstX, firstY, secondX, secondY);
			startTime = SystemClock.elapsedRealtime();
		}

		// The origin is set to pointer 0 here. onTouch then replaces it with pointer 1 when
		// pointer 0 was the one lifted, so that step must follow this call.
		if (packageFlag == Constant.TouchPad.REMAINING_ONE_FINGER) {
			lastPointX = firstX;
			lastPointY = firstY;
			packageData(firstX, firstY, secondX, secondY);
		}

		if (packageFlag == Constant.TouchPad.NONE_FINGER) {
			reportX = firstX - lastPointX;
			reportY = firstY - lastPointY;

			// A click needs a total path under the distance limit and a move count in [1, limit).
			if (sumOfDisplacement < Constant.TouchPad.CLICK_JUDGE_DISTANCE_LIMIT && moveNum >= 1
					&& moveNum < Constant.TouchPad.CLICK_JUDGE_NUM_LIMIT) {
				// The click message carries the last small delta before the button press and
				// release.
				packageData(reportX, reportY);
			}
			// All motion state is cleared so the next gesture starts fresh. moveNum becomes 1
			// again on the next down.
			lastPointX = 0;
			lastPointY = 0;
			pendingX = 0;
			pendingY = 0;
			sumOfDisplacement = 0;
			moveNum = 0;
		}
	}

	/**
	 * Builds a state$x$y$ group for the second finger, then one for the first, and sends them
	 * together. REMAINING_ONE_FINGER marks both fingers as lifted.
	 */
	private void packageData(float firstX, float firstY, float secondX,
			float secondY) {
		switch (packageFlag) {
		case Constant.TouchPad.TWO_FINGER_DOWN:
			moveStrSec = secondFingerPressed() + "$"
					+ xCoordinatePackage(secondX) + "$"
					+ yCoordinatePackage(secondY) + "$";
			moveStrFir = firstFingerPressed() + "$"
					+ xCoordinatePackage(firstX) + "$"
					+ yCoordinatePackage(firstY) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		case Constant.TouchPad.TWO_FINGER_MOVE:
			moveStrSec = secondFingerPressed() + "$"
					+ xCoordinatePackage(secondX) + "$"
					+ yCoordinatePackage(secondY) + "$";
			moveStrFir = firstFingerPressed() + "$"
					+ xCoordinatePackage(firstX) + "$"
					+ yCoordinatePackage(firstY) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		case Constant.TouchPad.REMAINING_ONE_FINGER:
			moveStrSec = secondFingerLift() + "$" + xCoordinatePackage(secondX)
					+ "$" + yCoordinatePackage(secondY) + "$";
			moveStrFir = firstFingerLift() + "$" + xCoordinatePackage(firstX)
					+ "$" + yCoordinatePackage(firstY) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		}
	}

	/**
	 * ONE_FINGER_DOWN has a case but is never routed here from handleData.
	 */
	private void packageData(float firstX, float firstY) {

		// Here the arguments are deltas, not positions.
		switch (packageFlag) {
		case Constant.TouchPad.ONE_FINGER_DOWN:
			moveStrFir = relativeXCoordinate(0) + "$"
					+ relativeYCoordinate(0) + "$";
			mThread.setKey(moveStrFir);
			break;
		case Constant.TouchPad.ONE_FINGER_MOVE:
			moveStrFir = relativeXCoordinate(firstX) + "$"
					+ relativeYCoordinate(firstY) + "$";
			mThread.setKey(moveStrFir);
			break;

		// The delta is followed by a left-button press and release.
		case Constant.TouchPad.NONE_FINGER:
			moveStrFir = relativeXCoordinate(firstX) + "$"
					+ relativeYCoordinate(firstY) + "$" + operationClick() + "$";
			mThread.setKey(moveStrFir);
			break;
		}
	}

	/**
	 * Example: Sensitivity 2 and a delta of 1.3 give 2.6, which rounds to 3.
	 */
	private String relativeXCoordinate(float data) {
		return mDataStructure.packageDataStructure(Constant.Type.MOUSE_RELATIVE,
				Constant.EventType.AXIAL_DISPLACEMENT, Constant.EventCode.X_AXIS_COORDINATE,
				Math.round(Sensitivity * data));
	}

	private String relativeYCoordinate(float data) {
		return mDataStructure.packageDataStructure(Constant.Type.MOUSE_RELATIVE,
				Constant.EventType.AXIAL_DISPLACEMENT, Constant.EventCode.Y_AXIS_COORDINATE,
				Math.round(Sensitivity * data));
	}

	/**
	 * Press and release are joined with $ so one message makes a full click.
	 */
	private String operationClick() {
		return mDataStructure.packageDataStructure(Constant.Type.MOUSE_RELATIVE, Constant.EventType.MOUSE_KEY,
				Constant.EventCode.LEFT_BUTTON, Constant.EventValue.BUTTON_PRESSED) + "$"
				+ mDataStructure.packageDataStructure(Constant.Type.MOUSE_RELATIVE, Constant.EventType.MOUSE_KEY,
						Constant.EventCode.LEFT_BUTTON, Constant.EventValue.BUTTON_LIFT);
	}

	private String secondFingerLift() {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_STATE,
				Constant.EventCode.THE_SECOND_FINGER, Constant.EventValue.BUTTON_LIFT);
	}

	private String secondFingerPressed() {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_STATE,
				Constant.EventCode.THE_SECOND_FINGER, Constant.EventValue.BUTTON_PRESSED);
	}

	private String firstFingerLift() {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_STATE,
				Constant.EventCode.THE_FIRST_FINGER, Constant.EventValue.BUTTON_LIFT);
	}

	private String firstFingerPressed() {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_STATE,
				Constant.EventCode.THE_FIRST_FINGER, Constant.EventValue.BUTTON_PRESSED);
	}

	/**
	 * Absolute coordinate, rounded, with no sensitivity applied.
	 */
	private String xCoordinatePackage(float data) {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_COORDINATES,
				Constant.EventCode.TOUCHPAD_X_AXIS_COORDINATE, Math.round(data));
	}

	private String yCoordinatePackage(float data) {
		return mDataStructure.packageDataStructure(Constant.Type.TOUCH_SCREEN, Constant.EventType.FINGER_COORDINATES,
				Constant.EventCode.TOUCHPAD_Y_AXIS_COORDINATE, Math.round(data));
	}
}
