/*
 * Stores in a static field the package of each window that comes to the front, for other code to
 * read.
 */
package com.alvatro.launcher.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Records the package of the window in front, which AppUtil.topPackage() returns.
 */
public class MyAccessibilityService extends AccessibilityService {
    /**
     * Static so readers need no service instance; null until the first qualifying event arrives.
     */
    public static String topPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes that carry a package update the value; all other events are
        // ignored.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            topPackage = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }
}
