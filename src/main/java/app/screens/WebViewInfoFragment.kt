/*
 * Shows one web page under a title taken from the arguments. onViewCreated sets up the WebView,
 * sends link navigation to UiHelper.handleWebUrl, and either restores saved page state or loads
 * the url argument. The WebView reference is held from onViewCreated until onDestroyView, and
 * saving state and back handling use it only while it is set.
 */
package app.screens

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.navigation.NavigatorCallbacks
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper

/**
 * A web page inside the app (terms, privacy policy, a web tile): its title over the page, and a
 * close button. mailto:, tel: and the app's own deep links go where UiHelper.handleWebUrl sends them;
 * other links load in the page.
 */
class WebViewInfoFragment : BaseFragment() {
    /**
     * Copied into menuItemKey in onCreate, so it must be set before the fragment is created.
     */
    var menuKey: String? = null
    private var webView: WebView? = null

    override val title: String?
        get() = arguments?.getString(ARG_TITLE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openingAttributes = arguments?.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        menuItemKey = menuKey
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_webview_info, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val titleView = view.findViewById<TextView>(R.id.fragment_webview_info_title)
        titleView.text = title
        // A null or empty title hides the title row rather than leaving a blank gap.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val web = view.findViewById<WebView>(R.id.fragment_webview_info_webview)
        webView = web
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                UiHelper.handleWebUrl(view, android.net.Uri.parse(url))
        }
        val url = args.getString(ARG_URL)
        // Saved state wins over the url argument, so after recreation the page the user had
        // reached comes back instead of the start url.
        if (savedInstanceState != null) {
            web.restoreState(savedInstanceState)
        } else if (url != null) {
            web.loadUrl(url)
        }
        // The tap casts screenCallbacks to NavigatorCallbacks, so the host must implement it or
        // the cast throws.
        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            (screenCallbacks as NavigatorCallbacks).onWebViewInfoFragmentCloseButtonPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /** Back goes back in the page's own history first. */
    override fun handleOnBackPressed(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        // False leaves the back press to the caller once the page history is empty or the view is
        // gone.
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the destroyed view's WebView.
        webView = null
    }

    companion object {
        const val ARG_TITLE = "webview.title"
        const val ARG_URL = "webview.url"
        const val ARG_SSO = "webview.sso"
        const val ARG_EXPECT_NAVIGATION_EVENTS = "webview.expectNavigationEvents"
        const val ARG_DISPLAY_ATTRIBUTES = "webview.displayAttributes"
    }
}
