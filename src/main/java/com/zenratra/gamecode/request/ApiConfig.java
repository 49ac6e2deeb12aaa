package com.zenratra.gamecode.request;

public class ApiConfig {

    public static String getApiVersion() {
        return "2.0";
    }

    protected static String buildUrl(ApiConfig.Endpoint suffix) {
        return " https://gamecode.example/gamecode" + suffix.getName();
    }

    public static int getPlatform() {
        return 1;
    }

    public enum Endpoint {
        QUERY("/list"),
        ACTIVATE("/activate");
        private final String name;

        Endpoint(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
