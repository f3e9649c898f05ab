package com.alvatro.launcher.service;

/**
 * Events posted on EventBus. VersionUpdate carries the server's newer version as its data.
 */
public enum MessageEvent {
    ACTION_PACKAGE_ADDED,
    ACTION_PACKAGE_REPLACED,
    ACTION_PACKAGE_REMOVED,
    VersionUpdate;

    private Object data;

    public Object getData() {
        return data;
    }

    public MessageEvent setData(Object data) {
        this.data = data;
        return this;
    }
}
