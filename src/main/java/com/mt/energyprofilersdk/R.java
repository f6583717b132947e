package com.mt.energyprofilersdk;

public final class R {

    private R() {
        //no instance
    }

}
