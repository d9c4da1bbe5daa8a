package com.jallalor.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallalor.mds.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** C90Application's list of open screens: what the top screen is and which one closes last-in. */
@RunWith(RobolectricTestRunner.class)
public class C90ApplicationTest {

    @Test
    public void screenJoinsTheListOnCreateAndLeavesItOnDestroy() {
        C90Application app = C90Application.getInstance();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertSame(controller.get(), app.getTopActivity());
        controller.pause().stop().destroy();
        assertFalse(app.activities.contains(controller.get()));
    }

    @Test
    public void finishLastActivityClosesTheTopScreenOnly() {
        C90Application app = C90Application.getInstance();
        app.activities.clear();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        app.addActivity(first);
        app.addActivity(second);
        assertSame(second, app.getTopActivity());

        app.finishLastActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals(1, app.activities.size());
        assertSame(first, app.getTopActivity());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void noTopScreenWhenNoneIsOpen() {
        C90Application.getInstance().activities.clear();
        C90Application.getInstance().getTopActivity();
    }
}
