// Stand-in for AIHelp's ConversationIntent (not the real library).
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT
}
