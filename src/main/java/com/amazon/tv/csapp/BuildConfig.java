package com.amazon.tv.csapp;

public final class BuildConfig {
    /** 
     * Whether this is a debug build or not. 
     */
    public static final boolean DEBUG = false;

}
