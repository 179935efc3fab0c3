package co.dalvania.procleaner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
