package com.garrifen.isoland2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvadex.isoland2.cn";
  public static final String BUILD_TYPE = "releasev2";
  public static final String FLAVOR = "taptap";
  public static final int VERSION_CODE = 314;
  public static final String VERSION_NAME = "2.1.7";
}
