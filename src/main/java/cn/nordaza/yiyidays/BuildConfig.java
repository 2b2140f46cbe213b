package cn.nordaza.yiyidays;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
