/*
 * Runs the service-area flow from end to end. A GPS fix is simulated and the geocoder is given a
 * place at the same coordinates. ServiceAreaActivity then opens SelectAddressActivity from its
 * area row, and the first listed place is tapped. Its result is handed back to the area screen,
 * which should show the place in its area text and address field. The location and the geocoder
 * are primed before either screen is built, because the place list is awaited right after the
 * select screen starts.
 */
package com.jallalor.mds.storeInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.SDKInitializer;
import com.jallalor.mds.PhoneGeocoder;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The service area picked on the map screen: SelectAddressActivity lists the places the phone's geocoder gives
 * at the fix, and the one picked fills the service area's province, city, district and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class SelectAddressActivityTest {

    @Test
    public void thePlaceAtTheFixIsListedAndPicked() {
        Application app = RuntimeEnvironment.getApplication();
        // Stops the shared helper's location updates before the test's own fix is simulated, so
        // the screens start from a stopped helper.
        LocationHelper.getInstance(app).stopLocation();
        // Fine location is granted on the shadow application; without it the Android location APIs
        // refuse location requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        // The simulated fix has the same coordinates as the place registered with PhoneGeocoder on
        // the next line, so a reverse lookup at the fix finds that place.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        PhoneGeocoder.place(22.54, 113.95, "广东省", "深圳市", "南山区", "科技南路");
        // The Baidu map SDK is initialized before any activity that uses it is built.
        SDKInitializer.initialize(app);
        ServiceAreaActivity area = Robolectric.buildActivity(ServiceAreaActivity.class,
                new Intent(app, ServiceAreaActivity.class).putExtras(new Bundle())).setup().get();

        area.findViewById(R.id.area_linear).performClick();
        // The area row starts SelectAddressActivity for a result. The recorded intent both builds
        // that screen and is matched again when its result is delivered.
        ShadowActivity.IntentForResult started = shadowOf(area).getNextStartedActivityForResult();
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, started.intent)
                .setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the main looper is run until the adapter holds at
        // least one item.
        MainLooperWait.until(() -> list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay the list out here; without this call getChildAt(0) would be
        // null.
        list.layout(0, 0, 720, 1280);
        assertEquals("科技南路", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.address_select_item_ll).performClick();
        // The select screen's result code and intent reach the area activity under the same
        // request intent it started with.
        shadowOf(area).receiveResult(started.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());

        // The area text joins province, city and district with spaces, while the address field
        // runs them together with the street and no separator.
        assertEquals("广东省 深圳市 南山区", ((TextView) area.findViewById(R.id.area_text)).getText().toString());
        assertEquals("广东省深圳市南山区科技南路", ((MultiEditInputView) area.findViewById(R.id.multiedit)).getContentText());
    }
}
