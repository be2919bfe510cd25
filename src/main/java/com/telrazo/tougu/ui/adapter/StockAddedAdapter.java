/*
 * Lists stocks with name, code, last price and change, in one of two modes fixed at construction.
 * Mode 0 reads the list passed to setStockList and shows a delete icon. Any other mode reads
 * setDetailStockList and shows a title line plus a delete label. Binding colours both the price
 * and the change by the sign of the change. Each row's position is stored as the item view's tag
 * at bind time, and both delete controls read it back to tell OnStockAddedActionListener which row
 * was tapped. The icon path also removes that row from the list; the label path leaves the list to
 * the caller.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.DianjinInfoBean;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.utils.ClickUtil;

import java.util.List;

public class StockAddedAdapter extends RecyclerView.Adapter<StockAddedAdapter.StockAddedViewHolder>{

    /**
     * Notified of delete taps. When it is null, both delete controls do nothing, including the
     * local removal.
     */
    private OnStockAddedActionListener listener;
    private List<Spirit.ListBean> stockList;
    private List<DianjinInfoBean.ResultBean.StocksBean> detailStockList;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for strings and
     * colours. A holder is always created before it is bound, so this is set by the first bind.
     */
    private Context context;
    //为0时，走个人信息，为１的时候，走点金详情接口
    private int mode;

    /**
     * The mode chooses the data list, the count, and which delete control each holder shows.
     */
    public StockAddedAdapter(int mode) {
        this.mode = mode;
    }

    public void setListener(OnStockAddedActionListener listener) {
        this.listener = listener;
    }

    public void setStockList(List<Spirit.ListBean> stockList) {
        this.stockList = stockList;
        this.notifyDataSetChanged();
    }

    public void setDetailStockList(List<DianjinInfoBean.ResultBean.StocksBean> detailStockList) {
        this.detailStockList = detailStockList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StockAddedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_stockadded, viewGroup, false);
        StockAddedViewHolder stockAddedViewHolder = new StockAddedViewHolder(itemView);
        return stockAddedViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StockAddedViewHolder stockAddedViewHolder, int i) {
        // Both delete listeners read this position tag, so it must be refreshed on every bind.
        stockAddedViewHolder.itemView.setTag(i);
        double close;
        double upDownPer;
        if (mode == 0){
            Spirit.ListBean listBean = stockList.get(i);
            // An empty or null name or code is shown as an empty string.
            stockAddedViewHolder.nameView.setText(TextUtils.isEmpty(listBean.getStockName()) ? "" : listBean.getStockName());
            stockAddedViewHolder.codeView.setText(TextUtils.isEmpty(listBean.getStockCode()) ? "" : listBean.getStockCode());
            close = listBean.getClose();
            upDownPer = listBean.getUpDownPer();
        } else {
            DianjinInfoBean.ResultBean.StocksBean stock = this.detailStockList.get(i);
            stockAddedViewHolder.nameView.setText(TextUtils.isEmpty(stock.getSecuname()) ? "" : stock.getSecuname());
            stockAddedViewHolder.codeView.setText(TextUtils.isEmpty(stock.getStockcode()) ? "" : stock.getStockcode());
            // The title resource is used as a format pattern with the price as its argument; for
            // example, a price of 12.5 is passed as "12.5".
            String title = String.format(context.getString(R.string.dianjin_stocks_title), String.valueOf(stock.getPrice()));
            stockAddedViewHolder.titleView.setText(title);
            close = stock.getClose();
            upDownPer = stock.getUpDownPer();
        }
        // The price is always shown with two decimals.
        stockAddedViewHolder.closeView.setText(String.format("%.2f", close));
        // The price takes the color of the change: red for a rise, green for a fall, black for none.
        if(upDownPer > 0){
            stockAddedViewHolder.closeView.setTextColor(ContextCompat.getColor(context, R.color.redC10202));
        } else if(upDownPer < 0){
            stockAddedViewHolder.closeView.setTextColor(ContextCompat.getColor(context, R.color.green069352));
        } else {
            stockAddedViewHolder.closeView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
        }
        // upDownPer is a fraction. For example, 0.0123 is shown as "1.23%" and -0.05 as "-5.00%".
        stockAddedViewHolder.upDownView.setText(String.format("%.2f", upDownPer *100) + "%");
        // The change text uses the same three colours as the price.
        if(upDownPer > 0){
            stockAddedViewHolder.upDownView.setTextColor(ContextCompat.getColor(context, R.color.redC10202));
        } else if(upDownPer < 0){
            stockAddedViewHolder.upDownView.setTextColor(ContextCompat.getColor(context, R.color.green069352));
        } else {
            stockAddedViewHolder.upDownView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list for the current mode. A null list gives zero.
        int count = 0;
        if (mode == 0){
            if (stockList != null){
                count = stockList.size();
            }
        } else {
            if (detailStockList != null){
                count = detailStockList.size();
            }
        }
        return count;
    }

    /**
     * Holds the row views. The delete controls are wired once here and find their row through the
     * item view's tag.
     */
    class StockAddedViewHolder extends RecyclerView.ViewHolder{
        private final TextView nameView, codeView, closeView, upDownView, deleteTextView;
        private final ImageView deleteIcon;
        private final TextView titleView;
        public StockAddedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textview_stockadded_title);
            deleteTextView = itemView.findViewById(R.id.textview_stockadded_delete);
            nameView = itemView.findViewById(R.id.imageview_stockadded_stockname);
            codeView = itemView.findViewById(R.id.imageview_stockadded_stockcode);
            closeView = itemView.findViewById(R.id.imageview_stockadded_close);
            upDownView = itemView.findViewById(R.id.imageview_stockadded_updownper);
            deleteIcon = itemView.findViewById(R.id.imageview_stockadded_delete);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when ClickUtil.isFastClick() reports true.
                    if (ClickUtil.isFastClick()) return;
                    if (listener != null){
                        int position = (int) itemView.getTag();
                        // The listener is called before the removal, so it still sees this stock
                        // at this position in the list it shares with the adapter.
                        listener.onItemClick(position);
                        // Removes the row from stockList, the mode 0 list. The
                        // notifyItemRangeChanged call that follows rebinds the later rows so their
                        // tags shift down by one; for example, after deleting row 2, the old row 3
                        // is rebound with tag 2.
                        stockList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());
                    }
                }
            });
            deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when ClickUtil.isFastClick() reports true.
                    if (ClickUtil.isFastClick()) return;
                    if (listener != null){
                        int position = (int) itemView.getTag();
                        // Unlike the icon, the label only reports the position and does not change
                        // the list.
                        listener.onItemClick(position);
                    }
                }
            });
            // Visibility is decided once per holder because the mode never changes. Controls not
            // named here keep the visibility the inflated layout gives them.
            if (mode == 0){
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                deleteTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnStockAddedActionListener{
        public void onItemClick(int position);
    }
}
