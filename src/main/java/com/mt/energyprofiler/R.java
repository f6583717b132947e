package com.mt.energyprofiler;

public final class R {

    private R() {
        //no instance
    }

}
