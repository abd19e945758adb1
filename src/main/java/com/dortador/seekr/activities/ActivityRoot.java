/*
 * Hosts every screen of the app in one portrait activity: a container view whose fragment is
 * swapped by changeFragment, and a custom toolbar with a title, a settings button and a search
 * view. Each fragment is tagged with its numeric ID as a decimal string, and that tag is parsed
 * back to pick the toolbar title and icon after back navigation. Typing asks the web services for
 * hints, which return through fetchVideoSearchHelpCallback into a cursor-backed suggestion list,
 * and a chosen or submitted query becomes a PopularFragment with a QUERY argument. The session
 * flags modeSearch and modeTablet decide which path the settings button and the back key take, and
 * the fetch callbacks forward results to the fragment found under the matching tag.
 */
package com.dortador.seekr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.fragments.BaseFragment;
import com.dortador.seekr.fragments.FiltersFragment;
import com.dortador.seekr.fragments.MovieFragment;
import com.dortador.seekr.fragments.OnChangedFragment;
import com.dortador.seekr.fragments.PopularFragment;
import com.dortador.seekr.fragments.PopularGridFragment;
import com.dortador.seekr.fragments.SettingsFragment;
import com.dortador.seekr.fragments.ShowFragment;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the fragment-change, back-stack and action-bar callbacks itself; changeFragment and
 * onShowHomeUp are its implementations of them.
 */
