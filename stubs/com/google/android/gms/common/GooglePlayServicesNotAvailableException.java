// Stand-in for the Google Play services error when the services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
