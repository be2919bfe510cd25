/*
 * Lists subscription products in a RecyclerView with an optional header at position 0, using one
 * holder type for both header and items. onCreateViewHolder and onBindViewHolder delegate to
 * createWisdomViewHolder and bindWisdomViewHolder, which fill the status colour, price, counts,
 * yield and an animated progress bar from the bean at list index position - 1. Each card stores
 * that index as its tag, and the shared itemClickHandler passes it to the OnItemClickListener
 * given to setOnClickListener.
 */
package com.telrazo.tougu.ui.adapter;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Wisdom;
import com.telrazo.tougu.widget.ProgressView;

import java.util.List;

public class WisdomAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private View headerView;

    private List<Wisdom.ResultBean> wisdoms;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWisdomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a WisdomViewHolder, the header included, so this cast holds; header rows
        // are skipped inside bindWisdomViewHolder.
        bindWisdomViewHolder((WisdomViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_ITEM;
        } else {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * One handler shared by all item views, reading the tag at click time. A null clickListener
     * raises a NullPointerException that is caught and printed, so taps before a listener is set
     * do nothing; exceptions thrown by the listener are swallowed the same way.
     */
    View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clickListener.onItemClick((Integer) v.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }


    public void setWisdoms(List<Wisdom.ResultBean> wisdoms) {
        this.wisdoms = wisdoms;
        notifyDataSetChanged();
    }

    public WisdomViewHolder createWisdomViewHolder(ViewGroup parent, int viewType) {
        WisdomViewHolder holder;
        // The header view is wrapped in a WisdomViewHolder too, so its findViewById lookups run
        // against the header's own layout.
        if (headerView != null && viewType == TYPE_HEADER) {
            holder = new WisdomViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wisdom, null);
            holder = new WisdomViewHolder(view);
        }
        return holder;
    }

    public void bindWisdomViewHolder(final WisdomViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // Header rows receive no binding at all.
        if (type == TYPE_ITEM) {
            final Wisdom.ResultBean bean = wisdoms.get(position - 1);
            int status = bean.getStatus();
            // Only the first ten characters of each date are shown; a shorter string throws
            // StringIndexOutOfBoundsException.
            holder.deadlineText.setText("服务期限    " + bean.getStartdate().substring(0, 10) + "-" + bean.getEnddate().substring(0, 10));
            // Status picks the bar colour and label: 2 blue, 1 orange, 3 or 4 dark gray, any other
            // value gray.
            if (status == 2) {//正在销售
                holder.topBar.setBackgroundResource(R.drawable.shape_wisdom_item_blue);
                holder.statusText.setText("正在销售");
            } else if (status == 1) {
                holder.topBar.setBackgroundResource(R.drawable.shape_wisdom_item_orange);
                holder.statusText.setText("待售");
            } else if (status == 4 || status == 3) {
                holder.topBar.setBackgroundResource(R.drawable.shape_wisdom_item_darkgray);
                holder.statusText.setText("已结束");
            } else {
                holder.topBar.setBackgroundResource(R.drawable.shape_wisdom_item_gray);
                holder.statusText.setText("审核中");
            }
            // The cast truncates rather than rounds: a price of 99.9 shows as 99.
            holder.priceText.setText("¥ " + (int) bean.getPrice() + "/月");
            holder.nameText.setText(bean.getPname());
            holder.numberText.setText("服务中        " + bean.getInserving());
            // A remaining count of exactly 1000000 is shown as a fixed label instead of the
            // number.
            holder.leftText.setText(bean.getRemain() == 1000000 ? "剩余名额    " + "不限" : "剩余名额    " + bean.getRemain());
            // Yield is held as a fraction: 0.1234 shows as 12.34%. String.format uses the default
            // locale, so the decimal separator can vary.
            holder.rateText.setText(String.format("%.2f", bean.getTotalyield() * 100.0) + "%");
            holder.incomeText.setText((int) bean.getTotalincome() + "");
            holder.progressView.setColor(status);
            // Beans already shown jump straight to their rate; this method never sets hasShow, so
            // a bean animates on every bind until that flag is true.
            if (bean.isHasShow()) {
                holder.progressView.setProgress(bean.getRate());
            } else {
                // After 300 ms, ObjectAnimator drives the progress property from 0 to the rate
                // over 1000 ms, calling ProgressView's float setter for progress.
                holder.progressView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.progressView, "progress", 0, bean.getRate());
                        animator.setDuration(1000L);
                        animator.start();
                    }
                }, 300L);
            }
            // The list index read back by itemClickHandler.
            holder.cardView.setTag(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // n beans give n + 1 rows, the extra one being the header slot; a null list gives zero.
        return this.wisdoms == null ? 0 : this.wisdoms.size() + 1;
    }

    class WisdomViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final View topBar;
        private final TextView statusText;
        private final TextView priceText;
        private final TextView nameText;
        private final TextView deadlineText;
        private final TextView numberText;
        private final TextView leftText;
        private final ProgressView progressView;
        private final TextView rateText;
        private final TextView incomeText;

        public WisdomViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            topBar = itemView.findViewById(R.id.wisdom_item_top);
            statusText = itemView.findViewById(R.id.wisdom_item_status);
            priceText = itemView.findViewById(R.id.wisdom_item_price);
            nameText = itemView.findViewById(R.id.wisdom_item_name);
            deadlineText = itemView.findViewById(R.id.wisdom_item_deadline);
            numberText = itemView.findViewById(R.id.wisdom_item_number);
            leftText = itemView.findViewById(R.id.wisdom_item_left);
            progressView = itemView.findViewById(R.id.wisdom_item_progress);
            rateText = itemView.findViewById(R.id.wisdom_item_rate);
            incomeText = itemView.findViewById(R.id.wisdom_item_income);

            itemView.setOnClickListener(itemClickHandler);

        }
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stays null until setOnClickListener is called; itemClickHandler absorbs that case.
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
