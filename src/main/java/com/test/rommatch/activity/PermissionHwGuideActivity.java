package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.R;
import com.test.rommatch.util.EventTracker;
import com.test.rommatch.util.ThemeManager;
import com.test.rommatch.util.DensityUtil;
import com.test.rommatch.view.Switch;
import com.xmiles.step_xmiles.StringLookup;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.ColorUtil;

/**
 * 权限引导页面
 */
public class PermissionHwGuideActivity extends AppCompatActivity {

    private TextView tipsTv1;
    private TextView tipsTv2;

    ImageView guideFinger;
    AnimatorSet animatorSet;

    Switch switchBtn1;
    Switch switchBtn2;
    Switch switchBtn3;
    Switch switchBtn4;

    private List<ObjectAnimator> animators = new ArrayList<>(10);
    Handler handler = new Handler();


    private void startGuideAnimation() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        guideFinger.setTranslationX(0);
        guideFinger.setTranslationY(0);
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());

            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), DensityUtil.dp2px(10), 0);
            objectAnimator1.setDuration(600);
            animators.add(objectAnimator1);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), -DensityUtil.dp2px(100), 0);
            objectAnimator2.setDuration(600);
            animators.add(objectAnimator2);

            ObjectAnimator moveOneAnimator = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), 0, DensityUtil.dp2px(142));
            moveOneAnimator.setDuration(1000);
            animators.add(moveOneAnimator);

            ObjectAnimator moveTwoAnimator = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), DensityUtil.dp2px(138), DensityUtil.dp2px(182));
            moveTwoAnimator.setDuration(500);
            animators.add(moveTwoAnimator);
            ObjectAnimator moveThreeAnimator = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), DensityUtil.dp2px(182), DensityUtil.dp2px(227));
            moveThreeAnimator.setDuration(500);
            animators.add(moveThreeAnimator);
            ObjectAnimator moveFourAnimator = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), DensityUtil.dp2px(227), DensityUtil.dp2px(274));
            moveFourAnimator.setDuration(500);
            animators.add(moveFourAnimator);

            ObjectAnimator moveFiveAnimator = ObjectAnimator.ofFloat(guideFinger, StringLookup.decode(""), 0, -DensityUtil.dp2px(100));
            moveFiveAnimator.setDuration(500);
            animators.add(moveFiveAnimator);

            animatorSet.play(objectAnimator1).with(objectAnimator2);

            animatorSet.addListener(new GuideAnimationListener(this, moveOneAnimator, moveTwoAnimator, moveThreeAnimator, moveFourAnimator, moveFiveAnimator, objectAnimator1, objectAnimator2));
        }
        animatorSet.start();
    }


    final void postStartListener(final ObjectAnimator animator, Animator.AnimatorListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.removeAllListeners();
                animator.addListener(listener);
                animator.start();
            }
        }, 200);
    }

    private void cancelAnimations() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            StringLookup.decode("");
            StringLookup.decode("");
        }

        if (!animators.isEmpty()) {
            for (ObjectAnimator objectAnimator : animators) {
                objectAnimator.removeAllListeners();
                objectAnimator.cancel();
            }
            animators.clear();
            StringLookup.decode("");
            StringLookup.decode("");
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionHwGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        EventTracker.track(StringLookup.decode(""));
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_hw_guide);

        String appName = AppInfo.getAppName(getApplicationContext(), getPackageName());
        Drawable drawable = AppInfo.getAppIcon(getApplicationContext(), getPackageName());

        tipsTv1 = findViewById(R.id.tips_tv1);
        String content1 = StringLookup.decode("") + appName + StringLookup.decode("");
        int start = content1.indexOf(StringLookup.decode(""));
        int end = content1.indexOf(StringLookup.decode(""));
        if (start < 0 || end < 0) {
            tipsTv1.setText(content1);
        } else {
            SpannableString spannableString = new SpannableString(content1);
            spannableString.setSpan(new ForegroundColorSpan(ColorUtil.parseColor(ThemeManager.getInstance().getThemeColor())), start + 1, end, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            tipsTv1.setText(spannableString);
        }

        String content2 = StringLookup.decode("");
        tipsTv2 = findViewById(R.id.tips_tv2);
        SpannableString spannableString = new SpannableString(content2);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.parseColor(ThemeManager.getInstance().getThemeColor())), 8, 9, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        tipsTv2.setText(spannableString);

        ((TextView) findViewById(R.id.tv_app_name)).setText(appName);
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(drawable);

        guideFinger = findViewById(R.id.guide_finger);
        switchBtn1 = findViewById(R.id.switch_btn_1);
        switchBtn1.setChecked(true);
        switchBtn1.setColors(Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")));
        switchBtn2 = findViewById(R.id.switch_btn_2);
        switchBtn2.setChecked(false);
        switchBtn2.setColors(Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")));
        switchBtn3 = findViewById(R.id.switch_btn_3);
        switchBtn3.setChecked(false);
        switchBtn3.setColors(Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")));
        switchBtn4 = findViewById(R.id.switch_btn_4);
        switchBtn4.setChecked(false);
        switchBtn4.setColors(Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")), Color.parseColor(StringLookup.decode("")));
        startGuideAnimation();
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cancelAnimations();
        super.onDestroy();
    }
}
