/*
 * Renders each ClassSubReplyBean as one line of styled text, "name : content", with the name in
 * grey and the separator and content in near-black. setReplies swaps the list and redraws. Each
 * bind tags itemView with the reply's position. A long press reads that tag and passes it to the
 * optional OnItemLongClickListener. The owning comment adapter pairs that position with
 * commentPosition, which it updates on every bind of the parent row.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ClassSubReplyBean;

import java.util.List;

/**
 * Nested list of replies under one comment. The parent comment's index is kept in commentPosition
 * and sent back with long-click callbacks.
 */
public class ClassSubReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve the span colors.
     */
    private Context context;

    private List<ClassSubReplyBean> replies;

    public void setReplies(List<ClassSubReplyBean> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    public ClassSubReplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sub_reply_single, parent, false);
        RecyclerView.ViewHolder holder = new ReplyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassSubReplyBean reply = replies.get(position);
        ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
        // Segments are laid end to end. For a name "abc" and content "hi", the name covers 0–3, "
        // : " covers 3–6 and the content 6–8.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyA0A0A0));
        spannableStringBuilder.append(reply.getMvms_mobile_app_user().getUsername());
        // Each span is set right after its text is appended. Its range runs from the length before
        // the append to the new length.
        spannableStringBuilder.setSpan(nameSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int tempNameLen = spannableStringBuilder.length();
        spannableStringBuilder.append(" : ");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515)), tempNameLen, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int tempContentLen = spannableStringBuilder.length();
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515));
        spannableStringBuilder.append(reply.getContent());
        spannableStringBuilder.setSpan(contentSpan, tempContentLen, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.contentView.setText(spannableStringBuilder);
        // Read back by itemLongClickListener to report which reply was pressed.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {

        private final TextView contentView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.reply_content);
            itemView.setOnLongClickListener(itemLongClickListener);
        }
    }

    /**
     * One listener is shared by all holders. It consumes the long press even when no callback is
     * set.
     */
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null){
                longClickListener.onItemLongClick((Integer)v.getTag());
            }
            return true;
        }
    };
    
    private OnItemLongClickListener longClickListener;
    
    public interface OnItemLongClickListener{

        void onItemLongClick(int position);
    }

    /**
     * Index of the parent comment, defaulting to 0. The comment adapter sets it on each bind of
     * its row and reads it back when a reply is long-pressed.
     */
    private int commentPosition ;
    public void setCommentPosition(int commentPosition){
        this.commentPosition = commentPosition;
    }
    public int getCommentPosition(){
        return commentPosition;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }
}
