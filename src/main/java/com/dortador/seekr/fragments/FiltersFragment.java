/*
 * Lets the user turn provider filtering on or off and pick providers from a grid, reading and
 * writing the filter state held on SessionManager.User. When the view is built, the current flag
 * and provider list are snapshotted. The switch and each grid button change that shared state
 * directly and save it at once through SaveFilters. In tablet mode, OK closes the dialog and tells
 * the fragment tagged with the launching intent's fragment id to re-filter, while Cancel puts the
 * snapshot back and saves it.
 */
package com.dortador.seekr.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class FiltersFragment extends DialogFragment {

    private View mView;
    /**
     * Holds the filter state from when the view was last created, so Cancel can roll back edits
     * that were already saved.
     */
    private Bundle savedState = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablets the fragment is styled as a titleless dialog; otherwise showToolbar(true) is
        // called when the root activity reports its toolbar as visible.
        if (SessionManager.Session.modeTablet) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else if (((ActivityRoot) getActivity()).isToolbarVisible()) {
            ((ActivityRoot) getActivity()).showToolbar(true);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs only because setHasOptionsMenu(true) was called in onCreate.
        menu.findItem(R.id.action_search).setVisible(false).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The provider list is stored as a JSON string, which the Cancel handler parses back with
        // a matching TypeToken.
        savedState.putBoolean("APPLY_FILTER", SessionManager.User.FILTER_APPLIED);
        savedState.putString("SELECTED_PROVIDERS", new Gson().toJson(SessionManager.User.PROVIDERS_FILTER_LIST));
        mView = inflater.inflate(R.layout.fragment_filter, container, false);
        GridView gvProviders = (GridView) mView.findViewById(R.id.gv_providers);
        SwitchCompat swApplyFilter = (SwitchCompat) mView.findViewById(R.id.sw_apply_filt);
        swApplyFilter.setChecked(SessionManager.User.FILTER_APPLIED);
        TextView tvOk = (TextView) mView.findViewById(R.id.btn_ok);
        TextView tvCancel = (TextView) mView.findViewById(R.id.btn_cancel);

        List<String> allProvidersList = new ArrayList<String>();

        Bundle bundle = getArguments();
        // The fragment must be created with arguments; without a "providers" entry the grid is
        // empty.
        if (bundle.containsKey("providers")) {
            allProvidersList = bundle.getStringArrayList("providers");
        }

        final ProvidersGridAdapter adapter = new ProvidersGridAdapter(getActivity(), allProvidersList);
        gvProviders.setAdapter(adapter);

        swApplyFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The grid is refreshed because getView derives each button's enabled state,
                // background and colour from this flag.
                SessionManager.User.FILTER_APPLIED = isChecked;
                adapter.notifyDataSetChanged();
                SessionManager.User.SaveFilters(getActivity());
            }

        });

        // OK and Cancel get listeners only in tablet mode.
        if (SessionManager.Session.modeTablet) {
            tvOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SessionManager.User.SaveFilters(getActivity());

                    ((ActivityRoot) getActivity()).closeFiltersDialog();

                    // The target is looked up by a tag built from the intent's FRAGMENT_ID_KEY
                    // extra, which becomes "-1" when the extra is absent; if no fragment has that
                    // tag, nothing is notified.
                    OnFiltersChanged onFilterChanged = (OnFiltersChanged) getFragmentManager().findFragmentByTag(String.valueOf(getActivity().getIntent().getIntExtra(IntentManager.FRAGMENT_ID_KEY, -1)));

                    if (onFilterChanged != null) {
                        onFilterChanged.onFilterChanged();
                    }
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Restores the snapshot; the provider list is rebuilt from JSON, so it is a
                    // new list object rather than the one edited in the grid.
                    SessionManager.User.FILTER_APPLIED = savedState.getBoolean("APPLY_FILTER", false);
                    SessionManager.User.PROVIDERS_FILTER_LIST = new Gson().fromJson(savedState.getString("SELECTED_PROVIDERS", ""), new TypeToken<ArrayList<String>>() {
                    }.getType());

                    // Gson gives null when the stored JSON was "null" or empty, so an empty list
                    // is used to keep later contains calls working.
                    if (SessionManager.User.PROVIDERS_FILTER_LIST == null) {
                        SessionManager.User.PROVIDERS_FILTER_LIST = new ArrayList<String>();
                    }

                    SessionManager.User.SaveFilters(getActivity());
                    ((ActivityRoot) getActivity()).closeFiltersDialog();

                }
            });
        }

        return mView;
    }

    /**
     * Renders one toggle per provider name; its checked state follows membership in the shared
     * filter list.
     */
    public class ProvidersGridAdapter extends BaseAdapter {

        List<String> providers = new ArrayList<String>();
        Activity activity;

        public ProvidersGridAdapter(Activity activity, List<String> providers) {
            this.providers = providers;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // A null providers list shows as an empty grid; getItem and getView index the list
            // directly.
            return providers == null ? 0 : providers.size();
        }

        @Override
        public Object getItem(int position) {
            return this.providers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new views are inflated and tagged with a holder; recycled views reuse theirs,
            // so every property below is set again on each call.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_provider, parent, false);

                ToggleButton tbProviderName = (ToggleButton) convertView.findViewById(R.id.tb_grid_item_provider);
                ProviderViewHolder viewHolder = new ProviderViewHolder();
                viewHolder.tbProviderName = tbProviderName;
                convertView.setTag(viewHolder);
            }

            ProviderViewHolder viewHolder = (ProviderViewHolder) convertView.getTag();

            String provider = this.providers.get(position);

            if (SessionManager.User.PROVIDERS_FILTER_LIST.contains(provider)) {
                viewHolder.tbProviderName.setChecked(true);
                viewHolder.tbProviderName.setTextColor(getActivity().getResources().getColor(R.color.text_btn_season));
            } else {
                viewHolder.tbProviderName.setChecked(false);
                // An unselected button takes one colour while filtering is on and another while it
                // is off.
                viewHolder.tbProviderName.setTextColor(getActivity().getResources().getColor(SessionManager.User.FILTER_APPLIED ? R.color.text_actionbar : R.color.text_btn_yellow_dark));
            }

            viewHolder.tbProviderName.setText(provider);
            // Using the name for both the on and off text keeps the label fixed when the toggle
            // flips, so getText() in the click handler still gives the provider name.
            viewHolder.tbProviderName.setTextOn(provider);
            viewHolder.tbProviderName.setTextOff(provider);
            viewHolder.tbProviderName.setBackgroundDrawable(getActivity().getResources().getDrawable(SessionManager.User.FILTER_APPLIED ? R.drawable.button_filter_selector_active : R.drawable.button_filter_selector));
            viewHolder.tbProviderName.setEnabled(SessionManager.User.FILTER_APPLIED);
            viewHolder.tbProviderName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click adds or removes the provider in the shared list in place and saves
                    // at once. Example: with ["A"], clicking "B" gives ["A","B"], and then
                    // clicking "A" gives ["B"].
                    if (SessionManager.User.FILTER_APPLIED) {
                        if (SessionManager.User.PROVIDERS_FILTER_LIST.contains(String.valueOf(((Button) v).getText()))) {
                            SessionManager.User.PROVIDERS_FILTER_LIST.remove(String.valueOf(((Button) v).getText()));
                            ((Button) v).setTextColor(getActivity().getResources().getColor(R.color.text_actionbar));
                        } else {
                            SessionManager.User.PROVIDERS_FILTER_LIST.add(String.valueOf(((Button) v).getText()));
                            ((Button) v).setTextColor(getActivity().getResources().getColor(R.color.text_btn_season));
                        }
                        SessionManager.User.SaveFilters(getActivity());
                    }
                }
            });

            return convertView;
        }

        private class ProviderViewHolder {
            protected ToggleButton tbProviderName;
        }

    }

}
