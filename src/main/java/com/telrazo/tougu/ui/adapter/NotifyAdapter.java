/*
 * Lists notifications in a RecyclerView, one row per entry in notifyList with no header offset.
 * createNotifyViewHolder inflates each row and records the parent's Context, which bindItem later
 * uses to look up text colors, so binding depends on a holder having been created first. Each
 * bound row carries its position as a tag, which the row's click handler reads back and passes to
 * the listener. The listener is looked up at click time, so it can be set before or after rows
 * exist.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Notify;
import com.telrazo.tougu.utils.ClickUtil;

import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter {
    private List<Notify.ResultBean> notifyList;
    private Context context;
    private OnItemClickListener itemClickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotifyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotifyViewHolder(parent, viewType);
    }

    public void setNotifyList(List<Notify.ResultBean> notifyList) {
        this.notifyList = notifyList;
        notifyDataSetChanged();
    }

    public NotifyAdapter.NotifyViewHolder createNotifyViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_notify, parent, false);
        NotifyViewHolder holder = new NotifyViewHolder(itemView);
        return holder;
    }

    public void bindItem(NotifyViewHolder holder, int position) {
        // A read_status of 1 draws the content in the dark color; every other value, including 0,
        // uses the grey color.
        final Notify.ResultBean bean = notifyList.get(position);
        int readStatus = bean.getRead_status();
        if (1 == readStatus) {
            holder.contentView.setTextColor(context.getResources().getColor(R.color.black333333));
        } else {
            holder.contentView.setTextColor(context.getResources().getColor(R.color.greyA0A0A0));
        }
        holder.contentView.setText(bean.getContent());
        String time = bean.getTime();
        // Times that ClickUtil.isToday accepts are replaced by a fixed label for today; all other
        // times are shown exactly as the bean holds them.
        if (ClickUtil.isToday(time)) {
            holder.timeView.setText("今日");
        } else {
            holder.timeView.setText(bean.getTime());
        }
        // Read back by the click handler in NotifyViewHolder, so it has to be refreshed on every
        // bind as rows get recycled to new positions.
        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        // A null list, as before the first setNotifyList call, yields no rows, so bindItem is
        // never asked to read from it.
        return notifyList == null ? 0 : notifyList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class NotifyViewHolder extends RecyclerView.ViewHolder {

        private final TextView contentView;
        private final TextView timeView;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked on each click rather than when the holder is built, so rows created
                    // before the listener was set still report their clicks once it exists.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((int) view.getTag());
                    }
                }
            });
            contentView = itemView.findViewById(R.id.notify_content);
            timeView = itemView.findViewById(R.id.notify_time);
        }
    }
}
