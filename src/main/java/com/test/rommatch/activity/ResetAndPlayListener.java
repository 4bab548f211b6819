package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ResetAndPlayListener extends AnimatorListenerAdapter {
    final SwitchFourListener switchFourListener;

    ResetAndPlayListener(SwitchFourListener switchFourListener) {
        this.switchFourListener = switchFourListener;
    }

    private void resetSwitches() {
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.switchBtn1.setChecked(true);
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.switchBtn2.setChecked(false);
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.switchBtn3.setChecked(false);
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.switchBtn4.setChecked(false);
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.guideFinger.setVisibility(View.GONE);
    }

    private void playPairTogether(ObjectAnimator objectAnimator1, ObjectAnimator objectAnimator2) {
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.animatorSet.start();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.handler.postDelayed(this::resetSwitches, 1000);
        switchFourListener.switchThreeListener.switchTwoListener.guideListener.activity.handler.postDelayed(() -> playPairTogether(switchFourListener.switchThreeListener.switchTwoListener.guideListener.firstAnimator, switchFourListener.switchThreeListener.switchTwoListener.guideListener.secondAnimator), 3000);
    }
}
