package com.elnorix.callAnnouncer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
