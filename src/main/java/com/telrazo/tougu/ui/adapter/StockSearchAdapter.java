/*
 * Shows stock search results with code, name and an add control, and reports taps on the add
 * control. Each bind stores both the bean and its position on the item view under two resource-id
 * keys. The add icon's handler, wired once per holder, can then pass both to OnStockSearchListener
 * without indexing the list again. A bean's isAdded flag decides whether the row shows the add
 * icon or the added label.
 */
package com.telrazo.tougu.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.utils.ClickUtil;

import java.util.List;

public class StockSearchAdapter extends RecyclerView.Adapter<StockSearchAdapter.StockSearchViewHolder>{

    private OnStockSearchListener listener;
    private List<Spirit.ListBean> stocks;

    public void setListener(OnStockSearchListener listener) {
        this.listener = listener;
    }

    public void setStocks(List<Spirit.ListBean> stocks) {
        this.stocks = stocks;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StockSearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stocksearch, viewGroup, false);
        StockSearchViewHolder viewHolder = new StockSearchViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StockSearchViewHolder stockSearchViewHolder, int i) {
        Spirit.ListBean bean = stocks.get(i);
        // Keyed tags need application resource ids as keys. The R.string ids serve only as two
        // distinct keys, keeping the bean and the position apart on the same view.
        stockSearchViewHolder.itemView.setTag(R.string.tag_stockbean, bean);
        stockSearchViewHolder.itemView.setTag(R.string.tag_stockposition, i);
        // An empty or null code or name falls back to a placeholder text.
        stockSearchViewHolder.codeView.setText(TextUtils.isEmpty(bean.getStockCode()) ? "暂无数据" : bean.getStockCode());
        stockSearchViewHolder.nameView.setText(TextUtils.isEmpty(bean.getStockName()) ? "暂无数据" : bean.getStockName());
        // Both views are set in each branch because a recycled holder may still show the other
        // state.
        if (bean.isAdded()) {
            stockSearchViewHolder.addedView.setVisibility(View.VISIBLE);
            stockSearchViewHolder.addIcon.setVisibility(View.GONE);
        } else {
            stockSearchViewHolder.addedView.setVisibility(View.GONE);
            stockSearchViewHolder.addIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    class StockSearchViewHolder extends RecyclerView.ViewHolder{

        private final TextView nameView, codeView;
        private final ImageView addIcon;
        private final TextView addedView;

        public StockSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stocksearch_name);
            codeView = itemView.findViewById(R.id.stocksearch_code);
            addIcon = itemView.findViewById(R.id.stocksearch_add);
            addedView = itemView.findViewById(R.id.stocksearch_added);
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when ClickUtil.isFastClick() reports true.
                    if (ClickUtil.isFastClick()) return;
                    if (listener != null){
                        // Passes the bean and position from the last bind. The adapter does not
                        // update isAdded itself, so the row changes only after the caller edits
                        // the bean and rebinds.
                        listener.onStockAdd((Spirit.ListBean) itemView.getTag(R.string.tag_stockbean), (int)itemView.getTag(R.string.tag_stockposition));
                    }
                }
            });
        }
    }

    public interface OnStockSearchListener{
        public void onStockAdd(Spirit.ListBean bean, int position);
    }

}
