package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.DialogInterface
import android.widget.EditText
import app.screens.BaseFragment
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.sdk.PodifiSdk
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.ConsumerVerification
import timber.log.Timber

/**
 * The "verify" button of the verification dialog: stores the e-mail address (or phone number)
 * typed on the consumer, then, once that update succeeded, asks the server to send the
 * verification (see ConsumerVerificationListener); the result goes to the listener.
 */
class VerifyClickListener(
    private val fragment: BaseFragment,
    private val editor: EditText,
    private val verifyEmail: Boolean,
    private val consumer: Consumer,
    private val sdk: PodifiSdk,
    private val listener: MessageListener<VerifyConsumerMessage>,
    private val application: WhiteLabelApplication,
    private val countryCode: String?
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    val value = editor.text?.toString()?.trim() ?: ""
    if (value.isEmpty()) return
    Timber.d("Verifying %s (country %s)", if (verifyEmail) "e-mail" else "phone", countryCode)
    val builder = Consumer.Builder(consumer)
    if (verifyEmail) builder.setEmail(value) else builder.setPhoneNumber(value)
    val verification = if (verifyEmail) ConsumerVerification.email() else ConsumerVerification.sms()
    sdk.updateConsumer(ConsumerVerificationListener(sdk, listener, verification, application, fragment), builder.build())
  }
}
