/*
 * Shows popular or searched videos either as one vertical list or, on tablets outside search mode,
 * as two horizontally scrolled grids: one for popular titles and one for popular titles in the
 * region. onStart makes the first requests, and onCreateView builds whichever layout the Session
 * flags select. Scroll and touch listeners then request further pages at the offsets kept in
 * Session. The two public callbacks take a page and a flag that says whether it continues earlier
 * results; they reset or extend the matching adapter and resize the grid. lastFetched and
 * lastFetchedRegion tie the two halves together.
 */
package com.dortador.seekr.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.managers.SessionManager.Session;
import com.dortador.seekr.model.DortadorModel.VideoItem;

import java.util.ArrayList;

public class PopularFragment extends BaseFragment  {

	//Views
	private TextView tvPopular;
	private ListView lvVideos ;
	private GridView gvPopular;
	private GridView gvPopularRegion;
	private HorizontalScrollView hsvScrollPopular;
	private TextView tvPopularRegion;
	private HorizontalScrollView hsvScrollPopularRegion;
	
	
	private LinearLayout llPopularGrids;
	

	/**
	 * adapter exists only when the list layout was built, and the grid adapters only when the
	 * tablet grids were built, so the listeners and callbacks check them for null.
	 */
	private PopularAdapter adapter;
	private PopularGridAdapter gridAdapter;
	private PopularGridAdapter gridAdapterRegion;
	
