// Stand-in for Google Fit's Fitness entry point: the APIs a GoogleApiClient is built with, and the
// in-memory History and Config services of the stand-in.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
	public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
	public static final Api CONFIG_API = new Api("Fitness.CONFIG_API");
	public static final HistoryApi HistoryApi = new HistoryApi();
	public static final ConfigApi ConfigApi = new ConfigApi();

	private Fitness() {
	}
}
