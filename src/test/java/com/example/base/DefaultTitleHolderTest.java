package com.example.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ljs.sxt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The base screens' title bar (layout_title) shows what the screen's ActivityConfig hooks say, and
 * its buttons call the screen's hooks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultTitleHolderTest {

    /** A screen's hooks: title "Room", right side in text mode (2) with "Edit", back click not closing. */
    private static class Screen implements ActivityConfig {
        /**
         * These counters record how many times each hook was called, and the clicks are checked
         * against them.
         */
        int backNavigations, navigationClicks, confirms;
        public String getTitleText() { return "Room"; }
        public int getTitleBarMode() { return 0; }
        public int getPageType() { return 1; }
        public int getTitleBarStyle() { return 0; }
        /**
         * With back disabled, a back click must call onBackNavigation only, never
         * onNavigationClick.
         */
        public boolean isBackEnabled() { return false; }
        public boolean shouldShowBackButton() { return true; }
        public String getTitleBarSubtitle() { return ""; }
        public int getBackIconRes() { return R.drawable.icon_title_back; }
        public int getTitleBarBackgroundColor() { return 0; }
        public void onNavigationClick() { navigationClicks++; }
        public void onBackNavigation() { backNavigations++; }
        public void onConfirm() { confirms++; }
        public int getStatusStyle() { return 0; }
        public int getNetworkState() { return 0; }
        public int getLoadingStyle() { return 3; }
        public int getRetryStyle() { return 3; }
        public String getEmptyText() { return ""; }
        public String getDefaultText() { return ""; }
        /**
         * An icon is named here so that the check below proves text mode hides it anyway.
         */
        public int getRightIconRes() { return R.drawable.icon_title_back; }
        public String getConfirmText() { return "Edit"; }
        public boolean isRightViewVisible() { return true; }
        /**
         * Mode 2 puts the right side in text mode.
         */
        public int getRightActionCount() { return 2; }
        public int getLeftActionType() { return 0; }
    }

    @Test
    public void titleBarShowsTheScreensHooksAndCallsThemBack() {
        View title = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_title, null);
        Screen screen = new Screen();
        DefaultTitleHolder holder = new DefaultTitleHolder(screen);
        // bindViews returns false if layout_title lacks the holder's views.
        assertTrue(holder.bindViews(title));
        // The views show nothing from the hooks until updateAll has run.
        holder.updateAll();

        assertEquals("Room", holder.textCenter.getText().toString());
        assertEquals(View.VISIBLE, holder.textRight.getVisibility());
        assertEquals("Edit", holder.textRight.getText().toString());
        // Text mode hides the icon even though the screen names one.
        assertEquals(View.GONE, holder.imageRight.getVisibility());

        holder.imageBack.performClick();
        holder.textRight.performClick();
        assertEquals(1, screen.backNavigations);
        // isBackEnabled() false: the back click does not also close the page.
        assertEquals(0, screen.navigationClicks);
        assertEquals(1, screen.confirms);

        // Mode 3 hides the right side.
        holder.updateRight(3);
        assertEquals(View.GONE, holder.textRight.getVisibility());
    }
}
