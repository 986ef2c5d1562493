/*
 * Waits for a consumer update to finish and then starts consumer verification. On a success
 * message it passes the stored listener and verification to the SDK, so that listener, not this
 * one, receives the verification result; any other outcome shows the first-stage verification
 * error to the user.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import app.screens.BaseFragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.PodifiSdk;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.UpdateConsumerMessage;
import com.vallera.podifi.android.sdk.model.ConsumerVerification;

public final class ConsumerVerificationListener implements MessageListener
{
    /* Member data */
    public final PodifiSdk sdk;
    public final MessageListener listener;
    public final ConsumerVerification verification;
    public final WhiteLabelApplication application;
    public final BaseFragment fragment;

    /* Constructors */
    public ConsumerVerificationListener(final PodifiSdk sdk,
                                        final MessageListener listener,
                                        final ConsumerVerification verification,
                                        final WhiteLabelApplication application,
                                        final BaseFragment fragment)
    {
        this.sdk = sdk;
        this.listener = listener;
        this.verification = verification;
        this.application = application;
        this.fragment = fragment;
    }

    /* Message listener method override */
    @Override
    public final void onMessage(final Object message)
    {
        // Unchecked cast: a message of any other class throws ClassCastException here.
        final UpdateConsumerMessage updateMessage = (UpdateConsumerMessage)message;
        if (updateMessage.getType() == UpdateConsumerMessage.Type.SUCCESS)
        {
            sdk.verifyConsumer(listener, verification);
        }
        else
        {
            // The text comes from the application's resources and is shown in the fragment's
            // context, which is null when the fragment is detached.
            UiHelper.showMessage(StringUtils.getString(application, R.string.EE_VERIFY_OFFER_ERROR_STAGE_1), fragment.getContext());
        }
    }
}
