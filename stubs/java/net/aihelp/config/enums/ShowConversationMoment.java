// Stand-in for AIHelp's ShowConversationMoment (not the real library).
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS
}
