/*
 * Shows a bottom-sheet dialog that asks one question with two answer buttons, then lets the user
 * give a star rating with a comment, and closes itself with a slide-down animation. The static
 * notify method builds the dialog, passes the question, order and doctor ids to the CommentVM,
 * shows it and fills in the texts. Answer and commit clicks go to the view model, whose endCreate
 * and endSatisfy callbacks swap the visible panels and schedule an automatic close on mHandler. A
 * close from the button, a timer or a caller goes through the overridden dismiss, which animates
 * first and only then really dismisses and calls the end listener.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.module.video.avchat.viewModel.CommentVM;
import com.galmenix.android.sdk.module.video.avchat.viewModel.HHCommentEndListener;
import com.galmenix.android.sdk.module.video.avchat.viewModel.HHCommentProcessListener;
import com.galmenix.android.sdk.uikit.widget.HHCircleTickView;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHBaseRatingBar;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHScaleRatingBar;
import com.orhanobut.logger.Logger;

/**
 * Its panels are switched by visibility: the question panel, the answer acknowledgement, the
 * rating form and the thanks message.
 */
public class NotifyEvaluation extends Dialog {
    /**
     * Length in milliseconds of both the slide-up and the slide-down animation.
     */
    private static final int mAnimationDuration = 200;
    // view
    private View mContentView;
    private LinearLayout mThanksLayout;
    private LinearLayout mRatingLayout;
    private LinearLayout mTipHospitalLayout;
    private LinearLayout mTipBetterLayout;
    private TextView mTitleLabel;
    private TextView mContentLabel;
    private Button mAnswerOneBtn;
    private Button mAnswerTwoBtn;
    private EditText mRatingTxt;
    private TextView mRatingTip;

    private HHCircleTickView mTipBetterTickView;
    private HHCircleTickView mThanksTickView;

    //vm
    private CommentVM mCommentVM;
    // 处理状态
    private HHCommentEndListener mEndListener;

    // 动画状态
    private boolean mIsAnimating = false;

    /**
     * Private, so instances come only from notify; the view model is created here, before initUI
     * registers its listener.
     */
    private NotifyEvaluation(final Context context) {
        super(context, R.style.HHUI_BottomSheet);
        mCommentVM = new CommentVM(context);
    }

    /**
     * When q is null it returns null without building anything, and the end listener is not
     * called.
     */
    public static NotifyEvaluation notify(Context context, Question q,
                                          String orderId, String doctorId,
                                          HHCommentEndListener endListener) {
        if (q == null) return null;
        NotifyEvaluation dialog = new NotifyEvaluation(context);
        // The overridden setContentView runs initUI, so the views and click handlers exist before
        // setupData writes the texts.
        dialog.setContentView(R.layout.hh_comment_main);
        dialog.mCommentVM.setContext(context);
        dialog.mCommentVM.setQuestion(q);
        dialog.mCommentVM.setOrderId(orderId);
        dialog.mCommentVM.setDoctorId(doctorId);
        dialog.setEndListener(endListener);
        try {
            // The first show runs onCreate, which creates mHandler; the auto-close timers need
            // that handler.
            dialog.show();
            dialog.setupData();
        } catch (Exception e) {
            // If showing or filling the dialog throws, the caller, if it gave a listener, still gets
            // its end callback. The dialog is returned anyway and may be half set up.
            if (endListener != null) endListener.end();
        }
        return dialog;
    }

    @Override
    public void show() {
        // super.show comes first so the window and content view are attached before the slide-up
        // starts.
        super.show();
        animateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the decor padding cleared, full width, wrap-content height and bottom gravity, the
        // window sits flush along the bottom edge like a sheet.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Neither a touch outside nor the back key closes it. Closing happens only through the
        // close button, the timers or a direct dismiss call.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The handler is bound to the main looper, so mAutoClose runs dismiss on the UI thread. It
        // exists only after onCreate.
        mHandler = new Handler(getContext().getMainLooper());
    }

