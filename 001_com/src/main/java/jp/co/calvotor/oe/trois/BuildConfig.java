package jp.co.calvotor.oe.trois;

public final class BuildConfig {

	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
