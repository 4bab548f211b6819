package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.xmiles.step_xmiles.StringLookup;

class GuideAnimationListener implements Animator.AnimatorListener {

    final ObjectAnimator moveOneAnimator;
    final ObjectAnimator moveTwoAnimator;
    final ObjectAnimator moveThreeAnimator;
    final ObjectAnimator moveFourAnimator;
    final ObjectAnimator moveFiveAnimator;
    final ObjectAnimator firstAnimator;
    final ObjectAnimator secondAnimator;
    final PermissionHwGuideActivity activity;

    GuideAnimationListener(PermissionHwGuideActivity activity,
                           ObjectAnimator moveOneAnimator,
                           ObjectAnimator moveTwoAnimator,
                           ObjectAnimator moveThreeAnimator,
                           ObjectAnimator moveFourAnimator,
                           ObjectAnimator moveFiveAnimator,
                           ObjectAnimator firstAnimator,
                           ObjectAnimator secondAnimator) {
        this.activity = activity;
        this.moveOneAnimator = moveOneAnimator;
        this.moveTwoAnimator = moveTwoAnimator;
        this.moveThreeAnimator = moveThreeAnimator;
        this.moveFourAnimator = moveFourAnimator;
        this.moveFiveAnimator = moveFiveAnimator;
        this.firstAnimator = firstAnimator;
        this.secondAnimator = secondAnimator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        activity.guideFinger.setVisibility(View.VISIBLE);
        StringLookup.decode("");
        StringLookup.decode("");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        StringLookup.decode("");
        StringLookup.decode("");
        activity.switchBtn1.setChecked(false);
        activity.postStartListener(moveOneAnimator, new SwitchTwoListener(this));
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
