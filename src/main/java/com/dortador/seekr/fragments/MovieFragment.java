/*
 * Shows the detail screen for the movie held in the session's selected-movie slot: a header with
 * poster, title, cast, duration, directors, writers and an IMDb link, followed by a sectioned list
 * of the movie's variants. onCreateView builds the header and fills a MovieAdapter with free,
 * purchase and subscription sections, then applies the provider filter. On tablets the header sits
 * in a separate scroll view; on phones it becomes the list's header row. Later filter edits arrive
 * through onFilterChanged, which re-runs the adapter's provider filter. The hosting activity must
 * be an ActivityRoot, because it is cast to one throughout.
 */
package com.dortador.seekr.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements OnFiltersChanged so the filter UI can ask this screen to re-filter its variant list.
 */
public class MovieFragment extends Fragment implements OnFiltersChanged {

    /**
     * List of variants. It must be assigned before initializeAdapter runs, because that method
     * sets the adapter on it.
     */
    private ListView lvVariants;
    private MovieAdapter adapter;
    /**
     * Whether the cast line shows the full cast rather than the short form. It starts false, so
     * the first tap expands the cast.
     */
    private boolean castExpanded = false;

    private DortadorModel.MovieItem movie;
    public MovieFragment() {
    }

    /**
     * Hides the activity toolbar while this screen is shown. It also registers for menu callbacks
     * so that onPrepareOptionsMenu can hide search.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityRoot)this.getActivity()).showToolbar(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // Hides and disables the search action for this screen. The action_search item must exist
        // in the menu.
        menu.findItem(R.id.action_search).setVisible(false).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie, container, false);

        TextView tvBarTitle = (TextView)view.findViewById(R.id.tv_bar_title);

        ScrollView svDetails = (ScrollView)view.findViewById(R.id.sv_details);
        lvVariants = (ListView)view.findViewById(R.id.lv_episodes);
        RelativeLayout rlBack = (RelativeLayout)view.findViewById(R.id.rl_back);
        ImageView ivFilter = (ImageView)view.findViewById(R.id.iv_filter);

        // The header is inflated against the list without being attached to it. It is placed
        // further down, depending on tablet mode.
        View mHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_header, lvVariants, false);
        ImageView ivVideo = (ImageView)mHeader.findViewById(R.id.iv_video);
        TextView tvTitle = (TextView)mHeader.findViewById(R.id.tv_title);
        final TextView tvCast = (TextView)mHeader.findViewById(R.id.tv_cast);
        TextView tvDuration = (TextView)mHeader.findViewById(R.id.tv_duration);
        TextView tvDirector = (TextView)mHeader.findViewById(R.id.tv_director);
        TextView tvWriters = (TextView)mHeader.findViewById(R.id.tv_writers);
        TextView tvIMDB = (TextView)mHeader.findViewById(R.id.tv_imdb_link);

        // This must run after lvVariants is looked up above, because initializeAdapter sets the
        // adapter on it.
        initializeAdapter();

        // The selected movie must be set in the session before this view is created, since every
        // header field below dereferences it.
        movie = SessionManager.Session.selectedMovie;

        Picasso.with(getActivity()).load(movie.getThumbnailLarge().getLink()).into(ivVideo);
        tvBarTitle.setText(movie.getTitlePrint());
        tvTitle.setText(movie.getTitlePrint());

        getActivity().setTitle(movie.getTitlePrint());

        // The cast row appears only when a cast exists, and tapping it switches between the short
        // and the full cast text.
        if(movie.getCast() != null) {
            tvCast.setText(movie.getCastShortPrint());
            mHeader.findViewById(R.id.tr_cast).setVisibility(View.VISIBLE);

            tvCast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is chosen from the current state before the flag flips. With
                    // castExpanded false, the full cast is shown and the flag becomes true.
                    tvCast.setText(castExpanded ? movie.getCastShortPrint() : movie.getCastPrint());
                    castExpanded = !castExpanded;
                }
            });
        }
        else
            mHeader.findViewById(R.id.tr_cast).setVisibility(View.GONE);

        if(movie.getDuration() > 0) {
            tvDuration.setText(DortadorAPI.getStringDuration(movie.getDuration()));
            mHeader.findViewById(R.id.tv_duration).setVisibility(View.VISIBLE);
        }
        else
            mHeader.findViewById(R.id.tv_duration).setVisibility(View.GONE);

        // The directors and writers arrays are read by length directly, so they must be non-null.
        // An empty array hides its row.
        if(movie.getDirectors().length > 0) {
            tvDirector.setText(movie.getDirectorsPrint());
            mHeader.findViewById(R.id.tr_director).setVisibility(View.VISIBLE);
        }
        else
            mHeader.findViewById(R.id.tr_director).setVisibility(View.GONE);

        if(movie.getWriters().length > 0) {
            tvWriters.setText(movie.getWritersPrint());
            mHeader.findViewById(R.id.tr_writers).setVisibility(View.VISIBLE);
        }
        else
            mHeader.findViewById(R.id.tr_writers).setVisibility(View.GONE);

        tvIMDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the IMDb app's URI scheme first. When no installed app handles it,
                // startActivity throws ActivityNotFoundException and the web page for the same id
                // is opened instead.
                try {
                    String imdbScheme = "imdb://title" + MovieFragment.this.movie.getImdbId();
                    Intent imdbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imdbScheme));
                    startActivity(imdbIntent);
                } catch (ActivityNotFoundException e){
                    Intent imdbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imdb.com/title/" + MovieFragment.this.movie.getImdbId()));
                    startActivity(imdbIntent);
                }

            }
        });

        // Restores the toolbar hidden in onCreate, then hands over to the activity's back
        // handling.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityRoot)getActivity()).showToolbar(true);
                getActivity().onBackPressed();
            }
        });

        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> providersList = DortadorAPI.getProviders(movie.getVariants());

                // Tablets show filters as a dialog over this screen; phones switch to the filters
                // fragment, passing the providers as a single string argument.
                if(SessionManager.Session.modeTablet)
                    ((ActivityRoot)getActivity()).showFiltersDialog(providersList);
                else
                    ((ActivityRoot)getActivity()).changeFragment(IntentManager.FRAGMENT_FILTER, true, true,  DortadorAPI.getProvidersString(movie.getVariants()));
            }
        });

        // On tablets the header stays in the details scroll view. On phones it scrolls with the
        // variants as the list's header row, which shifts item positions by one.
        if(SessionManager.Session.modeTablet)
            svDetails.addView(mHeader);
        else
            lvVariants.addHeaderView(mHeader);

        // All three sections come from the same variant list: free and subscription by access
        // type, and purchase from the sorted variants. Empty sections are not added, and the rest
        // appear in this order.
        ArrayList<DortadorModel.Variant> freeVariants = DortadorAPI.getVariantsByAccessType("free", movie.getVariants());
        ArrayList<DortadorModel.Variant> purchaseVariants = DortadorAPI.getSortedVariants(movie.getVariants());
        ArrayList<DortadorModel.Variant> subscribeVariants = DortadorAPI.getVariantsByAccessType("subscription", movie.getVariants());

        if(freeVariants.size() > 0 )
            adapter.addSection(freeVariants, getActivity().getResources().getString(R.string.text_free_view));

        if(purchaseVariants.size() > 0 )
            adapter.addSection(purchaseVariants, getActivity().getResources().getString(R.string.text_download));

        if(subscribeVariants.size() > 0 )
            adapter.addSection(subscribeVariants, getActivity().getResources().getString(R.string.text_subscribe));

        // Applies the current provider filter once every section is in place.
        adapter.filterByProvider();

        // Scroll friction is the system default scaled by the user-level factor; a factor of 2
        // would double how quickly a fling slows.
        lvVariants.setFriction(ViewConfiguration.getScrollFriction() * SessionManager.User.SCROLL_FRICTION);
        lvVariants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is only part of the list on phones
                int index = position - lvVariants.getHeaderViewsCount();
                // Rows the adapter reports as not clickable are ignored. On a phone with one
                // header, a tap at position 3 gives index 2; on tablets the header count is 0, so
                // index equals position.
                if(adapter.itemIsClickable(index)) {
                    try {
                        String url = ((DortadorModel.Variant)adapter.getItem(index)).getLink();
                        // For a subscription variant whose display name equals "amazon" ignoring
                        // case, a fixed product URL replaces the variant's own link.
                        if (adapter.isSubscription(index) && ((DortadorModel.Variant) adapter.getItem(index)).getDisplayName().equalsIgnoreCase("amazon"))
                            url = "http://www.amazon.com/dp/B00DBYBNEE?_encoding=UTF8&ref=mrp_refd_em_prime_clk&ref_=pe_1762350_138997870&refcust=REFCUST_PLACEHOLDER";

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A chooser appears on each tap. If nothing can open the URL, the
                        // exception is only printed and the user sees no message.
                        startActivity(Intent.createChooser(intent, "Open with..."));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }


    /**
     * Creates a new adapter bound to this fragment and sets it on lvVariants. Calling this again
     * drops any sections added before.
     */
    public void initializeAdapter(){
        adapter = new MovieAdapter(this);
        lvVariants.setAdapter(adapter);
    }

    @Override
    public void onFilterChanged() {
        // Does nothing until onCreateView has created the adapter. It logs the variant count
        // before and after filtering.
        if(adapter != null && adapter.variants != null) {
            Log.d("Dortador", "onFilterChanged - " + adapter.variants.size());
            adapter.filterByProvider();
            Log.d("Dortador", "onFilterChanged - " + adapter.variants.size());
        }
    }
}
