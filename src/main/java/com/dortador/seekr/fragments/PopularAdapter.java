/*
 * Feeds a list view with popular-video rows, each showing a thumbnail and title, plus genres,
 * duration and cast when present. The adapter keeps the list passed to its constructor and takes
 * its count, items and views from that list. setVideos either replaces that list's contents or
 * appends to them for paged loading. Row views are recycled through a VideoViewHolder stored in
 * each view's tag, so child lookups happen only once per inflated row.
 */
package com.dortador.seekr.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.model.DortadorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter but overrides getCount, getItem, getItemId and getView, so every row is
 * drawn from the videos field rather than from a superclass layout resource.
 */
public class PopularAdapter extends ArrayAdapter {

    Context context;
    ArrayList<DortadorModel.VideoItem> videos;
    Activity activity;

    public PopularAdapter(Context context, ArrayList<DortadorModel.VideoItem> videos){
        // A resource id of 0 is passed because getView inflates its own row layout.
        super(context, 0, videos);
        this.context = context;
        this.videos = videos;
    }

    /**
     * When fetchingByOffset is false, the list is cleared first, so a new first page replaces it.
     * When it is true, new items are appended: 20 shown plus 20 fetched gives 40. The videos field
     * must be non-null.
     */
    public void setVideos(ArrayList<DortadorModel.VideoItem> videos,boolean fetchingByOffset) {
        if(!fetchingByOffset) this.videos.clear();
        this.videos.addAll(videos);

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id refers to the same item only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;

        // A new row inflates the layout and caches its child views in a holder. A recycled row
        // reuses the holder from its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popular, parent, false);
            holder = new VideoViewHolder();

            holder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_list_item_popular_item);
            holder.ivThumb = (ImageView)convertView.findViewById(R.id.iv_list_item_popular_thumb);
            holder.llVideoInfo = (LinearLayout)convertView.findViewById(R.id.ll_list_item_popular_videoinfo);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_list_item_popular_title);
            holder.tvGenre = (TextView)convertView.findViewById(R.id.tv_list_item_popular_genre);
            holder.tvDuration = (TextView)convertView.findViewById(R.id.tv_list_item_popular_duration);
            holder.tvCast = (TextView)convertView.findViewById(R.id.tv_list_item_popular_cast);

            convertView.setTag(holder);
        }
        else{
            holder = (VideoViewHolder)convertView.getTag();
        }

        holder.tvTitle.setText(videos.get(position).getTitlePrint());

        // Each optional field is filled and shown when present and hidden otherwise. The else
        // branches matter because a recycled row keeps the previous item's visibility.
        if(videos.get(position).getGenres() != null) {
            holder.tvGenre.setText(videos.get(position).getGenresPrint());
            holder.tvGenre.setVisibility(View.VISIBLE);
        }
        else
            holder.tvGenre.setVisibility(View.GONE);


        if(videos.get(position).getDuration() > 0) {
            holder.tvDuration.setText(DortadorAPI.getStringDuration(videos.get(position).getDuration()));
            holder.tvDuration.setVisibility(View.VISIBLE);
        }
        else
            holder.tvDuration.setVisibility(View.GONE);

        if(videos.get(position).getCast() != null){
            holder.tvCast.setText(videos.get(position).getCastPrint());
            holder.tvCast.setVisibility(View.VISIBLE);
        }
        else
            holder.tvCast.setVisibility(View.GONE);


        // Picasso fetches the thumbnail into the holder's image view.
        Picasso.with(context).load(videos.get(position).getThumbnail().getLink()).into(holder.ivThumb);

        return convertView;

    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class VideoViewHolder {
        LinearLayout llItem;
        ImageView ivThumb;
        LinearLayout llVideoInfo;
        TextView tvTitle;
        TextView tvGenre;
        TextView tvDuration;
        TextView tvCast;
    }
}
