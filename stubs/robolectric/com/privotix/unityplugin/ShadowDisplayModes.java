package com.privotix.unityplugin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for a device's display. Robolectric's displays list no supported modes, while a
 * device's display always lists at least the mode it runs in; that mode is answered here.
 */
@Implements(Display.class)
public class ShadowDisplayModes extends ShadowDisplay {

    @RealObject
    private Display display;

    @Implementation
    protected Display.Mode[] getSupportedModes() {
        Display.Mode[] modes = reflector(DisplayReflector.class, display).getSupportedModes();
        return modes.length > 0 ? modes : new Display.Mode[]{display.getMode()};
    }

    @ForType(Display.class)
    interface DisplayReflector {
        @Direct
        Display.Mode[] getSupportedModes();
    }
}
