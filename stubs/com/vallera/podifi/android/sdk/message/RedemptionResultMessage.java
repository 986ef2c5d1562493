// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to redeeming a scanned code.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.RedemptionResult;

public class RedemptionResultMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final RedemptionResult redemptionResult;

    public RedemptionResultMessage(Type type, RedemptionResult redemptionResult) {
        this.type = type;
        this.redemptionResult = redemptionResult;
    }

    public Type getType() {
        return type;
    }

    public RedemptionResult getRedemptionResult() {
        return redemptionResult;
    }
}
