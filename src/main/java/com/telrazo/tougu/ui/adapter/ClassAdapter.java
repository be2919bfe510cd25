/*
 * Shows Course.ResultBean entries as course cards with a status banner, price, sales count, income
 * and lesson count. setItems swaps the list and redraws. onBindViewHolder picks the banner
 * background and label from the status code, fills in the figures, and tags itemView with the
 * position. A click on a card passes that tag to the optional OnItemClickListener, which is
 * checked for null only when the click happens.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Course;

import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ClassViewHolder> {

    private List<Course.ResultBean> items;

    private Context context;

    public ClassAdapter() {
    }

    public void setItems(List<Course.ResultBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder creation stores the parent's context in this field.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_class, parent, false);
        ClassViewHolder holder = new ClassViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ClassViewHolder holder, final int position) {
        Course.ResultBean resultBean = items.get(position);
        // Status 1 shows the orange "待售" banner and 3 or 4 the dark gray "已下线" one. Any other
        // code, such as 0 or 2, falls through to the blue "正在销售" banner.
        if (resultBean.getStatus() == 1) {//待售
            holder.topLayout.setBackgroundResource(R.drawable.shape_wisdom_item_orange);
            holder.stateView.setText("待售");
        } else if (resultBean.getStatus() == 4||resultBean.getStatus() == 3) {//下架
            holder.topLayout.setBackgroundResource(R.drawable.shape_wisdom_item_darkgray);
            holder.stateView.setText("已下线");
        } else {//在售
            holder.topLayout.setBackgroundResource(R.drawable.shape_wisdom_item_blue);
            holder.stateView.setText("正在销售");
        }
        // If a getter or format call throws, the stack trace is printed. The remaining fields in
        // this block then keep whatever a recycled holder showed before.
        try {
            holder.nameView.setText(resultBean.getCoursename());
            // Formatted to two decimals in the default locale, so a price of 12.5 becomes "12.50".
            holder.priceView.setText(String.format("%.2f", resultBean.getPrice()));
            // Appending "" turns the number into text, because an int passed straight to setText
            // would be read as a string resource id.
            holder.amountView.setText(resultBean.getTotalsoldquantity()+"");
            holder.incomeView.setText(String.format("%.2f", resultBean.getTotalincome()));
            holder.lessonCountView.setText(resultBean.getLessoncnt()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read back in the holder's click handler to report the row.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        private final TextView stateView;
        private final TextView nameView;
        private final TextView priceView;
        private final TextView amountView;
        private final TextView incomeView;
        private final TextView lessonCountView;
        private final LinearLayout topLayout;

        public ClassViewHolder(View itemView) {
            super(itemView);
            stateView = itemView.findViewById(R.id.class_state);
            nameView = itemView.findViewById(R.id.class_name);
            priceView = itemView.findViewById(R.id.class_price);
            amountView = itemView.findViewById(R.id.class_amount);
            incomeView = itemView.findViewById(R.id.class_income);
            lessonCountView = itemView.findViewById(R.id.class_lessoncnt);
            topLayout = itemView.findViewById(R.id.item_class_top);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((Integer) v.getTag());
                    }
                }
            });
        }
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
