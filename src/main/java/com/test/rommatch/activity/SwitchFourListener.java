package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwitchFourListener extends AnimatorListenerAdapter {
    final SwitchThreeListener switchThreeListener;

    SwitchFourListener(SwitchThreeListener switchThreeListener) {
        this.switchThreeListener = switchThreeListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switchThreeListener.switchTwoListener.guideListener.activity.switchBtn4.setChecked(true);
        switchThreeListener.switchTwoListener.guideListener.activity.postStartListener(switchThreeListener.switchTwoListener.guideListener.moveFourAnimator, new NestedEmptyListener(this));
        switchThreeListener.switchTwoListener.guideListener.activity.postStartListener(switchThreeListener.switchTwoListener.guideListener.moveFiveAnimator, new ResetAndPlayListener(this));
    }
}
