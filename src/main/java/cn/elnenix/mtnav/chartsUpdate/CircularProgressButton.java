/*
 * Keeps one progress value and redraws everything from it. setProgress stores the value and calls
 * showState, which picks the background colour, text and icon. onDraw adds a ring for in-progress
 * values before the button text is drawn. Styling is read once from the layout attributes in the
 * constructor, and the morph and set methods are shorthands for the three fixed states.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.elnenix.mtnav.R;

/**
 * A button with four states. setProgress(0) shows idle, 1..99 shows a ring filled to the progress
 * with the percentage, 100 shows complete and -1 shows error. Each state has its own colour and
 * text (textIdle, textComplete, textError); a set icon replaces the text of its state.
 */
public class CircularProgressButton extends Button {
	private static final int IDLE_STATE_PROGRESS = 0;
	private static final int ERROR_STATE_PROGRESS = -1;
	private static final int SUCCESS_STATE_PROGRESS = 100;

	private int progress = IDLE_STATE_PROGRESS;
	private CharSequence textIdle;
	private CharSequence textComplete;
	private CharSequence textError;
	private int colorIdle;
	private int colorComplete;
	private int colorError;
	private int colorProgress;
	private int colorIndicator;
	private int colorIndicatorBackground;
	private int iconComplete;
	private int iconError;
	/**
	 * Icon currently set as a compound drawable, or 0 for none; showState compares against it.
	 */
	private int shownIcon = 0;
	private GradientDrawable background = new GradientDrawable();
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF ringRect = new RectF();

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton);
		textIdle = a.getText(R.styleable.CircularProgressButton_textIdle);
		// Without textIdle, the idle state keeps the text that the layout gave the button.
		if (textIdle == null) {
			textIdle = getText();
		}
		textComplete = a.getText(R.styleable.CircularProgressButton_textComplete);
		textError = a.getText(R.styleable.CircularProgressButton_textError);
		// Defaults used when the layout does not set a colour attribute.
		colorIdle = a.getColor(R.styleable.CircularProgressButton_colorIdle, 0xFF1E88E5);
		colorComplete = a.getColor(R.styleable.CircularProgressButton_colorComplete, 0xFF2E7D32);
		colorError = a.getColor(R.styleable.CircularProgressButton_colorError, 0xFFC62828);
		colorProgress = a.getColor(R.styleable.CircularProgressButton_colorProgress, 0xFF37474F);
		colorIndicator = a.getColor(R.styleable.CircularProgressButton_colorIndicator, 0xFF4FC3F7);
		colorIndicatorBackground = a.getColor(R.styleable.CircularProgressButton_colorIndicatorBackground, 0xFF78909C);
		iconComplete = a.getResourceId(R.styleable.CircularProgressButton_iconComplete, 0);
		iconError = a.getResourceId(R.styleable.CircularProgressButton_iconError, 0);
		// The same drawable is recoloured for every state; its corner radius defaults to 0, which
		// gives square corners.
		background.setCornerRadius(a.getDimension(R.styleable.CircularProgressButton_cornerRadius, 0));
		a.recycle();
		ringPaint.setStyle(Paint.Style.STROKE);
		// A 3 dp ring stroke, converted to pixels with the screen density.
		ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(background);
		showState();
	}

	/**
	 * 0 idle, 1..99 in progress, 100 complete, -1 error; other values are clamped to 0..100.
	 */
	public void setProgress(int progress) {
		// Only exactly -1 escapes clamping: 150 becomes 100 (complete) and -5 becomes 0 (idle).
		this.progress = progress == ERROR_STATE_PROGRESS ? progress : Math.max(0, Math.min(100, progress));
		showState();
	}

	public void morphToToIdle() {
		setProgress(IDLE_STATE_PROGRESS);
	}

	public void setToToComplete() {
		setProgress(SUCCESS_STATE_PROGRESS);
	}

	public void setToToError() {
		setProgress(ERROR_STATE_PROGRESS);
	}

	private void showState() {
		int icon = 0;
		if (progress == IDLE_STATE_PROGRESS) {
			background.setColor(colorIdle);
			setText(textIdle);
		} else if (progress == SUCCESS_STATE_PROGRESS) {
			background.setColor(colorComplete);
			icon = iconComplete;
			// When an icon is set, the text is cleared so only the icon shows.
			setText(icon == 0 ? textComplete : null);
		} else if (progress == ERROR_STATE_PROGRESS) {
			background.setColor(colorError);
			icon = iconError;
			setText(icon == 0 ? textError : null);
		} else {
			background.setColor(colorProgress);
			// For example, 42 shows "42%" on the progress colour.
			setText(progress + "%");
		}
		// Only a changed icon asks for a new layout, which would rebind the list rows.
		if (icon != shownIcon) {
			shownIcon = icon;
			setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		}
		// Forces onDraw so the ring follows the new progress.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress > IDLE_STATE_PROGRESS && progress < SUCCESS_STATE_PROGRESS) {
			float inset = ringPaint.getStrokeWidth();
			// The ring is inset by the stroke width so it stays inside the view; a 100 by 40 px
			// view with a 3 px stroke gets radius 17, centred.
			float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
			ringRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
					getWidth() / 2f + radius, getHeight() / 2f + radius);
			ringPaint.setColor(colorIndicatorBackground);
			canvas.drawOval(ringRect, ringPaint);
			ringPaint.setColor(colorIndicator);
			// Starts at the top (-90 degrees) and sweeps clockwise; progress 50 sweeps 180
			// degrees.
			canvas.drawArc(ringRect, -90, 360f * progress / 100, false, ringPaint);
		}
		// Drawn after the ring so the percentage text sits on top of it.
		super.onDraw(canvas);
	}
}
