package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void providersReadTheVersionFiles() {
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.sgame.AppInitProvider");
        assertEquals("android", AppInfo.getChannel());
        assertEquals("11711711", AppInfo.getClientVersion());
    }
}
