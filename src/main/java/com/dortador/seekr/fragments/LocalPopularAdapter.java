/*
 * Backs a sectioned list of videos. The videos list holds both entries and null placeholders, and
 * separators maps each placeholder's position to its header title. addSection appends a header
 * plus its videos, while setVideos either appends a page or replaces everything. getView chooses a
 * header row or a video row per position from the separators map and fills the video row's
 * thumbnail, title and optional genre, duration and cast.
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
import java.util.HashMap;

public class LocalPopularAdapter extends ArrayAdapter {

    Context context;
    /**
     * Keys are list positions, so they stay correct only while entries are added at the end;
     * replacing the list in setVideos clears this map too.
     */
    HashMap<Integer, String> separators = new HashMap<Integer, String>();
    ArrayList<DortadorModel.VideoItem> videos;
    Activity activity;

    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;

    public LocalPopularAdapter(Context context, ArrayList<DortadorModel.VideoItem> videos) {
        super(context, 0, videos);
        this.context = context;
        this.videos = videos;
    }

    public void setVideos(ArrayList<DortadorModel.VideoItem> videos, boolean fetchingByOffset) {
        // This call does not notify observers; the caller has to call notifyDataSetChanged.
        // A replaced list drops its section headers along with the videos.
        if (!fetchingByOffset) {
            this.videos.clear();
            separators.clear();
        }

        this.videos.addAll(videos);
    }

    public void addSection(ArrayList<DortadorModel.VideoItem> videos, String title) {

        // The header key is the current size, so the null placeholder lands exactly there and the
        // videos follow it. Example: with 5 entries, the title is stored under 5, null goes to
        // index 5, and three videos fill indexes 6 to 8.
        separators.put(this.videos.size(), title);
        this.videos.add(this.videos.size(), null);
        this.videos.addAll(this.videos.size(), videos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return separators.containsKey(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two row layouts, ListView hands back recycled header rows only for headers and
        // video rows only for videos, which lets getView cast the tag by type.
        return 2;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        Object item;

        try {
            // Returns the video for item rows and the header title for separator rows; if the
            // lookup throws, the first entry is returned instead.
            item = getItemViewType(position) == TYPE_ITEM ? videos.get(position) : separators.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            item = videos.get(0);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        SeparatorViewHolder separatorHolder = null;

        int itemType = getItemViewType(position);

        // A recycled view carries the holder for the same itemType, since getViewTypeCount keeps
        // the two layouts apart.
        if (convertView == null) {
            switch (itemType) {
                case TYPE_SEPARATOR:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_separator, parent, false);
                    separatorHolder = new SeparatorViewHolder();
                    separatorHolder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_separator);
                    convertView.setTag(separatorHolder);
                    break;
                case TYPE_ITEM:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popular, parent, false);
                    holder = new VideoViewHolder();
                    holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_list_item_popular_item);
                    holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_list_item_popular_thumb);
                    holder.llVideoInfo = (LinearLayout) convertView.findViewById(R.id.ll_list_item_popular_videoinfo);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_list_item_popular_title);
                    holder.tvGenre = (TextView) convertView.findViewById(R.id.tv_list_item_popular_genre);
                    holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_list_item_popular_duration);
                    holder.tvCast = (TextView) convertView.findViewById(R.id.tv_list_item_popular_cast);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (itemType) {
                case TYPE_SEPARATOR:
                    separatorHolder = (SeparatorViewHolder) convertView.getTag();
                    break;
                case TYPE_ITEM:
                    holder = (VideoViewHolder) convertView.getTag();
                    break;
            }
        }

        if (itemType == TYPE_ITEM) {
            holder.tvTitle.setText(videos.get(position).getTitlePrint());

            // Genre and cast are hidden when the model returns null, and duration unless it is
            // positive, so recycled rows never show values from a previous video.
            if (videos.get(position).getGenres() != null) {
                holder.tvGenre.setText(videos.get(position).getGenresPrint());
                holder.tvGenre.setVisibility(View.VISIBLE);
            } else {
                holder.tvGenre.setVisibility(View.GONE);
            }

            if (videos.get(position).getDuration() > 0) {
                holder.tvDuration.setText(DortadorAPI.getStringDuration(videos.get(position).getDuration()));
                holder.tvDuration.setVisibility(View.VISIBLE);
            } else {
                holder.tvDuration.setVisibility(View.GONE);
            }

            if (videos.get(position).getCast() != null) {
                holder.tvCast.setText(videos.get(position).getCastPrint());
                holder.tvCast.setVisibility(View.VISIBLE);
            } else {
                holder.tvCast.setVisibility(View.GONE);
            }

            // Picasso loads the thumbnail link into the recycled ImageView; the video's thumbnail
            // must be non-null here.
            Picasso.with(context).load(videos.get(position).getThumbnail().getLink()).into(holder.ivThumb);
        } else {
            // Header text comes from the separators map, since the list entry at this position is
            // null.
            separatorHolder.tvSeparator.setText(separators.get(position));
        }

        return convertView;
    }

    static class VideoViewHolder {
        LinearLayout llItem;
        ImageView ivThumb;
        LinearLayout llVideoInfo;
        TextView tvTitle;
        TextView tvGenre;
        TextView tvDuration;
        TextView tvCast;
    }

    static class SeparatorViewHolder {
        TextView tvSeparator;
    }

}
