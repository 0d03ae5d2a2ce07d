// Stand-in for Google Mobile Ads' AdRequest: holds the mediation extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		networkExtras = builder.networkExtras;
	}

	public static class Builder {
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
