// Stand-in for Google Play services location (play-services-base's Api): own code, only what the app calls.
package com.google.android.gms.common.api;

/**
 * A Play-services API that a {@link GoogleApiClient} is built with.
 */
public final class Api {
}
