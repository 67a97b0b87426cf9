/*
 * Drawer panel that inflates its menu layout into itself and reports a clicked view's id to a
 * DrawerCallback, so the owner decides what each item does.
 */
package com.cylerix.smartvpns.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cylerix.smartvpns.R;

public class NavigationDrawer extends RelativeLayout implements View.OnClickListener {
    private DrawerCallback drawerCallback;

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    private void initHolder() {
        // Keeps state saving on for this view; the framework only saves a view's state when that
        // view has an id.
        setSaveEnabled(true);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_drawer, this, true);
    }

    @Override
    public void onClick(View view) {
        if (drawerCallback != null) {
            // Only the clicked view's id is passed on; clicks before setDrawerCallback are
            // ignored.
            drawerCallback.onMenuItemClick(view.getId());
        }
    }

    public final void setDrawerCallback(DrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }

    public interface DrawerCallback {
        void onMenuItemClick(int viewId);
    }
}
