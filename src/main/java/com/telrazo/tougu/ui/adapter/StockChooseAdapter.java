/*
 * Shows a list of stocks as code-and-name rows and reports which row was tapped. setStocks
 * replaces the list and redraws it. Each bind stores the row position as the item view's tag. The
 * click handler set up in the holder reads that tag back and passes it to OnStockChooseListener.
 */
package com.telrazo.tougu.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Spirit;

import java.util.List;

//股票选择的Adapter
public class StockChooseAdapter extends RecyclerView.Adapter<StockChooseAdapter.StockChooseViewHolder> {

    /**
     * The caller's list, held by reference. A null list shows no rows.
     */
    private List<Spirit.ListBean> stocks;
    private OnStockChooseListener listener;

    public void setStocks(List<Spirit.ListBean> stocks) {
        this.stocks = stocks;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StockChooseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sellbuy_stockchoose, viewGroup, false);
        StockChooseViewHolder viewHolder = new StockChooseViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StockChooseViewHolder stockChooseViewHolder, int i) {
        Spirit.ListBean listBean = stocks.get(i);
        stockChooseViewHolder.codeView.setText(listBean.getStockCode());
        stockChooseViewHolder.nameView.setText(listBean.getStockName());
        // This tag is the position reported on a tap. It is refreshed on every bind, so recycled
        // rows report their current index.
        stockChooseViewHolder.itemView.setTag(i);
    }

    public void setListener(OnStockChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    //股票选择界面adapter的viewholder
    class StockChooseViewHolder extends RecyclerView.ViewHolder{

        private final TextView codeView;
        private final TextView nameView;

        public StockChooseViewHolder(@NonNull View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.sellbuy_stockcode);
            nameView = itemView.findViewById(R.id.sellbuy_stockname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored. The listener is read at tap time, so
                    // it can be set after rows already exist.
                    if (listener != null){
                        listener.onItemClick((int)v.getTag());
                    }
                }
            });
        }
    }

    public interface OnStockChooseListener{
        public void onItemClick(int position);
    }

}
