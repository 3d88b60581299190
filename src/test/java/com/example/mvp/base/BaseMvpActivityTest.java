/*
 * Robolectric tests that run two screens through their lifecycle and check how the MVP base joins
 * presenter, model and view. Each test builds its activity with setup(), which runs create, start
 * and resume, and then inspects the presenter that results.
 */
package com.example.mvp.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.mvp.view.activity.impl.ClearActivity;
import com.example.mvp.view.activity.impl.RequestPermissionActivity;

import app.presenter.ConnectionPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The MVP bases start first-commit screens: a BaseMvpActivity creates its presenter, which creates
 * its model (app.mvp.presenter = presenters, app.presenter = models), and releases them on destroy;
 * an MvpNothingActivity starts with its layout and no presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMvpActivityTest {

    /**
     * Runs before each test, so AndroidHost is handed the SxtService class before any activity is
     * built.
     */
    @org.junit.Before
    public void startChatService() {
        com.ljs.sxt.AndroidHost.provideService(com.shsy.syimpro.service.SxtService.class);
    }

    @Test
    public void mvpScreenCreatesPresenterAndModelAndDetachesOnDestroy() {
        ActivityController<ClearActivity> controller = Robolectric.buildActivity(ClearActivity.class).setup();
        ClearActivity activity = controller.get();
        // The presenter holds the activity itself as its view, so the view is attached by the end
        // of setup.
        assertSame(activity, activity.getPresenter().getView());
        assertTrue(activity.getPresenter().getModel() instanceof ConnectionPresenter);
        // Destroy must come after pause and stop, in lifecycle order; the presenter outlives the
        // activity, so its view can still be read afterwards.
        controller.pause().stop().destroy();
        assertNull(activity.getPresenter().getView());
    }

    @Test
    public void nothingScreenStartsWithItsLayoutAndNoPresenter() {
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        assertNotNull(activity.getContentView());
        // setup() has set a content view, yet no presenter exists for this screen.
        assertNull(activity.getPresenter());
    }
}
