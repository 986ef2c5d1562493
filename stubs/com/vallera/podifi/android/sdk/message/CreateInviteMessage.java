// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to creating an invite.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Invite;

public class CreateInviteMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final Invite invite;

    public CreateInviteMessage(Type type, Invite invite) {
        this.type = type;
        this.invite = invite;
    }

    public Type getType() {
        return type;
    }

    public Invite getInvite() {
        return invite;
    }
}
