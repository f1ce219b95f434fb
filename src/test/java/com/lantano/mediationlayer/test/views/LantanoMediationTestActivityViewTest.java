package com.lantano.mediationlayer.test.views;

import static com.lantano.mediationlayer.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.plugin.unity.UnityPlugin;
import com.lantano.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LantanoMediationTestActivityViewTest {


    @Test
    public void initListsTheSetUpAndARowShowsItsAd() throws Exception {
        BackendStandIn.start(new File("stubs/data/setup.json"), new File("stubs/data/ads.json"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlugin.setLogging(true);
        UnityPlugin.initTest(host, "demo-app", true);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // dashboard activity from that intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        final Activity dashboard = Robolectric.buildActivity(LantanoMediationTestActivityView.class, intent).setup().get();
        final ListView list = dashboard.findViewById(R.id.listView);
        final TextView console = dashboard.findViewById(R.id.text_console);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least three rows and the banner load line, since both fill in
                // asynchronously.
                return list.getAdapter().getCount() >= 3 && console.getText().toString().contains("Load: BANNER Lantano true");
            }
        });
        assertTrue(console.getText().toString().contains("Init: true"));

        // A null convertView makes the adapter build a fresh row for the first entry.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lantano", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(dashboard.getResources().getColor(R.color.color_yes), ((TextView) row.findViewById(R.id.available)).getCurrentTextColor());
        // The first row offers a banner button but no rewarded one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.banner).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rewarded).getVisibility());
        row.findViewById(R.id.banner).performClick();
        ViewGroup content = dashboard.findViewById(android.R.id.content);
        // Checked without waiting, so the banner click must add its view to the content before
        // performClick returns.
        assertEquals(2, content.getChildCount());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return console.getText().toString().contains("Show: BANNER Lantano");
            }
        });

        dashboard.findViewById(R.id.button_clear).performClick();
        assertEquals("", console.getText().toString());
    }
}
