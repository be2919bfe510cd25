/*
 * Contact screen with a back button; as soon as its context is ready it copies a fixed contact
 * number to the clipboard and confirms this with a toast.
 */
package com.telrazo.tougu.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

public class ContactActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topLayout = findViewById(R.id.contact_top);
        View backButton = topLayout.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        TextView titleText = topLayout.findViewById(R.id.title);
        titleText.setText("联系我们");
    }

    @Override
    protected void onContextReady(Context context) {
        // The copy happens on every opening, with no tap needed, and replaces whatever the
        // clipboard held.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText("4000000000");
        Toast.makeText(context, "联系号码已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void widgetClick(View view) {
        // Back is the only control wired to this listener.
        if (view.getId() == R.id.back) {
            finish();
        }
    }
}
