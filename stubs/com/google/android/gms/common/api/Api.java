// Stands in for Google Play services' Api (play-services-basement): names one API that a
// GoogleApiClient is built with; O is the API's options type.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
