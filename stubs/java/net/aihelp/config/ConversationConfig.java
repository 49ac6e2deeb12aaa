// Stand-in for the AIHelp support SDK: not the real library.
package net.aihelp.config;

public class ConversationConfig {
    final boolean alwaysShowHumanSupportButtonInBotPage;

    ConversationConfig(boolean alwaysShowHumanSupportButtonInBotPage) {
        this.alwaysShowHumanSupportButtonInBotPage = alwaysShowHumanSupportButtonInBotPage;
    }

    @Override
    public String toString() {
        return "humanSupportButton=" + alwaysShowHumanSupportButtonInBotPage;
    }

    public static class Builder {
        private boolean alwaysShowHumanSupportButtonInBotPage;

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            alwaysShowHumanSupportButtonInBotPage = show;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(alwaysShowHumanSupportButtonInBotPage);
        }
    }
}
