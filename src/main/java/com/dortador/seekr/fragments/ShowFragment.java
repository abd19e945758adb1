/*
 * Shows the show chosen in the session state: its details header and a list of episode viewing
 * options. That list is grouped into free, purchase and subscription sections. On phones the
 * header sits above the list and slides up as the list scrolls, until only the season strip and
 * toolbar remain. On tablets the header is added to a side scroll view. Season buttons and the
 * all-seasons button request episodes through the API, and the result is passed to
 * fetchEpisodesCallback, which builds the adapter or adds sections to it. Provider lists from that
 * callback feed the filter screen, and onFilterChanged re-applies the provider filter to the
 * current adapter.
 */
package com.dortador.seekr.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShowFragment extends Fragment implements OnFiltersChanged {
    // Views
    private ListView lvEpisodes;
    /**
     * Details header view: inflated as a standalone row on tablets, taken from the fragment layout
     * on phones; its height drives the sticky-header threshold.
     */
    private View mHeader;
    /**
     * Inflated only so getScrollY can read an episode row's height; it is never added to the list.
     */
    private View mListItem;

    private LinearLayout llSeasons;
    private TextView tvIMDB;
    private RelativeLayout rlSeasons, rlToolbar;

    private ImageView ivVideo;

    /**
     * Set by getScrollY when the first visible row is past the fake header, and read right after
     * in onScroll to pin the header.
     */
    private boolean hasStickyHeader = false;
    /**
     * 1-based season number, matching the view ids given to the season buttons, so it can be
     * passed to findViewById.
     */
    private int curSeason = 1;
    /**
     * Scroll distance after which the header stops moving; computed once the header has been laid
     * out.
     */
    private int mStickyHeaderHeight;

    // Model
    private DortadorModel.ShowItem show;

    // Adapter
    private ShowAdapter adapter;

    // Providers
    private ArrayList<String> allProviders = new ArrayList<>();
    /**
     * Same providers as allProviders in string form; passed to the phone filter fragment, while
     * tablets use the list.
     */
    private String allProvidersString = "";

    // Cast
    private boolean castExpanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityRoot) getActivity()).showToolbar(false);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides and disables the activity's search action while this screen is shown.
        menu.findItem(R.id.action_search).setVisible(false).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_scrollable, container,
                false);
        // Views
        lvEpisodes = (ListView) view.findViewById(R.id.lv_episodes);
        ScrollView svDetails = (ScrollView) view.findViewById(R.id.sv_details);

        TextView tvTitle, tvCast, tvGenre, tvNetwork, tvRelease;
        Button btnAllSeasons;

        // Tablet mode inflates the header as its own view with the list as layout parent; it is
        // added to svDetails at the end of this method.
        if (SessionManager.Session.modeTablet) {
            mHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_show_details, lvEpisodes, false);

            ivVideo = (ImageView) mHeader.findViewById(R.id.iv_video);

            tvTitle = (TextView) mHeader.findViewById(R.id.tv_title);
            tvCast = (TextView) mHeader.findViewById(R.id.tv_cast);
            tvGenre = (TextView) mHeader.findViewById(R.id.tv_genre);
            tvNetwork = (TextView) mHeader.findViewById(R.id.tv_network);
            tvRelease = (TextView) mHeader.findViewById(R.id.tv_release);
            btnAllSeasons = (Button) mHeader.findViewById(R.id.btn_all_seasons);

            tvIMDB = (TextView) mHeader.findViewById(R.id.tv_imdb_link);

            llSeasons = (LinearLayout) mHeader.findViewById(R.id.ll_seasons);
            rlSeasons = (RelativeLayout) mHeader.findViewById(R.id.rl_seasons);
        } else {
            // On phones the header is part of the fragment layout and overlays the list; the list
            // reserves its space with the fake header row.
            mHeader = view.findViewById(R.id.fl_header);

            ivVideo = (ImageView) view.findViewById(R.id.iv_video);

            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvCast = (TextView) view.findViewById(R.id.tv_cast);
            tvGenre = (TextView) view.findViewById(R.id.tv_genre);
            tvNetwork = (TextView) view.findViewById(R.id.tv_network);
            tvRelease = (TextView) view.findViewById(R.id.tv_release);
            btnAllSeasons = (Button) view.findViewById(R.id.btn_all_seasons);

            tvIMDB = (TextView) view.findViewById(R.id.tv_imdb_link);

            llSeasons = (LinearLayout) view.findViewById(R.id.ll_seasons);
            rlSeasons = (RelativeLayout) view.findViewById(R.id.rl_seasons);
        }

        // Blank list header whose height is set to the real header's height, so the first episode
        // row starts below the overlaid header.
        final View mFakeHeader = getActivity().getLayoutInflater().inflate(
                R.layout.list_item_fake_header, lvEpisodes, false);
        mListItem = getActivity().getLayoutInflater().inflate(R.layout.list_item_episodes,
                lvEpisodes, false);

        rlToolbar = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        RelativeLayout rlBack = (RelativeLayout) view.findViewById(R.id.rl_back);
        ImageView ivFilter = (ImageView) view.findViewById(R.id.iv_filter);

        // The fragment instance can outlive its view, so a previous adapter's data is emptied
        // before the new request refills it.
        if (adapter != null && adapter.episodes.size() > 0) {
            adapter.episodes.clear();
            adapter.separators.clear();
            adapter.variants.clear();
            adapter.notifyDataSetChanged();
        }

        show = SessionManager.Session.selectedShow;
        // Always starts with the season held in curSeason, which is 1 for a new instance.
        DortadorAPI.WebServices.GetShowEpisodes((ActivityRoot) getActivity(), show
                .getInfo().getId(), String.valueOf(curSeason));

        // Both Picasso outcomes schedule the same measurement, so the header gets sized whether or
        // not the image loads.
        Picasso.with(getActivity())
                .load(show.getInfo().getThumbnailLarge().getLink())
                .into(ivVideo, new Callback() {
                    @Override
                    public void onError() {
                        // Posted to the header's queue so heights are read on a later pass, after
                        // the header has been laid out with its content.
                        mHeader.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHeader.invalidate();
                                mFakeHeader.getLayoutParams().height = mHeader
                                        .getHeight();
                                // Example: header 600px, season strip 80px, toolbar 100px gives
                                // 600 - 80 - 100 + 2 = 422, so the header can slide up by 422px
                                // and leave 178px (strip plus toolbar, less 2px) showing.
                                mStickyHeaderHeight = mHeader.getHeight()
                                        - rlSeasons.getHeight()
                                        - rlToolbar.getHeight() + 2;

                                // Only phones use the fake header; on tablets the header lives in
                                // the scroll view instead.
                                if (SessionManager.Session.modeTablet == false)
                                    lvEpisodes.addHeaderView(mFakeHeader, null,
                                            false);
                            }
                        }, 1);
                    }

                    @Override
                    public void onSuccess() {
                        // Same measurement as onError; see there.
                        mHeader.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHeader.invalidate();
                                mFakeHeader.getLayoutParams().height = mHeader
                                        .getHeight();
                                mStickyHeaderHeight = mHeader.getHeight()
                                        - rlSeasons.getHeight()
                                        - rlToolbar.getHeight() + 2;

                                if (SessionManager.Session.modeTablet == false)
                                    lvEpisodes.addHeaderView(mFakeHeader, null,
                                            false);
                            }
                        }, 1);
                    }
                });

        tvTitle.setText(show.getInfo().getTitlePrint());
        ((TextView) view.findViewById(R.id.tv_bar_title))
                .setText(show.getInfo().getTitlePrint());
        // Sets the activity title as well as the two on-screen title views.
        getActivity().setTitle(show.getInfo().getTitlePrint());

        if (show.getInfo().getCast() != null) {
            tvCast.setText(show.getInfo().getCastShortPrint());
            tvCast.setVisibility(View.VISIBLE);

            // Toggles between the short and full cast text; castExpanded holds which one is
            // showing, so the first tap shows the full cast.
            tvCast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvCast.setText(castExpanded ?
                            show.getInfo().getCastShortPrint() : show.getInfo().getCastPrint());

                    castExpanded = !castExpanded;
                }
            });
        } else {
            tvCast.setVisibility(View.GONE);
        }

        if (show.getInfo().getGenres() != null) {
            tvGenre.setText(show.getInfo().getGenresPrint());
            tvGenre.setVisibility(View.VISIBLE);
        } else {
            tvGenre.setVisibility(View.GONE);
        }

        if (show.getInfo().getNetwork() != null) {
            tvNetwork.setText(show.getInfo().getNetwork());
            tvNetwork.setVisibility(View.VISIBLE);
        } else {
            tvNetwork.setVisibility(View.GONE);
        }

        if (show.getInfo().getReleaseYear() != null) {
            tvRelease.setText(show.getInfo().getReleaseYear());
            tvRelease.setVisibility(View.VISIBLE);
        } else {
            tvRelease.setVisibility(View.GONE);
        }

        // One LayoutParams object is shared by every season button, so all get the same size from
        // the dimension resources.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getActivity().getResources().getDimensionPixelSize(
                        R.dimen.btn_w_season), getActivity().getResources()
                .getDimensionPixelSize(R.dimen.btn_h_season));
        // Margins are raw pixels here, not density-scaled.
        params.setMargins(10, 0, 0, 0);

        // Season buttons use their season number (1-based) as view id
        for (int i = 0; show.getSeasons() != null && i < show.getSeasons().length; i++) {
            Button btnNextSeason = new Button(getActivity());
            // The button's id is its season number; disableButtons and the highlight below find
            // buttons by these ids.
            btnNextSeason.setId(i + 1);
            btnNextSeason.setLayoutParams(params);
            btnNextSeason.setTextColor(getActivity().getResources().getColor(
                    R.color.text_btn_season));
            btnNextSeason.setTextSize(12);
            btnNextSeason.setText(String.valueOf(i + 1));
            btnNextSeason.setBackground(getActivity().getResources()
                    .getDrawable(R.drawable.button_selector));

            // Season number copied into a final local so the click listener can capture it.
            final int index = i + 1;
            btnNextSeason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restyles the buttons before curSeason changes; disableButtons also clears
                    // the adapter's data before the new request.
                    disableButtons(view, index);
                    curSeason = index;

                    DortadorAPI.WebServices.GetShowEpisodes(
                            (ActivityRoot) getActivity(),
                            SessionManager.Session.selectedShow.getInfo()
                                    .getId(), String.valueOf(curSeason));
                }
            });

            llSeasons.addView(btnNextSeason);
        }

        // Highlights the button for curSeason; on tablets it is looked up in mHeader, which is not
        // yet attached to the fragment view at this point.
        if (show.getSeasons() != null && show.getSeasons().length > 0) {
            if (SessionManager.Session.modeTablet) {
                Button btnFirstSeason = (Button) mHeader
                        .findViewById(curSeason);
                btnFirstSeason.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.button));
            } else {
                Button btnFirstSeason = (Button) view.findViewById(curSeason);
                btnFirstSeason.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.button));
            }
        }

        // Highlights the all-seasons button, darkens every season button (enableId -1 matches
        // none) and requests all episodes; curSeason is left unchanged.
        btnAllSeasons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.Session.modeTablet) {
                    Button btnAllSeasons = (Button) mHeader
                            .findViewById(R.id.btn_all_seasons);
                    btnAllSeasons.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.button));
                } else {
                    Button btnAllSeasons = (Button) view
                            .findViewById(R.id.btn_all_seasons);
                    btnAllSeasons.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.button));
                }

                disableButtons(view, -1);

                DortadorAPI.WebServices.GetShowEpisodes(
                        (ActivityRoot) getActivity(),
                        SessionManager.Session.selectedShow.getInfo().getId(),
                        "all");
            }
        });

        tvIMDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the app URI scheme first; when no activity can handle it, the catch block
                // opens the same title in a browser.
                try {
                    String imdbScheme = "imdb://title" + show.getInfo().getImdbId();

                    Intent imdbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imdbScheme));
                    startActivity(imdbIntent);
                } catch (ActivityNotFoundException e) {
                    Intent imdbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imdb.com/title/" +
                            show.getInfo().getImdbId()));
                    startActivity(imdbIntent);
                }
            }
        });

        // Scales the platform default scroll friction by the user setting.
        lvEpisodes.setFriction(ViewConfiguration.getScrollFriction()
                * SessionManager.User.SCROLL_FRICTION);
        lvEpisodes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The sliding header only applies on phones; on tablets scrolling has no effect on
                // the header.
                if (SessionManager.Session.modeTablet == false) {
                    // getScrollY also updates hasStickyHeader, so it must run before that flag is
                    // read.
                    int scrollY = getScrollY();

                    // Once the first row is past the fake header, the offset is forced to the
                    // threshold, so the header stays pinned at its furthest position.
                    if (hasStickyHeader) {
                        scrollY = mStickyHeaderHeight;
                        mHeader.setTranslationY(-scrollY);
                    }

                    // Below the threshold the header follows the list and the bars stay
                    // transparent; at or past it (always true when pinned) the toolbar and season
                    // strip become opaque and the link is hidden.
                    if (scrollY < mStickyHeaderHeight) {
                        mHeader.setTranslationY(-scrollY);
                        tvIMDB.setVisibility(View.VISIBLE);

                        rlToolbar.setBackgroundColor(getActivity()
                                .getResources().getColor(
                                        R.color.actionbar_transparent));
                        rlSeasons.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        tvIMDB.setVisibility(View.INVISIBLE);

                        rlToolbar.setBackgroundColor(getActivity()
                                .getResources().getColor(R.color.actionbar));
                        rlSeasons.setBackground(getActivity().getResources()
                                .getDrawable(R.drawable.bg_strip));
                    }
                }
            }
        });

        lvEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row id is used as the adapter index; rows the adapter marks as not clickable
                // are ignored.
                if (adapter.itemIsClickable((int) id)) {
                    try {
                        String url = ((DortadorModel.Variant) adapter.getItem((int) id)).getLink();

                        // For subscription rows whose display name contains the given substring
                        // (compared in lower case), the variant's link is replaced by a fixed URL.
                        if (adapter.isSubscription((int) id) &&
                                ((DortadorModel.Variant) adapter.getItem((int) id))
                                        .getDisplayName().toLowerCase()
                                        .contains("amazon"))
                            url = "http://www.amazon.com/dp/B00DBYBNEE?_encoding=UTF8&ref=mrp_refd_em_prime_clk&ref_=pe_1762350_138997870&refcust=REFCUST_PLACEHOLDER";

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // Shows a chooser so the user picks the app that opens the link.
                        startActivity(Intent.createChooser(intent, "Open with..."));
                    } catch (ActivityNotFoundException e) {
                        // If no app can open the link, the error is only logged and the tap does
                        // nothing.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Shows the activity toolbar again, reversing onCreate, before going back.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityRoot) getActivity()).showToolbar(true);
                getActivity().onBackPressed();
            }
        });

        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tablets open a filter dialog with the provider list; phones switch to the filter
                // fragment with the provider string.
                if (SessionManager.Session.modeTablet)
                    ((ActivityRoot) getActivity()).showFiltersDialog(allProviders);
                else
                    ((ActivityRoot) getActivity()).changeFragment(IntentManager.FRAGMENT_FILTER, true, true, allProvidersString);
            }
        });

        // Adds the tablet header to the details scroll view, after all its views and listeners are
        // set.
        if (SessionManager.Session.modeTablet)
            svDetails.addView(mHeader);

        return view;
    }

    /**
     * Gives the season button whose id equals enableId the normal background and every other
     * season button the dark one. A positive enableId also darkens the all-seasons button, and
     * adapter data is cleared in all cases.
     */
    private void disableButtons(View v, int enableId) {
        // Loops over ids 1 to the season count; if the show has no seasons array the loop does not
        // run.
        for (int seasonBtn = 1; SessionManager.Session.selectedShow.getSeasons() != null
                && seasonBtn < SessionManager.Session.selectedShow.getSeasons().length + 1; seasonBtn++) {
            if (seasonBtn != enableId) {
                Button btnSeason = (Button) v.findViewById(seasonBtn);
                btnSeason.setBackground(getActivity().getResources().getDrawable(R.drawable.buttondark));
            } else {
                Button btnSeason = (Button) v.findViewById(seasonBtn);
                btnSeason.setBackground(getActivity().getResources().getDrawable(R.drawable.button));
            }
        }

        // -1 is passed when all seasons are chosen; that button is styled by its own listener, so
        // it is left alone here.
        if (enableId > 0) {
            Button btnSeasonAll = (Button) v.findViewById(R.id.btn_all_seasons);
            btnSeasonAll.setBackground(getActivity().getResources().getDrawable(R.drawable.buttondark));
        }

        if (adapter != null) {
            adapter.clearData();
        }
    }

    /**
     * Episodes-only form: delegates with null clips, so the clip handling in the main overload is
     * skipped.
     */
    public void fetchEpisodesCallback(ArrayList<DortadorModel.ShowItem.Episode> episodes,
                                      ArrayList<DortadorModel.Variant> variants) {
        fetchEpisodesCallback(episodes, null, variants, null);
    }

    /**
     * Sorts the episodes and derives provider lists from their variants, then splits those
     * variants into free, purchase and subscription sections. Clip variants can only add to the
     * free section. The adapter is created only if none exists or it holds no episodes; otherwise
     * only sections are added. The provider filter runs last.
     */
    public void fetchEpisodesCallback(ArrayList<DortadorModel.ShowItem.Episode> episodes,
                                      ArrayList<DortadorModel.ShowItem.Episode> clips,
                                      ArrayList<DortadorModel.Variant> variants,
                                      ArrayList<DortadorModel.Variant> clips_variants) {
        ArrayList<Integer> episodes_ids = new ArrayList<>();

        // Orders by season number only; Collections.sort is stable, so episodes in the same season
        // keep their incoming order.
        Collections.sort(episodes, new Comparator<DortadorModel.ShowItem.Episode>() {
            @Override
            public int compare(DortadorModel.ShowItem.Episode e1, DortadorModel.ShowItem.Episode e2) {
                return e1.getSeasonNumber() < e2.getSeasonNumber() ? -1 : e1
                        .getSeasonNumber() > e2.getSeasonNumber() ? 1 : 0;
            }
        });

        // Episode ids restrict each variant query below to variants of these episodes.
        for (int i = 0; i < episodes.size(); i++) {
            episodes_ids.add(episodes.get(i).getId());
        }

        // Provider lists come from episode variants only, not clip variants; they are handed to
        // the filter UI.
        allProviders = DortadorAPI.getAllEpisodesVariantsProviders(variants,
                episodes_ids);
        allProvidersString = DortadorAPI.getAllEpisodesVariantsProvidersAsString(variants,
                episodes_ids);

        // Starts empty so the episode free variants can be appended even when there are no clips.
        ArrayList<DortadorModel.Variant> freeVariants = new ArrayList<>();

        if (clips != null && clips_variants != null) {
            // Clips are sorted by duration, longest first.
            Collections.sort(clips, new Comparator<DortadorModel.ShowItem.Episode>() {
                @Override
                public int compare(DortadorModel.ShowItem.Episode e1, DortadorModel.ShowItem.Episode e2) {
                    return e1.getDuration() > e2.getDuration() ? -1 : e1
                            .getDuration() < e2.getDuration() ? 1 : 0;
                }
            });

            ArrayList<Integer> clips_ids = new ArrayList<>();

            for (int i = 0; i < clips.size(); i++) {
                clips_ids.add(clips.get(i).getId());
            }

            // With no clip ids the clip query is skipped and the list stays empty.
            if (clips_ids.size() > 0)
                freeVariants = DortadorAPI.getEpisodesVariantsByAccessType(
                        "free", clips_variants, clips_ids);
        }

        // Clip free variants come first, then episode free variants, in one free section.
        freeVariants.addAll(DortadorAPI.getEpisodesVariantsByAccessType(
                "free", variants, episodes_ids));

        // Purchase section comes from the API's sorted variant list for these episodes.
        ArrayList<DortadorModel.Variant> purchaseVariants = DortadorAPI
                .getSortedEpisodesVariants(variants, episodes_ids);

        ArrayList<DortadorModel.Variant> subscribeVariants = DortadorAPI
                .getEpisodesVariantsByAccessType("subscription",
                        variants, episodes_ids);

        // Clips are appended to the caller's episode list, and only when a new adapter is built;
        // an existing adapter that holds episodes keeps its list and only gains sections.
        if (adapter == null || adapter.episodes.size() == 0) {
            if (clips != null)
                episodes.addAll(clips);
            initializeAdapter(episodes);
        }

        // Sections are added in a fixed order (free, purchase, subscription), and an empty group
        // adds no section.
        if (freeVariants.size() > 0)
            adapter.addSection(freeVariants, getActivity().getResources()
                    .getString(R.string.text_free_view));

        if (purchaseVariants.size() > 0)
            adapter.addSection(purchaseVariants, getActivity().getResources()
                    .getString(R.string.text_download));

        if (subscribeVariants.size() > 0)
            adapter.addSection(subscribeVariants, getActivity().getResources()
                    .getString(R.string.text_subscribe));

        // Applies the current provider filter to the sections just added.
        adapter.filterByProvider();
    }

    public void initializeAdapter(ArrayList<DortadorModel.ShowItem.Episode> episodes) {
        // A new adapter replaces any previous one on the list.
        adapter = new ShowAdapter(this, episodes);
        lvEpisodes.setAdapter(adapter);
    }

    /**
     * Estimates how far the list has scrolled, assuming every row has the first visible child's
     * height. Example: first visible position 2, child top -30, child height 200, episode row
     * height 150 gives 30 + 2*200 + 150 = 580.
     */
    public int getScrollY() {
        View c = lvEpisodes.getChildAt(0);
        // With no children, for example before the adapter is set, the offset is 0.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = lvEpisodes.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // Reset on every call, so it is true only while the first visible position is past 0, the
        // fake header row.
        hasStickyHeader = false;
        if (firstVisiblePosition > 0) {
            hasStickyHeader = true;
            headerHeight = mListItem.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Called when the provider filter changes; it does nothing until an adapter with variants
     * exists. Sizes are logged before and after filtering.
     */
    @Override
    public void onFilterChanged() {
        if (adapter != null && adapter.variants != null) {
            Log.d("Dortador", "onFilterChanged - " + adapter.variants.size());

            adapter.filterByProvider();
            Log.d("Dortador", "onFilterChanged - " + adapter.variants.size());
        }
    }
}
