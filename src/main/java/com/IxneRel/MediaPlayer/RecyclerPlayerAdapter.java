/*
 * Supplies the pages of the paging player. Each row inflates mediaplayer_item, binding only calls
 * DispThumb, and a recycled row has its VideoView stopped. The item count is fixed at 10000
 * whatever the data, so DispThumb may be asked for any position from 0 to 9999.
 */
package com.IxneRel.MediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.IxneRel.R;

public abstract class RecyclerPlayerAdapter extends RecyclerView.Adapter<RecyclerPlayerAdapter.VideoHolder> {

    private Context context;

    public RecyclerPlayerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.mediaplayer_item, parent, false);
        VideoHolder videoHolder = new VideoHolder(view);
        return videoHolder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // Binding draws only the thumbnail and title; playback is started separately by
        // CRecyclerPlayer.
        DispThumb(position,holder.thumb,holder.PlayTitle);
    }

    public abstract void  DispThumb(int position,ImageView thumb,TextView PlayTitle);



    @Override
    public int getItemCount() {
        // A fixed count that does not depend on how many videos exist.
        return 10000;
    }

    /**
     * Caches the row's views so that binding and recycling avoid repeated lookups.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView PlayTitle;
        private VideoView videoView;


        VideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            PlayTitle = itemView.findViewById(R.id.PlayTitle);
            videoView = itemView.findViewById(R.id.videoView);
        }
    }

    // 回收holder时停止播放，释放资源
    @Override
    public void onViewRecycled(VideoHolder holder) {
        holder.videoView.stopPlayback();
    }
}
