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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter for source variants of episodes, grouped under separators
 */
public class ShowAdapter extends BaseAdapter {
    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, here 0 and 1.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    ArrayList<DortadorModel.ShowItem.Episode> episodes;
    /**
     * Separators keyed by their position in variants; allSeparators is keyed by position in
     * allVariants.
     */
    HashMap<Integer, String> separators = new HashMap<>();
    HashMap<Integer, String> allSeparators = new HashMap<>();
    ArrayList<DortadorModel.Variant> variants;
    ArrayList<DortadorModel.Variant> allVariants;
    ShowFragment fragment;
    Activity activity;

    public ShowAdapter(ShowFragment fragment, ArrayList<DortadorModel.ShowItem.Episode> episodes) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.episodes = new ArrayList<>(episodes);
        this.variants = new ArrayList<>();
        this.allVariants = new ArrayList<>();
    }

    /**
     * Add new data
     *
     * @param variants       a list of sources of an episode or season
     * @param separatorTitle title of the section separator
     */
    public void addSection(ArrayList<DortadorModel.Variant> variants, String separatorTitle) {
        // Key is the index the null placeholder will take, so a separator's key always points at a
        // null slot in allVariants.
        allSeparators.put(allVariants.size(), separatorTitle);

        // A null entry reserves the separator's row; filterByProvider relies on null meaning
        // separator.
        allVariants.add(allVariants.size(), null);
        allVariants.addAll(allVariants.size(), variants);

        // Nothing becomes visible until filterByProvider copies allVariants into variants.
        notifyDataSetChanged();
    }

    public void filterByProvider() {
        // Without filters the visible lists are full copies, so later addSection calls do not
        // change what is shown until this runs again.
        if (!SessionManager.User.FILTER_APPLIED) {
            // If filters are disabled
            // Copy all variants
            variants = new ArrayList<>();
            variants.addAll(allVariants);
            // Copy all separators
            separators = new HashMap<>();
            separators.putAll(allSeparators);

            // Notify list adapter
            notifyDataSetChanged();
        } else {
            // If filters are enabled
            // Create new variant list filtered by providers
            ArrayList<DortadorModel.Variant> filteredVariants = new ArrayList<>();
            // Create new hash map for separators
            separators = new HashMap<>();

            // Indexer for elements of main variant list
            for (int i = 0; i < allVariants.size(); i++) {
                if (allVariants.get(i) != null) {
                    // In case of a variant
                    String name = allVariants.get(i).getDisplayName();
                    // A variant is kept only if its display name is in the filter list; an empty
                    // list leaves only separators.
                    if (SessionManager.User.PROVIDERS_FILTER_LIST.contains(name)) {
                        // If filters contain current provider - add it
                        filteredVariants.add(allVariants.get(i));
                    }
                } else {
                    // Separator - keep it at its position in the filtered list
                    separators.put(filteredVariants.size(), allSeparators.get(i));
                    filteredVariants.add(allVariants.get(i));
                }
            }

            // Replace the visible variants with the filtered ones
            variants = new ArrayList<>();
            variants.addAll(filteredVariants);

            // Notify list adapter
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a separator only if it is a key in the visible map, so the map must match
        // variants after each filter pass.
        return separators.containsKey(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return variants == null ? 0 : variants.size();
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            // For separators this returns the title String, not a Variant.
            object = getItemViewType(position) == TYPE_ITEM ?
                    variants.get(position) : separators.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure falls back to the first entry, which may itself be a separator or
            // throw on an empty list.
            object = variants.get(0);
        }
        return object;
    }

    /**
     * Looks up the position of a separator by its title
     *
     * @param title Title of separator
     * @return Position of the separator, or -1 if there is none
     */
    public Integer getSeparatorKeyByValue(String title) {

        // Returns the first matching key found in hash order; duplicate titles give no defined
        // choice.
        for (Map.Entry<Integer, String> entry : separators.entrySet()) {
            if (Objects.equals(title, entry.getValue())) {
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
        // Recycled views match by type because getItemViewType drives both inflation and reuse.
        if (convertView == null) {
            switch (itemType) {
                case TYPE_SEPARATOR:
                    convertView = fragment.getActivity().getLayoutInflater()
                            .inflate(R.layout.list_item_separator, parent, false);
                    separatorHolder = new SeparatorViewHolder();
                    separatorHolder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_separator);
                    convertView.setTag(separatorHolder);
                    break;
                case TYPE_ITEM:
                    convertView = fragment.getActivity().getLayoutInflater()
                            .inflate(R.layout.list_item_episodes, parent, false);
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
            // Set data for Season Episodes UI mode
            DortadorModel.ShowItem.Episode episode = DortadorAPI.getEpisodeById(
                    ((DortadorModel.Variant) getItem(position)).getParent(), episodes);
            holder.tvTitle.setText(episode.getTitlePrint());
            // Show duration
            if (episode.getDuration() > 0) {
                holder.tvDuration.setText(DortadorAPI.getStringDuration(episode.getDuration()));
                holder.tvDuration.setVisibility(View.VISIBLE);
            } else {
                holder.tvDuration.setVisibility(View.GONE);
            }

            // Fill variant fields
            if (variants != null && variants.size() > 0) {
                holder.tvSource.setText(variants.get(position).getDisplayName()
                        + variants.get(position).getFormatsList());
                holder.tvSource.setVisibility(View.VISIBLE);

                // Show price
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
            // Load thumbnail
            Picasso.with(activity)
                    .load(episode.getThumbnail().getLink())
                    .into(holder.ivThumb);
        } else {
            // Show separator info
            separatorHolder.tvSeparator.setText(separators.get(position));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is never clickable; in normal use it holds the first separator.
        return position >= 1 && getItemViewType(position) == TYPE_ITEM;
    }

    /**
     * Checks whether the list element at a position is clickable
     *
     * @param position Just item position
     * @return Whether the position holds a variant item
     */
    public boolean itemIsClickable(int position) {
        return position >= 1 && getItemViewType(position) == TYPE_ITEM;
    }

    /**
     * Checks on is it subscription item by position
     *
     * @param position This item position
     * @return Value of compliance
     */
    public boolean isSubscription(int position) {
        // True when a subscribe separator exists and the position lies anywhere after it,
        // including later sections.
        return (getSeparatorKeyByValue(activity.getResources()
                .getString(R.string.text_subscribe)) > -1)
                && (getSeparatorKeyByValue(activity.getResources()
                .getString(R.string.text_subscribe)) < position);
    }

    /**
     * Clear episodes, variants and separators
     */
    public void clearData() {
        // allVariants and allSeparators go too, so a later filterByProvider cannot bring back
        // variants of the cleared episodes.
        episodes.clear();
        variants.clear();
        separators.clear();
        allVariants.clear();
        allSeparators.clear();
        notifyDataSetChanged();
    }

    static class ShowViewHolder {
        ImageView ivThumb;

        TextView tvTitle;
        TextView tvDuration;
        TextView tvBuy;
        TextView tvRent;
        TextView tvSource;
    }

    static class SeparatorViewHolder {
        TextView tvSeparator;
    }
}
