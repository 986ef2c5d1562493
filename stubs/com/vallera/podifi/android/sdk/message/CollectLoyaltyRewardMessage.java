// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to collecting a reward tier of a loyalty scheme.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.RewardTier;

public class CollectLoyaltyRewardMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final RewardTier rewardTier;

    public CollectLoyaltyRewardMessage(Type type, RewardTier rewardTier) {
        this.type = type;
        this.rewardTier = rewardTier;
    }

    public Type getType() {
        return type;
    }

    public RewardTier getRewardTier() {
        return rewardTier;
    }
}
