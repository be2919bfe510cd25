/*
 * Shows a list of ApproveFourItem names as selectable text cells and reports taps back by
 * position. setItems replaces the list and redraws every row. onBindViewHolder copies each item's
 * name and selected flag onto its TextView and stores the adapter position in that view's tag. One
 * shared click handler reads the tag back and hands it to the ItemClickListener given in the
 * constructor.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ApproveFourItem;

import java.util.List;

public class ApproveFourTypeAdapter extends RecyclerView.Adapter<ApproveFourTypeAdapter.ApproveFourItemViewHolder> {
    private Context context;

    private List<ApproveFourItem> items;

    public ApproveFourTypeAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ApproveFourItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ApproveFourItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_approvefour, null);
        ApproveFourItemViewHolder itemViewHolder = new ApproveFourItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ApproveFourItemViewHolder holder, int position) {
        ApproveFourItem item = items.get(position);
        holder.itemText.setText(item.getItemName());
        // Names longer than four characters drop to 10sp, so a five-character name gets 10sp and a
        // four-character one keeps 12sp.
        if(item.getItemName().length()>4){
            holder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }else{
            holder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }
        // Selection comes only from the item, and a tap does not change it here. The caller must
        // update the item and call setItems to show a new selection.
        if(item.isSelected()){
            holder.itemText.setSelected(true);
        } else {
            holder.itemText.setSelected(false);
        }
        // Read back by itemClickListener, and refreshed on every bind because recycled holders
        // move between positions.
        holder.itemText.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ApproveFourItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemText;

        public ApproveFourItemViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.approvefour_item);
            itemText.setOnClickListener(itemClickListener);
        }
    }

    /**
     * A single instance is shared by all holders. It is built by a field initializer, so it exists
     * before any holder constructor attaches it. listener is read at click time and is not checked
     * for null.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onItemClick((Integer) view.getTag());
        }
    };

    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
