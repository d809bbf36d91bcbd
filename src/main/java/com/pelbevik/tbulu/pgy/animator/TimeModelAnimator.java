/*
 * Drives a day/night scene by fading, rotating and moving five image views with property
 * animators. The constructor only stores the views. iniAnimator must run once before
 * moon_disappear_start, animator_sun_appear, animator_sun_disappear or NightAnimator, since it
 * builds the sun, moon and star fades those methods start. Each fade built in iniAnimator forces
 * its final alpha in both its end and cancel callbacks, so an interrupted transition still leaves
 * each view fully shown or hidden. SunRotation, CloudAnimator and NightAnimator build new endless
 * animators on every call, and only NightAnimator's star pair is kept, so that nightAnimator_end
 * can stop it.
 */
package com.pelbevik.tbulu.pgy.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class TimeModelAnimator {

    private ImageView time_sun;
    private ImageView time_moon;
    private ImageView star1;
    private ImageView star2;
    private ImageView time_cloud;

    /**
     * These fades are built once by iniAnimator and reused, so every start replays the same
     * animator object.
     */
    private ObjectAnimator animator_sun_disappear;
    private ObjectAnimator animator_sun_appear;
    private ObjectAnimator animator_moon_appear;
    private ObjectAnimator animator_moon_disappear;
    /**
     * Both star fades run only inside moon_disappear_set, together with the moon fade, and are
     * never started alone.
     */
    private ObjectAnimator animator_star1_disappear;
    private ObjectAnimator animator_star2_disappear;

    private AnimatorSet moon_disappear_set;
    /**
     * Holds only the star pair from the latest NightAnimator call, and stays null until that
     * method has run.
     */
    private AnimatorSet starAnimator_set;

    /**
     * The context argument is not stored.
     */
    public TimeModelAnimator(Context context, ImageView time_sun, ImageView star1, ImageView star2, ImageView time_moon, ImageView time_cloud) {
        this.time_sun = time_sun;
        this.time_moon = time_moon;
        this.star1 = star1;
        this.star2 = star2;
        this.time_cloud = time_cloud;
    }

    public void iniAnimator() {
        //动画初始化
        animator_moon_disappear = ObjectAnimator.ofFloat(time_moon, "alpha", 1f, 0f);
        animator_star1_disappear = ObjectAnimator.ofFloat(star1, "alpha", 1f, 0f);
        animator_star2_disappear = ObjectAnimator.ofFloat(star2, "alpha", 1f, 0f);
        moon_disappear_set = new AnimatorSet();
        // play().with().with() starts all three fades at the same moment.
        moon_disappear_set.play(animator_moon_disappear).with(animator_star1_disappear).with(animator_star2_disappear);
        // The set's duration overrides each child's own duration, so the moon and both stars fade
        // out together over 1.5 s.
        moon_disappear_set.setDuration(1500L);
        // On end or on cancel the moon and both stars are forced to alpha 0; a cancel alone would
        // leave them at whatever partial alpha the fade had reached.
        moon_disappear_set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                time_moon.setAlpha(0f);
                star1.setAlpha(0f);
                star2.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                time_moon.setAlpha(0f);
                star1.setAlpha(0f);
                star2.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator_sun_appear = ObjectAnimator.ofFloat(time_sun, "alpha", 0f, 1.0f);
        animator_sun_appear.setDuration(1000L);
        // Forces the sun fully visible even if the 1 s fade-in is cancelled midway.
        animator_sun_appear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                time_sun.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                time_sun.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator_sun_disappear = ObjectAnimator.ofFloat(time_sun, "alpha", 1.0f, 0f);//时间轴模型在白天到夜晚动画
        animator_sun_disappear.setDuration(1500L);
        // Forces the sun fully hidden even if the fade-out is cancelled midway.
        animator_sun_disappear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                time_sun.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                time_sun.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // NightAnimator starts this animator; no method of its own does.
        animator_moon_appear = ObjectAnimator.ofFloat(time_moon, "alpha", 0, 1.0f);
        animator_moon_appear.setDuration(1500L);
        // Forces the moon fully visible even if the fade-in is cancelled midway.
        animator_moon_appear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                time_moon.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                time_moon.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    public void SunRotation() {//太阳旋转
        // A linear interpolator keeps the speed constant across repeats, where the default
        // ease-in/ease-out would slow down at every turn. No reference to this animator is kept.
        ObjectAnimator anim = ObjectAnimator.ofFloat(time_sun, "rotation", 0f, 359f);
        anim.setDuration(3000L);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    public void CloudAnimator() {  //云朵飘动
        // The path 0 → 50 → 0 ends where it starts, so RESTART loops without a jump: the cloud
        // drifts 50 px right and back every 4 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(time_cloud, "translationX", 0, 50F, 0);
        animator.setRepeatCount(ValueAnimator.INFINITE);//无限次运行
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(4000L).start();
    }

    public void NightAnimator() {//夜晚动画
        animator_moon_appear.start();
        // star1 goes 0 → 1 → 0 while star2 goes 1 → 0 → 1, so the two stars twinkle in opposite
        // phase, with one bright while the other is dim.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(star1, "alpha", 0, 1f, 0f);
        animator1.setRepeatCount(ValueAnimator.INFINITE);//无限次运行
        animator1.setInterpolator(new LinearInterpolator());//匀速运动
        animator1.setDuration(2500L);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(star2, "alpha", 1f, 0, 1f);
        animator2.setRepeatCount(ValueAnimator.INFINITE);//无限次运行
        animator2.setInterpolator(new LinearInterpolator());//匀速运动
        animator2.setDuration(2500L);
        starAnimator_set = new AnimatorSet();
        // The children repeat forever, so the set never finishes on its own and needs
        // nightAnimator_end to stop it.
        starAnimator_set.play(animator1).with(animator2);
        starAnimator_set.start();
    }

    public void moon_disappear_start() {//开启moon消失，set动画集合
        moon_disappear_set.start();
    }

    public void nightAnimator_end() {//夜晚动画结束
        // Needs NightAnimator to have run first. end() moves each child to its last value, which
        // leaves star1 at alpha 0 and star2 at alpha 1.
        starAnimator_set.end();
    }

    public void animator_sun_appear() {//日出
        animator_sun_appear.start();
    }

    public void animator_sun_disappear() {//日落
        animator_sun_disappear.start();
    }
}
