package com.normetra.worldtviptvbox.api;

import org.json.JSONObject;

/**
 * The current licence request: its random session id and the panel's last reply.
 */
public class ApiSession {
    /**
     * Static: one value for the whole process, null until a request sets it.
     */
    public static String sessionId;
    public static JSONObject jsonResponse;
}
