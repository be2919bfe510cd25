/*
 * Builds one row of a question's stock list in code: a white-text badge, then name, position and
 * cost in three equal columns. setData fills the row from a bean and switches the badge between
 * holding and watching; the other setters restyle it with resource ids. All four TextViews are
 * made in the constructor, so setters can be called any time after construction.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.utils.NumberFormatUtils;

/**
 * One stock row of a question: a badge telling whether the asker holds the stock (type 1) or
 * watches it, the stock name, and for a held stock its position (a fraction, shown as a percent)
 * and cost price.
 */
public class QuestionLinearLayout extends LinearLayout {

    private TextView typeView;
    private TextView nameView;
    private TextView spaceView;
    private TextView priceView;

    public QuestionLinearLayout(Context context) {
        this(context, null);
    }

    public QuestionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 5 dp unit turned into pixels: the row gets twice that left and right and once that top
        // and bottom, the badge once on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setPadding(padding * 2, padding, padding * 2, padding);
        typeView = new TextView(context);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        typeView.setTextColor(ContextCompat.getColor(context, R.color.white));
        typeView.setPadding(padding, 0, padding, 0);
        // Default badge background; setTypeBackground swaps it.
        typeView.setBackgroundResource(R.drawable.shape_sellbuy_sell);
        nameView = createText(context, padding);
        spaceView = createText(context, padding);
        priceView = createText(context, padding);
        addView(typeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Name, position and cost share the width left after the badge equally, so the columns
        // line up across rows.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(spaceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(priceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView createText(Context context, int padding) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
        // Each text column gets 10 dp on its left only, separating it from the previous column.
        textView.setPadding(padding * 2, 0, 0, 0);
        textView.setSingleLine(true);
        return textView;
    }

    /**
     * Copies the bean's values, so the caller may reuse one bean for every row.
     */
    public void setData(QuestionLinearBean bean) {
        nameView.setText(bean.getName());
        // Only type 1 is a holding; every other value is shown as watched.
        if (bean.getType() == 1) {
            typeView.setText("持有");
            // Position is stored as a fraction and multiplied by 100 before formatting, so 0.356
            // is passed on as 35.6 with 2 as the decimal count.
            spaceView.setText("仓位 " + NumberFormatUtils.formatDecimalSmart(bean.getSpace() * 100, 2) + "%");
            // Cost with two decimals: 12.5 shows as "成本 12.50".
            priceView.setText("成本 " + String.format("%.2f", bean.getPrice()));
            spaceView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
        } else {
            typeView.setText("关注");
            // INVISIBLE keeps the columns' space so names stay aligned with holding rows; the old
            // texts are hidden, not cleared, and come back only after being set anew.
            spaceView.setVisibility(View.INVISIBLE);
            priceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param colorRes a colour resource for the row background
     */
    public void setBackground(int colorRes) {
        // Takes a colour resource id, not a colour value: an id that names no colour resource
        // makes getColor throw Resources.NotFoundException.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * @param colorRes a colour resource for the name, position and price
     */
    public void setTextColor(int colorRes) {
        // The badge text is left white.
        int color = ContextCompat.getColor(getContext(), colorRes);
        nameView.setTextColor(color);
        spaceView.setTextColor(color);
        priceView.setTextColor(color);
    }

    /**
     * @param drawableRes a drawable resource for the holding/watching badge
     */
    public void setTypeBackground(int drawableRes) {
        typeView.setBackgroundResource(drawableRes);
    }
}
