package com.privotix.unityplugin.multinetwork;

public final class R {

    private R() {
    }

}
