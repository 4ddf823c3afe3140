package com.ralsadex.multiscreen.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsadex.multiscreen.interactive.improve.ScrollLayout;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

/**
 * First-run guide: its pages on a ScrollLayout. Started with installrun 1 by WelcomeActivity it
 * goes on to main when done; from the menu it just finishes.
 */
public class WhatsNewActivity extends Activity implements OnViewChangeListener {
	private ScrollLayout mScrollLayout;
	private Button mStartBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.SetOnViewChangeListener(this);
		mStartBtn = (Button) findViewById(R.id.startBtn4);
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// installrun is read as a short; if it is put in as an int, this reads the default
				// 0 and main is not started.
				if (getIntent().getShortExtra("installrun", (short) 0) == 1) {
					startActivity(new Intent(WhatsNewActivity.this, main.class));
				}
				// The activity finishes on both paths, so the guide never stays in the back stack.
				finish();
			}
		});
	}

	/**
	 * view is the 0-based page index that ScrollLayout.snapToScreen passes.
	 */
	public void OnViewChange(int view) {
		// the start button shows on the last page only
		mStartBtn.setVisibility(view == mScrollLayout.getChildCount() - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
