package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.nscreen.R;

/**
 * The menu opened by the MENU key: a translucent bar of four choices. The choice goes back as the
 * result code for MainMenu.menuaction (1 setting, 2 about, 3 exit, 4 guide); a touch outside or
 * BACK cancels (0).
 */
public class translucentButton extends Activity implements View.OnClickListener {
	/** In the order of MainMenu's codes: the choice at index i gives result i + 1. */
	private static final int[] MENU_IDS = { R.id.menu_connect, R.id.menu_about, R.id.menu_exit, R.id.menu_guide };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translucent_button);
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		// If no id matches, the result stays RESULT_CANCELED (0).
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				setResult(i + 1);
			}
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity, outside the buttons, closes it with no choice set.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		return super.onTouchEvent(event);
	}
}
