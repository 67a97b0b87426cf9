/*
 * Adapts a mutable list of countries to RecyclerView rows. Each row gets its name, a flag bitmap
 * resolved from the country code via CountryHelper, and a marker shown while the country's
 * selected flag is set. The list is changed only through the set, add, addAll, remove and clear
 * methods, and each one notifies the adapter so the affected rows rebind. Tapping a row hands its
 * country to OnCountriesListAdapterListener, and setSelection moves the selected flag.
 * mLastPosition carries the last bound position between binds to choose the direction of each
 * row's slide-in animation.
 */
package com.cylerix.smartvpns.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.models.Country;
import com.cylerix.smartvpns.utils.CountryHelper;

import java.util.List;

public class VpnCountriesListAdapter extends RecyclerView.Adapter<VpnCountriesListAdapter.CountriesListViewHolder> {
    public interface OnCountriesListAdapterListener {
        void onCountriesListAdapterItemClick(View view, Country country);
    }

    /**
     * Last bound position. The initial -1 is below position 0, so the first row bound slides up
     * from the bottom.
     */
    private int mLastPosition = -1;
    private Context mContext = null;
    RecyclerView mRecyclerView;

    private List<Country> countries = null;
    private final OnCountriesListAdapterListener onCountriesListAdapterListener;

    public VpnCountriesListAdapter(List<Country> countries, OnCountriesListAdapterListener onCountriesListAdapterListener, Context context) {
        this.countries = countries;
        this.onCountriesListAdapterListener = onCountriesListAdapterListener;
        mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    /**
     * Resets the flag on every listed item, sets it on the given item, and rebinds everything so
     * only one marker shows among the listed items. An item outside the list is still flagged.
     */
    public void setSelection(Country itemToSelect) {
        for (Country country : countries) {
            country.setSelected(false);
        }

        itemToSelect.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Stores the reference it receives, not a copy, so changes the caller makes to that list later
     * are shared with this adapter.
     */
    public void set(List<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    public void add(Country country) {
        countries.add(country);
        notifyItemInserted(countries.size() - 1);
    }

    public void add(Country country, int toIndex) {
        // The insert index is limited to 0..size. With 4 items, toIndex 9 inserts at 4 (the end)
        // and -3 inserts at 0. An empty list gives 0.
        int validIndex = Math.max(0, Math.min(countries.size(), toIndex));
        countries.add(validIndex, country);
        notifyItemInserted(validIndex);
    }

    public void addAll(List<Country> countries) {
        // this.countries is required because the parameter hides the field; the new items are
        // appended to the current list.
        this.countries.addAll(countries);
        notifyDataSetChanged();
    }

    public void remove(Country country) {
        // Matching uses equals. If nothing matches, the list stays the same, but every row is
        // still rebound.
        countries.remove(country);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Only indices from 0 to size-1 remove anything; with 4 items, remove(4) and remove(-1)
        // change nothing.
        if (index >= 0 && index <= countries.size() - 1) {
            countries.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        countries.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VpnCountriesListAdapter.CountriesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_countries_list, parent, false);
        return new VpnCountriesListAdapter.CountriesListViewHolder(mContext, view, onCountriesListAdapterListener);
    }

    @Override
    public void onBindViewHolder(@NonNull VpnCountriesListAdapter.CountriesListViewHolder holder, int position) {
        if (countries == null || countries.size() == 0) return;

        // getItemCount returns the list size, so position is always below it and real_position
        // equals position; with 6 items, position 5 gives 5.
        int real_position = position % countries.size();

        // A position above the previous bind, as when scrolling down, slides up_from_bottom.
        // Position 2 bound after 7 slides down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mLastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        mLastPosition = position;

        holder.country = countries.get(real_position);
        holder.tvName.setText(holder.country.getCountryName());

        holder.ivFlag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), CountryHelper.getInstance().getFlag(holder.country.getCountryCode())));

        if (holder.country.isSelected()) {
            holder.ivSectedCountry.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the row, unlike GONE, so the text and flag
            // stay in place when the selection moves.
            holder.ivSectedCountry.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (countries.size() == 0) return 0;

        return countries.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VpnCountriesListAdapter.CountriesListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an unfinished slide-in so a recycled view does not carry the animation into its
        // next use.
        holder.itemView.clearAnimation();
    }

    public static class CountriesListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned in onBindViewHolder. While it is still null, taps are ignored by onClick.
         */
        private Country country = null;

        private ConstraintLayout layItemCountry = null;
        private TextView tvName = null;
        private ImageView ivFlag = null;
        private ImageView ivSectedCountry = null;
        private final OnCountriesListAdapterListener onCountriesListAdapterListener;

        public CountriesListViewHolder(Context context, View itemView, OnCountriesListAdapterListener onCountriesListAdapterListener) {
            super(itemView);
            this.onCountriesListAdapterListener = onCountriesListAdapterListener;
            itemView.findViewById(R.id.layItemCountry).setOnClickListener(this);

            layItemCountry = itemView.findViewById(R.id.layItemCountry);
            tvName = itemView.findViewById(R.id.tvCountryName);
            ivFlag = itemView.findViewById(R.id.ivCountryFlag);
            ivSectedCountry = itemView.findViewById(R.id.ivSectedCountry);
        }

        @Override
        public void onClick(View view) {
            if (country != null) {
                // The reported view is the row layout the click listener was set on, paired with
                // the country last bound to this holder.
                onCountriesListAdapterListener.onCountriesListAdapterItemClick(layItemCountry, country);
            }
        }
    }
}
