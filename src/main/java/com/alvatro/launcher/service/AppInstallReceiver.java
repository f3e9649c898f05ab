/*
 * Maps the three package broadcasts to the matching MessageEvent and posts it on the default
 * EventBus with the package name attached. Any other action is ignored.
 */
package com.alvatro.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes package added, replaced and removed broadcasts on to EventBus, carrying the package name.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageEvent event;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            event = MessageEvent.ACTION_PACKAGE_ADDED;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            event = MessageEvent.ACTION_PACKAGE_REPLACED;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            event = MessageEvent.ACTION_PACKAGE_REMOVED;
        } else {
            // Actions other than added, replaced and removed post nothing.
            return;
        }
        // The intent data is a package: URI, and its scheme-specific part is the bare package
        // name. Enum constants are shared, so setData overwrites whatever the previous post of the
        // same event carried.
        EventBus.getDefault().post(event.setData(intent.getData().getSchemeSpecificPart()));
    }
}
