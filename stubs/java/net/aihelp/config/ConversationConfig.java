// Stand-in for AIHelp's ConversationConfig (not the real library).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {

    private final ConversationIntent mConversationIntent;
    private final String mStoryNode;

    private ConversationConfig(ConversationIntent conversationIntent, String storyNode) {
        mConversationIntent = conversationIntent;
        mStoryNode = storyNode;
    }

    public ConversationIntent getConversationIntent() {
        return mConversationIntent;
    }

    public String getStoryNode() {
        return mStoryNode;
    }

    public static class Builder {
        private ConversationIntent mConversationIntent = ConversationIntent.BOT_SUPPORT;
        private String mStoryNode = "";

        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            mConversationIntent = conversationIntent;
            return this;
        }

        public Builder setStoryNode(String storyNode) {
            mStoryNode = storyNode;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(mConversationIntent, mStoryNode);
        }
    }
}
