package com.dalmevo.sfriends;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.dalmevo.sfriends";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 109;

  public static final String VERSION_NAME = "10.9";
}
