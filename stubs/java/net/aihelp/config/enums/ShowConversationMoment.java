// Stand-in for the AIHelp support SDK: not the real library.
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS
}
