/*
 * Shows a comment thread as one list: a header view at position 0, then one row per
 * ClassCommentBean. Each comment row owns a nested RecyclerView driven by a ClassSubReplyAdapter.
 * That list shows the replies when the comment's open flag is set, and otherwise a "查看全部N条回复"
 * link. Adapter positions run one ahead of comment indexes, so every tag and callback uses
 * position - 1. All row actions go to the single CommentActionListener, which must be set before
 * rows are created.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ClassCommentBean;
import com.telrazo.tougu.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;


    /**
     * Only position 0 is refreshed, since the header always sits there.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    private View headerView;

    /**
     * Starts as an empty list rather than null, so the header row counts even before comments
     * arrive.
     */
    private List<ClassCommentBean> comments = new ArrayList<>();

    public ClassCommentAdapter() {
    }

    public void setComments(List<ClassCommentBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Position 0 always gets the header type, whether or not a header view has been set.
     */
    private int headerViewType = 0;
    private int commentViewType = 1;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        }
        return commentViewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved before the CommentViewHolder is built, because its constructor uses this context
        // for the nested layout manager and reply adapter.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Without a header view, position 0 still gets an inflated comment row. onBindViewHolder
        // skips that row because its view type is the header type.
        if (headerView != null && viewType == headerViewType) {
            // Each header holder wraps the same headerView instance.
            viewHolder = new HeaderViewHolder(headerView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_dianjindetail_comment, null);
            viewHolder = new CommentViewHolder(view);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header rows need no binding. For a comment row, adapter position 3 maps to comments
        // index 2.
        if (holder.getItemViewType() != headerViewType){
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            ClassCommentBean bean = comments.get(position - 1);
            // The avatar is loaded through ImageLoader using the user's smguserid.
            String smguserid = bean.getMvms_mobile_app_user().getSmguserid();
            ImageLoader.loadAvatar(context,smguserid,commentViewHolder.avatarView);
            String name = bean.getMvms_mobile_app_user().getUsername();
            if (!TextUtils.isEmpty(name)) {
                commentViewHolder.nameView.setText(name);
            } else {
                commentViewHolder.nameView.setText("");
            }
            // A userispay value of 1 shows the paid label. INVISIBLE keeps the label's space, so
            // the row layout does not shift.
            if (bean.getMvms_mobile_app_user().getUserispay() == 1) {
                commentViewHolder.paidView.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.paidView.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(bean.getCreationtime())) {
                commentViewHolder.timeView.setText(bean.getCreationtime());
            } else {
                commentViewHolder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(bean.getContent())) {
                commentViewHolder.contentView.setText(bean.getContent());
            } else {
                commentViewHolder.contentView.setText("");
            }
            // Zero replies hide the whole reply area. Otherwise the open flag picks between the
            // full nested list with a "收起" link and a collapsed link with the count, such as
            // "查看全部5条回复" for five replies.
            if (bean.getReply_count() == 0){
                commentViewHolder.subReplyContainer.setVisibility(View.GONE);
            } else {
                if (bean.isOpen()) {
                    commentViewHolder.subReplyContainer.setVisibility(View.VISIBLE);
                    commentViewHolder.subReplyList.setVisibility(View.VISIBLE);
                    // Replies reach the nested adapter only while the comment is open. When it is
                    // closed, the list is hidden and keeps whatever it held before.
                    commentViewHolder.subReplyAdapter.setReplies(bean.getResultBean());
                    commentViewHolder.moreRepliesView.setText("收起");
                }else if (!bean.isOpen()){
                    commentViewHolder.subReplyContainer.setVisibility(View.VISIBLE);
                    commentViewHolder.moreRepliesView.setText("查看全部" + bean.getReply_count() + "条回复");
                    commentViewHolder.subReplyList.setVisibility(View.GONE);
                }

            }
            // Both tags hold the comment index, so the click, long-click and more-replies
            // callbacks receive it directly.
            commentViewHolder.moreRepliesView.setTag(position - 1);
            commentViewHolder.itemView.setTag(position - 1);
            // Reset on every bind because the nested adapter travels with the recycled holder. Its
            // long-click callback reports this value as the comment index.
            commentViewHolder.subReplyAdapter.setCommentPosition(position-1);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the header. An empty list gives one row, the
        // header.
        return comments == null ? 0 : comments.size() + 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView paidView;
        private final TextView timeView;
        private final TextView contentView;
        private final View subReplyContainer;
        private final TextView moreRepliesView;
        private final RecyclerView subReplyList;
        private final ClassSubReplyAdapter subReplyAdapter;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.dianjin_photo);
            nameView = itemView.findViewById(R.id.dianjin_name);
            paidView = itemView.findViewById(R.id.dianjin_paid);
            timeView = itemView.findViewById(R.id.dianjin_time);
            contentView = itemView.findViewById(R.id.dianjin_comment);
            subReplyContainer = itemView.findViewById(R.id.dianjin_subreplyview);
            subReplyList = itemView.findViewById(R.id.dianjin_subreplyrv);
            // Uses the context saved in onCreateViewHolder just before this holder was created.
            subReplyList.setLayoutManager(new LinearLayoutManager(context));
            subReplyAdapter = new ClassSubReplyAdapter(context);
            subReplyAdapter.setItemLongClickListener(new ClassSubReplyAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    // Passes the parent comment index and the reply index. listener is read at
                    // long-click time without a null check.
                    listener.onSubReplyClick(subReplyAdapter.getCommentPosition(),position);
                }
            });
            subReplyList.setAdapter(subReplyAdapter);
            moreRepliesView = itemView.findViewById(R.id.dianjin_subreplymore);
            // Handlers are attached only if a listener exists when the row is created. Rows built
            // earlier stay without handlers even after a listener is set.
            if (listener != null) {
                moreRepliesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreRepliesClick((Integer) v.getTag());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentClick((Integer) v.getTag());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onCommentLongClick((Integer) v.getTag());
                        // Returning true consumes the long press, so the plain click handler does
                        // not also fire.
                        return true;
                    }
                });
            }
        }
    }

    private CommentActionListener listener;

    public void setOnItemClickListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public interface CommentActionListener {
        void onMoreRepliesClick(int position);

        void onCommentLongClick(int position);

        void onCommentClick(int position);

        void onSubReplyClick(int commPos,int subPos);
    }

}
