package com.jallalor.mds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.jallalor.mds.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** C90Application's list of open screens, which the base screen reads for the top one. */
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
}
