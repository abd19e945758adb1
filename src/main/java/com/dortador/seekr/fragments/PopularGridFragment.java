/*
 * Shows popular videos, or search results, in two horizontally scrolling two-row grids (general
 * and region) when the layout holds gv_popular, and otherwise in one vertical list, asking the web
 * services for more as the user scrolls. onStart sends the first requests, and the results come
 * back through the public fetchPopularCallback and fetchPopularRegionCallback, which fill the grid
 * adapters. Both callbacks use the grids and adapters built in the tablet branch of onCreateView,
 * so that branch must have run first. lastFetched and lastFetchedRegion record the adapter size
 * when the last page request went out, while the paging offsets live in SessionManager.Session.
 */
package com.dortador.seekr.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel.VideoItem;

import java.util.ArrayList;

public class PopularGridFragment extends BaseFragment{
    private ListView lvVideos;
    private PopularRecyclerAdapter recyclerAdapter;
    private PopularAdapter localAdapter;
    private PopularAdapter adapter;
    private PopularGridAdapter gridAdapter;
    private PopularGridAdapter gridAdapterRegion;

    private GridView rvLocalVideos;
    private GridView gvPopular;
    private GridView gvPopularRegion;
    private HorizontalScrollView hsvScrollPopular;
    private HorizontalScrollView hsvScrollPopularRegion;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private TextView tvPopular;
    private TextView tvPopularRegion;
    /**
     * Adapter size when the last general or list page request was sent; paging fires only while
     * the adapter holds more items than this, and a fresh load resets it to 0.
     */
    private int lastFetched;
    private int lastFetchedRegion;
    /**
     * Used only by the phone list's lastInScreen formula in onScroll.
     */
    private int limit = 10;
    /**
     * Column width before density scaling; onCreateView turns it into gridItemWidth in pixels.
     */
    private static final int itemWidth = 300;

    /**
     * Pixel width of one grid column; the grid widths and the paging thresholds are multiples of
     * it.
     */
    private int gridItemWidth;
    private boolean isTablet=false;

