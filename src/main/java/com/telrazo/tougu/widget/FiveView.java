/*
 * Lays out one row of the five-level book as three equal columns (name, price, volume) and fills
 * it either from ready strings or from an ask/bid bean.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.SellFive;

/**
 * One level of the five-level book: its name (卖1, 买1...), price and volume.
 */
public class FiveView extends LinearLayout {

    private TextView nameView;
    private TextView priceView;
    private TextView volumeView;

    public FiveView(Context context) {
        this(context, null);
    }

    public FiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each createText call adds its column to this layout in call order, so the order here is
        // name, price, volume from left to right.
        nameView = createText(context, Gravity.START);
        priceView = createText(context, Gravity.CENTER);
        volumeView = createText(context, Gravity.END);
        // Only the name column is turned grey; price and volume keep the dark default set in
        // createText.
        nameView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
    }

    private TextView createText(Context context, int gravity) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
        textView.setGravity(gravity);
        textView.setSingleLine(true);
        // Zero width with weight 1 gives the three columns equal shares of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    public void setLevel(String name, String price, String volume) {
        nameView.setText(name);
        priceView.setText(price);
        volumeView.setText(volume);
    }

    /**
     * @param isSell true shows the entry's ask side, false its bid side
     */
    public void setLevel(String name, boolean isSell, SellFive.ListBean.BidaskarrBean bean) {
        // One bean holds both sides of a level; isSell picks the ask price and volume, otherwise
        // the bid ones.
        double price = isSell ? bean.getAskprice() : bean.getBidprice();
        long volume = isSell ? bean.getAskvol() : bean.getBidvol();
        // A level with no order has price 0 and is shown as the placeholder.
        setLevel(name, price == 0 ? "-" : String.format("%.2f", price), price == 0 ? "-" : String.valueOf(volume));
    }
}
