package com.alvatro.launcher.util;

import com.alvatro.launcher.api.HttpUtil;

import org.json.JSONObject;

/**
 * The server's replies: {"code": 200, "body": {...}} is a good one.
 */
public class LinkedTreeMapUtil {
    public static boolean CodeOk(JSONObject reply) {
        return "200".equals(HttpUtil.getValue(reply, "code"));
    }
}
