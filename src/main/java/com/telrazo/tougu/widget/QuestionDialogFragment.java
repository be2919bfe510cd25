/*
 * Builds an AlertDialog with two fixed answer modes and a cancel button, and reports the tapped
 * index to the listener set through setOnItemClickListener.
 */
package com.telrazo.tougu.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks how to answer a question: item 0 in text, item 1 by voice.
 */
public class QuestionDialogFragment extends DialogFragment {

    /**
     * Kept only in this field, so a dialog shown without a listener dismisses on a tap and reports
     * nothing.
     */
    private OnQuestionItemClickListener listener;

    public void setOnItemClickListener(OnQuestionItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"文字回答", "语音回答"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Only the index is passed, 0 or 1 in the order of the items above.
                            listener.onItemSelected(which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public interface OnQuestionItemClickListener {
        void onItemSelected(int position);
    }
}
