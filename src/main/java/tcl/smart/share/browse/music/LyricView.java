/*
 * setSentenceEntities redraws at once, but SetIndex does not, so the caller must invalidate after
 * moving the line. onDraw puts the current line at the middle and walks outward both ways, one
 * line per step, until the list ends or the next line would leave the view.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lyrics around the line being sung: that line in the middle, highlighted, the others
 * above and below it.
 */
public class LyricView extends View {
	private List<LyricContent> sentenceEntities = new ArrayList<LyricContent>();
	private int index = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintHL = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18 dp in pixels: at density 2 the text is 36 px.
		float textSize = 18 * context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setColor(Color.LTGRAY);
		paintHL.setTextAlign(Paint.Align.CENTER);
		paintHL.setTextSize(textSize);
		paintHL.setColor(Color.YELLOW);
	}

	public void SetIndex(int index) {
		// No redraw here; the new line shows on the next invalidate.
		this.index = index;
	}

	public void setSentenceEntities(List<LyricContent> sentenceEntities) {
		this.sentenceEntities = sentenceEntities;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A null list or an index outside it draws nothing, so an empty list is fine.
		if (sentenceEntities == null || index < 0 || index >= sentenceEntities.size()) {
			return;
		}
		float x = getWidth() / 2f;
		// y is the baseline of the current line, not the centre of its glyphs.
		float y = getHeight() / 2f;
		// Line spacing is 1.6 times the text size: 36 px text gives 57.6 px.
		float step = paint.getTextSize() * 1.6f;
		canvas.drawText(sentenceEntities.get(index).getLyric(), x, y, paintHL);
		// Stops when the next baseline would reach the top: height 400, y 200 and step 57.6 fit 3
		// lines above, since the fourth would land at -30.4.
		for (int i = index - 1, n = 1; i >= 0 && y - n * step > 0; i--, n++) {
			canvas.drawText(sentenceEntities.get(i).getLyric(), x, y - n * step, paint);
		}
		for (int i = index + 1, n = 1; i < sentenceEntities.size() && y + n * step < getHeight(); i++, n++) {
			canvas.drawText(sentenceEntities.get(i).getLyric(), x, y + n * step, paint);
		}
	}
}
