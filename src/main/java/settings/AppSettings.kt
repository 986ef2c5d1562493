package settings

import android.content.Context
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.sdk.model.Configuration

/**
 * The channel's settings as the app reads them (what AppCache hands out as configuration,
 * config, settings and the application's appSettings): login, registration, feed, card and
 * theme settings, each with the default used when the channel does not set it.
 */
open class AppSettings(context: Context, configuration: Configuration?) :
    app.settings.SettingsStore(context, configuration) {

    /** Colours the channel overrides, by theme colour name; built once by [ThemeHolder]. */
    var colourOverrides: MutableMap<String, String>? = null

    /** The theme built from these settings. */
    val themeHolder: ThemeHolder by lazy { ThemeHolder(context, this) }

    /** Which fields consumers log in with, e.g. "email" or "username". */
    val loginType: String?
        get() = text("loginType")

    val facebookLoginEnabled: Boolean
        get() = flag("facebookLogin", false)

    val isGoogleLoginEnabled: Boolean
        get() = flag("googleLogin", false)

    val isNewLayoutEnabled: Boolean
        get() = flag("newLayout", false)

    val isBarcodeInverted: Boolean
        get() = flag("barcodeInverted", false)

    /** Width over height of a feed hero image. */
    val heroAspectRatio: Double
        get() = decimal("heroAspectRatio", 1.6)

    /** Width over height of a card image in the lists. */
    val cardAspectRatio: Double
        get() = decimal("cardAspectRatio", 1.6)

    /** Width over height of a reward card image. */
    val aspectRatio: Double
        get() = decimal("aspectRatio", 2.0)

    /** The border around feed images, in pixels. */
    val imageBorderWidth: Int
        get() = decimal("imageBorderWidth", 0.0).toInt()

    fun termsUrl(): String? = text("termsUrl")

    fun privacyPolicyUrl(): String? = text("privacyPolicyUrl")

    /** The registration form's fields, comma separated; empty means nothing to register with. */
    fun registrationFields(): String? = text("registrationFields")

    /** Consumer attributes the registration requires, e.g. "site". */
    fun requiredAttributes(): List<String> =
        (text("requiredAttributes") ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /** The site search radius, in kilometres. */
    fun searchRadius(): Double = decimal("searchRadius", 50.0)

    fun hasMembershipCard(): Boolean = flag("membershipCard", false)

    fun isInternational(): Boolean = flag("international", false)

    fun isFeedEnabled(): Boolean = flag("feedEnabled", false)

    /** Whether a push's badge count is shown on the wallet tab and the launcher icon. */
    fun isBadgeEnabled(): Boolean = flag("badgeEnabled", true)

    /** Whether saving an item moves the wallet badge. */
    fun isMyStuffCountEnabled(): Boolean = flag("myStuffCountEnabled", false)

    fun isPassbookEnabled(): Boolean = flag("passbookEnabled", false)

    fun isHeronEnabled(): Boolean = flag("heronEnabled", false)

    fun minimumPasswordScore(): Int = decimal("minimumPasswordScore", 0.0).toInt()

    fun getShareText(): String = text("shareText") ?: ""

    fun getLocationCount(): Int = decimal("locationCount", 0.0).toInt()

    fun getBeaconId(): String? = text("beaconId")

    fun getBarcodeType(): String? = text("barcodeType")

    fun getBarcodeOptions(): String? = text("barcodeOptions")

    /** The height of the home carousel, in dp. */
    fun getCarouselHeight(): Double = decimal("carouselHeight", 200.0)

    /** How long to wait before an alert is read aloud, in milliseconds. */
    fun getAlertSpeechDelay(): Long = decimal("alertSpeechDelay", 0.0).toLong()

    /** Where the point of a pointed hero image sits, as a share of its height. */
    fun getPointHeightPosition(): Double = decimal("pointHeightPosition", 0.0)

    private fun text(key: String): String? = preferences.get(key)?.toString()

    private fun flag(key: String, default: Boolean): Boolean {
        return when (val value = preferences.get(key)) {
            is Boolean -> value
            is String -> value.equals("true", ignoreCase = true)
            else -> default
        }
    }

    private fun decimal(key: String, default: Double): Double {
        return when (val value = preferences.get(key)) {
            is Number -> value.toDouble()
            is String -> value.trim().toDoubleOrNull() ?: default
            else -> default
        }
    }
}
