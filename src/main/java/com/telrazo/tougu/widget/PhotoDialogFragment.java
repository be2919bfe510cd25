/*
 * Builds an AlertDialog with two fixed items and a cancel button, and forwards the tapped item's
 * index to the listener set through setListener.
 */
package com.telrazo.tougu.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks where a picture comes from: item 0 takes a photo, item 1 picks one from the gallery.
 */
public class PhotoDialogFragment extends DialogFragment {

    /**
     * Kept only in this field, so a dialog shown without setListener dismisses on a tap and
     * reports nothing.
     */
    private OnPhotoItemClickListener listener;

    public void setListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the tapped item's index, 0 or 1, matching the item order
                            // above; the dialog is passed along too.
                            listener.onItemClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public interface OnPhotoItemClickListener {
        void onItemClick(DialogInterface dialog, int which);
    }
}