    private String searchQuery;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no connection nothing is requested, so the views stay empty until a later start.
        if(DortadorAPI.checkInternetConnection(getActivity())) {
            // Search mode needs a non-null "QUERY" argument; otherwise both popular feeds load,
            // false for the general grid and true for the region grid, matching the paging calls
            // below.
            if(SessionManager.Session.modeSearch && getArguments()!=null && getArguments().containsKey("QUERY")){
                searchQuery = getArguments().getString("QUERY");
                DortadorAPI.WebServices.SearchVideo((ActivityRoot) getActivity(), searchQuery);
            }
            else {
                DortadorAPI.WebServices.GetPopular((ActivityRoot) getActivity(), false);
                DortadorAPI.WebServices.GetPopular((ActivityRoot) getActivity(), true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_grid, container, false);

        tvPopular = (TextView) view.findViewById(R.id.tvLabelPopular);
        tvPopularRegion = (TextView) view.findViewById(R.id.tvLabelPopularInRegion);
        tvPopular.setVisibility(SessionManager.Session.modeSearch ? View.GONE : View.VISIBLE);
        tvPopularRegion.setVisibility(SessionManager.Session.modeSearch ? View.GONE : View.VISIBLE);
        gvPopular = (GridView) view.findViewById(R.id.gv_popular);
        gvPopularRegion = (GridView) view.findViewById(R.id.gv_popular_region);
        hsvScrollPopular = (HorizontalScrollView) view.findViewById(R.id.hsv_popular);
        hsvScrollPopularRegion = (HorizontalScrollView) view.findViewById(R.id.hsv_popular_region);
        DisplayMetrics dm = new DisplayMetrics();

        // Column width scaled by the display density.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Example: an itemWidth of 300 on a density 1.5 screen gives 450 px per column.
        gridItemWidth  = (int) (itemWidth * density);

        // The tablet layout is detected by the presence of gvPopular.
        if(gvPopular!=null) {
            isTablet = true;
        }
        if(isTablet) {
            gvPopular.setColumnWidth(gridItemWidth);
            // A fixed column width plus STRETCH_SPACING puts any spare width into the gaps, not
            // into the columns.
            gvPopular.setHorizontalSpacing(2);
            gvPopular.setStretchMode(GridView.STRETCH_SPACING);
            gridAdapter = new PopularGridAdapter(getActivity(), new ArrayList<VideoItem>());
            gridAdapterRegion = new PopularGridAdapter(getActivity(), new ArrayList<VideoItem>());
            gvPopular.setAdapter(gridAdapter);
            gvPopularRegion.setAdapter(gridAdapterRegion);


            // The region strip checks for paging only when a finger lifts after a move, so a drag
            // sends at most one request. Returning false leaves the touch to the
            // HorizontalScrollView, which still scrolls.
            hsvScrollPopularRegion.setOnTouchListener(new View.OnTouchListener() {

                // Set by ACTION_MOVE and cleared on ACTION_UP, so a plain tap never triggers
                // paging.
                boolean mScrolling = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // when the scroll view starts scrolling
                        mScrolling = true;
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if(mScrolling) {
                            mScrolling = false;
                            int scrollX = hsvScrollPopularRegion.getScrollX();
                            if (gridAdapterRegion != null && gridAdapterRegion.videos != null && gridAdapterRegion.videos.size() > 0) {
                                // Blocks repeat requests while the previous page is still pending,
                                // because lastFetchedRegion equals the size until new items
                                // arrive.
                                if (lastFetchedRegion < gridAdapterRegion.videos.size()) {
                                    // With two rows there are size/2 columns, and the threshold
                                    // sits half a column before the start of the next-to-last
                                    // column. Example: 20 items at 600 px give (10 - 1) * 600 -
                                    // 300 = 5100 px.
                                    if (scrollX > (((gridAdapterRegion.videos.size() / 2) - 1) * gridItemWidth) - (gridItemWidth / 2))
                                    {
                                        Log.i("Dortador", "onScrollChanged: " + scrollX + "lastFetched: " + lastFetchedRegion);
                                        // The grid state is saved before the request and restored
                                        // after it, so the request does not move the grid's scroll
                                        // position.
                                        Parcelable state = gvPopularRegion.onSaveInstanceState();
                                        if(SessionManager.Session.modeSearch && searchQuery!=null && searchQuery.length()>0){
                                            DortadorAPI.WebServices.SearchVideo((ActivityRoot) getActivity(), searchQuery, SessionManager.Session.offset_shows_region, SessionManager.Session.offset_movies_region);

                                        }else{
                                            DortadorAPI.WebServices.GetPopular((ActivityRoot) getActivity(), true, SessionManager.Session.offset_shows_region, SessionManager.Session.offset_movies_region);
                                        }
                                        // Recording the current size means the next request waits
                                        // until the adapter has grown past it.
                                        lastFetchedRegion = gridAdapterRegion.videos.size();
                                        Log.i("Dortador", "lastFetched: " + lastFetchedRegion);
                                        gvPopularRegion.onRestoreInstanceState(state);
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });

            // The general strip checks on every scroll change instead of on touch release; the
            // listener is kept in scrollListener so onDestroyView can remove it from the observer.
            hsvScrollPopular.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollX = hsvScrollPopular.getScrollX();
                    if (gridAdapter != null && gridAdapter.videos != null && gridAdapter.videos.size() > 0) {
                        if (lastFetched < gridAdapter.videos.size()) {
                            if (scrollX > (((gridAdapter.videos.size() / 2) - 1) * gridItemWidth) - (gridItemWidth / 2))
                            {
                                Log.i("Dortador", "onScrollChanged: " + scrollX + "lastFetched: " + lastFetched);
                                Parcelable state = gvPopular.onSaveInstanceState();
                                if(SessionManager.Session.modeSearch && searchQuery!=null && searchQuery.length()>0){
                                    DortadorAPI.WebServices.SearchVideo((ActivityRoot) getActivity(), searchQuery, SessionManager.Session.offset_shows, SessionManager.Session.offset_movies);

                                }else{
                                    DortadorAPI.WebServices.GetPopular((ActivityRoot) getActivity(), false, SessionManager.Session.offset_shows, SessionManager.Session.offset_movies);
                                }
                                lastFetched = gridAdapter.videos.size();
                                Log.i("Dortador", "lastFetched: " + lastFetched);
                                gvPopular.onRestoreInstanceState(state);
                            }
                        }
                    }
                }
            });

            gvPopular.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes the adapter's list directly, and the item's
                        // type and id choose the details request.
                        DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), ((VideoItem) gridAdapter.getItem(position)).getType(), ((VideoItem) gridAdapter.getItem(position)).getId());
                }
            });

            gvPopularRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), ((VideoItem) gridAdapterRegion.getItem(position)).getType(), ((VideoItem) gridAdapterRegion.getItem(position)).getId());
                }
            });


        }else{

            // Phone layout: one vertical list, with paging driven by onScroll.
            lvVideos = (ListView) view.findViewById(R.id.lv_popular);
            adapter = new PopularAdapter(getActivity(), new ArrayList<VideoItem>());
            lvVideos.setAdapter(adapter);
            lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DortadorAPI.WebServices.GetVideoDetails((ActivityRoot)getActivity(), ((VideoItem) adapter.getItem(position)).getType(), ((VideoItem) adapter.getItem(position)).getId());
                }
            });

            // Scales the platform's default fling friction by the user setting, which changes how
            // far a fling carries the list.
            lvVideos.setFriction(ViewConfiguration.getScrollFriction()*SessionManager.User.SCROLL_FRICTION);
            lvVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(adapter!=null && adapter.videos!=null && adapter.videos.size()>0){
                        // The multiplier is lastFetched % limit + 1, which is 1 when lastFetched
                        // is a multiple of 10. Example: first visible 12, 4 visible, lastFetched 0
                        // gives 16, so a fetch fires when the total is exactly 16.
                        int lastInScreen = firstVisibleItem + (lastFetched%limit + 1) * visibleItemCount;
                        if(lastInScreen == totalItemCount) {
                            // As on the grids, this stops a second request for the same page
                            // before its results arrive.
                            if (lastFetched < totalItemCount) {
                                Log.i("Dortador", "Fetch - last: " + lastInScreen + ", videos: " + adapter.videos.size());
                                Parcelable state = lvVideos.onSaveInstanceState();
                                if(SessionManager.Session.modeSearch && searchQuery!=null && searchQuery.length()>0){
                                    DortadorAPI.WebServices.SearchVideo((ActivityRoot) getActivity(), searchQuery, SessionManager.Session.offset_shows, SessionManager.Session.offset_movies);

                                }else{
                                    DortadorAPI.WebServices.GetPopular((ActivityRoot) getActivity(), false, SessionManager.Session.offset_shows, SessionManager.Session.offset_movies);
                                }
                                lastFetched = adapter.videos.size();
                                lvVideos.onRestoreInstanceState(state);
                            }
                        }
                    }

                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The general strip's listener sits on the window's observer, which outlives this view.
        if (scrollListener != null) hsvScrollPopular.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    /**
     * Requires the tablet branch of onCreateView, because it uses gridAdapter and gvPopular. While
     * the general grid is still empty, the same batch is also passed to fetchPopularRegionCallback
     * before any clearing happens.
     */
    public void fetchPopularCallback(ArrayList<VideoItem> videos, boolean fetchingByOffset){
        // Column count for two rows: half of the new items plus the count at the last request.
        // Example: 10 new items after lastFetched 20 give 15 columns. A fresh load, which clears
        // the list below, counts its new items alone.
        int size = (videos.size() + (fetchingByOffset ? lastFetched : 0)) / 2;
        Log.i("Dortador", "SIZE: "+size);
        if(gridAdapter.videos.size()==0){
            fetchPopularRegionCallback(videos, fetchingByOffset);
        }
        // The grid is made as wide as all its columns so the enclosing HorizontalScrollView can
        // scroll across it. Example: 15 columns at 600 px give 9000 px.
        int totalWidth = gridItemWidth * size;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gvPopular.setLayoutParams(params);
        gvPopular.setNumColumns(size);
        // A fresh load drops the old items and the paging mark, while an offset fetch keeps both.
        if(!fetchingByOffset) {
            lastFetched = 0;
            gridAdapter.clear();
        }
        // An odd batch gives its extra item to the second half, so 9 items split into 4 and 5.
        ArrayList<VideoItem> firstHalf = new ArrayList<VideoItem>(videos.subList(0, videos.size() / 2));
        ArrayList<VideoItem> secondHalf = new ArrayList<VideoItem>(videos.subList(videos.size() / 2, videos.size()));

        // The insert index is the midpoint of the list before this addAll. Example: a list of 20
        // takes firstHalf at 10, then secondHalf at the end, which is now 25.
        gridAdapter.videos.addAll((gridAdapter.videos.size())/2, firstHalf);
        gridAdapter.videos.addAll(gridAdapter.videos.size(), secondHalf);

        // The grid redraws only after this call, which happens after both inserts and the new
        // column count are set.
        gridAdapter.notifyDataSetChanged();
        tvPopular.setVisibility(SessionManager.Session.modeSearch ? View.GONE : View.VISIBLE);
    }

    /**
     * Works like fetchPopularCallback for the region grid, but it also sets the column width,
     * spacing and stretch mode here, because onCreateView sets them only on gvPopular.
     */
    public void fetchPopularRegionCallback(ArrayList<VideoItem> videos, boolean fetchingByOffset){
        // Example: 10 new items after a lastFetchedRegion of 10 give (10 + 10) / 2 = 10 columns; a
        // fresh load counts only its own items.
        int size = (videos.size() + (fetchingByOffset ? lastFetchedRegion : 0)) / 2;
        int totalWidth = gridItemWidth * size;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gvPopularRegion.setLayoutParams(params);
        gvPopularRegion.setColumnWidth(gridItemWidth);
        gvPopularRegion.setHorizontalSpacing(2);
        gvPopularRegion.setStretchMode(GridView.STRETCH_SPACING);
        gvPopularRegion.setNumColumns(size);
        if(!fetchingByOffset) {
            lastFetchedRegion = 0;
            gridAdapterRegion.clear();
        }
        ArrayList<VideoItem> firstHalf = new ArrayList<VideoItem>(videos.subList(0, videos.size() / 2));
        ArrayList<VideoItem> secondHalf = new ArrayList<VideoItem>(videos.subList(videos.size() / 2, videos.size()));



        // As in the general grid, inserting firstHalf at the old midpoint and appending secondHalf
        // extends both rows on the right.
        gridAdapterRegion.videos.addAll((gridAdapterRegion.videos.size())/2, firstHalf);
        gridAdapterRegion.videos.addAll(gridAdapterRegion.videos.size(), secondHalf);
        gridAdapterRegion.notifyDataSetChanged();
        tvPopularRegion.setVisibility(SessionManager.Session.modeSearch ? View.GONE : View.VISIBLE);
    }
}
