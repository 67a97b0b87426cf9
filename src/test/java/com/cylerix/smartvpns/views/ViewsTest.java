/*
 * Robolectric tests for two views that forward clicks to a callback the host sets later. Clicks
 * made before a callback is set are dropped, and the header's ad-free button reports info clicks
 * and can be hidden or shown.
 */
package com.cylerix.smartvpns.views;

import android.content.Context;
import android.view.View;

import com.cylerix.smartvpns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void headerRoutesClicksAndShowsOrHidesAdFree() {
        LauncherHeaderView header = new LauncherHeaderView(context);
        // With no callback set, the click must not fail and must reach no one.
        header.findViewById(R.id.menu).performClick();
        assertTrue("clicks before a callback is set are dropped", heard.isEmpty());

        header.setHeaderCallback(new LauncherHeaderView.HeaderCallback() {
            @Override
            public void onMenuClick() {
                heard.add("menu");
            }

            @Override
            public void onInfoClick() {
                heard.add("info");
            }
        });
        header.findViewById(R.id.menu).performClick();
        // The adFree view reports through onInfoClick.
        header.findViewById(R.id.adFree).performClick();
        assertEquals(Arrays.asList("menu", "info"), heard);

        View adFree = header.findViewById(R.id.adFree);
        // Hiding uses GONE, so the view also gives up its layout space.
        header.showAdFree(false);
        assertEquals(View.GONE, adFree.getVisibility());
        header.showAdFree(true);
        assertEquals(View.VISIBLE, adFree.getVisibility());
    }

    @Test
    public void drawerForwardsClickedViewIdToCallback() {
        // An empty attribute set is enough to build the drawer outside a layout.
        NavigationDrawer drawer = new NavigationDrawer(context, Robolectric.buildAttributeSet().build());
        View item = new View(context);
        item.setId(R.id.menu);
        // This click comes before any callback exists, so it must be dropped without error.
        drawer.onClick(item);

        final List<Integer> ids = new ArrayList<>();
        drawer.setDrawerCallback(new NavigationDrawer.DrawerCallback() {
            @Override
            public void onMenuItemClick(int viewId) {
                ids.add(viewId);
            }
        });
        drawer.onClick(item);
        // The clicked view's id is passed on unchanged.
        assertEquals(Arrays.asList(R.id.menu), ids);
    }
}
