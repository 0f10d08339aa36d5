// Stand-in for AIHelp's FaqConfig (not the real library).
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {

    private final ShowConversationMoment mShowConversationMoment;
    private final ConversationConfig mConversationConfig;

    private FaqConfig(ShowConversationMoment showConversationMoment, ConversationConfig conversationConfig) {
        mShowConversationMoment = showConversationMoment;
        mConversationConfig = conversationConfig;
    }

    public ShowConversationMoment getShowConversationMoment() {
        return mShowConversationMoment;
    }

    public ConversationConfig getConversationConfig() {
        return mConversationConfig;
    }

    public static class Builder {
        private ShowConversationMoment mShowConversationMoment = ShowConversationMoment.ALWAYS;
        private ConversationConfig mConversationConfig = new ConversationConfig.Builder().build();

        public Builder setShowConversationMoment(ShowConversationMoment showConversationMoment) {
            mShowConversationMoment = showConversationMoment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            mConversationConfig = conversationConfig;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(mShowConversationMoment, mConversationConfig);
        }
    }
}
