/*
 * Drives a looping loading indicator made of two images from an inflated layout. Every constructor
 * calls initialize, which outside edit mode builds two animator sets of 600 ms fades and starts
 * the first one at once, so the loop begins as soon as the view exists. Set one fades the yes
 * image in and then out, and its end listener starts set two. Set two shows the no image, fades it
 * in and then out, and its end listener starts set one again. The shared isAnimation flag is read
 * only inside those end listeners, so a stop takes effect when the set in progress ends.
 */
package com.fenvezo.kurayangu.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.kurayangu.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shows two images that fade in and out in turn. The two animator sets start each other from their
 * end listeners, so the loop runs until isAnimation is false: until stopLoading, or until the bar
 * leaves its window.
 */
public class KuraYanguProgressBar extends RelativeLayout {

    private Context mContext;
    private ImageView mKurayanguNo;
    private ImageView mKurayanguYes;
    /**
     * Starts true so the chain begun in initialize keeps running without any call to startLoading.
     */
    private boolean isAnimation = true;

    /**
     * Each set lasts 1200 ms (600 ms fade in, then 600 ms fade out), so one full yes-then-no cycle
     * takes 2400 ms.
     */
    private AnimatorSet AnimationSetOne = new AnimatorSet();
    private AnimatorSet AnimationSetTwo = new AnimatorSet();

    public KuraYanguProgressBar(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public KuraYanguProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KuraYanguProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
    }

    private void initialize() {

        setGravity( Gravity.CENTER);
        // In a layout editor preview nothing is inflated and no animation runs, so both image
        // fields stay null there.
        if(!isInEditMode()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_kurayangu_progressbar, this);
            mKurayanguYes = (ImageView) view.findViewById(R.id.kurayangu_yes);
            mKurayanguNo = (ImageView) view.findViewById(R.id.kurayangu_no);
            // Fade the two images in and out alternately while loading
            ObjectAnimator hideYes = ObjectAnimator.ofFloat(mKurayanguYes, "alpha", 1, 0).setDuration(600);
            ObjectAnimator showYes = ObjectAnimator.ofFloat(mKurayanguYes, "alpha", 0, 1).setDuration(600);
            ObjectAnimator hideNo = ObjectAnimator.ofFloat(mKurayanguNo, "alpha", 1, 0).setDuration(600);
            ObjectAnimator showNo = ObjectAnimator.ofFloat(mKurayanguNo, "alpha", 0,1).setDuration(600);
            AnimationSetOne.play(showYes).before(hideYes);
            AnimationSetOne.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(isAnimation)
                       AnimationSetTwo.start();
                }
            });
            AnimationSetTwo.play(showNo).before(hideNo);
            AnimationSetTwo.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Set visible before its fade-in starts, so the no image appears even if the
                    // inflated layout leaves it hidden.
                    mKurayanguNo.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(isAnimation)
                        AnimationSetOne.start();
                }
            });
            AnimationSetOne.start();
        }

    }

    /**
     * Only clears the flag, so a set already playing finishes its fades and after that no further
     * set is started.
     */
    public void stopLoading(){
        isAnimation=false;
    }

    /**
     * A bar whose screen is closed stops its loop too.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    /**
     * The flag is set before starting so that set one's end listener goes on to set two instead of
     * stopping after one pass.
     */
    public void startLoading(){
        isAnimation = true;
        AnimationSetOne.start();
    }

}
