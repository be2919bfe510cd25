/*
 * First step of writing a text post: the user enters a title and a body, and the next button sends
 * both as the extras "title" and "content" to EditTextTwoActivity. The body's character counter is
 * shown while the body has focus, and keyboard changes reported by KeyboardHeightWatcher show or
 * hide it too. The screen joins the App's shared activity list once its context is ready and
 * leaves it in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.KeyboardHeightWatcher;

import java.util.List;

public class EditTextActivity extends BaseActivity implements KeyboardHeightWatcher.OnHeightChangeListener {

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView nextButton;
    private TextView countText;
    private View backButton;
    /**
     * Reports keyboard show and hide to onHeightChanged; created in onContextReady.
     */
    private KeyboardHeightWatcher keyboardHelper;
    private List<Activity> activityStack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_text;
    }

    @Override
    public void initData(Bundle extras) {
    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.edittext_top);
        backButton = topLayout.findViewById(R.id.back);
        TextView titleText = topLayout.findViewById(R.id.title);
        titleText.setText("图文");

        // The top bar's detail view becomes the next button, so widgetClick treats R.id.detail as
        // next.
        nextButton = topLayout.findViewById(R.id.detail);
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);


        titleEdit = findViewById(R.id.edittext_title);
        contentEdit = findViewById(R.id.edittext_content);
        // The watcher keeps countText in step with the body length.
        contentEdit.addTextChangedListener(textWatcher);
        countText = findViewById(R.id.edittext_left);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void onContextReady(Context context) {
        keyboardHelper = new KeyboardHeightWatcher(this);
        keyboardHelper.setListener(this);
        // The list is set only here, which is why onDestroy checks it for null before removing
        // this screen.
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                KeyboardUtils.hideKeyboard(contentEdit, context);
                finish();
                break;
            case R.id.detail:
                String title = titleEdit.getText().toString();
                String content = contentEdit.getText().toString();
                // Only fully empty fields are refused; a title or body of nothing but spaces
                // passes to the next screen.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请填写标题与内容", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, EditTextTwoActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeightChanged(boolean showOrHide, int height) {
        // The count shows only while the keyboard is up and the body has focus. If the keyboard
        // hides while the body keeps focus, the count hides; if focus moves to the title,
        // focusListener hides it.
        if (showOrHide && contentEdit.isFocused()) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changes act at once, without waiting for a keyboard report.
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
            // Shows the length over 1000 and turns red only at exactly 1000: 999 characters read
            // "999/1000" in dark grey, 1000 read "1000/1000" in red. Any other length uses
            // #333333.
            countText.setText(s.length() + "/1000");
            if (s.length() == 1000) {
                countText.setTextColor(Color.RED);
            } else {
                countText.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry of the shared activity list, wherever it stands.
        if (activityStack != null)
            activityStack.remove(this);
    }
}
