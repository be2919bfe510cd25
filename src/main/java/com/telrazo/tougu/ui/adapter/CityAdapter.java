/*
 * Lists Organization.ResultBean titles and reports which row's content view was tapped. The list
 * comes in through the constructor or setItems. Each bind writes the title and stores the position
 * in the content view's tag, which the click handler reads back. The listener is optional and
 * looked up at click time, so it can be set after holders exist.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Organization;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    protected LayoutInflater inflater;
    protected Context context;
    protected List<Organization.ResultBean> items;

    public List<Organization.ResultBean> getItems() {
        return items;
    }

    /**
     * Returns this for chaining. It does not notify the RecyclerView, so the caller must call
     * notifyDataSetChanged after swapping the list.
     */
    public CityAdapter setItems(List<Organization.ResultBean> items) {
        this.items = items;
        return this;
    }

    public CityAdapter(Context context, List<Organization.ResultBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_city, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Organization.ResultBean bean = items.get(position);
        holder.titleText.setText(bean.getTitle());
        // The tag goes on the content view, not on itemView, because the content view holds the
        // click handler.
        holder.contentView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        View contentView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tvCity);
            contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((Integer) v.getTag());
                    }
                }
            });
        }
    }

}
