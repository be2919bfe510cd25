/*
 * Shows trade records grouped by time: each row is one SortedDeal, with a time label and a
 * vertical container holding one inflated sub-view per deal. Binding rebuilds that container from
 * scratch, setting the direction label and colour, the stock name and code, counts, amounts and
 * positions formatted to two decimals, the trade day and the reason. There is no header, so
 * adapter positions index the deals list directly.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.SortedDeal;
import com.telrazo.tougu.bean.WisdomDetailDeal;

import java.util.List;

public class WisdomDetailDealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SortedDeal> deals;
    /**
     * Used to inflate both the row and sub-item layouts and to read colours.
     */
    private Context context;

    public WisdomDetailDealAdapter(Context context) {
        this.context = context;
    }

    public void setDeals(List<SortedDeal> data) {
        this.deals = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wisdomdetail_deal, null);
        return new DealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row starts from a clean container: a recycled holder still holds the previous
        // group's sub-views, which are removed before new ones are added.
        SortedDeal bean = deals.get(position);
        ((DealViewHolder) holder).timeText.setText(bean.getTime());
        ((DealViewHolder) holder).dealsContainer.removeAllViews();
        for (int i = 0; i < bean.getResultBeenList().size(); i++) {
            // Positions are fractions shown as a range: 0.2 and 0.35 become 20.00%-35.00%; an
            // empty or null reason shows a placeholder.
            WisdomDetailDeal.ResultBean subbean = bean.getResultBeenList().get(i);
            // Sub-views are inflated fresh on every bind, so a group of k deals inflates k layouts
            // each time its row is bound.
            View view = LayoutInflater.from(context).inflate(R.layout.item_wisdomdetail_sub, null);
            TextView state = view.findViewById(R.id.deal_sub_state);
            TextView reasontitle = view.findViewById(R.id.deal_sub_reasontitle);
            // Direction 1 is a buy, drawn in red; any other value is a sell in green, for both the
            // label and the reason title.
            if (subbean.getDirection() == 1) {
                state.setText("买入");
                state.setTextColor(context.getResources().getColor(R.color.redC10202));
                reasontitle.setTextColor(context.getResources().getColor(R.color.redC10202));
            } else {
                state.setText("卖出");
                state.setTextColor(context.getResources().getColor(R.color.green069352));
                reasontitle.setTextColor(context.getResources().getColor(R.color.green069352));
            }
            ((TextView) view.findViewById(R.id.deal_sub_name)).setText(subbean.getStockname() + "    " + subbean.getStockcode());
            ((TextView) view.findViewById(R.id.deal_sub_num)).setText("成交数：" + String.valueOf(subbean.getNum()));
            ((TextView) view.findViewById(R.id.deal_sub_amount)).setText("成交额：" +  String.format("%.2f", subbean.getAmount()));
            ((TextView) view.findViewById(R.id.deal_sub_position)).setText("仓位：" + String.format("%.2f", subbean.getOrigposition()*100.0) + "%-" + String.format("%.2f", subbean.getPosition()*100.0) + "%");
            ((TextView) view.findViewById(R.id.deal_sub_price)).setText("成交价：" + String.format("%.2f", subbean.getPrice()));
            ((TextView) view.findViewById(R.id.deal_sub_tradeday)).setText(subbean.getTradeday());
            ((TextView) view.findViewById(R.id.deal_sub_reason)).setText(TextUtils.isEmpty(subbean.getReason()) ? "无" : subbean.getReason());
            // Only the last sub-item hides its spacer; since every sub-view is freshly inflated,
            // the others keep the layout's default.
            if (i == bean.getResultBeenList().size() - 1)
                view.findViewById(R.id.deal_sub_space).setVisibility(View.GONE);
            ((DealViewHolder) holder).dealsContainer.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        // Before setDeals, or after it is given null, there are zero rows.
        return deals == null ? 0 : deals.size();
    }

    class DealViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeText;
        /**
         * Receives one sub-view per deal in the group on each bind.
         */
        private final LinearLayout dealsContainer;

        public DealViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.wisdomdetail_deal_time);
            dealsContainer = view.findViewById(R.id.wisdomdetail_deal_ll);
        }
    }
}
