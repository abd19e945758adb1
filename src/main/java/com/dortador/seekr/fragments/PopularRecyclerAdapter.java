/*
 * Binds VideoItem objects to rows of the list_item_popular layout, showing a thumbnail, title,
 * genres, duration and cast. getView reuses recycled rows through a VideoViewHolder stored in the
 * view tag and hides each optional field when its item has no value. setVideos either replaces or
 * extends the shared list, depending on whether the data comes from an offset fetch.
 */
package com.dortador.seekr.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.model.DortadorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PopularRecyclerAdapter extends RecyclerView.Adapter<PopularRecyclerAdapter.VideoViewHolder> {
    Context context;
    Activity activity;
    /**
     * The list given to the constructor is stored as-is, so setVideos changes the caller's list as
     * well.
     */
    ArrayList<DortadorModel.VideoItem> videos;

    public PopularRecyclerAdapter(Context context, ArrayList<DortadorModel.VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * A fresh load clears the list before adding, while an offset fetch appends the new page after
     * the current items.
     */
    public void setVideos(ArrayList<DortadorModel.VideoItem> videos, boolean fetchingByOffset){
        if(!fetchingByOffset) {
            this.videos.clear();
        }
        this.videos.addAll(videos);

    }

    /**
     * A null list counts as empty, not as an error.
     */
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public Object getItem(int location) {
        return videos.get(location);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted before it.
        return position;
    }
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_popular, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

    }

    /**
     * The first time, it inflates the row, looks up each subview once and keeps them in a holder
     * in the view's tag; reused rows read the holder back and skip the lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_popular, parent, false);
            holder = new VideoViewHolder(convertView);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_list_item_popular_item);
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_list_item_popular_thumb);
            holder.llVideoInfo = (LinearLayout) convertView.findViewById(R.id.ll_list_item_popular_videoinfo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_list_item_popular_title);
            holder.tvGenre = (TextView) convertView.findViewById(R.id.tv_list_item_popular_genre);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_list_item_popular_duration);
            holder.tvCast = (TextView) convertView.findViewById(R.id.tv_list_item_popular_cast);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(videos.get(position).getTitlePrint());
        // Each optional field is hidden when its value is missing, so a reused row never shows the
        // previous item's text.
        if (videos.get(position).getGenres() != null) {
            holder.tvGenre.setText(videos.get(position).getGenresPrint());
            holder.tvGenre.setVisibility(View.VISIBLE);
        } else {
            holder.tvGenre.setVisibility(View.GONE);
        }
        // Only a positive duration is shown, formatted by DortadorAPI.getStringDuration, so a
        // duration of 0 hides the field.
        if (videos.get(position).getDuration() > 0) {
            holder.tvDuration.setText(DortadorAPI.getStringDuration(videos.get(position).getDuration()));
            holder.tvDuration.setVisibility(View.VISIBLE);
        }else{
            holder.tvDuration.setVisibility(View.GONE);
        }
        if (videos.get(position).getCast() != null) {
            holder.tvCast.setText(videos.get(position).getCastPrint());
            holder.tvCast.setVisibility(View.VISIBLE);
        } else {
            holder.tvCast.setVisibility(View.GONE);
        }

        // Picasso loads the thumbnail link into the row image; every item needs a non-null
        // thumbnail for this call.
        Picasso.with(context).load(videos.get(position).getThumbnail().getLink()).into(holder.ivThumb);

        return convertView;
    }
    /**
     * getView fills the holder's fields after it is built, since the constructor sets none of
     * them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder{
        LinearLayout llItem;
        ImageView ivThumb;
        LinearLayout llVideoInfo;
        TextView tvTitle;
        TextView tvGenre;
        TextView tvDuration;
        TextView tvCast;
        public VideoViewHolder(View itemView) {
            super(itemView);

        }
    }

}
