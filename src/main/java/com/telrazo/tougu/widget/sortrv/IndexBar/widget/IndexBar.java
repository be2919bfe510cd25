/*
 * setSourceDatas is the entry point: it writes a tag into every bean and sorts the caller's list
 * in place. With needRealIndex on, it also rebuilds the letters from the sorted tags, then
 * requests a layout because the bar's height follows the letter count. onMeasure and onDraw split
 * the height evenly among the letters in indexDatas. onTouchEvent maps a touch to one of those
 * cells, and onIndexPressed searches the same sorted list for that letter. setNeedRealIndex must
 * be called before setSourceDatas to take effect, and scrolling needs setLayoutManager.
 */
package com.telrazo.tougu.widget.sortrv.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.widget.sortrv.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A vertical bar of index letters beside a list. setSourceDatas tags each bean with the first
 * letter of its target (the pinyin initial for a common Chinese character, "#" when none can be
 * found) and sorts the list by it, "#" last. Touching a letter shows it in the pressed text view
 * and scrolls the list to the first bean of that letter.
 */
public class IndexBar extends View {

    /**
     * Shown while needRealIndex is off; "#" comes last to match the sort, which puts beans tagged
     * "#" at the end.
     */
    private static final String[] DEFAULT_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * First GB2312 code of each initial: level-1 Chinese characters are ordered by pinyin.
     */
    private static final int[] GB_CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    /**
     * 23 letters against 24 codes: letter i covers codes from GB_CODES[i] up to, but not
     * including, GB_CODES[i + 1]. I, U and V are absent, so those tags can only come from Latin
     * text.
     */
    private static final String GB_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private List<String> indexDatas = new ArrayList<>(Arrays.asList(DEFAULT_INDEX));
    private boolean needRealIndex;
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private Paint paint;
    private int pressedBackground = Color.parseColor("#39000000");

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setPressedShowTextView(TextView pressedShowTextView) {
        this.pressedShowTextView = pressedShowTextView;
        return this;
    }

    /**
     * @param needRealIndex true to show only the letters that the data has
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Tags and sorts the list in place, so the adapter showing the same list must be notified.
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas;
        for (BaseIndexPinyinBean bean : sourceDatas) {
            bean.setBaseIndexTag(getIndexTag(bean.getTarget()));
        }
        // Collections.sort is stable, so beans that share a tag keep their existing relative
        // order.
        Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean o1, BaseIndexPinyinBean o2) {
                return sortKey(o1.getBaseIndexTag()).compareTo(sortKey(o2.getBaseIndexTag()));
            }
        });
        if (needRealIndex) {
            indexDatas = new ArrayList<>();
            for (BaseIndexPinyinBean bean : sourceDatas) {
                if (!indexDatas.contains(bean.getBaseIndexTag())) {
                    indexDatas.add(bean.getBaseIndexTag());
                }
            }
        }
        requestLayout();
        return this;
    }

    private static String sortKey(String tag) {
        return "#".equals(tag) ? "\uffff" : tag;
    }

    /**
     * The upper-case Latin first letter of text, else the pinyin initial of its first Chinese
     * character (GB2312 level 1), else "#".
     */
    static String getIndexTag(String text) {
        if (text == null || text.trim().length() == 0) {
            return "#";
        }
        char first = text.trim().charAt(0);
        // Only ASCII letters are matched here. Full-width letters and digits go on to the GB2312
        // lookup, where a digit such as '6' encodes to one byte and so ends at "#".
        if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        try {
            byte[] bytes = String.valueOf(first).getBytes("GB2312");
            // Only a two-byte encoding is looked up; any other length, as for ASCII, falls through
            // to "#".
            if (bytes.length == 2) {
                // Bytes are signed, so & 0xff keeps each one in 0..255 before the first is shifted
                // into the high byte of the code.
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                for (int i = 0; i < GB_INITIALS.length(); i++) {
                    // A code equal to GB_CODES[1] fails at i = 0 and matches at i = 1, giving "B".
                    // Codes below GB_CODES[0], or at GB_CODES[23] and above, match no range.
                    if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
                        return String.valueOf(GB_INITIALS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // One cell per letter, as tall as the font's line height rounded up; for example, a 17 px
        // line and 27 letters ask for 459 px plus vertical padding.
        int itemHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int width = (int) Math.ceil(paint.measureText("W")) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * indexDatas.size() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexDatas.isEmpty()) {
            return;
        }
        float gap = getGapHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexDatas.size(); i++) {
            // Centres each letter in its cell. top is negative, so with gap 20, top -15 and bottom
            // 4 the baseline sits (20 - 4 + 15) / 2 = 15.5 px into the cell.
            float baseline = getPaddingTop() + gap * i + (gap - metrics.bottom - metrics.top) / 2f;
            canvas.drawText(indexDatas.get(i), x, baseline, paint);
        }
    }

    private float getGapHeight() {
        // Cells divide the actual height, which can differ from the measured one; max(1, …) keeps
        // the division defined when there are no letters.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, indexDatas.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(pressedBackground);
                if (!indexDatas.isEmpty()) {
                    // Move events keep arriving after a consumed down even outside the view, so y
                    // can lie above or below the bar; the clamp turns those into the first or last
                    // letter.
                    int index = (int) ((event.getY() - getPaddingTop()) / getGapHeight());
                    index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                    onIndexPressed(indexDatas.get(index));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Every other action, including up and cancel, ends the press and clears both the
                // highlight and the pressed text view.
                setBackgroundResource(android.R.color.transparent);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    private void onIndexPressed(String text) {
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(View.VISIBLE);
            pressedShowTextView.setText(text);
        }
        if (layoutManager == null || sourceDatas == null) {
            return;
        }
        // After the sort a letter's beans are contiguous, so the first match is its section start.
        // A letter with no beans, possible while DEFAULT_INDEX is shown, scrolls nothing.
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (text.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
