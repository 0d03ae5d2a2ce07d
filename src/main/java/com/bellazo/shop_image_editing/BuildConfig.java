package com.bellazo.shop_image_editing;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.bellazo.shop_image_editing";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 37;
    public final static String VERSION_NAME = "1.3.8";
}
