// Stand-in for the nend mediation adapter of Google Mobile Ads.
package com.google.ads.mediation.nend;

public class NendAdapter {
	public enum InterstitialType {
		TYPE_NORMAL
	}
}
