/*
 * Shows a mutable list of countries as RecyclerView rows. Each row holds the country name, a flag
 * bitmap looked up by country code through CountryHelper, and a marker when the country is flagged
 * as selected. Callers change the list through set, add, addAll, remove and clear, and each of
 * these notifies the adapter so rows rebind. A row tap is forwarded with its country through
 * OnCountriesListAdapterListener, and setSelection moves the selected flag. Rows slide in with an
 * animation whose direction follows the order of binding, tracked in mLastPosition.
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

public class CountriesListAdapter extends RecyclerView.Adapter<CountriesListAdapter.CountriesListViewHolder> {
    public interface OnCountriesListAdapterListener {
        void onCountriesListAdapterItemClick(View view, Country country);
    }

    /**
     * Position of the most recent bind. Starting at -1 makes the first bind, at position 0, slide
     * up from the bottom.
     */
    private int mLastPosition = -1;

    private Context mContext = null;
    RecyclerView mRecyclerView;

    private List<Country> countries = null;
    private final OnCountriesListAdapterListener onCountriesListAdapterListener;

    public CountriesListAdapter(List<Country> countries, OnCountriesListAdapterListener onCountriesListAdapterListener, Context context) {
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
     * Clears the flag on every item in the list, then sets it on the given one, and rebinds all
     * rows so only the new choice shows its marker. The given item is flagged even if it is not in
     * the list.
     */
    public void setSelection(Country itemToSelect) {
        for (Country country : countries) {
            country.setSelected(false);
        }

        itemToSelect.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list also change what this adapter shows.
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
        // toIndex is clamped to 0..size. With 3 items, toIndex 7 inserts at 3 (the end) and -1
        // inserts at 0. An empty list gives 0.
        int validIndex = Math.max(0, Math.min(countries.size(), toIndex));
        countries.add(validIndex, country);
        notifyItemInserted(validIndex);
    }

    public void addAll(List<Country> countries) {
        // The parameter shadows the field, so this.countries is needed to append to the current
        // list.
        this.countries.addAll(countries);
        notifyDataSetChanged();
    }

    public void remove(Country country) {
        // List.remove matches by equals. A country that is absent leaves the list unchanged, but
        // rows are still rebound.
        countries.remove(country);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Indices outside 0..size-1 are ignored; with 3 items, remove(3) does nothing.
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
    public CountriesListAdapter.CountriesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_countries_list, parent, false);
        return new CountriesListViewHolder(mContext, view, onCountriesListAdapterListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CountriesListAdapter.CountriesListViewHolder holder, int position) {
        if (countries == null || countries.size() == 0) return;

        // getItemCount returns the list size, so position is always below it and real_position
        // equals position; with 5 items, position 4 gives 4.
        int real_position = position % countries.size();

        // Binding a higher position than the last one, as when scrolling down, uses
        // up_from_bottom. Binding 3 after 8 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mLastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        mLastPosition = position;

        holder.country = countries.get(real_position);
        holder.tvName.setText(holder.country.getCountryName());

        holder.ivFlag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), CountryHelper.getInstance().getFlag(holder.country.getCountryCode())));

        if (holder.country.isSelected()) {
            holder.ivSectedCountry.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift when the selection changes.
            holder.ivSectedCountry.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (countries.size() == 0) return 0;

        return countries.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CountriesListAdapter.CountriesListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide-in so a recycled view does not come back halfway through an
        // animation.
        holder.itemView.clearAnimation();
    }


    public static class CountriesListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by onBindViewHolder. It stays null until the first bind, so onClick ignores a tap on
         * a row that has not been bound.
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
                // Passes the row layout, which is the view the listener is attached to, together
                // with the bound country.
                onCountriesListAdapterListener.onCountriesListAdapterItemClick(layItemCountry, country);
            }
        }
    }
}
