package com.onesignal;

/**
 * Stand-in for OneSignal 3.x's OSNotificationOpenResult (com.onesignal:OneSignal, not served): what
 * a tapped notification hands to the opened-handler. The stand-in never makes one.
 */
public class OSNotificationOpenResult {
}
