// Stands in for Google Play services' Fitness (play-services-fitness): the Fit APIs that a
// GoogleApiClient is built with, and their entries, backed by an in-process history.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api<Void> HISTORY_API = new Api<>();
    public static final Api<Void> CONFIG_API = new Api<>();
    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final ConfigApi ConfigApi = new ConfigApi();

    private Fitness() {
    }
}
