package com.zenratra.auth.m;

/**
 * 第三方账号类型
 */
public enum SType {
    QQ("qq"),
    WECHAT("wechat"),
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String name;

    SType(String name) {
        this.name = name;
    }

    /**
     * The name sent to the server as the social type.
     */
    public String getName() {
        // UserStore saves this name in its JSON, so changing it stops saved users from loading
        // with their type.
        return name;
    }
}
