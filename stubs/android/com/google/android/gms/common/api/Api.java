/*
 * Stand-in for a Google Play services API that a GoogleApiClient is built with (see
 * GoogleApiClient).
 */
package com.google.android.gms.common.api;

public final class Api {
}
