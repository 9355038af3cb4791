package com.galleto;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestSupport {

    @Test
    public void starts() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        launchToTips();
        System.out.println("rows=" + tipsList().getAdapter().getCount());
        assertTrue(tipsList().getAdapter().getCount() > 3);
    }
}
