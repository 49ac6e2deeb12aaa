/*
 * Supplies the request settings used by RequestHelper: the API version string, platform number 1,
 * and endpoint URLs formed by appending an Endpoint path to one fixed base.
 */
package com.zenratra.gamecode.request;

public class ApiConfig {

    public static String getApiVersion() {
        return "2.0";
    }

    protected static String buildUrl(ApiConfig.Endpoint endpoint) {
        return " https://gamecode.example/gamecode" + endpoint.getPath();
    }

    public static int getPlatform() {
        return 1;
    }

    public enum Endpoint {
        QUERY("/list"),
        ACTIVATE("/activate");
        private final String path;

        Endpoint(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
