package ir.zallario.cakebank_candoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
