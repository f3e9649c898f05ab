/*
 * Declares one no-argument callback method, onClick, for callers to implement.
 */
package com.alvatro.launcher.activity.fragment;

public  interface Callback {
    public void onClick();
}
