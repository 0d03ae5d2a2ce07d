// Stand-in for the nend mediation adapter's extras builder: puts the given values in a Bundle.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public class NendExtrasBundleBuilder {
	private final Bundle bundle = new Bundle();

	public NendExtrasBundleBuilder setUserId(String userId) {
		bundle.putString("key_user_id", userId);
		return this;
	}

	public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType type) {
		bundle.putString("key_interstitial_type", type.name());
		return this;
	}

	public NendExtrasBundleBuilder setNativeAdsType(NendMediationAdapter.FormatType type) {
		bundle.putString("key_native_ads_format_type", type.name());
		return this;
	}

	public Bundle build() {
		return new Bundle(bundle);
	}
}
