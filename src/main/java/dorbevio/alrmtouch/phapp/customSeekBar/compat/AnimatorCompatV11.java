/*
 * Implements AnimatorCompat for API 11 and later with a platform ValueAnimator that runs from the
 * start value to the end value. Each frame's float value is passed to the
 * AnimationFrameUpdateListener. cancel, isRunning, setDuration and start all delegate directly to
 * the ValueAnimator.
 */
package dorbevio.alrmtouch.phapp.customSeekBar.compat;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;

/**
 * Class which wraps ValueAnimator.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnimatorCompatV11 extends AnimatorCompat {
    ValueAnimator valueAnimator;

    /**
     * @param startValue                    Start value
     * @param endValue                      End value
     * @param animationFrameUpdateListener  Frame update callback
     */
    public AnimatorCompatV11(float startValue, float endValue, final AnimationFrameUpdateListener animationFrameUpdateListener) {

        // Create the ValueAnimator
        valueAnimator = ValueAnimator.ofFloat(startValue, endValue);

        // The cast to Float holds because ofFloat produces float animated values.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {

                // Call the listener
                animationFrameUpdateListener.onAnimationFrame((Float) animator.getAnimatedValue());
            }
        });
    }

    @Override
    public void cancel() {
        valueAnimator.cancel();

    }

    @Override
    public boolean isRunning() {
        return valueAnimator.isRunning();
    }

    @Override
    public void setDuration(int time) {
        valueAnimator.setDuration(time);

    }

    @Override
    public void start() {
        valueAnimator.start();

    }
}
