/*
 * Lists a course's videos as CourseView cells and shows at most three until expanded. setVideos
 * replaces the list and setExpanded toggles the limit; both redraw the whole list. Each bind
 * numbers the video from 1, marks whether it is selected, and tags the view with its position. A
 * click on a video that is not already selected goes to the optional OnItemClickListener.
 */
package com.telrazo.tougu.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.CourseDetail;
import com.telrazo.tougu.widget.CourseView;

import java.util.List;

public class ClassHeaderAdapter extends RecyclerView.Adapter<ClassHeaderAdapter.VideoViewHolder> {

    private boolean expanded = false;

    private List<CourseDetail.ResultBean.VideosBean> videos;

    public ClassHeaderAdapter() {
    }

    public void setVideos(List<CourseDetail.ResultBean.VideosBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns the value it was given, so a caller can set and read the new state in one call.
     */
    public boolean setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
        return expanded;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_class_header_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        CourseDetail.ResultBean.VideosBean videosBean = videos.get(position);
        // Display numbers start at 1, so position 0 is shown as video 1.
        holder.videoView.setVideo(videosBean, position + 1);
        holder.videoView.setTag(position);
        if (videosBean.isSelected()) {
            holder.videoView.setSelect(true);
        } else {
            holder.videoView.setSelect(false);
        }
    }

    @Override
    public int getItemCount() {
        // With five videos the count is 3 while collapsed and 5 once expanded. With two videos it
        // is 2 either way, and a null list gives 0.
        int size = 0;
        if (videos == null) {
            return 0;
        } else {
            if (expanded) {
                size = videos.size();
            } else {
                if (videos.size() <= 3) {
                    size = videos.size();
                } else {
                    size = 3;
                }

            }
        }
        return size;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private final CourseView videoView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.course_header_video);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Clicks on the video that is already selected are ignored, so only a change
                    // of video reaches the listener.
                    if (listener != null && !videos.get(position).isSelected()) {
                        listener.onItemClick(position);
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
