package com.hti.cvscope;

import static org.junit.Assert.assertNotNull;



import com.renberio.camtechfpv.ActCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class ScreensTest {
    @Test
    public void launcherOpens() {
        ActCtrl act = Robolectric.buildActivity(ActCtrl.class).setup().get();
        assertNotNull(act);
    }
}
