package com.test.rommatch.activity;

import android.animation.AnimatorListenerAdapter;

class NestedEmptyListener extends AnimatorListenerAdapter {
    final SwitchFourListener switchFourListener;

    NestedEmptyListener(SwitchFourListener switchFourListener) {
        this.switchFourListener = switchFourListener;
    }
}
