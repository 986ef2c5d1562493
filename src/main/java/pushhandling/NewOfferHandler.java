package pushhandling;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.PushMessage;

/**
 * Handles a push that reports a change on the server: for a new offer the wallet is read again
 * from the server, so the offer shows without the user refreshing.
 */
public final class NewOfferHandler {
    public final WhiteLabelApplication application;
    public final PushMessage message;
    public final PushAction action;

    public NewOfferHandler(WhiteLabelApplication application, PushMessage message, PushAction action) {
        this.application = application;
        this.message = message;
        this.action = action;
    }

    public void handle() {
        switch (action) {
            case NEW_OFFER:
                application.searchWallet();
                break;
        }
    }
}
