/*
 * Builds and shows the app's dialogs for one Context: a single-choice picker, a plain list picker,
 * a yes/no confirmation, a bottom share sheet and a progress dialog. Choices come back through the
 * small listener interfaces declared at the end, either as an index or as a plain callback. The
 * share sheet is built once per instance and reused, with this object handling its button clicks
 * and mapping each button to a fixed share type. The progress dialog lives in a static field, so
 * it is shared by all instances and each showProgressDialog call replaces the previous one.
 */
package com.telrazo.tougu.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.telrazo.tougu.R;

import java.util.List;

public class DialogHelper implements View.OnClickListener {

    /**
     * Static, so it outlives any one DialogHelper and holds whichever dialog showProgressDialog
     * created last.
     */
    private static ProgressDialog progressDialog;
    private Context context;
    private OnShareListener shareListener;
    private BottomSheetDialog shareDialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showSingleChoiceDialog(String title, List<String> items, final OnItemSelectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // An empty list shows a message with a confirm button that does nothing, so the listener
        // is never called.
        if (items.size() > 0) {
            // A one-element array serves as a mutable holder the anonymous listeners can write to.
            // It starts at 0 to match the preselected item, so confirming without tapping reports
            // index 0.
            final int[] selectedIndex = {0};
            int selected = 0;
            builder.setSingleChoiceItems(items.toArray(new String[items.size()]), selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndex[0] = which;
                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemSelected(selectedIndex[0]);
                    }
                }
            });
        } else {
            builder.setMessage("暂无可选项");
            builder.setPositiveButton("确认", null);
        }
        // Cancel closes the dialog without calling the listener, whatever was selected.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showListDialog(String title, String[] items, final OnItemSelectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Tapping an item reports its index and closes the list; there are no buttons.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemSelected(which);
            }
        }).show();
    }

    public void showShareDialog(final OnShareListener listener, boolean isCanDelete) {
        // Only the first call builds the sheet. Later calls show the same sheet, so the listener
        // and isCanDelete given on a later call have no effect.
        if (shareDialog == null) {
            shareListener = listener;
            shareDialog = new BottomSheetDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View shareView = inflater.inflate(R.layout.layout_share, null);

            View shareWeibo = shareView.findViewById(R.id.share_weibo);
            View shareWechat = shareView.findViewById(R.id.share_wechat);
            View shareFriends = shareView.findViewById(R.id.share_friends);
            View shareCancel = shareView.findViewById(R.id.share_cancel);

            shareWeibo.setOnClickListener(this);
            shareWechat.setOnClickListener(this);
            shareFriends.setOnClickListener(this);
            shareCancel.setOnClickListener(this);

            // The divider and delete row are made visible only for a deletable item; the other
            // buttons are always wired.
            if (isCanDelete) {
                shareView.findViewById(R.id.share_div).setVisibility(View.VISIBLE);
                View shareDelete = shareView.findViewById(R.id.share_delete);
                shareDelete.setVisibility(View.VISIBLE);
                shareDelete.setOnClickListener(this);
            }
            shareDialog.setContentView(shareView);
        }
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Share types sent to the listener: weibo 0, wechat 1, friends 2, delete 3. Cancel only
        // closes the sheet. The listener is called before the sheet is dismissed.
        switch (v.getId()) {
            case R.id.share_weibo:
                shareListener.onShare(0);
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.share_wechat:
                shareListener.onShare(1);
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.share_friends:
                shareListener.onShare(2);
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.share_delete:
                shareListener.onShare(3);
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.share_cancel:
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;
        }
    }

    public static ProgressDialog showProgressDialog(Context context, String promptText) {
        try {
            // A still-showing previous dialog is dismissed before the static field is overwritten,
            // since no reference to it would remain afterwards.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(context);
            //触摸屏幕时是否响应
            progressDialog.setCanceledOnTouchOutside(false);
            // An empty prompt is replaced by the default loading text.
            progressDialog.setMessage(promptText.equals("") ? "加载中..." : promptText);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned so the caller can dismiss it later; the same dialog stays in the static field.
        return progressDialog;
    }

    public void showConfirmDialog(String title, final OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The negative button only closes the dialog; the positive one calls onConfirm when a
        // listener is given.
        builder.setTitle(title).setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnShareListener {
        /**
         * Receives 0 to 3 as mapped in onClick; cancel sends nothing.
         */
        void onShare(int shareType);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int pos);
    }
}
