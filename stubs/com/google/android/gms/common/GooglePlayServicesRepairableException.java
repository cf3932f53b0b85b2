// Stand-in for the Google Play services error when the services need repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
