// Stand-in for Google Mobile Ads' AdSize: the banner size the start screen asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);

	private final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
