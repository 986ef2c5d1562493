package com.vallera.podifi.android.client.whitelabel.lib.azure

import app.navigation.NavigatorCallbacks
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/** Builds the request for a login through the identity service. */
object LoginRequestFactory {

    @JvmStatic
    fun create(application: WhiteLabelApplication, callbacks: NavigatorCallbacks): AzureHelper.LoginRequest {
        return AzureHelper.LoginRequest(application, callbacks)
    }
}