	/**
	 * Page size used by the list's paging trigger outside search mode.
	 */
	private int limit = 16;
	/**
	 * View.GONE in search mode, otherwise View.VISIBLE; besides hiding the label, it also serves
	 * as the flag that chooses grids over list.
	 */
	private int hideOnSearchVisibilityMode;
	/**
	 * Item count at the moment the last next-page request was made; it is reset to 0 when fresh
	 * results arrive. It blocks a repeat request for the same page and gives the callback the
	 * count of items already shown.
	 */
	private int lastFetched;
	private int lastFetchedRegion;
	/**
	 * Set only in onStart from the QUERY argument; while it is null or empty, paging requests
	 * popular titles even in search mode.
	 */
	private String searchQuery ;
	/**
	 * Half the screen width, written by either grid setup method and multiplied by the column
	 * count in the callbacks.
	 */
	private int gridItemWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Without a connection nothing is requested and the views stay empty.
		if(DortadorAPI.checkInternetConnection(getActivity())){
			if(Session.modeSearch && getArguments() != null && getArguments().containsKey("QUERY")){
				searchQuery = getArguments().getString("QUERY");
				DortadorAPI.WebServices.SearchVideo((ActivityRoot)getActivity(), searchQuery);
			}
			else{
				DortadorAPI.WebServices.GetPopular((ActivityRoot)getActivity(), false);
				
				// The region list is requested only on tablets; the true flag is the same one the
				// region grid's paging passes.
				if(Session.modeTablet){
					DortadorAPI.WebServices.GetPopular((ActivityRoot)getActivity(), true);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Computed before inflating so the label and layout match the session's search flag; the
		// callbacks compute it again because the flag may have changed by the time a page arrives.
		hideOnSearchVisibilityMode = Session.modeSearch ? View.GONE : View.VISIBLE;
		View view = inflater.inflate(R.layout.fragment_popular, container, false);
		tvPopular = (TextView) view.findViewById(R.id.tvLabelPopular);
		tvPopularRegion = (TextView) view.findViewById(R.id.tvLabelPopularInRegion);
		tvPopular.setVisibility(hideOnSearchVisibilityMode);
		gvPopular = (GridView) view.findViewById(R.id.gv_popular);
		gvPopularRegion = (GridView) view.findViewById(R.id.gv_popular_region);
		hsvScrollPopular = (HorizontalScrollView)view.findViewById(R.id.hsv_popular);
		hsvScrollPopularRegion = (HorizontalScrollView)view.findViewById(R.id.hsv_popular_region);
		lvVideos= (ListView)view.findViewById(R.id.lv_popular);
		llPopularGrids = (LinearLayout)view.findViewById(R.id.ll_popular_grids);
		
		if(Session.modeTablet && hideOnSearchVisibilityMode == View.VISIBLE){
			
			//Popular
			llPopularGrids.setVisibility(View.VISIBLE);
			lvVideos.setVisibility(View.GONE);
			setPopularVideosGrid();
			setPopularRegionVideosGrid();
		}
		else{
			if(Session.modeTablet) {llPopularGrids.setVisibility(View.GONE);}
			lvVideos.setVisibility(View.VISIBLE);
			adapter = new PopularAdapter(getActivity(), new ArrayList<VideoItem>());
			lvVideos.setAdapter(adapter);
			lvVideos.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// The clicked row's type and id are read from the list adapter at the clicked
					// position.
					DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), 
														 ((VideoItem) adapter.getItem(position)).getType(), 
														 ((VideoItem) adapter.getItem(position)).getId() );
				}});
			
			// The platform's default fling friction is scaled by the app's factor.
			lvVideos.setFriction(ViewConfiguration.getScrollFriction() * SessionManager.User.SCROLL_FRICTION);
			lvVideos.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
								
						if(adapter!=null && adapter.videos != null && adapter.videos.size() > 0)
						{
							// The trigger compares the computed last index with totalItemCount for
							// exact equality, so a fling that skips that exact value does not load
							// a page until onScroll reports it again.
							// Search pages hold 10 titles (SearchVideo's default), popular pages limit.
							int lastInScreen = firstVisibleItem + ((((lastFetched % (Session.modeSearch ? 10 : limit)) + 1) * visibleItemCount)); 
							if ((lastInScreen == totalItemCount) && (lastFetched < totalItemCount)) 
					        {
								// The list state is saved before the request and restored after
								// it, so the scroll position is put back as it was.
								Parcelable state = lvVideos.onSaveInstanceState();
								if(Session.modeSearch && searchQuery != null && searchQuery.length() > 0){
									// The next page starts at the show and movie offsets held in
									// Session.
									DortadorAPI.WebServices.SearchVideo((ActivityRoot)getActivity(), searchQuery, Session.offset_shows, Session.offset_movies);
								}
								else{
									DortadorAPI.WebServices.GetPopular((ActivityRoot)getActivity(), false, Session.offset_shows, Session.offset_movies);
								}
					            // Recording the current size makes lastFetched < totalItemCount
					            // false until the new page has grown the list.
					            lastFetched = adapter.videos.size();
								lvVideos.onRestoreInstanceState(state);
					        }
						}
				}
			});
		}
		
		
		return view;
	}
	
	//Popular Videos Grid
	private void setPopularVideosGrid(){
		
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// With a 1280 px wide screen each column is 640 px, so two columns fit one screen
			// width; this is the factor of two in the paging test.
			gridItemWidth = (dm.widthPixels/2);
			
			gvPopular.setColumnWidth(gridItemWidth);
			gvPopular.setHorizontalSpacing(2);
			// STRETCH_SPACING leaves the column width fixed and stretches only the gaps.
			gvPopular.setStretchMode(GridView.STRETCH_SPACING);
			
		
			gridAdapter = new PopularGridAdapter(getActivity(), new ArrayList<VideoItem>());
			
			gvPopular.setAdapter(gridAdapter);
			
			// Loads the next page when a horizontal drag ends near the end of the grid
			hsvScrollPopular.setOnTouchListener(new OnTouchListener() {
				
				// Per-listener state: whether a drag has moved since the last release, and the
				// scroll position at the last move event.
				boolean mScrolling = false;
				int lastScrollX = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == android.view.MotionEvent.ACTION_MOVE){
						mScrolling = true;
						lastScrollX = hsvScrollPopular.getScrollX();
					}
					else if(event.getAction() == android.view.MotionEvent.ACTION_UP){
						// A tap without movement never reaches the paging test.
						if(mScrolling){
							mScrolling = false;	
							
							int scrollX = hsvScrollPopular.getScrollX();
							
							if(gridAdapter!=null && gridAdapter.videos != null && gridAdapter.videos.size() > 0 )
							{
								// A page is requested when the number of screen widths scrolled,
								// rounded up and times two columns per screen times rows, exceeds
								// the item count minus one row. At 4 rows and 32 items, a scroll
								// of 1.2 widths gives 2 * 4 * 2 = 16, which is not over 28, so no
								// request is made. As in the list, lastFetched stops a second request
								// for the same page before it has arrived.
								if(Math.ceil((float)scrollX/hsvScrollPopular.getWidth())
										*(Session.tabletMoviesRowAmount)*2 > gridAdapter.videos.size() - Session.tabletMoviesRowAmount
										&& scrollX >= lastScrollX && lastFetched < gridAdapter.videos.size())
								{
									Parcelable state = gvPopular.onSaveInstanceState();
									if(Session.modeSearch && searchQuery != null && searchQuery.length() > 0){
										DortadorAPI.WebServices.SearchVideo((ActivityRoot)getActivity(), searchQuery, Session.offset_shows, Session.offset_movies);
									}
									else{
										DortadorAPI.WebServices.GetPopular((ActivityRoot)getActivity(), false, Session.offset_shows, Session.offset_movies);
									}
									lastFetched = gridAdapter.videos.size();
									gvPopular.onRestoreInstanceState(state);
								}
							}
						}
					}
					// Returning false lets the HorizontalScrollView still handle the event and
					// scroll.
					return false;
				}
			});
			
			gvPopular.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Item clicks open details for the item at that grid position; positions
					// follow the row-by-row order the callback builds.
					DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), 
														 ((VideoItem) gridAdapter.getItem(position)).getType(), 
														 ((VideoItem) gridAdapter.getItem(position)).getId() );
					
				}});
	}
	
	//Popular Region Videos Grid
	private void setPopularRegionVideosGrid(){
		
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			gridItemWidth = (dm.widthPixels/2);
			
			gvPopularRegion.setColumnWidth(gridItemWidth);
			gvPopularRegion.setHorizontalSpacing(2);
			gvPopularRegion.setStretchMode(GridView.STRETCH_SPACING);
		
			
			gridAdapterRegion = new PopularGridAdapter(getActivity(), new ArrayList<VideoItem>());
			
			gvPopularRegion.setAdapter(gridAdapterRegion);
			
			// Loads the next page when a horizontal drag ends near the end of the grid
			hsvScrollPopularRegion.setOnTouchListener(new OnTouchListener() {
				
				boolean mScrolling = false;
				int lastScrollX = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == android.view.MotionEvent.ACTION_MOVE){
						mScrolling = true;
						lastScrollX = hsvScrollPopularRegion.getScrollX();
					}
					else if(event.getAction() == android.view.MotionEvent.ACTION_UP){
						if(mScrolling){
							mScrolling = false;	
							
							int scrollX = hsvScrollPopularRegion.getScrollX();
							
							if(gridAdapterRegion!=null && gridAdapterRegion.videos != null && gridAdapterRegion.videos.size() > 0 )
							{
								if(Math.ceil((float)scrollX/hsvScrollPopularRegion.getWidth())
										*(Session.tabletMoviesRowAmount)*2 > gridAdapterRegion.videos.size() - Session.tabletMoviesRowAmount
										&& scrollX >= lastScrollX && lastFetchedRegion < gridAdapterRegion.videos.size())
								{
									// Region paging uses its own offsets and its own
									// lastFetchedRegion, so it does not interfere with the main
									// grid.
									Parcelable state = gvPopularRegion.onSaveInstanceState();
									if(Session.modeSearch && searchQuery != null && searchQuery.length() > 0){
										DortadorAPI.WebServices.SearchVideo((ActivityRoot)getActivity(), searchQuery, Session.offset_shows_region, Session.offset_movies_region);
									}
									else{
										DortadorAPI.WebServices.GetPopular((ActivityRoot)getActivity(), true, Session.offset_shows_region, Session.offset_movies_region);
									}
									lastFetchedRegion = gridAdapterRegion.videos.size();
									gvPopularRegion.onRestoreInstanceState(state);
								}
							}
						}
					}
					return false;
				}
			});
			
			gvPopularRegion.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), 
														 ((VideoItem) gridAdapterRegion.getItem(position)).getType(), 
														 ((VideoItem) gridAdapterRegion.getItem(position)).getId() );
					
				}});
		
	}
	
	//Callback
	public void fetchPopularCallback(ArrayList<VideoItem> videos, boolean fetchingByOffset )
	{
		hideOnSearchVisibilityMode = Session.modeSearch ? View.GONE : View.VISIBLE;
		tvPopular.setVisibility(hideOnSearchVisibilityMode);
		if(Session.modeTablet && hideOnSearchVisibilityMode == View.VISIBLE){
			
			// Fresh results empty the grid, or build it when the view was first made in list mode
			// and so has no grid adapter yet.
			if(!fetchingByOffset){
				lastFetched = 0;
				if(gridAdapter != null){
					gridAdapter.clear();
				}
				else{
					setPopularVideosGrid();
				}
			}
			llPopularGrids.setVisibility(View.VISIBLE);
			lvVideos.setVisibility(View.GONE);
			
			// lastFetched still holds the count from the request, so with 4 rows, 16 shown and a
			// page of 16, colsAmount is (16 + 16) / 4 = 8 and the grid is 8 * gridItemWidth wide.
			int colsAmount = (videos.size() + lastFetched) / Session.tabletMoviesRowAmount;
			int totalWidth = (gridItemWidth) * colsAmount;
			LayoutParams params = new LayoutParams(totalWidth, LayoutParams.MATCH_PARENT);
			gvPopular.setLayoutParams(params);
			// Setting width and column count together makes the grid lay all items out in exactly
			// tabletMoviesRowAmount rows.
			gvPopular.setNumColumns(colsAmount);

			//Get videos ordered horizontally
			ArrayList<VideoItem> videoSet = new ArrayList<VideoItem>();
			// A page adds the columns it fills; an empty page adds none.
			int pageCols = videos.size() / Session.tabletMoviesRowAmount;
			// Reorders a row-major page into column-major groups of tabletMoviesRowAmount.
			for (int i = 0; i < Session.tabletMoviesRowAmount; i++) {
					for (int j = 0; j < pageCols; j++) {
						// With 4 rows and 8 items, input 0 to 7 becomes 0, 4, 1, 5, 2, 6, 3, 7, so
						// items 0 to 3 form the first column.
						videoSet.add(videos.get(j * Session.tabletMoviesRowAmount + i));
					}
			}
			// An empty grid takes the reordered page as it is; a non-empty one needs each row
			// extended in place.
			if (gridAdapter.videos == null) {gridAdapter.videos = new ArrayList<VideoItem>();}
			if (gridAdapter.videos.size() < 1) {
				gridAdapter.videos.addAll(videoSet);
			} else {
				// Each row's pageCols new items are spliced in after that row's existing items. The
				// index (colsAmount - pageCols) * (i + 1) + i * pageCols counts earlier rows, which
				// already hold their new items, so with 8 columns after 4 the inserts fall at 4, 12,
				// 20 and 28.
				for (int i = 0; i < Session.tabletMoviesRowAmount; i++) {
					gridAdapter.videos.addAll((colsAmount - pageCols) * (i + 1) + i * pageCols,
							new ArrayList<VideoItem>(videoSet.subList(i * pageCols,
									(i + 1) * pageCols)));
				}
			}
			
			// Listeners are told only after all rows have been spliced, so the grid redraws once.
			gridAdapter.notifyDataSetChanged();
			
		}
		else{
			
			// In list mode a fresh result replaces the list and an offset result appends to it.
			// A view built with the tablet grids has no list adapter, so a page that arrives there
			// after search mode began is dropped.
			if(!fetchingByOffset){
				lastFetched = 0;
				if(adapter!= null)adapter.clear();
			}
			lvVideos.setVisibility(View.VISIBLE);
			if(adapter!= null){
				adapter.addAll(videos);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Mirrors fetchPopularCallback for the region grid, using lastFetchedRegion and
	 * gridAdapterRegion.
	 */
	public void fetchPopularRegionCallback(ArrayList<VideoItem> videos, boolean fetchingByOffset )
	{
		hideOnSearchVisibilityMode = Session.modeSearch ? View.GONE : View.VISIBLE;
		if(Session.modeTablet && hideOnSearchVisibilityMode == View.VISIBLE){
			
			if(!fetchingByOffset){
				lastFetchedRegion = 0;
				if(gridAdapterRegion != null){
					gridAdapterRegion.clear();
				}
				else{
					setPopularRegionVideosGrid();
				}
			}
			
			llPopularGrids.setVisibility(View.VISIBLE);
			lvVideos.setVisibility(View.GONE);
			
			// The column count uses the region's own fetched count, so the two grids can hold
			// different numbers of columns.
			int colsAmount = (videos.size() + lastFetchedRegion) / Session.tabletMoviesRowAmount;
			int totalWidth = (gridItemWidth) * colsAmount;
			LayoutParams params = new LayoutParams(totalWidth, LayoutParams.MATCH_PARENT);
			gvPopularRegion.setLayoutParams(params);
			gvPopularRegion.setNumColumns(colsAmount);
			

			//Get videos ordered horizontally
			ArrayList<VideoItem> videoSet = new ArrayList<VideoItem>();
			int pageCols = videos.size() / Session.tabletMoviesRowAmount;
			for (int i = 0; i < Session.tabletMoviesRowAmount; i++) {
					for (int j = 0; j < pageCols; j++) {
						videoSet.add(videos.get(j * Session.tabletMoviesRowAmount + i));
					}
			}
			if (gridAdapterRegion.videos == null) {gridAdapterRegion.videos = new ArrayList<VideoItem>();}
			if (gridAdapterRegion.videos.size() < 1) {
				gridAdapterRegion.videos.addAll(videoSet);
			} else {
				for (int i = 0; i < Session.tabletMoviesRowAmount; i++) {
					gridAdapterRegion.videos.addAll((colsAmount - pageCols) * (i + 1) + i * pageCols,
							new ArrayList<VideoItem>(videoSet.subList(i * pageCols,
									(i + 1) * pageCols)));
				}
			}
			
			gridAdapterRegion.notifyDataSetChanged();
			
		}
		else{
			
			// In list mode region results are not added anywhere; only the grids are hidden and
			// the list is shown.
			if(Session.modeTablet) {llPopularGrids.setVisibility(View.GONE);}
			lvVideos.setVisibility(View.VISIBLE);
			
		}
		
	}
	

  
}
