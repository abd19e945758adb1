/*
 * Stand-in for Google Play services' connection result (see GoogleApiClient). The stand-in client
 * always connects, so it never hands one out.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
