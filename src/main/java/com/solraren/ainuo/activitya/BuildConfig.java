package com.solraren.ainuo.activitya;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
