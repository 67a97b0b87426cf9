/*
 * Custom header bar that inflates its own layout, routes taps on the menu button and the ad-free
 * label through one click handler, and forwards them to a HeaderCallback the owner sets. Every
 * constructor runs the same inflation, so the view works whether it is built in code or from XML.
 */
package com.cylerix.smartvpns.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.smartvpns.R;

public final class LauncherHeaderView extends LinearLayout implements View.OnClickListener {

    private ImageButton menu;

    private TextView adFree;

    public HeaderCallback headerCallback;

    public ImageButton getMenu() {
        return menu;
    }
    public LauncherHeaderView(Context context) {
        super(context);
        initViews();
    }

    public LauncherHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LauncherHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true the returned view is this header itself, so the lookups below
        // search the header's own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.action_bar, this, true);

        menu = view.findViewById(R.id.menu);

        adFree = view.findViewById(R.id.adFree);

        menu.setOnClickListener(this);

        adFree.setOnClickListener(this);
    }

    public final void setHeaderCallback(HeaderCallback headerCallback) {
        this.headerCallback = headerCallback;
    }


    @Override
    public void onClick(View view) {
        // Taps that arrive before a callback is set are dropped; the tapped view's id picks which
        // callback method runs.
        if (headerCallback != null) {
            switch (view.getId()) {
                case R.id.menu:
                    headerCallback.onMenuClick();
                    break;
                case R.id.adFree:
                    headerCallback.onInfoClick();
                    break;
            }
        }
    }

    public TextView getInfo() {
        return adFree;
    }

    /**
     * Only swaps the field: the new view gets no click listener here, but showAdFree and getInfo
     * act on it from then on.
     */
    public void setInfo(TextView info) {
        this.adFree = info;
    }

    public void showAdFree(boolean show)
    {

        if (show)
        {
            adFree.setVisibility(VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the label also gives up its space in the layout.
            adFree.setVisibility(GONE);
        }
    }
    public interface HeaderCallback {

        void onMenuClick();


        void onInfoClick();
    }
}
