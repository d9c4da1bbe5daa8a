package com.jallalor.mds.sdk.obdproject.obdpresenter;

import android.app.Activity;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.sdk.obdproject.view.IOBDDataStreamAndDTCView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The station's data stream session: the presenter reads the data stream on a timer while the adapter
 * is linked, and the station's requests reach it as frames (OBDDataStreamAndDTCPresenter.handleReceiveData).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class OBDDataStreamAndDTCPresenterTest {

    private static class View implements IOBDDataStreamAndDTCView {
        @Override public void updateView() { }
        @Override public void OBDQuitSystemSuccess(String content, int command) { }
        @Override public void updateTextView(int index, int code) { }
        @Override public void isHaveDataStream(boolean isHaveDataStream) { }
    }

    /** The live threads of scheduled executors, as the presenter's read timer is. */
    private static long timerThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    @After
    public void tearDown() {
        DemoVehicle.close();
    }

    @Test
    public void stopAndQuitFromTheStationEndsTheReadTimer() throws Exception {
        DemoVehicle.linkVehicle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OBDDataStreamAndDTCPresenter presenter = new OBDDataStreamAndDTCPresenter(activity, new ArrayList<>(),
                "IMS_HJG_C60", PreferenceStore.getInstance(activity, "shared_file"), new View());
        long before = timerThreads();
        presenter.startReadDataStream();
        DemoVehicle.until(() -> timerThreads() > before);

        // the station's frame 0x0E: stop sending and quit
        presenter.handleReceiveData(new byte[]{0x0E, 0x00, 0x04, 0x12});
        DemoVehicle.until(() -> timerThreads() == before);
    }
}