public class ActivityRoot
extends Activity
implements OnChangedFragment, FragmentManager.OnBackStackChangedListener, BaseFragment.OnChangedActionBar {

    // UI
    public LinearLayout llToolbar;
    /**
     * Found in onCreate inside llToolbar; btnSettings doubles as a back button, its icon switching
     * between the cogwheel and the back arrow with screen and search mode.
     */
    public ImageButton btnSettings, btnSearch;
    public TextView tvTitle;
    /**
     * The wrapping layouts, not the buttons, carry the click listeners set in onCreate.
     */
    public RelativeLayout rlSettings, rlSearch;

    // Application bar
    private SearchView searchView;
    /**
     * searchView first points at the toolbar's view and is replaced by the menu item's action view
     * once onCreateOptionsMenu runs.
     */
    private MenuItem searchMenu;

    // Misc
    public String lastSearchQuery = "";

    // Cursor adapters
    private SimpleCursorAdapter suggestionsAdapter;

    // Title
    private CharSequence mTitle;


    /**
     * A first PopularFragment is added only on a fresh start; on recreation the fragment manager
     * restores the container fragment itself. Views are then looked up, the launch intent handled,
     * and the suggestion adapter and listeners attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize main resources
        SessionManager.Session.Startup(this);

        // Content view
        setContentView(R.layout.activity_main);

        // Create views
        if (savedInstanceState == null) changeFragment(IntentManager.FRAGMENT_POPULAR, false, false);

        // Toolbar
        llToolbar       = (LinearLayout) findViewById(R.id.ll_toolbar);
        // All toolbar children are searched inside llToolbar; the listeners below use these views
        // without checks, so each must exist in that layout.
        tvTitle         = (TextView) llToolbar.findViewById(R.id.tv_bar_title);
        rlSettings      = (RelativeLayout) llToolbar.findViewById(R.id.rl_settings);
        rlSearch        = (RelativeLayout) llToolbar.findViewById(R.id.rl_search);
        btnSettings     = (ImageButton) llToolbar.findViewById(R.id.btn_settings);
        btnSearch       = (ImageButton) llToolbar.findViewById(R.id.btn_search);
        searchView      = (SearchView) llToolbar.findViewById(R.id.sv_search);

        // Handle search intent once the search view is found, so its results replace the plain
        // screen placed above.
        handleIntent(getIntent());

        // Search suggestions list
        suggestionsAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1,
                null,
                new String[] {"queries"},
                new int[] {android.R.id.text1},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );

        // Setup search functionality
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // Gives the view the searchable configuration declared for this activity, so a submitted
        // query is sent as an ACTION_SEARCH intent; with iconified-by-default off the text field
        // is shown expanded instead of as an icon.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the last executed query into the box without submitting it, so
                    // reopening search shows the previous text.
                    searchView.setQuery(lastSearchQuery, false);
                }
            });

        }

        // Adapter
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        // Returning true from both methods consumes the events, so the SearchView's own handling
        // of the row is replaced by the code below.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) { return true; }
            @Override
            public boolean onSuggestionClick(int position) {

                // Read the clicked row
                suggestionsAdapter.getCursor().moveToPosition(position);
                // Column 1 is "queries" in the cursor built by fetchVideoSearchHelpCallback,
                // column 0 being the "_id" index; clicking the second row of ["star", "star wars"]
                // moves to position 1 and reads "star wars".
                lastSearchQuery = suggestionsAdapter.getCursor().getString(1);

                // On click set query in search box
                TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
                // search_src_text is the SearchView's inner edit text; filling it shows the whole
                // suggestion before the search runs.
                searchText.setText(lastSearchQuery);

                // Do search
                searchVideo(lastSearchQuery);

                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the SearchView run its default submit, which with the
                // searchable info above sends the search intent that handleIntent reads.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Update search hints
                DortadorAPI.WebServices.VideoSearchHelp(ActivityRoot.this, newText);
                return false;
            }
        });

        // Set default title and toolbar
        showToolbar(true);

        // Set on click listener
        rlSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Swaps the title for an expanded, focused search view and turns the settings
                // button into a back arrow; modeSearch then makes that button and the back key
                // leave search mode.
                searchView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();

                // Update toolbar ui
                rlSearch.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                btnSettings.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back));

                // Update session
                SessionManager.Session.modeSearch = true;

            }
        });

        rlSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens settings only when not searching and the container does not already show
                // settings; the tag is the decimal ID written by changeFragment, so
                // Integer.valueOf recovers it, a tag such as "3" giving 3.
                if (!SessionManager.Session.modeSearch
                && Integer.valueOf(getFragmentManager().findFragmentById(R.id.container).getTag()) != IntentManager.FRAGMENT_MENU_SETTINGS) {
                    // On tablets settings appear as a dialog over the current screen; on phones
                    // they replace it and go on the back stack, and checkBackStackFirst returns to
                    // an earlier settings entry instead of stacking another.
                    if (SessionManager.Session.modeTablet) {
                        // Tablet: Show settings dialog
                        showSettingsDialog();
                    }
                    else {
                        // Phone: Show settings fragment
                        changeFragment(IntentManager.FRAGMENT_MENU_SETTINGS, true, true);

                        // Change button icon
                        btnSettings.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back));
                    }
                }
                else {
                    // Search mode or settings shown: act as back button
                    onBackPressed();
                }
            }
        });

        // getTitle returns whatever setTitle last applied, such as the title from the first
        // changeFragment on a fresh start.
        mTitle = getTitle();

        onShowHomeUp(true);
    }


    @Override
    protected void onResume() {

        // Portrait is requested on every resume, not only at creation.
        super.onResume();

        // Force orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first, so handleIntent and later getIntent calls that store
        // FRAGMENT_ID_KEY work on the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /***********************************************************************************************/
    /********************************** SEARCH *****************************************************/
    /***********************************************************************************************/

    /**
     * Handle search command from an alternative search.
     * @param intent Search intent.
     */
    private void handleIntent(Intent intent) {

        // Only ACTION_SEARCH intents start a search; a plain launch intent passes through. The
        // query is kept in lastSearchQuery for the title and the reopened search box.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            lastSearchQuery = intent.getStringExtra(SearchManager.QUERY);
            searchVideo(lastSearchQuery);
        }
    }

    /***********************************************************************************************/
    /********************************** OPTIONS MENU ***********************************************/
    /***********************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Points the searchView field at the menu item's action view and repeats the onCreate
        // setup on it; from then on searchVideo and onBackPressed act on this view.
        getMenuInflater().inflate(R.menu.menu_root, menu);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchMenu =  menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenu.getActionView();

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setQuery(lastSearchQuery,false);
                }
            });

        }

        // Adapter
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) { return true; }
            @Override
            public boolean onSuggestionClick(int position) {

                // Read the clicked row
                suggestionsAdapter.getCursor().moveToPosition(position);
                lastSearchQuery = suggestionsAdapter.getCursor().getString(1);

                // On click set query in search box
                TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
                searchText.setText(lastSearchQuery);

                // Do search
                searchVideo(lastSearchQuery);

                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Update search hints
                DortadorAPI.WebServices.VideoSearchHelp(ActivityRoot.this, newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int idItem = item.getItemId();

        // The search item is consumed here, since its action view takes input itself.
        if (idItem == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /***********************************************************************************************/
    /********************************** FRAGMENTS **************************************************/
    /***********************************************************************************************/


    @Override
    public void changeFragment(final int fragmentID, boolean addToBackStack, boolean checkBackStackFirst, String... params) {

        // This decimal string is the fragment's tag; onBackPressed, the settings button, the
        // dialogs and the fetch callbacks all find or parse fragments by it.
        String fragmentTag = String.valueOf(fragmentID);

        Fragment f = null;
        Bundle args = new Bundle();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Each case builds a new fragment and sets its title; an unknown ID logs an error and
        // leaves f null, so setTitle reapplies the previous mTitle and nothing is committed.
        switch (fragmentID) {
            case IntentManager.FRAGMENT_POPULAR:
                getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                f = new PopularFragment();

                // Add search param
                if (params.length > 0 && params[0] != null) {
                    args.putString("QUERY", params[0]);
                    f.setArguments(args);
                }

                // The title is the last query while searching, else the capitalised app name
                // resource; after searching "lost" the bar reads "lost".
                mTitle = SessionManager.Session.modeSearch ? lastSearchQuery : getResources().getText(R.string.app_name_cap);
                break;
            case IntentManager.FRAGMENT_POPULAR_GRID:
                getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                f = new PopularGridFragment();

                // Add search param
                if (params.length > 0 && params[0] != null) {
                    args.putString("QUERY", params[0]);
                    f.setArguments(args);
                }

                mTitle = "Popular in Location";
                break;
            case IntentManager.FRAGMENT_MOVIE:
                f = new MovieFragment();
                mTitle = "Details";
                break;
            case IntentManager.FRAGMENT_SHOW:
                f = new ShowFragment();
                mTitle = "Details";
                break;
            case IntentManager.FRAGMENT_MENU_SETTINGS:
                f = new SettingsFragment();
                mTitle = "Settings";
                break;
            case IntentManager.FRAGMENT_FILTER:
                f = new FiltersFragment();

                // Add providers list
                if (params.length > 0 && params[0] != null) {
                    // The first parameter is a comma-separated list split into the "providers"
                    // argument: "a,b" becomes [a, b], and with no trimming "a, b" keeps " b".
                    ArrayList<String> providers = new ArrayList<>(Arrays.asList(params[0].split(",")));
                    args.putStringArrayList("providers", providers);
                    f.setArguments(args);
                }

                mTitle = "Filters";
                break;
            default:
                Log.e("Dortador", "Unknown fragment.");
                break;
        }


        // Change title
        this.setTitle(mTitle);

        if (f != null) {

            // Let app get current fragment from intent
            getIntent().putExtra(IntentManager.FRAGMENT_ID_KEY, fragmentID);

            // Back-stack entries are named by class name, so the lookup below finds an earlier
            // entry of the same fragment class.
            String name = f.getClass().getName();

            if (checkBackStackFirst) {

                // Return to the fragment if it is already on the backstack
                boolean canPop = fm.popBackStackImmediate(name, 0);

                // Add new fragment only if not found on backstack or by tag
                if (!canPop && fm.findFragmentByTag(fragmentTag) == null) {

                    transaction.replace(R.id.container, f, fragmentTag);

                    if (addToBackStack) transaction.addToBackStack(name);

                    transaction.commit();
                }
            } else {

                // replace removes whatever the container held; without addToBackStack the back key
                // cannot return to it and onBackPressed starts from an empty stack.
                transaction.replace(R.id.container, f, fragmentTag);

                // Add transaction to backstack if needed
                if (addToBackStack) transaction.addToBackStack(name);

                transaction.commit();
            }

        }

    }

    /***********************************************************************************************/
    /********************************** DIALOGS ****************************************************/
    /***********************************************************************************************/

    // Dialogs
    private void showSettingsDialog() {

        // Any earlier settings dialog under the same tag is removed in the same transaction, so at
        // most one is attached.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_MENU_SETTINGS));
        if (prev != null)
            ft.remove(prev);

        // The dialog's transaction goes on the back stack, so the back key pops it and
        // onBackPressed sees a nonempty stack.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new SettingsFragment();
        mTitle = "Settings";
        // show adds the dialog under the settings tag and commits the transaction; mTitle is
        // updated but setTitle is not called.
        newFragment.show(ft, String.valueOf(IntentManager.FRAGMENT_MENU_SETTINGS));
    }

    public void closeSettingsDialog() {

        // Dismisses whatever is found under the settings tag, doing nothing when none is; the cast
        // expects it to be a SettingsFragment.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SettingsFragment prev = (SettingsFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_MENU_SETTINGS));
        if (prev != null)
            prev.dismiss();
    }

    public void showFiltersDialog(ArrayList<String> providers) {

        // Same remove-then-show pattern as showSettingsDialog, under the filter tag, with the
        // provider list passed as arguments.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_FILTER));
        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new FiltersFragment();

        // Add providers list
        Bundle args = new Bundle();
        // The providers list is passed as-is under "providers", matching the key used by
        // changeFragment's FRAGMENT_FILTER case.
        args.putStringArrayList("providers", providers);
        newFragment.setArguments(args);

        mTitle = "Filters";
        newFragment.show(ft, String.valueOf(IntentManager.FRAGMENT_FILTER));
    }

    public void closeFiltersDialog() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Dismisses the fragment under the filter tag if present; the cast expects a
        // FiltersFragment.
        FiltersFragment prev = (FiltersFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_FILTER));
        if (prev != null)
            prev.dismiss();
    }

    @Override
    public void onShowHomeUp(boolean show) {
    }

    /***********************************************************************************************/
    /********************************** SEARCH *****************************************************/
    /***********************************************************************************************/

    private void searchVideo(String query) {

        // Puts the query in the box without submitting, so no second search intent is sent.
        // String.valueOf turns a null query into the text "null".
        searchView.setQuery(query, false);
        String[] queryParams = { String.valueOf(query)};
        // Search mode is set before changeFragment, so the FRAGMENT_POPULAR case picks the query as
        // the title.
        SessionManager.Session.modeSearch = true;
        // Not added to the back stack, so the results replace the current screen and the back key
        // then reaches the search-mode branch of onBackPressed.
        changeFragment(IntentManager.FRAGMENT_POPULAR, false, false, queryParams);

        // Applies the query as the title directly after changeFragment has set mTitle.
        setTitle(query);
    }

    /***********************************************************************************************/
    /********************************** MISC *******************************************************/
    /***********************************************************************************************/

    @Override
    public void onBackStackChanged() {

        if (getFragmentManager().getBackStackEntryCount() > 0) {
        }
    }

    @Override
    public void onBackPressed() {
        // On an empty stack, back leaves search mode when the popular screen shows search results,
        // else asks to exit; otherwise the top entry is popped at once so the container fragment
        // read below is the one now visible.
        if (getFragmentManager().getBackStackEntryCount() == 0) {

            if (Integer.valueOf(getFragmentManager().findFragmentById(R.id.container).getTag()) == IntentManager.FRAGMENT_POPULAR
            && SessionManager.Session.modeSearch) {

                // Get popular again
                DortadorAPI.WebServices.GetPopular(this, false);
                // Tablets send the popular request a second time with the flag set to true.
                if (SessionManager.Session.modeTablet) DortadorAPI.WebServices.GetPopular(this, true);

                // Cleared before the title switch below, so the popular case then picks the app
                // name and the cogwheel icon.
                SessionManager.Session.modeSearch = false;

                // Change ui
                searchView.setVisibility(View.GONE);
                rlSearch.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
            }
            else exitDortador();
        } else {
            getFragmentManager().popBackStackImmediate();
        }

        // Show title bar
        if (llToolbar.getVisibility() == View.INVISIBLE) showToolbar(true);

        // Let app get current fragment from intent
        int fragmentID = Integer.valueOf(getFragmentManager().findFragmentById(R.id.container).getTag());
        // The intent extra is refreshed with the ID parsed from the tag of the fragment now in the
        // container.
        getIntent().putExtra(IntentManager.FRAGMENT_ID_KEY, fragmentID);

        // Set title
        switch (fragmentID) {
            // Detail screens hide the toolbar again and use the selected item's printable title,
            // falling back to "Details" when the session holds none.
            case IntentManager.FRAGMENT_MOVIE:
                showToolbar(false);
                mTitle = SessionManager.Session.selectedMovie != null ? SessionManager.Session.selectedMovie.getTitlePrint() : "Details";
                break;
            case IntentManager.FRAGMENT_SHOW:
                showToolbar(false);
                mTitle = SessionManager.Session.selectedShow != null ? SessionManager.Session.selectedShow.getInfo().getTitlePrint() : "Details";
                break;
            case IntentManager.FRAGMENT_MENU_SETTINGS:
                mTitle = "Settings";
                break;
            // Only this case resets the settings button icon: back arrow while searching, cogwheel
            // otherwise.
            case IntentManager.FRAGMENT_POPULAR:
                mTitle = SessionManager.Session.modeSearch ? lastSearchQuery : getResources().getText(R.string.app_name_cap);

                // Change button icon
                btnSettings.setImageDrawable(getResources().getDrawable(SessionManager.Session.modeSearch ? R.drawable.ic_arrow_back : R.drawable.ic_action_cogwheel));
                break;
            case IntentManager.FRAGMENT_FILTER:
                mTitle = "Filters";
                break;
            default:
                Log.e("Dortador", "Unknown fragment.");
                break;
        }

        this.setTitle(mTitle);
    }

    public void updateUserData() {
    }

    /**
     * Each fetch callback forwards results to the fragment registered under the matching tag; that
     * fragment must be attached and of the cast type.
     */
    public void fetchPopularCallback(ArrayList<DortadorModel.VideoItem> results, boolean processArrayList) {
        ((PopularFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_POPULAR))).fetchPopularCallback(results, processArrayList);
    }

    public void fetchPopularRegionCallback(ArrayList<DortadorModel.VideoItem> results, boolean processArrayList) {
        ((PopularFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_POPULAR))).fetchPopularRegionCallback(results, processArrayList);
    }

    /**
     * Two-list form for episodes with their providers.
     */
    public void fetchEpisodesCallback(ArrayList<DortadorModel.ShowItem.Episode> results, ArrayList<DortadorModel.Variant> providers) {
        ((ShowFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_SHOW))).fetchEpisodesCallback(results, providers);
    }

    /**
     * Four-list form that adds clips and their providers.
     */
    public void fetchEpisodesCallback(ArrayList<DortadorModel.ShowItem.Episode> episodes, ArrayList<DortadorModel.ShowItem.Episode> clips, ArrayList<DortadorModel.Variant> providers, ArrayList<DortadorModel.Variant> clips_providers) {
        ((ShowFragment) getFragmentManager().findFragmentByTag(String.valueOf(IntentManager.FRAGMENT_SHOW))).fetchEpisodesCallback(episodes, clips, providers, clips_providers);
    }

    public void fetchVideoSearchHelpCallback(ArrayList<String> results) {

        // Process
        if (results != null) {
            // CursorAdapter needs an "_id" column, filled with the row index: ["a", "b"] gives
            // rows (0, "a") and (1, "b"). changeCursor closes the old cursor, and null results
            // keep the previous suggestions.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "queries"});

            // Add rows to c
            for (int i = 0; i < results.size(); i++) {
                c.addRow(new Object[]{i, results.get(i)});
            }

            // Set cursor to adapter
            suggestionsAdapter.changeCursor(c);
        }
    }

    private void exitDortador() {

        // Build exit confirmation dialog
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);

        // Only the positive button finishes the activity; the negative one just closes the dialog.
        confirm.setTitle(getResources().getString(R.string.exit_app));
        confirm.setMessage(getResources().getString(R.string.msg_confirm_exit));

        confirm.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Close parent activity
                ActivityRoot.this.finish();
            }
        });

        confirm.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Nothing
            }
        });
        confirm.create().show();
    }

    // Handle visibility of Actionbar as chosen
    public void showToolbar(boolean bShow) {
        // INVISIBLE keeps the toolbar's space in the layout; onBackPressed checks for exactly
        // INVISIBLE to show it again.
        llToolbar.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isToolbarVisible() {
        // True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
        return llToolbar.getVisibility() == View.VISIBLE;
    }
}
