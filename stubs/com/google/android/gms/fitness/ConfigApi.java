// Stands in for Google Fit's ConfigApi (play-services-fitness): disabling Fit revokes the app's
// access, which is granted again at the next connection of a client.
package com.google.android.gms.fitness;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    ConfigApi() {
    }

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        Log.i("ConfigApi", "disableFit");
        return new PendingResult<>(Status.SUCCESS);
    }
}
