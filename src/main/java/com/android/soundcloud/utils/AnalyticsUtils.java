/*
 * Hands every caller one lazily created instance guarded by the class lock; only the first call's
 * context reaches the constructor. A page view becomes a single info log line.
 */
package com.android.soundcloud.utils;

import android.content.Context;

/**
 * No analytics service is linked into this build: each page view the screens report is only
 * logged through CommonLog.
 */
public class AnalyticsUtils {

	private static final String TAG = "AnalyticsUtils";
	private static AnalyticsUtils sInstance;

	private AnalyticsUtils(Context context) {
	}

	public static synchronized AnalyticsUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsUtils(context);
		}
		return sInstance;
	}

	public void trackPageView(String pageUrl) {
		CommonLog.i(TAG, "Page view: " + pageUrl);
	}
}
