/*
 * Draws a discrete seek bar and turns touches into whole steps from 0 to max. A touch or
 * setProgress clamps the step, refreshes the text through the optional NumericTransformer, slides
 * thumbPosition toward the new step over 150 ms and then tells the listener. onDraw places the
 * thumb from thumbPosition rather than progress, so the circle glides while the text changes at
 * once. thumbRadius, trackStart and trackWidth give the same track geometry to onTouchEvent,
 * onMeasure and onDraw.
 */
package dorbevio.alrmtouch.phapp.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dorbevio.alrmtouch.phapp.customSeekBar.compat.AnimatorCompat;

/**
 * A seek bar of whole steps from 0 to android:max. It draws a track, a thumb and the current step
 * as the NumericTransformer turns it; the thumb slides to a new step through AnimatorCompat.
 */
public class DiscreteSeekBar extends View {

    /**
     * Turns a step into the value shown; it runs when set and on every change.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Read once from the android namespace's max attribute, 100 when absent; it sets the step
     * range and the scale for both touch and drawing.
     */
    private final int max;
    private int progress;
    /**
     * Step value that the animator moves and that is fractional mid-slide; onDraw turns it into
     * the thumb's x, and its 0 start matches progress.
     */
    private float thumbPosition;
    private String valueText = "0";
    private AnimatorCompat thumbAnimator;
    private NumericTransformer numericTransformer;
    private OnProgressChangeListener onProgressChangeListener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        paint.setTextSize(14 * density);
        paint.setStrokeWidth(2 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumericTransformer(NumericTransformer numericTransformer) {
        this.numericTransformer = numericTransformer;
        showValue();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        onProgressChangeListener = listener;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamping comes first, so a touch past either end lands on 0 or max. An unchanged step
        // returns early without animating or calling the listener, as when a held finger moves
        // within one step.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        showValue();
        // Cancelling the running slide leaves only one animator writing thumbPosition; the new
        // slide starts from wherever the thumb stopped.
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        thumbAnimator = AnimatorCompat.create(thumbPosition, value, new AnimatorCompat.AnimationFrameUpdateListener() {
            @Override
            public void onAnimationFrame(float position) {
                thumbPosition = position;
                invalidate();
            }
        });
        thumbAnimator.setDuration(150);
        thumbAnimator.start();
        if (onProgressChangeListener != null) {
            onProgressChangeListener.onProgressChanged(this, value, fromUser);
        }
    }

    private void showValue() {
        valueText = String.valueOf(numericTransformer == null ? progress : numericTransformer.transform(progress));
        invalidate();
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // Distance between the thumb centre's two end positions: width 300 px, no padding and
        // density 2 give 300 - 20 - 20 = 260 px.
        return getWidth() - getPaddingRight() - thumbRadius() - trackStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        // ACTION_DOWN and moves reach this point, so a press alone already picks a step: max 10,
        // trackWidth 260, trackStart 20 and x 98 give round(78 / 260 * 10) = 3. A zero or negative
        // width, as before layout, is skipped so nothing is divided by it.
        if (trackWidth() > 0) {
            setProgress(Math.round((event.getX() - trackStart()) / trackWidth() * max), true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height holds the thumb, the text above it and a gap: at density 2 that is 3 * 20 + 28 =
        // 88 px plus vertical padding, while the width takes what the parent offers.
        int height = (int) (3 * thumbRadius() + paint.getTextSize()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float trackY = getHeight() - getPaddingBottom() - thumbRadius();
        // Maps the animated step onto the track; the max == 0 guard keeps a bar with no steps from
        // dividing by zero and pins its thumb at the start.
        float thumbX = trackStart() + (max == 0 ? 0 : trackWidth() * thumbPosition / max);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), trackY, trackStart() + trackWidth(), trackY, paint);
        paint.setColor(Color.rgb(0, 121, 107));
        canvas.drawLine(trackStart(), trackY, thumbX, trackY, paint);
        canvas.drawCircle(thumbX, trackY, thumbRadius(), paint);
        canvas.drawText(valueText, thumbX, trackY - 1.5f * thumbRadius(), paint);
    }
}
