package com.privotix.unityplugin.commonhttp;

public final class R {

  private R() {}
}
