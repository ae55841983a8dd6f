// aapt makes no BuildConfig; this plain file stands in for the one an Android build generates.
package com.tellezo.ebazaar;

public final class BuildConfig {
    public static final int VERSION_CODE = 1;
}