    // async
    private Handler mHandler;
    /**
     * One shared Runnable lets cancelTask remove whichever delayed close is pending. It calls the
     * overridden dismiss, so timed closes animate too.
     */
    private Runnable mAutoClose = this::dismiss;

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent and its root is kept in mContentView, which the
        // slide animations run on. initUI must follow that assignment because it finds every child
        // through mContentView.
        View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        mContentView = v;
        super.setContentView(v);
        initUI();
    }

    private void onClickRatingCommitButton(View v) {
        onClickRatingCommit();
    }

    private void onRatingChanged(HHBaseRatingBar ratingBar, float rating) {
        // The star value is truncated to an int: 3.5 becomes 3 and 0.5 becomes 0, and commit
        // treats 0 as no rating.
        mCommentVM.setRating((int) rating);
        setRatingTip();
    }

    /**
     * Both rating buttons lead here. It cancels the pending auto close so the dialog stays open
     * while the user rates.
     */
    private void onClickToRating(View v) {
        mTipHospitalLayout.setVisibility(View.GONE);
        mTipBetterLayout.setVisibility(View.GONE);
        mRatingLayout.setVisibility(View.VISIBLE);

        setLocalTitle(R.string.hh_comment_satisfaction_title);
        cancelTask();
    }

    private void setEndListener(HHCommentEndListener listener) {
        this.mEndListener = listener;
    }

    private void onClickRatingCommit() {
        String comment = this.mRatingTxt.getText().toString();
        // A commit is ignored until at least one whole star is set; the comment text may be empty.
        if (mCommentVM.getRating() > 0) {
            mCommentVM.satisfy(comment);
        }
    }

    /**
     * Runs from the view model's endCreate callback. The acknowledgement stays for 3000 ms, then
     * mAutoClose dismisses unless a rating button cancels it first.
     */
    private void answerSwitchView() {
        this.mTipHospitalLayout.setVisibility(View.GONE);
        this.mTipBetterLayout.setVisibility(View.VISIBLE);
        this.mTipBetterTickView.startTickAnimation();
        // 展示3秒后消失
        this.mHandler.postDelayed(mAutoClose, 3000);
    }

    /**
     * Runs from endSatisfy. It hides both earlier panels, shows the thanks panel and closes after
     * 2000 ms.
     */
    private void ratingCompleteSwitchView() {
        this.mTipBetterLayout.setVisibility(View.GONE);
        this.mRatingLayout.setVisibility(View.GONE);
        this.mThanksLayout.setVisibility(View.VISIBLE);
        this.mThanksTickView.startTickAnimation();
        // 展示2秒后消失
        this.mHandler.postDelayed(mAutoClose, 2000);
    }

    /**
     * Has no effect when no close is pending.
     */
    private void cancelTask() {
        this.mHandler.removeCallbacks(mAutoClose);
    }

    /**
     * Cancels any pending timed close before starting the animated dismiss.
     */
    private void doCloseClick() {
        cancelTask();
        this.dismiss();
    }

    /**
     * Wires every view and click handler through mContentView. It then sets the view-model
     * listener that drives panel changes, and fills in the first title and the tip for the
     * starting rating.
     */
    private void initUI() {
        mContentView.findViewById(R.id.close).setOnClickListener((v) -> {
            onClickClose(v);
        });
        mTitleLabel = mContentView.findViewById(R.id.title);
        mTipHospitalLayout = mContentView.findViewById(R.id.tip_hospital_layout);
        mContentLabel = mContentView.findViewById(R.id.content);
        mAnswerOneBtn = mContentView.findViewById(R.id.answerOne);
        mAnswerTwoBtn = mContentView.findViewById(R.id.answerTwo);

        mAnswerOneBtn.setOnClickListener((v) -> {
            onClickAnswer(v);
        });
        mAnswerTwoBtn.setOnClickListener((v) -> {
            onClickAnswer(v);
        });
        mContentView.findViewById(R.id.ratingButton).setOnClickListener((v) -> {
            onClickToRating(v);
        });

        mTipBetterLayout = mContentView.findViewById(R.id.better_layout);
        mTipBetterTickView = mContentView.findViewById(R.id.tickView);
        mContentView.findViewById(R.id.ratingButton2).setOnClickListener((v) -> {
            onClickToRating(v);
        });

        mRatingLayout = mContentView.findViewById(R.id.rating_layout);
        HHScaleRatingBar ratingBar = mContentView.findViewById(R.id.ratingbar);
        ratingBar.setOnRatingChangeListener((bar, rating) -> {
            onRatingChanged(bar, rating);
        });
        mRatingTxt = mContentView.findViewById(R.id.rating_txt);
        mRatingTip = mContentView.findViewById(R.id.rating_tip);
        mContentView.findViewById(R.id.rating_btn).setOnClickListener((v) -> {
            onClickRatingCommitButton(v);
        });

        mThanksLayout = mContentView.findViewById(R.id.evaluate_complete_layout);
        mThanksTickView = mContentView.findViewById(R.id.thanks_tick);
        // The view model reports finished create and satisfy requests here, and these callbacks
        // switch panels and schedule the auto close.
        mCommentVM.setListener(new HHCommentProcessListener() {
            @Override
            public void endCreate() {
                answerSwitchView();
            }

            @Override
            public void endSatisfy() {
                ratingCompleteSwitchView();
            }
        });
        setLocalTitle(R.string.hh_comment_main_title);
        setRatingTip();
    }

    private void onClickClose(View v) {
        doCloseClick();
    }

    private void setRatingTip() {
        mRatingTip.setText(mCommentVM.getRatingTip(mCommentVM.getRating()));
    }

    private void setLocalTitle(int res) {
        mTitleLabel.setText(res);
    }

    @Override
    public void dismiss() {
        // Further dismiss calls are dropped while the slide-down runs. The flag is set in
        // onAnimationStart, so the guard holds from the animation's start.
        if (mIsAnimating) return;
        animateDown();
    }

    /**
     * Both answer buttons share this handler. The view id picks which answer text is sent, and the
     * pressed button is marked selected.
     */
    private void onClickAnswer(View v) {
        String answer = null;
        if (v.getId() == R.id.answerOne) {
            answer = mCommentVM.getAnswerOne();
        } else if (v.getId() == R.id.answerTwo) {
            answer = mCommentVM.getAnswerTwo();
        }
        v.setSelected(true);
        mCommentVM.create(answer);

    }

    private void setupData() {
        // The texts are filled only when the view model holds a question; notify sets a non-null
        // one before calling this.
        if (mCommentVM.getQuestion() == null) return;
        mAnswerOneBtn.setText(mCommentVM.getAnswerOne());
        mAnswerTwoBtn.setText(mCommentVM.getAnswerTwo());
        mContentLabel.setText(mCommentVM.getQuestionContent());
    }


    private void animateUp() {
        if (mContentView == null) return;
        // Moves the content from one full height of itself below its place (fromY 1.0 relative to
        // self) up to its place (0), while fading from transparent to opaque.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation aa = new AlphaAnimation(0, 1);

        AnimationSet allSet = new AnimationSet(true);
        allSet.addAnimation(ta);
        allSet.addAnimation(aa);
        allSet.setInterpolator(new DecelerateInterpolator());
        allSet.setDuration(mAnimationDuration);
        // fillAfter keeps the end state after the 200 ms run instead of snapping back.
        allSet.setFillAfter(true);
        mContentView.startAnimation(allSet);
    }

    private void animateDown() {
        if (mContentView == null) return;
        // The reverse of the slide-up: from its place down by one full height of itself while
        // fading out. fillAfter keeps it hidden until the real dismiss.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation aa = new AlphaAnimation(1, 0);

        AnimationSet allSet = new AnimationSet(true);
        allSet.addAnimation(ta);
        allSet.addAnimation(aa);
        allSet.setInterpolator(new DecelerateInterpolator());
        allSet.setDuration(mAnimationDuration);
        allSet.setFillAfter(true);

        allSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                // The real dismiss is posted to the content view's queue, so it runs after the
                // animation callback returns. Calling NotifyEvaluation.super.dismiss skips the
                // override, which would otherwise start another slide-down.
                mContentView.post(() -> {
                    try {
                        NotifyEvaluation.super.dismiss();
                        // The end listener is called only after the window is gone. An exception
                        // in either step is logged, not thrown.
                        if (mEndListener != null) mEndListener.end();
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(allSet);
    }
}
