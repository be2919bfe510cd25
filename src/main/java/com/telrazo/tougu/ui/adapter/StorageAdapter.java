/*
 * Shows held positions, each row built from four two-line DoubleTextView cells: name and market
 * value, profit amount and rate, average cost and latest price, and total and available quantity.
 * setStorageList replaces the list and redraws it. The profit cell is coloured by the sign of the
 * profit amount. Row taps report the position stored as the root view's tag at bind time. The tap
 * handler is attached in the holder constructor only if a listener is already set, so setListener
 * must be called before rows are created.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Storage;
import com.telrazo.tougu.widget.DoubleTextView;

import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.StorageViewHolder>{

    private List<Storage.ResultBean> storageList;
    private OnStorageClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for colours.
     */
    private Context context;

    public void setStorageList(List<Storage.ResultBean> storageList) {
        this.storageList = storageList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StorageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_wisdomdetail_storage, viewGroup, false);
        StorageViewHolder storageViewHolder = new StorageViewHolder(itemView);
        return storageViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StorageViewHolder storageViewHolder, int i) {
        Storage.ResultBean bean = storageList.get(i);
        storageViewHolder.marketValueView.setTitle(bean.getSecuname());
        // Money values are shown with two decimals.
        storageViewHolder.marketValueView.setContent(String.format("%.2f", bean.getNewmarketval()));
        storageViewHolder.profitView.setTitle(String.format("%.2f", bean.getFloatincome()));
        // The rate is a fraction scaled to percent; for example, 0.0456 is shown as "4.56%".
        storageViewHolder.profitView.setContent(String.format("%.2f", bean.getFloatincomer() * 100) + "%");
        // The colour follows the amount, not the rate: red above zero, green below zero, black at
        // zero.
        if (bean.getFloatincome() > 0){
            storageViewHolder.profitView.setTextColor(context.getResources().getColor(R.color.redC10202));
        } else if (bean.getFloatincome() < 0) {
            storageViewHolder.profitView.setTextColor(context.getResources().getColor(R.color.green069352));
        } else {
            storageViewHolder.profitView.setTextColor(context.getResources().getColor(R.color.black333333));
        }
        storageViewHolder.costView.setTitle(String.format("%.2f", bean.getPositionavgprice()));
        storageViewHolder.costView.setContent(String.format("%.2f", bean.getNewprice()));
        // Quantities are shown in their default string form.
        storageViewHolder.countView.setTitle(bean.getNum() + "");
        storageViewHolder.countView.setContent(bean.getValidnum() + "");
        // itemRootView is the item view itself, and this tag is what the tap handler reads back.
        storageViewHolder.itemRootView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return storageList == null ? 0 : storageList.size();
    }

    class StorageViewHolder extends RecyclerView.ViewHolder{

        private final DoubleTextView marketValueView;
        private final DoubleTextView profitView;
        private final DoubleTextView costView;
        private final DoubleTextView countView;
        private View itemRootView;
        public StorageViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRootView = itemView;
            // Checked once per holder. Holders created while listener is null never get a tap
            // handler, even if setListener is called later.
            if (listener != null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at tap time, so replacing the listener later
                        // still takes effect for holders that have the handler.
                        listener.onItemClick((int) v.getTag());
                    }
                });
            }
            marketValueView = itemView.findViewById(R.id.storage_1);
            profitView = itemView.findViewById(R.id.storage_2);
            costView = itemView.findViewById(R.id.storage_3);
            countView = itemView.findViewById(R.id.storage_4);
        }
    }

    public void setListener(OnStorageClickListener listener) {
        this.listener = listener;
    }

    public interface OnStorageClickListener{
        public void onItemClick(int position);
    }

}
