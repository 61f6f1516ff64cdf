// Stands in for Google Play services' Api (play-services-basement): one API that a GoogleApiClient
// is built with; O is the API's options type.
package com.google.android.gms.common.api;

public final class Api<O> {
}
