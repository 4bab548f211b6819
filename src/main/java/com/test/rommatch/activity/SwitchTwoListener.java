package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwitchTwoListener extends AnimatorListenerAdapter {
    final GuideAnimationListener guideListener;

    SwitchTwoListener(GuideAnimationListener guideListener) {
        this.guideListener = guideListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        guideListener.activity.switchBtn2.setChecked(true);
        guideListener.activity.postStartListener(guideListener.moveTwoAnimator, new SwitchThreeListener(this));
    }
}
