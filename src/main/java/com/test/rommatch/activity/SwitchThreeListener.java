package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwitchThreeListener extends AnimatorListenerAdapter {
    final SwitchTwoListener switchTwoListener;

    SwitchThreeListener(SwitchTwoListener switchTwoListener) {
        this.switchTwoListener = switchTwoListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switchTwoListener.guideListener.activity.switchBtn3.setChecked(true);
        switchTwoListener.guideListener.activity.postStartListener(switchTwoListener.guideListener.moveThreeAnimator, new SwitchFourListener(this));
    }
}
