/*
 * Wraps the player API's JSON reply, which LoginRequester and ServerLoader build from the fetched
 * text. The two nested views each keep their sub-object and read a field afresh on every getter
 * call, so a getter never fails on a missing key. UserInfo and ServerInfo can only be created
 * inside this package.
 */
package com.normetra.worldtviptvbox.model.callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPTV server's player API reply: user_info and server_info, each null when the reply lacks it.
 */
public class ApiResponse {
    private final UserInfo userInfo;
    private final ServerInfo serverInfo;

    /**
     * optJSONObject also returns null when the key holds something other than an object, such as a
     * string. That case therefore also leaves the matching getter returning null.
     */
    public ApiResponse(JSONObject json) {
        JSONObject user = json.optJSONObject("user_info");
        JSONObject server = json.optJSONObject("server_info");
        userInfo = user == null ? null : new UserInfo(user);
        serverInfo = server == null ? null : new ServerInfo(server);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public static class UserInfo {
        private final JSONObject json;

        UserInfo(JSONObject json) {
            this.json = json;
        }

        /**
         * optInt gives 0 when auth is missing or not numeric, so a 0 cannot tell an absent field
         * from one set to 0.
         */
        public int getAuth() {
            return json.optInt("auth");
        }

        public String getStatus() {
            // optString gives an empty string for a missing key and the text form of other values.
            // Numbers such as exp_date or max_connections therefore come back as strings.
            return json.optString("status");
        }

        public String getUsername() {
            return json.optString("username");
        }

        public String getPassword() {
            return json.optString("password");
        }

        public String getExpDate() {
            return json.optString("exp_date");
        }

        public String getIsTrial() {
            return json.optString("is_trial");
        }

        public String getActiveCons() {
            return json.optString("active_cons");
        }

        public String getCreatedAt() {
            return json.optString("created_at");
        }

        public String getMaxConnections() {
            return json.optString("max_connections");
        }

        /**
         * Builds a new list on every call. A missing key, or one that does not hold an array,
         * gives an empty list, and items that are not strings come back as their text.
         */
        public List<String> getAllowedOutputFormats() {
            List<String> formats = new ArrayList<>();
            JSONArray array = json.optJSONArray("allowed_output_formats");
            for (int i = 0; array != null && i < array.length(); i++) {
                formats.add(array.optString(i));
            }
            return formats;
        }
    }

    public static class ServerInfo {
        private final JSONObject json;

        ServerInfo(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            return json.optString("url");
        }

        /**
         * The port is returned as text, for example a numeric 8080 comes back as "8080".
         */
        public String getPort() {
            return json.optString("port");
        }
    }
}
