/*
 * Backs the list of ways to watch the selected movie, grouped under header rows. Sections are
 * collected into a master list (allVariants with allSeparators). filterByProvider builds the
 * displayed list (variants with separators) from it, either as a full copy or keeping only
 * variants whose display name is in the user's provider filter. Every position-based method,
 * including getView, itemIsClickable and isSubscription, reads the displayed list, so
 * filterByProvider must run after sections are added before they appear.
 */
package com.dortador.seekr.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.R;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MovieAdapter extends BaseAdapter {

    /**
     * Header titles keyed by position in the displayed list.
     */
    HashMap<Integer, String> separators = new HashMap<Integer, String>();
    /**
     * Header titles keyed by position in allVariants; filtering never changes this map.
     */
    HashMap<Integer, String> allSeparators = new HashMap<Integer, String>();
    /**
     * Displayed rows, rebuilt by filterByProvider; null entries mark header positions, as in
     * allVariants.
     */
    ArrayList<DortadorModel.Variant> variants;
    ArrayList<DortadorModel.Variant> allVariants;
    MovieFragment fragment;
    Activity activity;

    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;

    public MovieAdapter(MovieFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();

        this.variants = new ArrayList<DortadorModel.Variant>();
        this.allVariants = new ArrayList<DortadorModel.Variant>();
    }

    /**
     * Starts the master list with one titled section at position 0; the displayed list stays null,
     * so getCount returns 0 until filterByProvider runs.
     */
    public MovieAdapter(MovieFragment fragment, ArrayList<DortadorModel.Variant> variants, String title) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();

        this.allVariants = new ArrayList<DortadorModel.Variant>();

        allSeparators.put(0, title);
        this.allVariants.add(null);
        this.allVariants.addAll(1, variants);
    }

    /**
     * Appends a header placeholder and its variants to the master list only; the rows do not
     * appear until filterByProvider rebuilds the displayed list.
     */
    public void addSection(ArrayList<DortadorModel.Variant> variants, String title) {
        allSeparators.put(allVariants.size(), title);
        allVariants.add(allVariants.size(), null);
        allVariants.addAll(allVariants.size(), variants);
        notifyDataSetChanged();
    }

    public void filterByProvider() {
        // With filtering off, the displayed list and headers become copies of the master ones, so
        // later changes to the master list do not show through.
        if (!SessionManager.User.FILTER_APPLIED) {
            this.variants = new ArrayList<DortadorModel.Variant>();
            this.variants.addAll(allVariants);
            this.separators = new HashMap<Integer, String>();
            this.separators.putAll(allSeparators);
            notifyDataSetChanged();
        } else {
            // Every header is kept, even one whose section ends up empty, and its key moves to its
            // new index. Example: master [header A, P1 item, P2 item, header B, P1 item] with
            // filter {P1} gives [A, P1 item, B, P1 item] and headers {0: A, 2: B}.
            ArrayList<DortadorModel.Variant> filteredVariants = new ArrayList<DortadorModel.Variant>();
            this.separators = new HashMap<Integer, String>();

            for (int i = 0; i < allVariants.size(); i++) {
                if (allVariants.get(i) != null) {
                    String name = allVariants.get(i).getDisplayName();

                    if (SessionManager.User.PROVIDERS_FILTER_LIST.contains(name)) {
                        filteredVariants.add(allVariants.get(i));
                    }
                } else {
                    this.separators.put(filteredVariants.size(), allSeparators.get(i));
                    filteredVariants.add(allVariants.get(i));
                }
            }
            this.variants = new ArrayList<DortadorModel.Variant>();
            this.variants.addAll(filteredVariants);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return separators.containsKey(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return this.variants == null ? 0 : this.variants.size();
    }

    @Override
    public Object getItem(int position) {
        Object item;

        try {
            // Gives the header title for separator rows and the variant otherwise; the first row
            // is returned if the lookup throws.
            item = getItemViewType(position) == TYPE_ITEM ? this.variants.get(position) : separators.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            item = this.variants.get(0);
        }

        return item;
    }

    /**
     * Scans the displayed headers for the given title and returns its position, or -1 if none
     * matches; with duplicate titles, HashMap iteration order decides which one is returned.
     */
    public int getSeparatorKeyByValue(String value) {
        for (Map.Entry<Integer, String> entry : separators.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowViewHolder holder = null;
        SeparatorViewHolder separatorHolder = null;

        int itemType = getItemViewType(position);

        if (convertView == null) {
            switch (itemType) {
                case TYPE_SEPARATOR:
                    convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_separator, parent, false);
                    separatorHolder = new SeparatorViewHolder();
                    separatorHolder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_separator);
                    convertView.setTag(separatorHolder);
                    break;
                case TYPE_ITEM:
                    convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_episodes, parent, false);
                    holder = new ShowViewHolder();
                    holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_list_season_thumb);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_list_season_title);
                    holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_list_season_duration);
                    holder.tvSource = (TextView) convertView.findViewById(R.id.tv_list_season_source);
                    holder.tvRent = (TextView) convertView.findViewById(R.id.tv_list_season_cost_rent);
                    holder.tvBuy = (TextView) convertView.findViewById(R.id.tv_list_season_cost_buy);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (itemType) {
                case TYPE_SEPARATOR:
                    separatorHolder = (SeparatorViewHolder) convertView.getTag();
                    break;
                case TYPE_ITEM:
                    holder = (ShowViewHolder) convertView.getTag();
                    break;
            }
        }

        if (itemType == TYPE_ITEM) {
            // Every item row shows the session's selected movie title; the duration view is always
            // hidden here.
            holder.tvTitle.setText(SessionManager.Session.selectedMovie.getTitle());
            holder.tvDuration.setVisibility(View.GONE);

            if (variants != null && variants.size() > 0) {
                holder.tvSource.setText(variants.get(position).getDisplayName() + variants.get(position).getFormatsList());
                holder.tvSource.setVisibility(View.VISIBLE);

                // The minimum price is turned into text, and a value that prints as "-1.0" hides
                // the label. Example: 3.99 shows "$3.99 - BUY".
                String price = String.valueOf(variants.get(position).getMinPrice("purchase"));
                holder.tvBuy.setText("$" + price + " - BUY");
                holder.tvBuy.setVisibility(price.equals("-1.0") ? View.GONE : View.VISIBLE);

                price = String.valueOf(variants.get(position).getMinPrice("rent"));
                holder.tvRent.setText("$" + price + " - RENT");
                holder.tvRent.setVisibility(price.equals("-1.0") ? View.GONE : View.VISIBLE);
            } else {
                holder.tvSource.setVisibility(View.GONE);
                holder.tvBuy.setVisibility(View.GONE);
                holder.tvRent.setVisibility(View.GONE);
            }

            // The provider icon resource is chosen by the variant's display name.
            holder.ivThumb.setImageResource(DortadorAPI.getProviderIcon(activity, variants.get(position).getDisplayName()));
        } else {
            separatorHolder.tvSeparator.setText(separators.get(position));
        }

        return convertView;
    }

    /**
     * Position 0 never counts as clickable, even as an item row; every other position qualifies
     * only as an item row.
     */
    public boolean itemIsClickable(int position) {
        return position >= 1 && getItemViewType(position) == TYPE_ITEM;
    }

    public boolean isSubscription(int position) {

        // Finds the header whose text is the subscribe string; any row after it counts, including
        // rows in later sections. Example: a header at 4 makes positions 5 and up true, while -1
        // (no such header) makes every position false.
        int separatorPosition = getSeparatorKeyByValue(activity.getResources().getString(R.string.text_subscribe));

        return separatorPosition > -1 && separatorPosition < position;
    }

    static class ShowViewHolder {
        ImageView ivThumb;
        TextView tvTitle;
        TextView tvDuration;
        TextView tvSource;
        TextView tvRent;
        TextView tvBuy;
    }

    static class SeparatorViewHolder {
        TextView tvSeparator;
    }

}
