/*
 * Stand-in for Crashlytics (crash reporting is a service not run here): the kit that
 * Fabric.with starts.
 */
package com.crashlytics.android;

public class Crashlytics {
}
