/*
 * Plays short pop effects on views, built from AnimatorFactory pieces with an
 * accelerate-decelerate interpolator. Fades and vertical slides use a single animator and, where a
 * PopCallback is given, call its onFinish when the animation ends. Bounces and squishes chain
 * scale-to animators with playSequentially, so each step starts from the scale the previous one
 * reached. bounceSequence returns an unstarted set; every other method starts its animation at
 * once, except that pulseRepeat does nothing for a count below one.
 */
package app.animation.pop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dordeno.mobile.component.utils.pop.PopCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopAnimations {
    /**
     * Fades alpha from 1 to 0 over 200 ms; the view is left at alpha 0, not hidden or removed, so
     * any further handling belongs in the callback.
     */
    public static void fadeOutWithCallback(View targetView, PopCallback callback) {
        AnimatorSet fadeOutAnimator = AnimatorFactory.createAlphaAnimator(
                targetView,
                1.0f,
                0.0f,
                200,
                new AccelerateDecelerateInterpolator()
        );

        // Android also calls onAnimationEnd after a cancel, so the callback fires on cancel too.
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null callback is allowed and simply skipped.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        fadeOutAnimator.start();
    }

    /**
     * The explicit start value means a view that is already visible first jumps to fully
     * transparent.
     */
    public static void fadeIn(View view) {
        // 1. 透明度从0到1
        AnimatorSet fadeInAnimator = AnimatorFactory.createAlphaAnimator(
                view,
                0.0f,  // 起始透明度
                1.0f,  // 结束透明度
                200,
                new AccelerateDecelerateInterpolator()
        );

        fadeInAnimator.start();
    }

    /**
     * Moves translationY, an offset from the view's layout position in pixels, from startY to endY
     * over 300 ms.
     */
    public static void slideYWithCallback(View targetView, float startY, float endY, PopCallback callback) {
        AnimatorSet slideYAnimator = AnimatorFactory.createTranslateYAnimator(
                targetView,
                startY,
                endY,
                300,
                new AccelerateDecelerateInterpolator()
        );

        slideYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        slideYAnimator.start();
    }

    /**
     * Steps are 1.1, 1.0, 1.2, 0.85, 1.0 at 50+50+70+50+50 = 270 ms in all, since the outer set
     * sets no duration of its own.
     */
    public static AnimatorSet bounceSequence(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        // 弹跳序列动画
        int baseDuration = 50;
        List<Animator> bounceAnimators = Arrays.asList(
                // 初始弹跳
                AnimatorFactory.createScaleToAnimator(view, 1.1f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator()),

                // 第二次弹跳
                AnimatorFactory.createScaleToAnimator(view, 1.2f, baseDuration + 20, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.85f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator())
        );
        // playSequentially starts each child only after the previous one ends, so the child
        // durations add up.
        animatorSet.playSequentially(bounceAnimators);

        return animatorSet;
    }

    /**
     * Grows from scale 0 to 1 in 200 ms, then plays the same five bounce steps as bounce, for 470
     * ms in all.
     */
    public static void scaleInBounce(final View view) {
        AnimatorSet scaleInSequence = new AnimatorSet();
        int baseDuration = 50;

        List<Animator> scaleSequence = Arrays.asList(
                // 初始从0到1
                AnimatorFactory.createScaleXYAnimator(view, 0f, 1.0f, 200, new AccelerateDecelerateInterpolator()),

                // 弹跳动画
                AnimatorFactory.createScaleToAnimator(view, 1.1f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.2f, baseDuration + 20, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.85f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator())
        );

        scaleInSequence.playSequentially(scaleSequence);
        scaleInSequence.start();
    }

    /**
     * Behaves the same as slideYWithCallback: a 300 ms translationY change with an end callback.
     */
    public static void slideYWithCallbackAlt(View targetView, float startY, float endY, PopCallback callback) {
        AnimatorSet closeAnimator = AnimatorFactory.createTranslateYAnimator(
                targetView,
                startY,
                endY,
                300,
                new AccelerateDecelerateInterpolator()
        );

        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        closeAnimator.start();
    }

    /**
     * The same five 270 ms steps as bounceSequence, started immediately and with no callback.
     */
    public static void bounce(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        int baseDuration = 50;
        List<Animator> bounceAnimators = Arrays.asList(
                AnimatorFactory.createScaleToAnimator(view, 1.1f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.2f, baseDuration + 20, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.85f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator())
        );

        animatorSet.playSequentially(bounceAnimators);
        animatorSet.start();
    }

    /**
     * The listener sits on the outer set, so the callback fires once, after all 270 ms, not after
     * each step.
     */
    public static void bounceWithCallback(View view, PopCallback callback) {
        AnimatorSet animatorSet = new AnimatorSet();

        // 弹跳序列动画
        int bounceDuration = 50;
        List<Animator> bounceAnimators = Arrays.asList(
                // 第一次弹跳
                AnimatorFactory.createScaleToAnimator(view, 1.1f, bounceDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, bounceDuration, new AccelerateDecelerateInterpolator()),

                // 第二次弹跳
                AnimatorFactory.createScaleToAnimator(view, 1.2f, bounceDuration + 20, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.85f, bounceDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, bounceDuration, new AccelerateDecelerateInterpolator())
        );
        animatorSet.playSequentially(bounceAnimators);

        // 动画结束回调
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        animatorSet.start();
    }

    /**
     * Dips to 0.85, rebounds to 0.95, settles to 0.92, then returns to 1.0: four 50 ms steps, 200
     * ms in all.
     */
    public static void squishBounce(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        int baseDuration = 50;
        List<Animator> squishAnimators = Arrays.asList(
                AnimatorFactory.createScaleToAnimator(view, 0.85f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.95f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.92f, baseDuration, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, baseDuration, new AccelerateDecelerateInterpolator())
        );

        animatorSet.playSequentially(squishAnimators);
        animatorSet.start();
    }

    /**
     * Shrinks to 0.92 and then 0.88 before restoring 1.0, 150 ms in all.
     */
    public static void softSquish(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(Arrays.asList(
                AnimatorFactory.createScaleToAnimator(view, 0.92f, 50, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 0.88f, 50, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, 50, new AccelerateDecelerateInterpolator())
        ));
        animatorSet.start();
    }

    /**
     * duration covers one pulse, split between growing to 1.1 and returning to 1.0; integer
     * division drops an odd millisecond, so 301 gives two 150 ms halves, and count 3 with duration
     * 300 queues six animators for 900 ms.
     */
    public static void pulseRepeat(View view, int count, int duration) {
        // Guards against an empty sequence when count is zero or negative.
        if (count < 1) return;
        AnimatorSet animatorSet = new AnimatorSet();
        int singleDuration = duration / 2;

        List<Animator> pulseSequence = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pulseSequence.add(AnimatorFactory.createScaleToAnimator(view, 1.1f, singleDuration, new AccelerateDecelerateInterpolator()));
            pulseSequence.add(AnimatorFactory.createScaleToAnimator(view, 1.0f, singleDuration, new AccelerateDecelerateInterpolator()));
        }

        animatorSet.playSequentially(pulseSequence);
        animatorSet.start();
    }

    /**
     * Two rising bounces, to 1.1 and then to 1.15, each returning to 1.0, in four 50 ms steps.
     */
    public static void smallBounce(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(Arrays.asList(
                AnimatorFactory.createScaleToAnimator(view, 1.1f, 50, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, 50, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.15f, 50, new AccelerateDecelerateInterpolator()),
                AnimatorFactory.createScaleToAnimator(view, 1.0f, 50, new AccelerateDecelerateInterpolator())
        ));
        animatorSet.start();
    }

}
