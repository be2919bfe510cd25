/*
 * Shows one question passed in through the intent and lets the user start answering it. initData
 * reads the question from the extras under TAG, and initView finds the views. onContextReady
 * registers the screen in App's activity list, then fills in the text, one row per attached stock,
 * the price-and-user line and the time. The answer view opens a choice dialog that starts
 * AskTextActivity or AskVoiceActivity with an AskBean copied from the question, unless the
 * question has ended. The header image shows help through PopupHelper.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.bean.ask.AskStocksBean;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.NumberFormatUtils;
import com.telrazo.tougu.utils.PopupHelper;
import com.telrazo.tougu.widget.QuestionDialogFragment;
import com.telrazo.tougu.widget.QuestionLinearLayout;

import java.util.List;

/**
 * 问题详情
 */
public class QuestionActivity extends BaseActivity {

    /**
     * Extras key under which the caller must store the question.
     */
    public static final String TAG = QuestionActivity.class.getSimpleName();
    private TextView answerView, contentView, sourceView, timeView;
    private ViewGroup questionLayout;
    private LinearLayout ownersLayout;
    private QuestionDialogFragment dialogFragment;
    /**
     * Null when the extras hold nothing under TAG; both onContextReady and the answer click check
     * for this before using it.
     */
    private AskMe.ResultBean question;
    private PopupWindow popupWindow;
    private PopupHelper helpPopup;
    private ImageView detailImage;
    private App app;
    /**
     * Shared list owned by App. This screen appends itself in onContextReady and removes its own
     * entry when destroyed.
     */
    private List<Activity> activities;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    public void initData(Bundle extras) {
        // The cast requires the caller to have stored an AskMe.ResultBean under TAG.
        question = (AskMe.ResultBean) extras.getSerializable(TAG);
    }

    @Override
    protected void initView() {
        View toplayout = findViewById(R.id.tv_question_top);
        View backView = toplayout.findViewById(R.id.back);
        TextView titleText = toplayout.findViewById(R.id.title);
        titleText.setText("问题详情");
        detailImage = toplayout.findViewById(R.id.detail_img);
        detailImage.setVisibility(View.VISIBLE);
        detailImage.setImageResource(R.mipmap.icon_question_help);
        questionLayout = findViewById(R.id.layout_question);
        answerView = findViewById(R.id.tv_question_answer);
        contentView = findViewById(R.id.tv_question_content);
        ownersLayout = findViewById(R.id.ll_question_owners);
        sourceView = findViewById(R.id.tv_question_source);
        timeView = findViewById(R.id.tv_question_time);

        backView.setOnClickListener(this);
        answerView.setOnClickListener(this);
        detailImage.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activities = app.getActivities();
        activities.add(this);


        if (question != null) {
            contentView.setText(question.getContext());
            // The stock rows appear only when the list is non-null and non-empty; otherwise
            // ownersLayout keeps its layout visibility.
            if (question.getStocks() != null && question.getStocks().size() > 0) {
                ownersLayout.setVisibility(View.VISIBLE);
                QuestionLinearBean bean = new QuestionLinearBean();
                // Each stock gets its own QuestionLinearLayout, filled from the bean through
                // setData. Position and price are written to the bean only when direction is 1.
                for (int i = 0; i < question.getStocks().size(); i++) {
                    AskStocksBean askStock = question.getStocks().get(i);
                    QuestionLinearLayout layout = new QuestionLinearLayout(this);
                    bean.setType(askStock.getDirection());
                    bean.setName(askStock.getSecuname());
                    if (askStock.getDirection() == 1) {
                        bean.setSpace(askStock.getPosition());
                        bean.setPrice(askStock.getPrice());
                    }
                    layout.setData(bean);
                    layout.setBackground(R.color.grayf8f8f8);
                    ownersLayout.addView(layout);
                }
            }
            StringBuilder sBuilder = new StringBuilder();
            // Price 0 gives the fixed label "免费". Any other price gives "¥" plus
            // formatDecimalSmart(price, 1). " · " and the username follow; for example, price 0
            // with username u gives "免费 · u".
            sBuilder.append(question.getPrice() == 0 ? "免费" : "¥" + NumberFormatUtils.formatDecimalSmart(question.getPrice(), 1));
            sBuilder.append(" · ").append(question.getUsername());
            sourceView.setText(sBuilder.toString());
            timeView.setText(NumberFormatUtils.normalizeDisplay(question.getCreatetime()));

        }

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.detail_img:
                // Created on the first tap and reused on every later tap.
                if (helpPopup == null) {
                    helpPopup = new PopupHelper(context);
                }
                // The onNext callback passed here does nothing.
                helpPopup.showQuestionHelp(false, detailImage, new PopupHelper.OnNextListener() {
                    @Override
                    public void onNext() {

                    }
                });
                break;

            case R.id.tv_question_answer:
                // With no question supplied there is nothing to answer.
                if (question == null) {
                    break;
                }
                // Either flag blocks answering: the Snackbar is shown and the method returns
                // before any dialog is created or shown.
                if (question.isend() || question.getQastatus() == 11) {//已过期
                    Snackbar.make(answerView, "问题已过期", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // The fragment is created once, and its listener is set only at creation; later
                // taps show the same instance again under the "question" tag.
                if (dialogFragment == null) {
                    dialogFragment = new QuestionDialogFragment();
                    dialogFragment.setOnItemClickListener(answerClickListener);
                }
                dialogFragment.show(getSupportFragmentManager(), "question");
                break;
        }
    }

    /**
     * Reached only through the dialog, which the null check in widgetClick guards, so question is
     * non-null here. The AskBean carries the question's text, qid, uid and stocks, and the target
     * screen reads it under its own TAG.
     */
    QuestionDialogFragment.OnQuestionItemClickListener answerClickListener = new QuestionDialogFragment.OnQuestionItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            AskBean askBean = new AskBean();
            askBean.setContext(question.getContext());
            askBean.setQid(question.getQid());
            askBean.setUid(question.getUid());
            askBean.setStocks(question.getStocks());

            // Position 0 starts the text screen; any other position starts the voice screen.
            if (position == 0) {//文本
                Intent intent = new Intent(context, AskTextActivity.class);
                intent.putExtra(AskTextActivity.TAG, askBean);
                startActivity(intent);
            } else {//语音
                Intent intent = new Intent(context, AskVoiceActivity.class);
                intent.putExtra(AskVoiceActivity.TAG, askBean);
                startActivity(intent);
            }
        }
    };


    /**
     * Builds a full-screen, focusable popup from layout_question_help. Below API 23 the top
     * divider is made visible. The header's back icon becomes a close button that dismisses
     * popupWindow. The window gets a fully transparent background (alpha 0) and is shown 24 px
     * down from the top-left of detailImage's window.
     */
    private void showHelpPopup() {
        View view = getLayoutInflater().inflate(R.layout.layout_question_help, null);
        View topDiv = view.findViewById(R.id.question_top_div);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            topDiv.setVisibility(View.VISIBLE);
        }
        View topView = view.findViewById(R.id.top_question_help);
        TextView titleText = topView.findViewById(R.id.title);
        titleText.setText("等待文案");
        ImageView closeImg = topView.findViewById(R.id.back);
        closeImg.setImageResource(R.mipmap.icon_question_help_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.showAtLocation(detailImage, Gravity.NO_GRAVITY, 0, 24);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes by reference, so this activity's own entry goes wherever it stands in the shared list.
        activities.remove(this);
    }
}
