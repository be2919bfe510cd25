/*
 * Shows a list of comments under a header row in a RecyclerView, where each comment can expand a
 * nested list of its replies. Row 0 is always reserved for the header, so each comment row maps to
 * list index position - 1. That index is stored as a tag on the row and on its more button, and
 * the click listeners read it back. The listener must be set before rows are created, because each
 * CommentViewHolder attaches its click handlers only if one is present at that moment. The Context
 * captured while creating holders is reused when setting up sub-reply lists and when loading
 * avatars during binding.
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
import com.telrazo.tougu.bean.CommentBean;
import com.telrazo.tougu.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CommentBean> comments;
    private OnMoreClickListener moreClickListener;
    private View headerView;
    /**
     * Taken from the parent in onCreateViewHolder; the CommentViewHolder constructor and
     * onBindViewHolder both rely on it having been set there first.
     */
    private Context context;
    private int TYPE_HEADER;
    private int TYPE_ITEM;

    public CommentAdapter() {
        comments = new ArrayList<CommentBean>();
        TYPE_HEADER = 0;
        TYPE_ITEM = 1;
    }

    /**
     * The header takes position 0, which getItemCount already counts, so it is announced as a
     * change of that row.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports the header type even when no header view is set; in that case
        // onCreateViewHolder inflates a comment layout for it, and onBindViewHolder leaves that
        // row empty because its type is still the header type.
        if (position == 0) {
            return this.TYPE_HEADER;
        } else {
            return this.TYPE_ITEM;
        }
    }

    /**
     * Copies the given elements onto the end of the current list, so later changes to the caller's
     * list do not reach this adapter, and then redraws every row.
     */
    public void addComments(List<CommentBean> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy; passing null makes getItemCount return 0,
     * which also hides the header row.
     */
    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Must be assigned before CommentViewHolder is constructed, because its constructor uses
        // this field for the sub-reply layout manager and adapter.
        context = parent.getContext();
        if (this.headerView != null && viewType == this.TYPE_HEADER) {
            holder = new HeaderViewHolder(this.headerView);
        } else {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_dianjindetail_comment, null);
            holder = new CommentViewHolder(itemView);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != this.TYPE_HEADER) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // position 0 is the header, so comments start at index position - 1
            CommentBean bean = comments.get(position - 1);
            String photoUrl = bean.getMvms_mobile_app_user().getSmguserid();
            ImageLoader.loadAvatar(context, photoUrl, commentHolder.avatarView);
            String nickName = bean.getMvms_mobile_app_user().getUsername();
            if (!TextUtils.isEmpty(nickName)) {
                commentHolder.nameView.setText(nickName);
            } else {
                commentHolder.nameView.setText("");
            }
            // A flag of 1 shows the paid badge; any other value uses INVISIBLE rather than GONE,
            // so the badge's space stays reserved and the row layout does not shift.
            int userispay = bean.getMvms_mobile_app_user().getUserispay();
            if (userispay == 1) {
                commentHolder.paidView.setVisibility(View.VISIBLE);
            } else {
                commentHolder.paidView.setVisibility(View.INVISIBLE);
            }
            String showTime = bean.getTimeToShow();
            if (!TextUtils.isEmpty(showTime)) {
                commentHolder.timeView.setText(showTime);
            } else {
                commentHolder.timeView.setText("");
            }
            String text = bean.getText();
            if (!TextUtils.isEmpty(text)) {
                commentHolder.contentView.setText(text);
            } else {
                commentHolder.contentView.setText("");
            }
            // Three states: no replies hides the whole reply section; open shows the nested list
            // filled with the bean's replies plus a collapse label; closed hides the list and puts
            // the count in the label, so a reply_count of 5 puts 5 into the expand text.
            int replyCount = bean.getReply_count();
            if (replyCount == 0) {
                commentHolder.subReplyLayout.setVisibility(View.GONE);
            } else if (bean.isOpen()) {
                commentHolder.subReplyLayout.setVisibility(View.VISIBLE);
                commentHolder.subReplyList.setVisibility(View.VISIBLE);
                commentHolder.subReplyAdapter.setReplies(bean.getResultBean());
                commentHolder.moreView.setText("收起");
            } else if (!bean.isOpen()) {
                commentHolder.subReplyLayout.setVisibility(View.VISIBLE);
                commentHolder.moreView.setText("查看全部" + bean.getReply_count() + "条回复");
                commentHolder.subReplyList.setVisibility(View.GONE);
            }
            // Both tags hold the comment index, for example 2 for row 3; the click handlers cast
            // these tags back to int, so every bound comment row must set them.
            commentHolder.moreView.setTag(position - 1);
            commentHolder.itemView.setTag(position - 1);
            commentHolder.subReplyAdapter.setCommentPosition(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so 4 comments give 5 rows and an empty list still gives 1.
        return comments == null ? 0 : comments.size() + 1;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * Every position passed to these callbacks is an index into the comment list, with the header
     * already subtracted.
     */
    public interface OnMoreClickListener {
        void onSubReplyMoreClick(int position);

        void onSubReplyClick(int position, int replyPosition);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }


    class CommentViewHolder extends RecyclerView.ViewHolder {

        private final View subReplyLayout;
        private final SubReplyAdapter subReplyAdapter;
        private final RecyclerView subReplyList;
        private final TextView moreView;
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView paidView;
        private final TextView timeView;
        private final TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.dianjin_photo);
            nameView = itemView.findViewById(R.id.dianjin_name);
            paidView = itemView.findViewById(R.id.dianjin_paid);
            timeView = itemView.findViewById(R.id.dianjin_time);
            contentView = itemView.findViewById(R.id.dianjin_comment);
            subReplyLayout = itemView.findViewById(R.id.dianjin_subreplyview);
            subReplyList = itemView.findViewById(R.id.dianjin_subreplyrv);
            subReplyList.setLayoutManager(new LinearLayoutManager(context));
            subReplyAdapter = new SubReplyAdapter(context);
            // Forwards a long-press inside the nested list as onSubReplyClick, pairing the comment
            // index given to the sub adapter during binding with the reply's own index.
            subReplyAdapter.setListener(new SubReplyAdapter.OnReplyLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    moreClickListener.onSubReplyClick(subReplyAdapter.getCommentPosition(), position);
                }
            });
            subReplyList.setAdapter(subReplyAdapter);
            moreView = itemView.findViewById(R.id.dianjin_subreplymore);
            // Checked only once, when the holder is built; holders created before
            // setOnMoreClickListener is called get no handlers for the more button, the tap or the
            // long-press.
            if (moreClickListener != null) {
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreClickListener.onSubReplyMoreClick((int) v.getTag());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreClickListener.onItemClick((int) v.getTag());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        moreClickListener.onItemLongClick((int) v.getTag());
                        return true;
                    }
                });
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
