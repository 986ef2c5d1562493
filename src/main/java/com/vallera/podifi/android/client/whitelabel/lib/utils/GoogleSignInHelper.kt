/*
 * Starts Google sign-in from a MainActivityView and turns the login reply into UI and session
 * changes. startSignIn builds sign-in options that ask for an ID token and email, picks a sign-in
 * intent and launches it for a result under requestCode. LoginListener handles the later
 * LoginConsumerMessage: it hides progress, then either completes the login through the activity's
 * navigator or shows an error and logs the user out. Both look the activity up through a weak
 * reference on each use, so a released activity turns every call into a no-op.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.SignInIntents
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.model.Consumer
import java.lang.ref.WeakReference
import timber.log.Timber

class GoogleSignInHelper(activity: MainActivityView) {
    val activityRef = WeakReference(activity)
    var signInState = SignInState()
    /**
     * The activity's result handling has to compare against this same value to recognise the
     * sign-in reply.
     */
    val requestCode = 22532

    class SignInState

    /**
     * The two outcomes LoginListener reports through the activity's navigator: refusal because the
     * device may not be used, and a finished login with its Consumer.
     */
    interface GoogleSignInCallback {
        fun onGoogleSignInConfirmConsumerDeviceNotAllowed()
        fun onGoogleSignInComplete(consumer: Consumer)
    }

    /**
     * Handles the result of logging a consumer in with a Google account.
     */
    class LoginListener(activity: MainActivityView) : MessageListener<LoginConsumerMessage> {
        val activityRef = WeakReference(activity)

        /**
         * Progress is hidden for every message type before branching, including types that fall
         * into the empty else branch. If the activity is gone, the message is only logged. Every
         * failure branch ends with resetLoginState, so any logged-in state is cleared.
         */
        override fun onMessage(loginConsumerMessage: LoginConsumerMessage) {
            Timber.d("Got login callback message type:%s", loginConsumerMessage.type)
            activityRef.get()?.run {
                hideProgress()

                when (loginConsumerMessage.type) {
                    LoginConsumerMessage.Type.SUCCESS -> {
                        val consumer = loginConsumerMessage.consumer
                        // Persistent services start before the navigator is told, and the external
                        // login type is stored afterwards. whiteLabelApplication!! throws if the
                        // application reference is null.
                        whiteLabelApplication!!.startPersistentServices()
                        activityRef.get()?.navigator?.onGoogleSignInComplete(consumer)

                        whiteLabelApplication!!.userPrefs.setExternalLoginType(2)
                    }
                    LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED -> {
                        // Unlike the success branch, this requires the navigator to be set;
                        // a null callback throws here.
                        navigator!!.onGoogleSignInConfirmConsumerDeviceNotAllowed()
                        resetLoginState()
                    }
                    LoginConsumerMessage.Type.FAILED_NO_CONNECTION -> {
                        UiHelper.showErrorMessage(
                            R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION,
                            loginConsumerMessage,
                            context
                        )
                        resetLoginState()
                    }
                    LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS -> {
                        UiHelper.showErrorMessage(
                            R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS,
                            loginConsumerMessage,
                            context
                        )

                        resetLoginState()
                    }
                    LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN -> {
                        UiHelper.showErrorMessage(
                            R.string.EE_LOGIN_REGISTER_FAILED_INVALID_ACCESS_TOKEN,
                            loginConsumerMessage,
                            context
                        )

                        resetLoginState()
                    }
                    LoginConsumerMessage.Type.FAILED -> {
                        UiHelper.showErrorMessage(
                            R.string.EE_LOGIN_REGISTER_FAILED,
                            loginConsumerMessage,
                            context
                        )

                        resetLoginState()
                    }
                    else -> {}
                }
            }
        }

        /**
         * Logs out only when the user prefs report a logged-in state. A missing activity,
         * application or prefs object makes this a no-op.
         */
        fun resetLoginState() {
            activityRef.get()?.run {
                whiteLabelApplication?.run {
                    userPrefs?.run {
                        if (isLoggedIn()) {
                            logout()
                        }
                    }
                }

            }
        }
    }

    fun startSignIn() {
        activityRef.get()?.let { activity ->
            val context = activity.context

            val clientId =
                StringUtils.getString(context, R.string.google_signin_client_id)
            Timber.d("client id = %s", clientId)
            // The client id from the string resource is passed to requestIdToken, together with
            // requestEmail, on top of the default sign-in options.
            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            builder.requestIdToken(clientId)
            builder.requestEmail()
            val gso = builder.build()

            val googleSignInClient = GoogleSignIn.getClient(context, gso)

            // Pick the sign-in intent that matches the available sign-in implementation
            val clientContext = googleSignInClient.applicationContext
            val implementation = googleSignInClient.signInImplementation()
            // A zero implementation value throws NullPointerException out of startSignIn, so
            // nothing is launched.
            if (implementation == 0) {
                throw NullPointerException()
            }
            val intent: Intent
            // The value is shifted down by one before comparing. 3 gives 2 and sets the
            // APPAUTH_SIGN_IN action. 4 gives 3 and keeps the intent's default action. Any other
            // nonzero value gets the NO_IMPL action. All three branches build the intent from the
            // same client context and API options.
            if (implementation - 1 != 2) {
                if (implementation - 1 != 3) {
                    val options = googleSignInClient.apiOptions
                    SignInIntents.logger.d("getNoImplementationSignInIntent()")
                    intent = SignInIntents.create(clientContext, options)
                    intent.action = "com.google.android.gms.auth.NO_IMPL"
                } else {
                    intent = SignInIntents.create(clientContext, googleSignInClient.apiOptions)
                }
            } else {
                val options = googleSignInClient.apiOptions
                SignInIntents.logger.d("getFallbackSignInIntent()")
                intent = SignInIntents.create(clientContext, options)
                intent.action = "com.google.android.gms.auth.APPAUTH_SIGN_IN"
            }

            // The result comes back to the activity under requestCode; nothing in this class reads
            // it.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
