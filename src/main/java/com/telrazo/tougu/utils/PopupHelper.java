/*
 * Builds and shows the app's popup windows for one Activity: a trade confirmation dialog, a
 * drop-down stock chooser and a full-screen rules page. The helper keeps the stock popup and its
 * adapter between calls. That means createStockChooser must run before updateStockList, which
 * refills the list and shows the popup under its anchor. The confirmation dialog dims the Activity
 * window through setWindowAlpha, and AlphaResetListener restores the window when the dialog
 * closes.
 */
package com.telrazo.tougu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Current;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.ui.adapter.StockChooseAdapter;

import java.util.List;

public class PopupHelper {

    private Context context;
    private Activity activity;
    private PopupWindow stockPopup;
    private StockChooseAdapter stockAdapter;
    private PopupWindow questionPopup;

    /**
     * The context is cast to Activity, so passing an application or service context throws
     * ClassCastException here.
     */
    public PopupHelper(Context context) {
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * Restores full opacity and clears the dim flag whenever a dimmed popup closes, whether by
     * confirm, the close button or an outside touch.
     */
    class AlphaResetListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(activity, 1f);
        }
    }

    /**
     * Fills the dialog from value, choosing the title, button background and labels by isSell;
     * price and amount are shown the same way in both branches. The popup is anchored to the view
     * sell_top, so it needs an Activity whose layout contains that id. Confirm calls the listener
     * before dismissing, so the listener runs while the window is still dimmed.
     */
    public PopupWindow showSellBuyDialog(final OnSellBuyConfirmListener listener, Current value) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_sellbuy_dialog, null);
        ImageView close = contentView.findViewById(R.id.sellbuy_dialog_close);
        TextView title = contentView.findViewById(R.id.sellbuy_dialog_titlt);
        TextView stockName = contentView.findViewById(R.id.sellbuy_dialog_name);
        TextView stockCode = contentView.findViewById(R.id.sellbuy_dialog_code);
        TextView price = contentView.findViewById(R.id.sellbuy_dialog_price);
        TextView num = contentView.findViewById(R.id.sellbuy_dialog_amount);
        TextView doneBtn = contentView.findViewById(R.id.sellbuy_dialog_done);
        TextView needPrice = contentView.findViewById(R.id.sellbuy_dialog_price_pre);
        TextView needNum = contentView.findViewById(R.id.sellbuy_dialog_amount_pre);
        stockName.setText(value.getName());
        stockCode.setText(value.getCode());
        if (value.isSell()) {
            title.setText("委托卖出确认");
            doneBtn.setBackgroundResource(R.drawable.shape_sellbuy_sell);
            doneBtn.setText("确认卖出");
            price.setText(String.valueOf(value.getCurrentPrice()));
            num.setText(String.valueOf(value.getAmount()));
            needPrice.setText("卖出价格：");
            needNum.setText("卖出数量：");
        } else {
            title.setText("委托买入确认");
            doneBtn.setBackgroundResource(R.drawable.shape_sellbuy_buy);
            doneBtn.setText("确认买入");
            price.setText(String.valueOf(value.getCurrentPrice()));
            num.setText(String.valueOf(value.getAmount()));
            needPrice.setText("买入价格：");
            needNum.setText("买入数量：");
        }
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus turned off, the back key is handled by the Activity instead of closing the
        // popup.
        popup.setFocusable(false);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                popup.dismiss();
            }
        });
        popup.setAnimationStyle(R.style.popwin_anim_style);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // A background drawable is set so that outside touches can dismiss the popup on older
        // Android releases. Such a dismissal also triggers the alpha reset below.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        popup.showAtLocation((View) activity.findViewById(R.id.sell_top), Gravity.CENTER, 0, 0);

        // The dim is applied after the popup is shown; the dismiss listener set next undoes it.
        setWindowAlpha(activity, 0.5f);
        popup.setOnDismissListener(new AlphaResetListener());
        return popup;
    }

    public interface OnSellBuyConfirmListener {
        public void onConfirm();
    }

    public interface StockSelectListener {
        public void onSelect(int position);

        public void onDismiss();
    }

    public PopupWindow createStockChooser(final View v, List<Spirit.ListBean> data, final StockSelectListener listener) {
        // A one-element array lets the anonymous listener write the chosen index; -1 stands for
        // nothing picked yet.
        final int[] position = {-1};
        View contentView = View.inflate(context, R.layout.layout_stock, null);
        RecyclerView rv = contentView.findViewById(R.id.layout_stock_rv);
        rv.setLayoutManager(new LinearLayoutManager(v.getContext()));
        stockAdapter = new StockChooseAdapter();
        stockAdapter.setListener(new StockChooseAdapter.OnStockChooseListener() {
            @Override
            public void onItemClick(int i) {
                position[0] = i;
                // Dismissing first fires the popup's dismiss listener, so the caller receives
                // onDismiss before onSelect on every pick.
                stockPopup.dismiss();
                listener.onSelect(position[0]);
            }
        });
        stockAdapter.setStocks(data);
        rv.setAdapter(stockAdapter);
        // The width copies the anchor's measured width, so the anchor must already be laid out or
        // the width is 0. The height is fixed at 200 dp.
        int width = v.getMeasuredWidth();
        int height = ScreenUtils.dp2px(v.getContext(), 200);
        // The popup is created without being shown and without focus; updateStockList is what
        // shows it.
        stockPopup = new PopupWindow(contentView, width, height, false);
        stockPopup.setBackgroundDrawable(new ColorDrawable());
        stockPopup.setHeight(height);
        // Outside touches do not close it; it closes only when an item is picked or the caller
        // dismisses it.
        stockPopup.setOutsideTouchable(false);
        stockPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        stockPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
        return stockPopup;
    }

    /**
     * Does nothing until createStockChooser has run. The show call is posted to the anchor's queue
     * so it runs after the current layout pass. If the popup is already showing, only its list is
     * refreshed.
     */
    public void updateStockList(final View v, List<Spirit.ListBean> data) {
        if (stockAdapter != null) {
            stockAdapter.setStocks(data);
            if (!stockPopup.isShowing()) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        stockPopup.showAsDropDown(v);
                    }
                });
            }
        }
    }
    public interface OnNextListener{
        void onNext();
    };
    /**
     * Shows a full-screen, focusable page offset down by the status-bar height that ImmersionBar
     * reports. Below API 23 the divider under the top bar is made visible. The skip button is
     * shown and wired only when showSkip is true, while the close icon always dismisses the page.
     */
    public PopupWindow showQuestionHelp(boolean showSkip, View root, final OnNextListener listener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_question_help, null);
        View dv = contentView.findViewById(R.id.question_top_div);
        if (Build.VERSION.SDK_INT < 23) {
            dv.setVisibility(View.VISIBLE);
        }
        View top = contentView.findViewById(R.id.top_question_help);
        TextView titleText = top.findViewById(R.id.title);
        titleText.setText("问股产品投顾参与规则");
        ImageView iv = top.findViewById(R.id.back);
        iv.setImageResource(R.mipmap.icon_question_help_close);
        if (showSkip) {
            TextView tv = top.findViewById(R.id.next);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNext();
                }
            });
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPopup.dismiss();
            }
        });
        questionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The transparent background lets the focusable popup be dismissed by the back key.
        questionPopup.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        questionPopup.showAtLocation(root, Gravity.NO_GRAVITY, 0, ImmersionBar.getStatusBarHeight(activity));
        return questionPopup;
    }

    /**
     * Sets the alpha of the whole Activity window. A value of exactly 1 clears FLAG_DIM_BEHIND and
     * any other value adds it, so 0.5f dims the window and 1f restores it.
     */
    public static void setWindowAlpha(Activity context, float alphaValue) {
        WindowManager.LayoutParams wl = context.getWindow().getAttributes();
        wl.alpha = alphaValue;
        if (alphaValue == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(wl);
    }
}
