/*
 * Shows a question screen as one scrolling list: row 0 is a header with the adviser's price state
 * and stats, row 1 is a three-tab selector, and every later row is an item from whichever list the
 * current result holds. Each data row gets its view type from result.getType(). onCreateViewHolder
 * maps that type to a layout, and onBindViewHolder fills it, reading list element position - 2.
 * The setters store result, header data and tab state and then request the matching rebinds. The
 * holders send clicks to an OnQuestionClickListener, and tab clicks also write the chosen tab into
 * the shared tabClick object.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.AskAlready;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.bean.ask.AskStocksBean;
import com.telrazo.tougu.bean.ask.AskTouguInfo;
import com.telrazo.tougu.bean.ask.QuestionResultBeanList;
import com.telrazo.tougu.bean.ask.TabClickBean;
import com.telrazo.tougu.utils.NumberFormatUtils;
import com.telrazo.tougu.widget.DoubleTextView;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list types 0, 1 and 2 are the values result.getType() returns, and getItemViewType
     * passes them straight through for data rows; header and tab use 10 and 11, outside that
     * range, so they never collide with a list type.
     */
    private static final int TYPE_SQUARE = 0;
    private static final int TYPE_ASKME = 1;
    private static final int TYPE_ALREADY = 2;
    private static final int TYPE_HEADER = 10;
    private static final int TYPE_TAB = 11;

    /**
     * Captured from the parent in onCreateViewHolder, then used for colors, drawables and new
     * TextViews during binding and tab clicks, so it is only set once at least one holder has been
     * created.
     */
    private Context context;
    /**
     * Holds whichever one of the three lists is current; while null, getItemCount reports only the
     * header and tab rows, so getItemViewType never reaches result.getType() for a data row.
     */
    private QuestionResultBeanList result;
    private AskTouguInfo.ResultBean headerInfo;
    /**
     * Shared with the tab holder: binding reads its position to color the tabs and tab clicks
     * write 1, 2 or 3 into it, so it must be set before row 1 is bound.
     */
    private TabClickBean tabClick;

    /**
     * A new result can switch the list type as well as the items, so every row is rebound, not
     * just changed ones.
     */
    public void setResult(QuestionResultBeanList result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Only row 0 reads headerInfo, so only that row is rebound.
     */
    public void setHeaderInfo(AskTouguInfo.ResultBean headerInfo) {
        this.headerInfo = headerInfo;
        notifyItemChanged(0);
    }

    /**
     * Only row 1 reads tabClick, so only the tab row is rebound.
     */
    public void setTabClick(TabClickBean tabClick) {
        this.tabClick = tabClick;
        notifyItemChanged(1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        if (position == 1) return TYPE_TAB;
        return result.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.item_question_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_TAB) {
            View view = mInflater.inflate(R.layout.item_question_tab, parent, false);
            holder = new TabViewHolder(view);
        } else if (viewType != TYPE_ASKME && viewType != TYPE_SQUARE) {
            View view = mInflater.inflate(R.layout.item_question_already, parent, false);
            holder = new AlreadyViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_question_askme, parent, false);
            holder = new AskMeViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class rather than by view type; the final else treats
        // everything that is not a header, tab or ask-me holder as an AlreadyViewHolder.
        if (holder instanceof HeaderViewHolder) {
            // With no header data every figure shows a dash and the price cell is disabled.
            if (headerInfo == null) {
                ((HeaderViewHolder) holder).priceView.setContent("-");
                ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.black333333));
                ((HeaderViewHolder) holder).priceView.setEnabled(false);


                ((HeaderViewHolder) holder).answerAmountView.setContent("-");
                ((HeaderViewHolder) holder).goodView.setContent("-");
                ((HeaderViewHolder) holder).incomeView.setContent("-");
            } else {
                int status = headerInfo.getStatus();
                int verifystatus = headerInfo.getVerifystatus();

                // The price cell follows status and verifystatus: the apply states with status 1
                // or 2 enable it, the review-pending states disable it, and status 3 shows the
                // price at one decimal with a per-message unit, disabled. A pair not listed, such
                // as status 1 with verifystatus 100, leaves the cell's text, color and enabled
                // state from its last bind.
                if (status == 1 && (verifystatus == -1 || verifystatus == 2)) {
                    ((HeaderViewHolder) holder).priceView.setContent("申请开通");
                    ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.blue0071D8));
                    ((HeaderViewHolder) holder).priceView.setEnabled(true);
                } else if (status == 1 && verifystatus == 1) {
                    ((HeaderViewHolder) holder).priceView.setContent("审核中");
                    ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.blue0071D8));
                    ((HeaderViewHolder) holder).priceView.setEnabled(false);
                } else if (status == 2 && verifystatus == 1) {
                    ((HeaderViewHolder) holder).priceView.setContent("审核中");
                    ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.blue0071D8));
                    ((HeaderViewHolder) holder).priceView.setEnabled(false);
                } else if (status == 2 && (verifystatus == 2 || verifystatus == -1 || verifystatus == 100)) {
                    ((HeaderViewHolder) holder).priceView.setContent("申请收费");
                    ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.blue0071D8));
                    ((HeaderViewHolder) holder).priceView.setEnabled(true);
                } else if (status == 3) {
                    ((HeaderViewHolder) holder).priceView.setContent(NumberFormatUtils.formatDecimalSmart(headerInfo.getPrice(), 1) + "元/条");
                    ((HeaderViewHolder) holder).priceView.setContentColor(ContextCompat.getColor(context, R.color.black333333));
                    ((HeaderViewHolder) holder).priceView.setEnabled(false);
                }

                ((HeaderViewHolder) holder).answerAmountView.setContent(String.valueOf(headerInfo.getAswcnt()));
                ((HeaderViewHolder) holder).goodView.setContent(NumberFormatUtils.formatPercent(headerInfo.getSatis_rate(), 0));
                ((HeaderViewHolder) holder).incomeView.setContent(NumberFormatUtils.formatDecimal(headerInfo.getIncome(), 2) + "元");
            }
        } else if (holder instanceof TabViewHolder) {
            // Position 1 highlights the square tab and 2 the ask-me tab; any other value,
            // including the 3 stored by the answered tab, highlights the answered tab. These match
            // the values the click handlers store, so a rebind after scrolling shows the highlight
            // the click set.
            if (tabClick.getPosition() == 1) {
                ((TabViewHolder) holder).squareTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                ((TabViewHolder) holder).askMeTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                ((TabViewHolder) holder).alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
            } else if (tabClick.getPosition() == 2) {
                ((TabViewHolder) holder).squareTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                ((TabViewHolder) holder).askMeTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                ((TabViewHolder) holder).alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
            } else {
                ((TabViewHolder) holder).squareTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                ((TabViewHolder) holder).askMeTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                ((TabViewHolder) holder).alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
            }

        } else if (holder instanceof AskMeViewHolder) {
            // Square and ask-me items share AskMe.ResultBean and this layout; the list is picked
            // by result type and read at position - 2 to skip the two fixed rows, so position 2
            // reads element 0.
            AskMe.ResultBean bean;
            if (result.getType() == TYPE_SQUARE) {
                bean = result.getSquareResultBeanList().get(position - 2);
            } else {
                bean = result.getAskMeResultBeanList().get(position - 2);
            }

            // The list index and bean are stored on the item view so the listeners built once in
            // AskMeViewHolder read the row now shown; tag_first here is the list index, not the
            // adapter position.
            holder.itemView.setTag(R.id.tag_first, position - 2);
            holder.itemView.setTag(R.id.tag_second, bean);


            ((AskMeViewHolder) holder).priceView.setText(bean.getPrice() == 0 ? "免费" : "¥" + NumberFormatUtils.formatDecimalSmart(bean.getPrice(), 1));
            ((AskMeViewHolder) holder).questionNameView.setText("提问者：" + (TextUtils.isEmpty(bean.getUsername()) ? "" : bean.getUsername()));
            ((AskMeViewHolder) holder).answerAmountView.setText("回答：" + bean.getAswcnt());
            ((AskMeViewHolder) holder).titleView.setText(TextUtils.isEmpty(bean.getContext()) ? "" : bean.getContext());
            ((AskMeViewHolder) holder).timeView.setText(TextUtils.isEmpty(bean.getCreatetime()) ? "" : bean.getCreatetime());
            // The stocks layout is cleared on both branches because a recycled holder still
            // carries the chips of the row it showed before; one TextView is then added per stock,
            // so two stocks give two chips.
            if (bean.getStocks() == null || bean.getStocks().size() == 0) {
                ((AskMeViewHolder) holder).stocksLayout.removeAllViews();
                ((AskMeViewHolder) holder).stocksLayout.setVisibility(View.GONE);
            } else if (bean.getStocks() != null) {
                ((AskMeViewHolder) holder).stocksLayout.removeAllViews();
                ((AskMeViewHolder) holder).stocksLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < bean.getStocks().size(); i++) {
                    AskStocksBean stock = bean.getStocks().get(i);
                    TextView textView = new TextView(context);
                    textView.setText("# " + stock.getSecuname() + "    ");
                    textView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    ((AskMeViewHolder) holder).stocksLayout.addView(textView);
                }
            }

            // qastatus 11 greys out the row with a grey dot and replaces the answer count with the
            // expired label. The else branch restores the red dot, normal colors and the count
            // text; otherwise a recycled holder would keep the grey look of an earlier expired
            // row.
            if (bean.getQastatus() == 11) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.shape_greya0a0a0_dot);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first; with empty bounds the dot would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((AskMeViewHolder) holder).priceView.setCompoundDrawables(drawable, null, null, null);
                ((AskMeViewHolder) holder).priceView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));

                ((AskMeViewHolder) holder).questionNameView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));

                ((AskMeViewHolder) holder).answerAmountView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                ((AskMeViewHolder) holder).answerAmountView.setText("过期未回答");

                ((AskMeViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));

            } else {
                // Same bounds step as the grey dot, for the red dot shown on rows that are not
                // expired.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.shape_red_dot_1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((AskMeViewHolder) holder).priceView.setCompoundDrawables(drawable, null, null, null);
                ((AskMeViewHolder) holder).priceView.setTextColor(ContextCompat.getColor(context, R.color.redC10202));

                ((AskMeViewHolder) holder).questionNameView.setTextColor(ContextCompat.getColor(context, R.color.black333333));

                ((AskMeViewHolder) holder).answerAmountView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                ((AskMeViewHolder) holder).answerAmountView.setText("回答：" + bean.getAswcnt());

                ((AskMeViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, R.color.black000000));

            }

        } else {
            // Answered items come from their own list, again read at position - 2.
            AskAlready.ResultBean bean = result.getAskAlreadyResultBeanList().get(position - 2);
            // Both branches set visibility because holders are recycled; the follow-up line is
            // shown, with its prefix, only when follow-up text exists.
            if (TextUtils.isEmpty(bean.getMore_context())) {
                ((AlreadyViewHolder) holder).moreContentView.setVisibility(View.GONE);
            } else {
                ((AlreadyViewHolder) holder).moreContentView.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).moreContentView.setText("追问：" + bean.getMore_context());
            }

            ((AlreadyViewHolder) holder).priceView.setText(bean.getPrice() == 0 ? "免费" : "¥" + NumberFormatUtils.formatDecimalSmart(bean.getPrice(), 1));

            // Unlike ask-me rows, tag_first here holds the adapter position itself, so
            // onAlreadyVoiceClick gets a value two above the list index: the row at position 3
            // passes 3 for list element 1.
            holder.itemView.setTag(R.id.tag_first, position);
            holder.itemView.setTag(R.id.tag_second, bean);

            ((AlreadyViewHolder) holder).titleView.setText(TextUtils.isEmpty(bean.getContext()) ? "问：" : "问：" + bean.getContext());

            // Same recycling rule as the ask-me stocks: clear, then add one chip per stock, or
            // clear and hide when there are none.
            if (bean.getStocks() != null && bean.getStocks().size() != 0) {
                if (bean.getStocks() != null) {
                    ((AlreadyViewHolder) holder).stocksLayout.removeAllViews();
                    ((AlreadyViewHolder) holder).stocksLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < bean.getStocks().size(); i++) {
                        AskStocksBean stock = bean.getStocks().get(i);
                        TextView textView = new TextView(context);
                        textView.setText("# " + stock.getSecuname() + "    ");
                        textView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                        ((AlreadyViewHolder) holder).stocksLayout.addView(textView);
                    }
                }
            } else {
                ((AlreadyViewHolder) holder).stocksLayout.removeAllViews();
                ((AlreadyViewHolder) holder).stocksLayout.setVisibility(View.GONE);
            }

            // The voice icons change only when the answer or the follow-up has a length above
            // zero. voiceStatus 1 shows the still icon and stops the animation; 2 hides the still
            // icon and runs the animation. Any other status leaves both as the recycled holder
            // last had them. The animated image's drawable must be an AnimationDrawable or the
            // cast fails.
            if (bean.getVideolen() > 0 || bean.getMore_videolen() > 0) {
                if (bean.getVoiceStatus() == 1) {
                    ((AlreadyViewHolder) holder).voiceIcon.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) ((AlreadyViewHolder) holder).voiceAnimIcon.getDrawable()).stop();
                } else if (bean.getVoiceStatus() == 2) {
                    ((AlreadyViewHolder) holder).voiceIcon.setVisibility(View.INVISIBLE);
                    ((AnimationDrawable) ((AlreadyViewHolder) holder).voiceAnimIcon.getDrawable()).start();
                }
            }
            // The follow-up answer type is tested before the original answer type, so a row with a
            // follow-up answer shows that instead. Types 1 and 3 show text and type 2 shows the
            // voice layout with its length string. If no type matches, the content and voice views
            // keep their previous visibility and text.
            if ("1".equals(bean.getMore_answertype())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).contentView.setText(TextUtils.isEmpty(bean.getMore_answer()) ? "" : bean.getMore_answer());


            } else if ("2".equals(bean.getMore_answertype())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceContentView.setText(bean.getMoreVideolenString());

            } else if ("3".equals(bean.getMore_answertype())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).contentView.setText(TextUtils.isEmpty(bean.getMore_answer()) ? "" : bean.getMore_answer());

            } else if ("1".equals(bean.getAnswer_type())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).contentView.setText(TextUtils.isEmpty(bean.getAnswer()) ? "" : bean.getAnswer());

            } else if ("2".equals(bean.getAnswer_type())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceContentView.setText(bean.getVideolenString());

            } else if ("3".equals(bean.getAnswer_type())) {
                ((AlreadyViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((AlreadyViewHolder) holder).voiceLayout.setVisibility(View.GONE);
                ((AlreadyViewHolder) holder).contentView.setText(TextUtils.isEmpty(bean.getAnswer()) ? "" : bean.getAnswer());

            }
            ((AlreadyViewHolder) holder).timeView.setText(TextUtils.isEmpty(bean.getAsnwertime()) ? "" : "发表于 " + bean.getAsnwertime());

            // The rating maps -1 to the unrated label and 1 to 5 to rating labels; a value outside
            // these cases leaves the previous row's text in place.
            switch (bean.getPingjia()) {
                case -1:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 未评价");
                    break;
                case 1:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 不满意");
                    break;
                case 2:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 不满意");
                    break;
                case 3:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 较满意");
                    break;
                case 4:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 满意");
                    break;
                case 5:
                    ((AlreadyViewHolder) holder).evaluateView.setText("评价： 非常满意");
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // header and tab rows are always shown
        if (result == null) return 2;

        // A result type outside 0 to 2 leaves size at 0, so only the header and tab rows are
        // shown.
        int size = 0;
        if (result.getType() == TYPE_SQUARE) {
            size = result.getSquareResultBeanList().size();
        } else if (result.getType() == TYPE_ASKME) {
            size = result.getAskMeResultBeanList().size();
        } else if (result.getType() == TYPE_ALREADY) {
            size = result.getAskAlreadyResultBeanList().size();
        }

        // The two fixed rows come on top: an answered list of five items gives seven rows, with
        // positions 2 to 6 mapping to elements 0 to 4.
        return size + 2;
    }

    /**
     * Holds the four header cells; only the price cell gets a click handler.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final DoubleTextView priceView;
        private final DoubleTextView answerAmountView;
        private final DoubleTextView goodView;
        private final DoubleTextView incomeView;

        public HeaderViewHolder(View view) {
            super(view);
            priceView = view.findViewById(R.id.question_price);

            answerAmountView = view.findViewById(R.id.question_answer_amount);
            goodView = view.findViewById(R.id.question_good);
            incomeView = view.findViewById(R.id.question_income);

            priceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check here, so
                    // setOnQuestionClickListener must be called before the price cell can be
                    // clicked.
                    questionClickListener.onPriceClick();
                }
            });

        }
    }

    /**
     * Holds the three tab labels; their handlers change both the colors and the shared tab state.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder {

        private final TextView squareTab;
        private final TextView askMeTab;
        private final TextView alreadyTab;

        public TabViewHolder(View view) {
            super(view);
            squareTab = view.findViewById(R.id.question_tab_square);
            askMeTab = view.findViewById(R.id.question_tab_askme);
            alreadyTab = view.findViewById(R.id.question_tab_already);

            squareTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab click recolors all three tabs at once instead of waiting for a
                    // rebind, then records the tab number in tabClick and notifies the listener;
                    // like the price click, this needs tabClick and the listener to be set.
                    squareTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                    alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    askMeTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    tabClick.setPosition(1);
                    questionClickListener.onSquareTabClick();
                }
            });

            askMeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    squareTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    askMeTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                    alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    tabClick.setPosition(2);
                    questionClickListener.onAskMeTabClick();
                }
            });

            alreadyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    squareTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    askMeTab.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
                    alreadyTab.setTextColor(ContextCompat.getColor(context, R.color.black333333));
                    tabClick.setPosition(3);
                    questionClickListener.onAlreadyTabClick();
                }
            });
        }
    }

    /**
     * Used for both square and ask-me rows; the close icon reports the list index stored in
     * tag_first.
     */
    private class AskMeViewHolder extends RecyclerView.ViewHolder {

        private final TextView priceView;
        private final TextView questionNameView;
        private final TextView answerAmountView;
        private final LinearLayout stocksLayout;
        private final TextView titleView;
        private final TextView timeView;
        private final ImageView closeIcon;

        public AskMeViewHolder(final View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tv_question_price);
            questionNameView = itemView.findViewById(R.id.tv_question_question_name);
            answerAmountView = itemView.findViewById(R.id.tv_question_answer_amount);
            stocksLayout = itemView.findViewById(R.id.ll_question_stocks);
            titleView = itemView.findViewById(R.id.tv_question_title);
            timeView = itemView.findViewById(R.id.tv_question_time);
            closeIcon = itemView.findViewById(R.id.iv_question_close);


            // Listeners are attached once per holder and read the tags written by the latest bind,
            // so they report the row currently shown rather than the one the holder was created
            // for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionClickListener != null)
                        questionClickListener.onAskMeItemClick((AskMe.ResultBean) itemView.getTag(R.id.tag_second), (int) itemView.getTag(R.id.tag_first));
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionClickListener != null)
                        questionClickListener.onAskMeCloseClick((int) itemView.getTag(R.id.tag_first));
                }
            });
        }
    }

    /**
     * Used for answered rows; stateView is looked up but never set by onBindViewHolder.
     */
    private class AlreadyViewHolder extends RecyclerView.ViewHolder {
        private final TextView priceView;
        private final ImageView voiceIcon;
        private final ImageView voiceAnimIcon;
        private final View voiceLayout;
        private final TextView titleView;
        private final LinearLayout stocksLayout;
        private final TextView contentView;
        private final TextView voiceContentView;
        private final TextView timeView;
        private final TextView evaluateView;
        private final TextView stateView;
        private final TextView moreContentView;

        public AlreadyViewHolder(final View itemView) {
            super(itemView);
            // The still icon, animated icon and length text are looked up inside the voice layout,
            // which is also a click target of its own.
            voiceLayout = itemView.findViewById(R.id.rl_question_already_content_voice);
            voiceIcon = voiceLayout.findViewById(R.id.iv_question_already_voice);
            voiceAnimIcon = voiceLayout.findViewById(R.id.iv_question_already_anim);

            priceView = itemView.findViewById(R.id.tv_question_already_price);
            titleView = itemView.findViewById(R.id.tv_question_already_title);
            stocksLayout = itemView.findViewById(R.id.ll_question_already_stocks);
            contentView = itemView.findViewById(R.id.tv_question_already_content);
            voiceContentView = voiceLayout.findViewById(R.id.tv_question_already_content_voice);
            timeView = itemView.findViewById(R.id.tv_question_already_time);
            evaluateView = itemView.findViewById(R.id.tv_question_already_evaluate);
            stateView = itemView.findViewById(R.id.tv_question_already_state);
            moreContentView = itemView.findViewById(R.id.tv_question_already_more_content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionClickListener != null)
                        questionClickListener.onAlreadyItemClick((AskAlready.ResultBean) itemView.getTag(R.id.tag_second));
                }
            });

            // A click on the voice area goes to onAlreadyVoiceClick with the adapter position and
            // bean; a click elsewhere on the item goes to onAlreadyItemClick with the bean only.
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionClickListener != null)
                        questionClickListener.onAlreadyVoiceClick((int) itemView.getTag(R.id.tag_first), (AskAlready.ResultBean) itemView.getTag(R.id.tag_second));
                }
            });
        }
    }

    /**
     * Set after construction; the ask-me and answered holders check it for null, while the header
     * and tab handlers call it directly.
     */
    private OnQuestionClickListener questionClickListener;

    public void setOnQuestionClickListener(OnQuestionClickListener questionClickListener) {
        this.questionClickListener = questionClickListener;
    }

    /**
     * Receives the clicks the holders forward; the meaning of the position argument depends on
     * which holder sends it.
     */
    public interface OnQuestionClickListener {
        /**
         * Called after tabClick has been set to 1.
         */
        void onSquareTabClick();

        /**
         * Called after tabClick has been set to 2.
         */
        void onAskMeTabClick();

        /**
         * Called after tabClick has been set to 3.
         */
        void onAlreadyTabClick();

        void onPriceClick();

        /**
         * Receives the ask-me list index, that is, the adapter position minus 2.
         */
        void onAskMeCloseClick(int position);

        /**
         * Receives the bound bean and its list index, both read from the item view's tags.
         */
        void onAskMeItemClick(AskMe.ResultBean bean, int position);

        /**
         * Receives the adapter position, not the list index, together with the bound bean.
         */
        void onAlreadyVoiceClick(int position, AskAlready.ResultBean bean);

        void onAlreadyItemClick(AskAlready.ResultBean bean);

    }
}
