/*
 * Reads the playlist from the intent and wires the controller's buttons and the completion
 * callback to play(), the one place that moves mIndex and switches the shown title and video.
 */
package tcl.smart.share.browse.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralsadex.nscreen.R;

import java.util.ArrayList;

/**
 * Plays a video of the phone ("path"; its name is "name") with the usual controls; previous and next
 * step through the folder's videos ("alllist", "allname"), and the next one starts when one ends.
 */
public class VideoPlayerActivity extends Activity {
	private VideoView mVideoView;
	private TextView mTitle;
	private ArrayList<String> mPaths;
	private ArrayList<String> mNames;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		mVideoView = (VideoView) findViewById(R.id.vv);
		mTitle = (TextView) findViewById(R.id.titleID);
		String path = getIntent().getStringExtra("path");
		mPaths = getIntent().getStringArrayListExtra("alllist");
		mNames = getIntent().getStringArrayListExtra("allname");
		MediaController controller = new MediaController(this);
		// setPrevNextListeners takes the next listener first and the previous one second, so the
		// first listener steps forward.
		controller.setPrevNextListeners(new View.OnClickListener() {
			public void onClick(View v) {
				play(mIndex + 1);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				play(mIndex - 1);
			}
		});
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// After the last video the activity closes rather than wrapping round.
				if (mIndex + 1 < mPaths.size()) {
					play(mIndex + 1);
				} else {
					finish();
				}
			}
		});
		// If path is not in the list, indexOf gives -1 and play does nothing, leaving the view
		// empty.
		play(mPaths.indexOf(path));
	}

	private void play(int index) {
		// Out-of-range indexes are ignored, so previous on the first video or next on the last
		// leaves playback as it is. Names and paths are read at the same index, so the two lists
		// run in parallel.
		if (index < 0 || index >= mPaths.size()) {
			return;
		}
		mIndex = index;
		mTitle.setText(mNames.get(index));
		mVideoView.setVideoPath(mPaths.get(index));
		mVideoView.start();
	}
}
