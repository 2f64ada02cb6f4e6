package dorbevio.alrmtouch.phapp.customSeekBar.compat;

import android.os.Build;

/**
 * Picks a ValueAnimator-backed implementation on API 11 and up, and otherwise falls back to a base
 * version that jumps straight to the end value.
 */
public abstract class AnimatorCompat {

    /**
     * Listener which gets called for every frame of the animation.
     */
    public interface AnimationFrameUpdateListener {

        /**
         * @param value Current value of the animation
         */
        void onAnimationFrame(float value);
    }

    /**
     * Package-private so only the nested and same-package subclasses can extend it.
     */
    AnimatorCompat() {
    }

    /**
     * Factory method for creating Animator instances
     *
     * @param startValue    Start value
     * @param endValue      End value
     * @param listener      Frame update callback
     */
    public static final AnimatorCompat create(float startValue, float endValue, AnimationFrameUpdateListener listener) {
        // ValueAnimator exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AnimatorCompatV11(startValue, endValue, listener);
        } else {
            return new AnimatorCompatBase(startValue, endValue, listener);
        }
    }

    /**
     * Cancel running animation. If the animation hasn't started yet, nothing happens.
     */
    public abstract void cancel();

    /**
     * Check if the animation is running or not.
     *
     * @return whether the animation is running
     */
    public abstract boolean isRunning();


    /**
     * Set animation duration
     *
     * @param time Animation duration in milliseconds
     */
    public abstract void setDuration(int time);


    /**
     * Starts the animation
     */
    public abstract void start();


    /**
     * Base implementation of AnimatorCompat which just sets a value.
     */
    private static class AnimatorCompatBase extends AnimatorCompat {
        private final AnimationFrameUpdateListener mListener;
        private final float mEndValue;

        /**
         * The start value is ignored because this version never animates.
         */
        public AnimatorCompatBase(float startValue, float endValue, AnimationFrameUpdateListener listener) {
            mListener = listener;
            mEndValue = endValue;
        }

        @Override
        public void start() {
            // Delivers a single frame with the end value, so listeners see only the final state.
            mListener.onAnimationFrame(mEndValue);
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isRunning() {
            // Always false, since start() completes synchronously.
            return false;
        }

        @Override
        public void setDuration(int mTime) {

        }
    }
}
