/*
 * Builds the account service's request URLs by appending a RequestType path to one base URL, and
 * supplies the content type and platform name to callers in this package.
 */
package com.zenratra.auth.session;

/**
 * 账号服务接口地址
 */
public class AuthEndpoints {

    public enum RequestType {
        REGISTER("register"),
        LOGIN("login"),
        SOCIAL_LOGIN("social"),
        BIND("bind"),
        UNBIND("unbind"),
        UPDATE_USER_INFO("update"),
        FETCH("fetch");

        private final String path;

        RequestType(String path) {
            this.path = path;
        }
    }

    private static final String BASE_URL = "https://auth.example/auth/v1/";

    /**
     * Plain concatenation: LOGIN gives BASE_URL plus "login", so BASE_URL must keep its trailing
     * slash.
     */
    static String getUrl(RequestType requestType) {
        return BASE_URL + requestType.path;
    }

    /**
     * Every request body is a serialized protobuf message.
     */
    static String getContentType() {
        return "application/x-protobuf";
    }

    static String getPlatform() {
        return "android";
    }
}
