/*
 * Runs the first step of answering a question in text. It shows the question and any attached
 * stock entries, takes the typed answer, and hands the question plus the text to
 * AskTextTwoActivity. The character counter is shown only while the answer field has focus, and
 * the keyboard watcher can hide it again. Tapping the title area expands or collapses the stock
 * list. The screen adds itself to the App's shared activity list in initData and removes itself in
 * onDestroy. onContextReady writes into views that initView looks up, so it has to run after
 * initView.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.bean.ask.AskStocksBean;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardHeightWatcher;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.widget.QuestionLinearLayout;

import java.util.List;

/**
 * Implements the keyboard watcher's listener so that opening or closing the keyboard can show or
 * hide the character counter.
 */
public class AskTextActivity extends BaseActivity implements KeyboardHeightWatcher.OnHeightChangeListener {

    public static final String TAG = AskTextActivity.class.getSimpleName();

    /**
     * The question received in the extras under TAG. It is forwarded unchanged to the next screen.
     */
    private AskBean ask;

    private View titleLayout;
    private TextView questionText;
    private EditText editText;
    private TextView countText;
    private TextView nextButton;
    private LinearLayout ownersLayout;

    /**
     * Whether the question text may use up to 10 lines with the stock list visible. It starts
     * false, which means collapsed.
     */
    private boolean expanded;

    private DialogHelper dialogUtils;
    private KeyboardHeightWatcher keyboardHelper;
    /**
     * The App's shared list of open activities. This screen adds itself in initData and removes
     * itself in onDestroy.
     */
    private List<Activity> activityStack;
    private App app;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_text;
    }

    @Override
    public void initData(Bundle extras) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);
        // The caller must put the AskBean under TAG, because onContextReady and widgetClick
        // dereference ask without a null check.
        ask = (AskBean) extras.getSerializable(TAG);
    }

    @Override
    protected void initView() {
        View top = findViewById(R.id.top_ask_text);
        View back = top.findViewById(R.id.back);
        ((TextView) top.findViewById(R.id.title)).setText("回答问题");
        // The title bar's detail view is reused as the "next step" button.
        nextButton = top.findViewById(R.id.detail);
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);
        questionText = findViewById(R.id.tv_ask_text_title);
        titleLayout = findViewById(R.id.ll_ask_text_title);
        editText = findViewById(R.id.edittext_ask_text);
        countText = findViewById(R.id.tv_ask_text_left);
        ownersLayout = findViewById(R.id.ll_ask_text_owners);

        // The focus listener and the text watcher together decide whether the counter and the next
        // button are visible.
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(textWatcher);
        titleLayout.setOnClickListener(this);
        editText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        dialogUtils = new DialogHelper(this);
        keyboardHelper = new KeyboardHeightWatcher(this);
        keyboardHelper.setListener(this);
        questionText.setText(ask.getContext());
        // Stock views are built only when the question has stocks. Otherwise ownersLayout stays
        // empty, and the title tap and field tap do nothing.
        if (ask.getStocks() != null && ask.getStocks().size() > 0) {
            QuestionLinearBean owner = new QuestionLinearBean();
            for (int i = 0; i < ask.getStocks().size(); i++) {
                AskStocksBean stock = ask.getStocks().get(i);
                QuestionLinearLayout inner = new QuestionLinearLayout(this);
                owner.setType(stock.getDirection());
                owner.setName(stock.getSecuname());
                // Position and price are set only for direction 1. Other directions show just the
                // type and the name.
                if (stock.getDirection() == 1) {
                    owner.setSpace(stock.getPosition());
                    owner.setPrice(stock.getPrice());
                }
                inner.setData(owner);
                ownersLayout.addView(inner);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ask_text_title:
                if (ask.getStocks() != null && ask.getStocks().size() > 0) {
                    // Works as a toggle. For example, while collapsed (expanded false) a tap
                    // allows 10 lines, shows the list and sets expanded to true. The next tap
                    // returns to 1 line with the list gone.
                    if (expanded) {
                        questionText.setMaxLines(1);
                        ownersLayout.setVisibility(View.GONE);
                    } else {
                        questionText.setMaxLines(10);
                        ownersLayout.setVisibility(View.VISIBLE);
                    }
                    expanded = !expanded;
                }
                break;
            case R.id.edittext_ask_text:
                // Tapping the answer field only collapses the view and never expands it, which
                // keeps the typing area large.
                if (ask.getStocks() != null && ask.getStocks().size() > 0) {
                    if (expanded) {
                        questionText.setMaxLines(1);
                        ownersLayout.setVisibility(View.GONE);
                        expanded = false;
                    }
                }
                break;
            case R.id.detail:
                Intent intent = new Intent(this, AskTextTwoActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable(AskTextTwoActivity.TAG, ask);
                // The typed text travels as a plain string under descriptionKey, which
                // AskTextTwoActivity reads back as its description.
                extras.putString(AskTextTwoActivity.descriptionKey, editText.getText().toString());
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.back:
                confirmExit();
                break;
        }
    }

    @Override
    public void onHeightChanged(boolean opened, int height) {
        // Both conditions are required. Closing the keyboard hides the counter even if the field
        // keeps focus.
        if (opened && editText.isFocused()) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    // Asks for confirmation before leaving when an answer has been typed
    private void confirmExit() {
        // An empty answer leaves at once. Any typed text triggers a confirmation dialog first, and
        // the text is lost on confirm.
        if (editText.getText().length() > 0) {
            dialogUtils.showConfirmDialog("退出将会丢失回答内容，确定退出？", new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The keyboard is hidden before finish so it does not stay up over the
                    // previous screen.
                    KeyboardUtils.hideKeyboard(editText, context);
                    finish();
                }
            });
        } else {
            KeyboardUtils.hideKeyboard(editText, context);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes this instance's entry, wherever it stands in the list.
        activityStack.remove(this);
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This overlaps with onHeightChanged, and whichever of the two fires last decides the
            // counter's visibility.
            if (hasFocus) {
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length over 1000, so 25 typed characters read
            // "25/1000".
            countText.setText(s.length() + "/1000");
            // INVISIBLE, not GONE, keeps the title bar layout stable while the answer is empty.
            if (s.length() == 0) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
            // The count turns red only at exactly 1000 characters. At 999 it goes back to the
            // normal dark color.
            if (s.length() == 1000) {
                countText.setTextColor(Color.RED);
            } else {
                countText.setTextColor(ContextCompat.getColor(context, R.color.black333333));
            }
        }
    };
}
