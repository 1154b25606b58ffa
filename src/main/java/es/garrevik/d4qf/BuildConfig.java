package es.garrevik.d4qf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
