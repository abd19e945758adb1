/*
 * Binds VideoItem entries to list_item_popular cells for the popular grids. The videos list it
 * holds is also the ArrayAdapter's backing list, and PopularFragment reads it and splices into it
 * directly before calling notifyDataSetChanged. getCount and getItem read that list, so a cell's
 * position is its index in the list. getView reuses recycled cells through a tag holder, shows or
 * hides genre, duration and cast depending on each item, and has Picasso load the thumbnail link.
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
import com.dortador.seekr.model.DortadorModel.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PopularGridAdapter extends ArrayAdapter{

	Context context;
	Activity activity;
	/**
	 * Package-visible so the fragment can reorder and splice items in place.
	 */
	ArrayList<VideoItem> videos;
	
	public PopularGridAdapter(Context context, ArrayList<VideoItem> videos) {
		super(context, 0, videos);
		this.context = context;
		this.videos = videos;
	}
	
	/**
	 * A fresh page replaces the contents and an offset page appends to them; observers are not
	 * notified here, so callers must call notifyDataSetChanged.
	 */
	public void setVideos(ArrayList<VideoItem> videos , boolean fetchingByOffset)
	{
		if (!fetchingByOffset) {this.videos.clear(); }	
		this.videos.addAll(videos);
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return videos == null ? 0 : videos.size();
	}
	
	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are spliced in ahead of a cell.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VideoViewHolder holder;
		
		// Only a new cell is inflated and looked up; a recycled cell reuses the holder stored in
		// its tag.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popular , parent, false);
		
			holder = new VideoViewHolder();
			holder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_list_item_popular_item);
			holder.ivThumb = (ImageView)convertView.findViewById(R.id.iv_list_item_popular_thumb);
			holder.llVideoInfo = (LinearLayout)convertView.findViewById(R.id.ll_list_item_popular_videoinfo);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_list_item_popular_title);
			holder.tvGenre = (TextView)convertView.findViewById(R.id.tv_list_item_popular_genre);
			holder.tvDuration = (TextView)convertView.findViewById(R.id.tv_list_item_popular_duration);
			holder.tvCast = (TextView)convertView.findViewById(R.id.tv_list_item_popular_cast);
			convertView.setTag(holder);
			
		} else {
			
			holder = (VideoViewHolder) convertView.getTag();
			
		}
		
		holder.tvTitle.setText(videos.get(position).getTitlePrint());
		
		// Each optional field sets its visibility on both paths, since a recycled cell may still
		// carry the previous item's state.
		if (videos.get(position).getGenres() != null){
			
			holder.tvGenre.setText(videos.get(position).getGenresPrint());	
			holder.tvGenre.setVisibility(View.VISIBLE);
			
		}
		else{
			
			holder.tvGenre.setVisibility(View.GONE);	
			
		}
		
		// A duration of zero or less hides the field instead of printing a formatted time.
		if(videos.get(position).getDuration() > 0){
			
			holder.tvDuration.setText(DortadorAPI.getStringDuration(videos.get(position).getDuration()));
			holder.tvDuration.setVisibility(View.VISIBLE);
			
		}
		else{
			
			holder.tvDuration.setVisibility(View.GONE);
			
		}
		
		if (videos.get(position).getCast() != null){
			
			holder.tvCast.setText(videos.get(position).getCastPrint());
			holder.tvCast.setVisibility(View.VISIBLE);
			
		}
		else{
			
			holder.tvCast.setVisibility(View.GONE);
			
		}
		
		// The thumbnail loads asynchronously into the holder's image view.
		Picasso.with(context)
		.load(videos.get(position).getThumbnail().getLink())
		.into(holder.ivThumb);
				
		return convertView;
		
	}
	
	
	/**
	 * Caches a cell's child views so rebinding skips repeated findViewById lookups.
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
