// Stand-in for the AIHelp support SDK: not the real library.
package net.aihelp.config;

public class UserConfig {
    final String userTags;
    final String userName;
    final String customData;

    UserConfig(String userTags, String userName, String customData) {
        this.userTags = userTags;
        this.userName = userName;
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "tags=" + userTags + " name=" + userName + " data=" + customData;
    }

    public static class Builder {
        private String userTags;
        private String userName;
        private String customData;

        public Builder setUserTags(String tags) {
            userTags = tags;
            return this;
        }

        public Builder setUserName(String name) {
            userName = name;
            return this;
        }

        public Builder setCustomData(String data) {
            customData = data;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userTags, userName, customData);
        }
    }
}
