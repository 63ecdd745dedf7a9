package com.dalnevo.reader.account;

import android.widget.TextView;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.view.activity.AboutUsActiivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutUsActivityTest extends AppTestCase {

    @Test
    public void aboutShowsVersionAndDebugInfo() throws Exception {
        // The debug text is compared with App.deviceToken, so it must be set before the activity
        // reads it.
        idleUntil(() -> App.deviceToken != null);
        // Set before the activity is built. The debug text is expected to show exactly this value.
        String device = androidId();
        AboutUsActiivty activity = Robolectric.buildActivity(AboutUsActiivty.class).setup().get();
        assertEquals("版本：1.0", ((TextView) activity.findViewById(R.id.activity_aboutus_version)).getText().toString());
        activity.findViewById(R.id.activity_aboutus_root).performLongClick();
        assertEquals("android id: " + device + "\ndevice token: " + App.deviceToken + "\nversion code: 1\n",
                ((TextView) activity.findViewById(R.id.aboutus_debug_info)).getText().toString());
        activity.findViewById(R.id.activity_aboutus_root).performClick();
        // isFinishing is only checked after the main looper has run what the click posted.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
