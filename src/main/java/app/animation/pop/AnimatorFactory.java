/*
 * Builds Android property animators with a duration in milliseconds and an interpolator, and
 * returns them unstarted so callers can chain, listen to or start them. Most builders wrap one or
 * two ObjectAnimators in an AnimatorSet that plays them together. A duration and interpolator set
 * on that set apply to every child. createPropertyAnimator returns a bare ObjectAnimator instead.
 */
package app.animation.pop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

public class AnimatorFactory {
    public static AnimatorSet createAlphaAnimator(View view, float from, float to, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    /**
     * The property is found by name on target, e.g. "rotation", so target needs a matching float
     * setter.
     */
    public static Animator createPropertyAnimator(Object target, String propertyName, float start, float end, int duration, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * X and Y use the same from and to values, so the view keeps its aspect ratio throughout.
     */
    public static AnimatorSet createScaleXYAnimator(View view, float from, float to, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    /**
     * With only an end value, each animator reads the view's current scale as its start when it
     * begins, which lets a chain of these continue from where the previous step ended.
     */
    public static AnimatorSet createScaleToAnimator(View view, float scale, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    public static AnimatorSet createScaleXAnimator(View view, float from, float to, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    public static AnimatorSet createTranslateXAnimator(View view, float from, float to, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    public static AnimatorSet createTranslateYAnimator(View view, float from, float to, int duration, TimeInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }
}
