/*
 * Shows a list of stock orders in one of two modes, fixed at construction: pending orders that can
 * be cancelled, or a read-only trade query. The caller supplies the list for its mode through
 * setRepealList or setSearchTradeList. Each setter replaces the list and redraws every row, and
 * getItemCount reports zero until the list for the current mode is set. Binding fills one shared
 * row layout from either bean type. Only cancel mode shows the cancel button, whose tag carries
 * the row position that itemClickListener forwards to the registered OnRepealClickListener.
 */
package com.telrazo.tougu.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Repeal;
import com.telrazo.tougu.bean.SearchTrade;
import com.telrazo.tougu.widget.DoubleTextView;

import java.util.List;

public class RepealAdapter extends RecyclerView.Adapter<RepealAdapter.RepealViewHolder>{

    /**
     * Rows for cancel mode, read only when repealMode is true. The field holds the caller's list
     * by reference.
     */
    private List<Repeal.ResultBean> repealList;
    private List<SearchTrade.ResultBean> searchTradeList;
    //区别是撤单，还是查询
    private boolean repealMode;

    /**
     * Receives cancel taps. It may stay null, and then taps are ignored.
     */
    private OnRepealClickListener listener;
    public void setListener(OnRepealClickListener listener) {
        this.listener = listener;
    }

    /**
     * The mode cannot change afterwards, so one instance serves either cancel or query, never
     * both.
     */
    public RepealAdapter(boolean repealMode) {
        this.repealMode = repealMode;
    }

    /**
     * Replaces the list and rebinds every row. A null list shows no rows, because getItemCount
     * checks for null.
     */
    public void setRepealList(List<Repeal.ResultBean> repealList) {
        this.repealList = repealList;
        this.notifyDataSetChanged();
    }

    public void setSearchTradeList(List<SearchTrade.ResultBean> searchTradeList) {
        this.searchTradeList = searchTradeList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RepealViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated with attachToRoot set to false because RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_repeal, viewGroup, false);
        RepealViewHolder viewHolder = new RepealViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RepealViewHolder repealViewHolder, int i) {
        //判断根据撤单，还是查询，加载不同的数据
        if (repealMode){
            // A bind only happens when getItemCount returned a nonzero count, so the list for this
            // mode is non-null here.
            Repeal.ResultBean resultBean = repealList.get(i);
            // Direction 1 marks a buy and any other value a sell. Both icons are set each time
            // because a recycled holder may still show the other one.
            if (resultBean.getDirection() == 1){
                //买
                repealViewHolder.buyIcon.setVisibility(View.VISIBLE);
                repealViewHolder.sellIcon.setVisibility(View.INVISIBLE);
            } else {
                //卖
                repealViewHolder.sellIcon.setVisibility(View.VISIBLE);
                repealViewHolder.buyIcon.setVisibility(View.INVISIBLE);
            }
            // The cancel button is shown and tagged with the bound position, which
            // itemClickListener reads back. The tag is refreshed on each bind, so a recycled
            // holder reports its current row.
            repealViewHolder.repealView.setVisibility(View.VISIBLE);
            repealViewHolder.repealView.setTag(i);
            repealViewHolder.timeView.setText(resultBean.getTradeday());
            repealViewHolder.nameCodeView.setTitle(resultBean.getSecuname());
            repealViewHolder.nameCodeView.setContent(resultBean.getStockcode());
            // The price is shown with two decimals; for example, 9.5 becomes "9.50".
            repealViewHolder.priceView.setContent(String.format("%.2f", resultBean.getPrice()));
            repealViewHolder.amountView.setContent(resultBean.getNum() + "");
            // Only the first row gets a top divider, so the list has a single rule above it.
            if (i == 0){
                repealViewHolder.topDivider.setVisibility(View.VISIBLE);
            } else {
                repealViewHolder.topDivider.setVisibility(View.GONE);
            }
        } else {
            SearchTrade.ResultBean resultBean = searchTradeList.get(i);
            if (resultBean.getDirection() == 1){
                //买
                repealViewHolder.buyIcon.setVisibility(View.VISIBLE);
                repealViewHolder.sellIcon.setVisibility(View.INVISIBLE);
            } else {
                //卖
                repealViewHolder.sellIcon.setVisibility(View.VISIBLE);
                repealViewHolder.buyIcon.setVisibility(View.INVISIBLE);
            }
            // In query mode the cancel button is INVISIBLE rather than GONE, so it keeps its space
            // and the row layout matches cancel mode.
            repealViewHolder.repealView.setVisibility(View.INVISIBLE);
            repealViewHolder.repealView.setTag(i);
            repealViewHolder.timeView.setText(resultBean.getTradeday());
            repealViewHolder.nameCodeView.setTitle(resultBean.getSecuname());
            repealViewHolder.nameCodeView.setContent(resultBean.getStockcode());
            repealViewHolder.priceView.setContent(String.format("%.2f", resultBean.getPrice()));
            repealViewHolder.amountView.setContent(resultBean.getNum() + "");
            // The top divider is hidden for every query row, whatever its position.
            if (i == 0){
                repealViewHolder.topDivider.setVisibility(View.GONE);
            } else {
                repealViewHolder.topDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list that matches the mode. A null list counts as zero.
        int count = 0;
        if(repealMode){
            if (repealList!=null){
                count = repealList.size();
            }
        } else {
            if (searchTradeList!=null){
                count = searchTradeList.size();
            }
        }
        return count;
    }

    /**
     * Caches the row's child views once, so binding does not search the layout each time.
     */
    class RepealViewHolder extends RecyclerView.ViewHolder{

        private final View sellIcon;
        private final View buyIcon;
        private final TextView timeView;
        private final TextView repealView;
        private final DoubleTextView nameCodeView;
        private final DoubleTextView priceView;
        private final DoubleTextView amountView;

        private final View topDivider;
        private final View bottomDivider;

        public RepealViewHolder(@NonNull View itemView) {
            super(itemView);
            sellIcon = itemView.findViewById(R.id.repeal_item_sell);
            buyIcon = itemView.findViewById(R.id.repeal_item_buy);
            timeView = itemView.findViewById(R.id.repeal_item_time);
            repealView = itemView.findViewById(R.id.repeal_item_repeal);
            nameCodeView = itemView.findViewById(R.id.repeal_item_namecode);
            priceView = itemView.findViewById(R.id.repeal_item_price);
            amountView = itemView.findViewById(R.id.repeal_item_amount);
            topDivider = itemView.findViewById(R.id.item_repeal_div_top);
            bottomDivider = itemView.findViewById(R.id.item_repeal_div_bottom);
            // Every holder shares one listener instance, which is a field initialised with the
            // adapter and so is set before any holder exists. The row is identified by the tag set
            // in onBindViewHolder, not by the holder.
            repealView.setOnClickListener(itemClickListener);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are forwarded only in cancel mode and only when a listener is set. The position
            // comes from the tag of the last bind.
            if (listener != null && repealMode){
                listener.onItemClick((int)v.getTag());
            }
        }
    };

    /**
     * Implemented by the screen to act on the order at the given position in the list it supplied.
     */
    public interface OnRepealClickListener{
        public void onItemClick(int position);
    }

}
