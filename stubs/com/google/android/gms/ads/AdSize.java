// Stand-in for Google Mobile Ads' AdSize: the banner size the start screen asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize LARGE_BANNER = new AdSize();
}
