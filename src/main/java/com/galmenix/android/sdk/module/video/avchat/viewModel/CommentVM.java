/*
 * Holds a post-call question answer and a satisfaction rating for one order, and sends them
 * through CommentDC. The order id, doctor id, question and listener are each set separately.
 * create and satisfy then fire the listener's matching hook before issuing their request. The
 * question getters return an empty string while no question is set.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.util.Log;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.data.CommentDC;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.vm.HHViewModel;

public class CommentVM extends HHViewModel {
    private CommentDC mDC;
    private String mOrderId;
    private String mDoctorId;
    private Question mQuestion;
    /**
     * satisfy sends a rating of 5 unless setRating changes it first.
     */
    private int mRating = 5;
    private HHCommentProcessListener mListener;
    private String[] mRatingTips;

    public CommentVM(Context context) {
        super(context);
        mDC = new CommentDC(context);
        // Tips are indexed by rating minus one, so the array needs at least five entries for
        // getRatingTip.
        mRatingTips = context.getResources().getStringArray(R.array.rating_tip_array);
    }

    /**
     * Needs setListener and setQuestion beforehand, because both are dereferenced here. A null
     * answer sends nothing and fires no hook.
     */
    public void create(String answer) {
        if (answer == null) return;
        mListener.endCreate();
        mDC.create(mOrderId, getQuestion().id, answer, CommentVM::onCreateResult);
    }

    public String getAnswerOne() {
        return mQuestion != null ? mQuestion.answerOne : "";
    }

    public String getAnswerTwo() {
        return mQuestion != null ? mQuestion.answerTwo : "";
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public String getQuestionContent() {
        return mQuestion != null ? mQuestion.content : "";
    }

    public int getRating() {
        return mRating;
    }

    /**
     * Ratings 1 to 5 map to tips 0 to 4; for example, 3 gives mRatingTips[2]. Any other value,
     * including 0, gives an empty string.
     */
    public String getRatingTip(int rating) {
        return (rating > 0 && rating <= 5) ? mRatingTips[rating -1]: "";
    }

    /**
     * Unlike create, this accepts a null answer and sends the current mRating with the doctor id.
     */
    public void satisfy(String answer) {
        mListener.endSatisfy();
        mDC.satisfy(mOrderId, mDoctorId, answer, getRating(), CommentVM::onSatisfyResult);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDoctorId(String doctorId) {
        this.mDoctorId = doctorId;
    }

    public void setListener(HHCommentProcessListener listener) {
        this.mListener = listener;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setQuestion(Question question) {
        mQuestion = question;
    }

    public void setRating(int rating) {
        mRating = rating;
        Log.e("rating", rating+"");
    }

    private static void onSatisfyResult(boolean success, String errMsg) {
    }

    private static void onCreateResult(boolean success, String errMsg) {
    }
}
