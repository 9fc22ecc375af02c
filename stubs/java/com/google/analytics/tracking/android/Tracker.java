/*
 * Stand-in for the Google Analytics v2 tracker type (not served here).
 */
package com.google.analytics.tracking.android;

/**
 * Empty, unlike the library's Tracker with its send methods.
 */
public class Tracker {
}
