/*
 * Shows the replies under one comment as coloured texts, using two row types chosen from each
 * bean's discri value. A bean whose discri is exactly "comment" becomes a CommentViewHolder that
 * reads "user : text". Any other bean becomes a ReplyViewHolder that reads "user 回复 parent :
 * text". Names are grey and everything else is dark, applied with ForegroundColorSpans over the
 * range just appended. Each bind tags the item view with its position, which the shared long-press
 * listener forwards to OnReplyLongClickListener; commentPosition is only stored for the caller.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.SubReplyBean;

import java.util.List;

public class SubReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_REPLY = 1;

    private List<SubReplyBean> replies;
    /**
     * Set and read by the caller; the adapter itself never uses it.
     */
    private int commentPosition;
    /**
     * Supplied at construction and used for colour lookups during binding.
     */
    private Context context;
    private OnReplyLongClickListener listener;

    public SubReplyAdapter(Context context) {
        this.context = context;
    }

    public void setReplies(List<SubReplyBean> replies) {
        this.replies = replies;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The literal is the receiver of equals, so a null discri gives TYPE_REPLY rather than an
        // exception. With a null list the default type from super is returned.
        return replies != null ? ("comment".equals(replies.get(position).getDiscri()) ? TYPE_COMMENT : TYPE_REPLY) : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Here i is the view type from getItemViewType, not a position. The two types use
        // different layouts that both contain reply_content.
        if (i == TYPE_COMMENT){
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sub_reply_single, viewGroup, false);
            viewHolder = new CommentViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sub_reply_double, viewGroup, false);
            viewHolder = new ReplyViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SubReplyBean subReplyBean = replies.get(i);
        // The holder's own type is checked, so the cast below matches the holder class created for
        // that type.
        if (viewHolder.getItemViewType() == TYPE_COMMENT){
            CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyA0A0A0));
            // append returns the builder, so setSpan colours the range just added. For user "Ann"
            // and text "hi", the result "Ann : hi" is grey over characters 0 to 3 and dark over 3
            // to 6 and 6 to 8.
            spannableStringBuilder.append(subReplyBean.getMvms_mobile_app_user().getUsername()).setSpan(foregroundColorSpan, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(" : ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515)), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int textStart = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515));
            spannableStringBuilder.append(subReplyBean.getText()).setSpan(foregroundColorSpan, textStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            commentViewHolder.contentView.setText(spannableStringBuilder);
        } else {
            ReplyViewHolder replyViewHolder = (ReplyViewHolder) viewHolder;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyA0A0A0));
            // Reply rows need both getMvms_mobile_app_user and getParent_app_user to return a
            // value. For user "Ann", parent "Bob" and text "hi", the text reads "Ann 回复 Bob : hi",
            // with both names grey and the connector, colon and text dark. Each start index is
            // taken before its append, so every span covers exactly its piece.
            spannableStringBuilder.append(subReplyBean.getMvms_mobile_app_user().getUsername()).setSpan(foregroundColorSpan, 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int start = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515));
            spannableStringBuilder.append(" 回复 ").setSpan(foregroundColorSpan, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int secondStart = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyA0A0A0));
            spannableStringBuilder.append(subReplyBean.getParent_app_user().getUsername()).setSpan(foregroundColorSpan, secondStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int thirdStart = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515));
            spannableStringBuilder.append(" : ").setSpan(foregroundColorSpan, thirdStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            int finalStart = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black151515));
            spannableStringBuilder.append(subReplyBean.getText()).setSpan(foregroundColorSpan, finalStart, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            replyViewHolder.contentView.setText(spannableStringBuilder);
        }
        // The position tag is set after either branch, so long presses on both row types report
        // their index.
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public int getCommentPosition() {
        return commentPosition;
    }

    public interface OnReplyLongClickListener{
        public void onItemLongClick(int position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{

        private final TextView contentView;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.reply_content);
            // Both holder types share longClickListener, a field already initialised when the
            // adapter was built.
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder{

        private final TextView contentView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.reply_content);
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The listener is optional, and the position comes from the tag of the last bind.
            if (listener != null){
                listener.onItemLongClick((int)v.getTag());
            }
            // Returns true even without a listener, so the long press counts as handled and no
            // normal click follows it.
            return true;
        }
    };

    public void setListener(OnReplyLongClickListener listener) {
        this.listener = listener;
    }

}
