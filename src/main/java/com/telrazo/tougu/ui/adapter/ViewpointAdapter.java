/*
 * Feeds a RecyclerView with a list of publications, optionally preceded by one header view at
 * position 0. getItemViewType decides whether a position is the header or an item,
 * onCreateViewHolder wraps the single header view or inflates an item layout, and onBindViewHolder
 * maps adapter position p to list index p - 1. That same p - 1 index is stored as the row's tag
 * and handed back through OnVideoClickListener when the row is tapped. The list reference and the
 * header view are shared state, set through setVideos and setHeaderView, each of which notifies
 * the RecyclerView.
 */
package com.telrazo.tougu.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ViewpointVideo;
import com.telrazo.tougu.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewpointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested again in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Single view used as the header row; while it is null no position is reported as TYPE_HEADER.
     */
    private View headerView;

    /**
     * Starts as an empty list so clearVideos and getItemCount work before setVideos is called.
     */
    private List<ViewpointVideo.ResultBean> videos = new ArrayList<>();
    private Context context;

    public ViewpointAdapter(Context context) {
        this.context = context;
    }

    public void setVideos(List<ViewpointVideo.ResultBean> videos) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // here.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void clearVideos() {
        // Clears in place, so this also empties whatever list was last passed to setVideos.
        this.videos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no header every position is an item; with one, only position 0 is the header.
        if (headerView == null) {
            return TYPE_ITEM;
        } else if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (headerView != null && viewType == TYPE_HEADER) {
            holder = new HeaderViewHolder(headerView);
        } else {
            // attachToRoot is false because RecyclerView attaches the row itself; parent only
            // supplies layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewpoint_video, parent, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports a row appearing at the top, so the RecyclerView shifts the existing rows down by
        // one.
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, and the casts below rely on it matching the
        // choice made in onCreateViewHolder.
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // position 0 is the header, so data indices are shifted by one
            videoHolder.videoItemView.setTag(position - 1);
            // Example: with a header and three videos, positions 1, 2 and 3 read indices 0, 1 and
            // 2.
            ViewpointVideo.ResultBean video = videos.get(position - 1);
            videoHolder.titleText.setText(video.getTitle());
            videoHolder.commentCountText.setText(video.getComment_count() + "");
            videoHolder.timeText.setText(video.getTimeToShow());
            // An isrecommend value of -1 hides the recommend label; any other value shows it.
            if (video.getIsrecommend() == -1) {
                videoHolder.recommendText.setVisibility(View.GONE);
            } else {
                videoHolder.recommendText.setVisibility(View.VISIBLE);
            }
            // The article type string picks the thumbnail layout: text-with-thumbnail loads the
            // cover with no play icon or mask, text-without-thumbnail hides the whole thumbnail
            // area, and the video and audio types show the play icon and mask over a loaded
            // thumbnail, a default background or a waveform image.
            if ("text-with-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadPublishImage(context, video.getThumbnail(), videoHolder.coverImage);
                videoHolder.playIcon.setVisibility(View.INVISIBLE);
                videoHolder.blackMask.setVisibility(View.INVISIBLE);
            } else if ("text-without-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.GONE);
            } else if ("video-without-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                // Drops any image left from a recycled row so the default background set below is
                // what shows.
                videoHolder.coverImage.setImageDrawable(null);
                videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                videoHolder.coverImage.setBackgroundResource(R.mipmap.publish_default);
                videoHolder.playIcon.setVisibility(View.VISIBLE);
                videoHolder.blackMask.setVisibility(View.VISIBLE);
            } else if ("video-with-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadPublishImage(context, video.getThumbnail(), videoHolder.coverImage);
                videoHolder.playIcon.setVisibility(View.VISIBLE);
                videoHolder.blackMask.setVisibility(View.VISIBLE);
            } else if ("audio-without-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                videoHolder.coverImage.setImageResource(R.mipmap.wave_with_bg);
                videoHolder.playIcon.setVisibility(View.VISIBLE);
                videoHolder.blackMask.setVisibility(View.VISIBLE);
            } else if ("audio-with-thumbnail".equals(video.getArticle_type())) {
                videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                videoHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadPublishImage(context, video.getThumbnail(), videoHolder.coverImage);
                videoHolder.playIcon.setVisibility(View.VISIBLE);
                videoHolder.blackMask.setVisibility(View.VISIBLE);
            }
        } else {
            // The header row is bound only by hiding it; INVISIBLE keeps its space in the layout.
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: three videos give four rows, the extra one being the header slot; a null list
        // gives zero.
        return videos == null ? 0 : videos.size() + 1;
    }

    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setOnVideoClick(OnVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root view of the row; its tag carries the data index set in onBindViewHolder.
         */
        private View videoItemView;

        private final View thumbContainer;
        private final ImageView coverImage;
        private final ImageView playIcon;

        private final TextView recommendText;
        private final TextView titleText;
        private final TextView commentCountText;
        private final TextView timeText;

        private final ImageView blackMask;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.videoItemView = itemView;
            thumbContainer = itemView.findViewById(R.id.item_video_thumb);
            coverImage = itemView.findViewById(R.id.item_video_cover);
            playIcon = itemView.findViewById(R.id.item_video_play);

            recommendText = itemView.findViewById(R.id.item_video_recommend);
            titleText = itemView.findViewById(R.id.item_video_title);
            commentCountText = itemView.findViewById(R.id.item_video_commend);
            timeText = itemView.findViewById(R.id.item_video_time);

            blackMask = itemView.findViewById(R.id.item_video_black);
            // Created once per holder and reads the tag at click time, so a recycled holder
            // reports the index it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before a listener is set are ignored.
                    if (videoClickListener != null) {
                        videoClickListener.onVideoClick((Integer) view.getTag());
                    }
                }
            });
        }
    }

    /**
     * Read by every holder's click listener when the tap happens, so setting it later still
     * affects holders already created.
     */
    private OnVideoClickListener videoClickListener;

    public interface OnVideoClickListener {
        /**
         * Receives an index into the videos list, already shifted past the header.
         */
        void onVideoClick(int position);
    }
}
