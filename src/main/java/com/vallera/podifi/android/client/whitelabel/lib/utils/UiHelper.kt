/*
 * Groups the app's UI helpers in one stateless object, apart from the shared snackbar queue.
 * Window changes (immersive full screen, cutout margins) are applied to the main activity's
 * window. Messages and other UI work pass through runOnMainThread or the snackQueue executor, so
 * they can be called from any thread. Card screens use the ZXing-based barcode encoder, the
 * grouped barcode footer and pulse animators that callers must cancel. Hero images get text and
 * counter drawers from the nested stamp styles, which read theme colors, tags, sites and wallet
 * cards from the application cache.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.InputType
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import checks.Preconditions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.widget.LoginButton
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MembershipCardActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.ShowMessageRunnable
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder.ThemeColor
import com.vallera.podifi.android.sdk.PodifiSdk
import com.vallera.podifi.android.sdk.message.BaseMessage
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageScreen
import com.vallera.podifi.android.sdk.model.HeroImageSettings
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.OfferAvailability
import com.vallera.podifi.android.sdk.model.OpeningHour
import country.CountryCode
import dialogs.ViewDialogListener
import app.ui.content.BottomSheetHelper
import drawing.DrawerHolder
import drawing.LoyaltyDrawer
import drawing.LoyaltyDrawerStyle
import drawing.TextDrawer
import drawing.TextDrawerStyle
import app.screens.BaseFragment
import app.screens.HeroImagesFragment
import app.screens.ViewActionListener
import lifecycle.ActivityWindowRunnable
import app.navigation.NavigatorCallbacks
import phone.CountryCodes
import review.ReviewFlowListener
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Class with static helper methods related to UI
 */
object UiHelper {
    /**
     * The one SnackbarHelper shared by every caller of this object. showSnackbar does not display
     * a snackbar itself; it hands each one to this queue's executor inside a SnackRunnable, so the
     * order of display is left to the queue.
     */
    @JvmField
    val snackQueue = SnackbarHelper()

    /**
     * Push the view below the display cutout when the cutout leaves too little room beside it.
     */
    @JvmStatic
    fun adjustForDisplayCutout(view: View) {
        // Before Android P there is no display cutout API, so the view keeps its layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        var cutoutRect: Rect? = null
        val insets = view.rootWindowInsets
        if (insets != null) {
            val cutout = insets.displayCutout
            if (cutout != null) {
                // Only the first bounding rectangle is considered, so a cutout with several
                // rectangles is judged by that one alone.
                cutoutRect = cutout.boundingRects[0]
            }
        }
        if (cutoutRect != null) {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // The horizontal room the view needs is its layout width plus both side margins. For
            // MATCH_PARENT or WRAP_CONTENT the width field is negative (-1 or -2), so in practice
            // only the margins count then.
            val requiredWidth = layoutParams.width + layoutParams.rightMargin + layoutParams.leftMargin
            // Compares the space to the right of the cutout with that need. Example: a root 1080
            // px wide with the cutout's right edge at 600 leaves 480 px. A 400 px view with 50 px
            // margins on each side needs 500 px, so it is moved down.
            if (view.rootView != null && view.rootView.width - cutoutRect.right < requiredWidth) {
                val topMargin = layoutParams.topMargin
                // The safe top inset is added to the current top margin. Each call that takes this
                // branch therefore stacks another inset on top of the one already there.
                layoutParams.topMargin = getCutoutTopInset(view) + topMargin
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * Show app rating prompt.
     */
    @JvmStatic
    fun requestAppRating(activity: WhiteLabelMainActivity?, app: WhiteLabelApplication?) {
        // Runs only when the consumer's rateApp flag is true; a missing consumer counts as false.
        if (app != null && app.getConsumer()?.rateApp == true
            && activity != null
        ) {
            try {
                // Prefers the application context for the review manager and falls back to the
                // activity itself.
                var context = activity.applicationContext
                if (context == null) {
                    context = activity
                }
                val reviewManager = ReviewManagerFactory.create(context)
                val reviewFlowTask = reviewManager.requestReviewFlow()
                // ReviewFlowListener receives the completed request and the activity to launch the
                // flow from. The request is asynchronous, so this method returns before any prompt
                // appears.
                reviewFlowTask.addOnCompleteListener(
                    ReviewFlowListener(
                        reviewManager,
                        activity
                    )
                )

                // Clears rateApp right after the flow is requested, without waiting for its
                // result. The prompt is therefore requested at most once per time the flag is set,
                // even if the flow fails.
                val updatedConsumer = Consumer.Builder(app.getConsumer())
                    .setRateApp(false)
                    .build()
                app.sdk.updateConsumer(ConsumerUpdateFields.ALL, updatedConsumer)
            } catch (e: Resources.NotFoundException) {
                Timber.e(e, "App name not found")
            }
        }
    }

    /**
     * Enable top and bottom of activity screen.
     */
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun exitFullScreen(activity: WhiteLabelMainActivity?, shouldRevealBottomMenu: Boolean) {
        // The activity must be non-null, since both branches dereference it with !!. Keyboard
        // hiding is skipped on tablets.
        if (!AppUtils.isTablet()) {
            activity!!.hideKeyboard()
        }
        val decorView = activity!!.window.decorView
        // Zero clears every system UI flag that enterFullScreen set, which brings back the status
        // and navigation bars.
        decorView.systemUiVisibility = 0
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 0 is the default cutout mode, undoing the SHORT_EDGES mode set on entry. The
            // attributes are assigned back so the window applies it.
            val attribs = activity.window.attributes
            attribs.layoutInDisplayCutoutMode = 0
            activity.window.attributes = attribs
        }

        // The bottom menu that enterFullScreen hid comes back only when the caller asks for it.
        if (shouldRevealBottomMenu) {
            activity.showBottomMenu()
        }
    }

    /**
     * Disable top and bottom of activity screen.
     */
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun enterFullScreen(activity: WhiteLabelMainActivity?) {
        // While a bottom sheet is present the screen is left as it is, and the bottom menu stays
        // visible.
        if (BottomSheetHelper.hasBottomSheet(activity)) {
            return
        }
        if (activity == null) {
            Timber.w("Could not enable full window as activity reference is null")
            return
        }
        val decorView = activity.window.decorView
        // Immersive sticky mode hides both bars; an edge swipe shows them for a while without
        // leaving the mode. The LAYOUT_* flags lay content out as if the bars were absent, so the
        // content does not jump when the bars reappear.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // Only above P is the window also laid out in the full screen area; on P itself just the
        // cutout mode below applies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attribs = activity.window.attributes
            // SHORT_EDGES lets content extend into the cutout on the short edges of the screen.
            // The attributes must be assigned back for the window to apply the change.
            attribs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity.window.attributes = attribs
        }
        // Pairs with showBottomMenu in exitFullScreen, which runs only when shouldRevealBottomMenu
        // is true.
        activity.hideBottomMenu()
    }

    /** Show a message to user. */
    @JvmStatic
    fun showMessage(msg: String?, context: Context?) {
        if (context != null) {
            // ShowMessageRunnable does the display, and runOnMainThread runs it inline on the main
            // thread or posts it from any other thread. A null context drops the message without
            // any log.
            runOnMainThread(ShowMessageRunnable(context, msg))
        }
    }

    /** Show error message to user (handles error messages from backend). */
    @JvmStatic
    fun showErrorMessage(resId: Int, msg: BaseMessage, context: Context?) {
        // Error text sent by the backend takes priority. The local string resource is used only
        // when the message carries no error text.
        if (!StringUtils.isEmpty(msg.errorMessage)) {
            showMessage(msg.errorMessage, context)
        } else {
            showMessageResource(resId, context)
        }
    }

    /** Show message resID to user. */
    @JvmStatic
    fun showMessageResource(id: Int, context: Context?) {
        if (context == null) return
        // The string is resolved on the calling thread; only the display step moves to the main
        // thread.
        val msg = StringUtils.getString(context, id)
        runOnMainThread(ShowMessageRunnable(context, msg))
    }

    /** Do a pulse animation for an element (for indicating security feature) */
    @JvmStatic
    fun bindMembershipNumber(root: View, number: String): ValueAnimator {
        val membershipNoTv = root.findViewById<TextView>(R.id.membershipnumber_tv)
        membershipNoTv.text = number

        // The accessibility text is the label and the number, joined by one space.
        root.contentDescription = String.format("%s %s", StringUtils.getString(root.context, R.string.EE_REGISTER_MEMBERSHIP_NUMBER), number)
        val securitySquare = root.findViewById<View>(R.id.membershipnumber_securitysquare)
        // Each animation frame paints the square in the interpolated color, so it pulses between
        // the theme's background and primary colors.
        val listener = ValueAnimator.AnimatorUpdateListener { valueAnimator -> securitySquare.setBackgroundColor((valueAnimator.animatedValue as Int)) }
        // The returned animator is already running and repeats forever. The caller must keep it
        // and cancel it when the view goes away.
        return createPulseAnimator(root.context, listener)
    }

    /** Do a pulse animation for an element (for indicating security feature) */
    @JvmStatic
    fun bindMembershipPhoto(root: View, urlStr: String): ValueAnimator {
        val photoView = root.findViewById<ImageView>(R.id.membership_photo_iv)
        root.contentDescription = StringUtils.getString(root.context, R.string.EE_REGISTER_MEMBERSHIP_PHOTO)
        // Glide loads the image as a circle-cropped bitmap in the background. The pulse below
        // starts whether or not the image has loaded.
        Glide.with(root.context).asBitmap().load(urlStr)
            .apply(RequestOptions().circleCrop())
            .into(GlideTarget(photoView, photoView))
        // Requires the photo view's background to be a GradientDrawable; any other background
        // throws ClassCastException here. The pulsing ring is that drawable's stroke.
        val drawable = photoView.background as GradientDrawable

        // The dimension resource is returned in pixels and is truncated to an int when the stroke
        // is set.
        val strokeWidth = root.context.resources.getDimension(R.dimen.membership_photo_security_circle_stroke_width)

        val listener = ValueAnimator.AnimatorUpdateListener { valueAnimator ->
            drawable.setStroke(strokeWidth.toInt(), (valueAnimator.animatedValue as Int))
            // Invalidating redraws the view, so the new stroke color shows on every frame.
            photoView.invalidate()
        }
        return createPulseAnimator(root.context, listener)
    }

    /**
     * Color the positive button of an AlertDialog for its enabled and disabled states.
     *
     * @param alert Alert instance
     */
    @JvmStatic
    fun styleDialogButtons(alert: AlertDialog) {
        // A minus sign before a state attribute means "not in this state", so the second entry
        // matches a disabled button.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
        val colors = intArrayOf(Color.BLACK, Color.LTGRAY)
        // getButton returns null until the dialog has been created, and then nothing is styled.
        // showVerifyDialog calls this only after show().
        val button = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        if (button != null) {
            val primaryColor = ColorStateList(states, colors)
            button.setTextColor(primaryColor)
        }
    }

    /**
     * Create pulsating color change animation
     *
     * @param context  Android context
     * @param listener Callback function to update color with
     * @return Pulse animator
     */
    @JvmStatic
    fun createPulseAnimator(context: Context, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        // The theme holder comes from the application's configuration cache. The context's
        // application must be a WhiteLabelApplication, or the cast fails.
        val appTheme = lazy { (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder }
        val bgColor = appTheme.value.getColour(ThemeColor.background)
        val fadeColor = appTheme.value.getColour(ThemeColor.primary)
        // ArgbEvaluator interpolates each ARGB channel on its own, so the color moves smoothly
        // from background to primary.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), bgColor, fadeColor)
        // Each leg takes 1500 ms. With REVERSE and INFINITE the color goes from background to
        // primary and back every 3000 ms until the animator is cancelled.
        colorAnimation.duration = 1500
        colorAnimation.repeatCount = ValueAnimator.INFINITE
        colorAnimation.repeatMode = ValueAnimator.REVERSE
        colorAnimation.addUpdateListener(listener)
        // The animator is started before it is returned, so the listener receives frames at once.
        colorAnimation.start()
        return colorAnimation
    }

    /**
     * After application window is set up, do some actions for it.
     *
     * @param activity Activity
     */
    @JvmStatic
    fun postWindowSetup(activity: Activity?) {
        // Nothing is scheduled when the activity or its window is missing.
        if (activity != null && activity.window != null) {
            runOnMainThread(ActivityWindowRunnable(activity))
        }
    }

    /**
     * Executes the specified Runnable on the main thread.
     *
     * @param runnable the Runnable to execute
     */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs synchronously, before this call returns. From any
        // other thread it is posted to the main looper and runs later, so callers cannot rely on
        // its effects right after the call.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            // Each call creates a new Handler, but all of them post to the same main looper queue,
            // so posted runnables run in the order they were posted.
            val handler = Handler(Looper.getMainLooper())
            handler.post(runnable)
        }
    }

    /**
     * Return device width in pixels divided by the given ratio.
     *
     * @param hRatio Horizontal ratio
     * @param display      Display instance
     * @return Screen width divided by the ratio, or 0 for a ratio that is not positive
     */
    @JvmStatic
    fun getWidthRatio(hRatio: Double, display: Display): Double {
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        var wRatio = 0.0
        // Example: a 1080 px wide display with ratio 2.0 gives 540.0. A zero or negative ratio
        // returns 0.0 and no division takes place.
        if (hRatio > 0) wRatio = metrics.widthPixels / hRatio
        return wRatio
    }

    /**
     * Handle mail, phone and deep link URLs loaded in a web view.
     *
     * @param webView  web view.
     * @param uri URL.
     * @return true for custom load, false otherwise.
     */
    @JvmStatic
    fun handleWebUrl(webView: WebView?, uri: Uri?): Boolean {
        if (webView != null && uri != null) {
            try {
                val context = webView.context
                // The prefix match is case-sensitive, so an upper-case scheme falls through to the
                // deep-link branch.
                if (uri.toString().startsWith("mailto:")) {
                    // ACTION_SENDTO with a mailto URI targets mail apps, and the chooser lets the
                    // user pick one.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = uri
                    context.startActivity(
                        Intent.createChooser(
                            intent, StringUtils.getString(context, R.string.EE_FORGOT_PASSWORD_DONE)
                        )
                    )
                } else if (uri.toString().startsWith("tel:")) {
                    // ACTION_DIAL only fills in the dialer and places no call, so no call
                    // permission is needed.
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_DIAL, uri), StringUtils.getString(context, R.string.EE_ACTION_TITLE_CALL)
                        )
                    )
                } else {
                    // A deep link must match this host and have this value as its first path
                    // segment.
                    val testPackageSuffix = context.getString(R.string.deeplink_path)
                    Timber.d("Deep link test package suffix: %s, url: %s", testPackageSuffix, uri)
                    val host = context.getString(R.string.deeplink_host)
                    // A URI without a host throws here. The catch below turns that into false, so
                    // the web view loads the URL itself.
                    val uriHost = uri.host!!.lowercase(Locale.getDefault())
                    // The host comparison ignores case because both sides are lower-cased. The
                    // first path segment must equal deeplink_path exactly, case included.
                    if (uriHost == host.lowercase(Locale.getDefault()) && uri.pathSegments != null && uri.pathSegments.size > 0 && uri.pathSegments[0] == testPackageSuffix) {
                        val app = AppUtils.getApplication(webView.context)
                        val ref = app?.mainActivityRef
                        val activity = ref?.get()
                        if (activity != null) {
                            // When the app's main activity reference still yields an activity,
                            // that activity handles the URI in place.
                            activity.handleUri(uri)
                        } else {
                            // Otherwise the URI is forwarded by starting IntentForwardingActivity
                            // in this package, with the URI as the intent data.
                            val startIntent = Intent(Intent.ACTION_VIEW)
                            startIntent.setClassName(context.packageName, IntentForwardingActivity::class.java.name)
                            startIntent.data = uri
                            context.startActivity(startIntent)
                        }
                    } else {
                        // Returning false leaves any other URL for the web view to load normally.
                        return false
                    }
                }
            } catch (e: Exception) {
                // Any failure, including no app being available for an intent, is reported as not
                // handled.
                Timber.e(e, "Failed to handle url loading in web view")
                return false
            }
            // Reached only for mailto, tel and matching deep links that were started without an
            // exception.
            return true
        }
        return false
    }

    /**
     * Inflate a hero image web view item; on failure report it and return an empty view.
     */
    @JvmStatic
    fun inflateHeroWebViewItem(parent: ViewGroup?, inflater: LayoutInflater): View {
        try {
            // attachToRoot is false, so the parent only supplies layout params and the caller adds
            // the view.
            return inflater.inflate(R.layout.fragment_heroimages_webview_item, parent, false)
        } catch (e: InflateException) {
            Timber.e(e, "Failed to inflate")
            val context = inflater.context
            val app = AppUtils.getApplication(context)
            if (app != null) {
                // The exception is reported to Crashlytics only when the application can be
                // resolved from the inflater's context.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // An empty View lets list code carry on with a non-null view after inflation fails.
            return View(context)
        }
    }

    /**
     * Convert DP units to Pixels
     *
     * @param dp Size to convert
     * @return Converted size
     */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float {
        // densityDpi divided by the 160 dpi baseline gives the scale factor. Example: at 480 dpi,
        // 24 dp becomes 3.0 × 24 = 72 px.
        val density = context.resources.displayMetrics.densityDpi

        return density / 160f * dp
    }

    /**
     * Returns the full physical display size in pixels, including the areas the system bars cover.
     */
    @JvmStatic
    fun getRealDisplaySize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        return size
    }

    /**
     * Returns the display size available to apps, which can leave out system decoration such as
     * the navigation bar, so it may be smaller than getRealDisplaySize.
     */
    @JvmStatic
    fun getDisplaySize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    /**
     * Top safe inset of the display cutout, or 0 when there is none.
     */
    @JvmStatic
    fun getCutoutTopInset(view: View?): Int {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val insets = view.rootWindowInsets
            if (insets != null) {
                val cutout = insets.displayCutout
                if (cutout != null) {
                    // The safe inset is how far from the top content must stay to clear the
                    // cutout; adjustForDisplayCutout adds it to a top margin.
                    return cutout.safeInsetTop
                }
            }
        }
        return 0
    }

    /**
     * Reads the status bar height from the platform's own status_bar_height dimension.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val statusbarId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent. A fixed 24 is returned then, as a
        // raw pixel count that is not scaled by density.
        return if (statusbarId > 0) context.resources.getDimensionPixelSize(statusbarId) else 24
    }

    /**
     * Show a snackbar to the user, optionally with an action button.
     *
     * @param text      Show to user
     * @param buttonStr Text displayed on button
     * @param listener  Click callback
     */
    @JvmStatic
    fun showSnackbar(text: String?, view: View?, duration: Int, buttonStr: String?, listener: View.OnClickListener?) {
        // A null view or empty text is logged and nothing is shown.
        if (view == null || StringUtils.isEmpty(text)) {
            Timber.w("Tried to show empty snack (or use an empty view), not showing!")
            return
        }
        try {
            // text cannot be null here, because the emptiness check above returns for null.
            val snack = Snackbar.make(view, text!!, duration)
            val layout = snack.view
            layout.setBackgroundColor(layout.resources.getColor(R.color.snackbar_background))
            val textColor = view.resources.getColor(R.color.snackbar_textcolor)
            val textView: TextView? = layout.findViewById(R.id.snackbar_text)
            if (textView != null) {
                textView.setTextColor(textColor)
            } else {
                Timber.i("Snackbar text view is null!")
            }
            // The action button is reached through the snackbar's first child, cast to
            // SnackbarContentLayout. If that layout differs, the cast throws and the catch below
            // logs it.
            val actionButton = ((snack.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView
            // Without button text the action is hidden and its listener cleared, so no action from
            // earlier stays in place.
            if (TextUtils.isEmpty(buttonStr)) {
                actionButton.visibility = View.GONE
                actionButton.setOnClickListener(null)
                snack.setAction(null, null)
            } else {
                snack.setAction(buttonStr, listener)
            }

            ((snack.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(textColor)
            val queue = snackQueue
            Timber.d("Snack executing: %s", queue.describe(snack))
            // The zero delay queues the snackbar on the shared executor instead of showing it on
            // this thread. SnackRunnable receives the queue along with the snackbar.
            queue.executor.schedule(SnackRunnable(queue, snack), 0L, TimeUnit.MILLISECONDS)
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to show a snack message, %s", text)
        }
    }

    @JvmStatic
    fun showProfileChangesAlert(activity: WhiteLabelMainActivity?, onYes: Runnable) {
        // With a null activity no dialog is shown and onYes never runs.
        if (activity != null) {
            activity.lowerDialogManager.showDialog(
                object : ConfirmationListener {
                    override fun onCancel() {
                        // nop
                    }

                    // Only confirming runs onYes. Any exception it throws is logged and swallowed,
                    // so the dialog callback still returns normally.
                    override fun onConfirm() {
                        try {
                            onYes.run()
                        } catch (ex: Exception) {
                            Timber.e(ex, "Exception when calling on right button clicked")
                        }

                    }
                },
                StringUtils.getString(activity, R.string.EE_PROFILE_CHANGES_ALERT_TITLE),
                StringUtils.getString(activity, R.string.EE_PROFILE_CHANGES_ALERT_TEXT),
                StringUtils.getString(activity, R.string.EE_PROFILE_CHANGES_ALERT_CONFIRMATION_NO),
                StringUtils.getString(activity, R.string.EE_PROFILE_CHANGES_ALERT_CONFIRMATION_YES),
                false,
                ""
            )
        }
    }

    /**
     * Set touch listeners to hero images.
     */
    @JvmStatic
    fun bindVerificationTouch(fragment: HeroImagesFragment, image: HeroImage, view: View) {
        val app = fragment.whiteLabelApplication
        val consumer = app.getConsumer()
        // Verification is needed unless the image's method is NONE.
        val isVerificationRequiredFromDB = HeroImage.HeroVerificationMethod.NONE != image.verificationMethod
        // A verified phone counts only when the image asks for SMS, and likewise for email. A
        // consumer verified only by the other channel therefore still gets the touch listener. A
        // missing consumer counts as unverified.
        val isSMSVerified = HeroImage.HeroVerificationMethod.SMS == image.verificationMethod && consumer != null && consumer.smsVerified
        val isEmailVerified =
            HeroImage.HeroVerificationMethod.EMAIL == image.verificationMethod && consumer != null && consumer.emailVerified
        if (!isVerificationRequiredFromDB || isSMSVerified || isEmailVerified) {
            // if email or sms verified = true
            // hide email verify bar
            view.visibility = View.GONE
        } else {
            val touchListener = HeroTouchListener(fragment, image)
            view.setOnTouchListener(touchListener)
        }
    }

    /**
     * Shows a dialog for verifying the user's email or SMS
     *
     * @param verifyEmail                Whether the email address (instead of the phone number) is verified
     * @param navigator                  Navigator instance
     * @param app                        WhiteLabelApplication instance
     * @param fragment                   Current fragment
     * @param sdk                        PodifiSdk
     * @param verifyConsumerMessageBack  MessageListener Verify consumer call back
     */
    @JvmStatic
    fun showVerifyDialog(
        verifyEmail: Boolean, navigator: NavigatorCallbacks, app: WhiteLabelApplication,
        fragment: BaseFragment, sdk: PodifiSdk, verifyConsumerMessageBack: MessageListener<VerifyConsumerMessage>
    ) {
        // Without a logged-in consumer the not-logged-in dialog is shown instead, and
        // verifyConsumerMessageBack is never called.
        val consumer = sdk.consumer
        if (consumer == null) {
            navigator.showNotLoggedInDialog(R.string.EE_LOGIN_HERO_TITLE)
            return
        }
        val title: String
        val message: String
        val hint: String
        val initialValue: String?
        if (verifyEmail) {
            title = StringUtils.getString(app, R.string.EE_VERIFY_EMAIL_TITLE)
            message = StringUtils.getString(app, R.string.EE_VERIFY_EMAIL_BODY)
            hint = StringUtils.getString(app, R.string.EE_REGISTER_EMAIL)
            initialValue = consumer.email
        } else {
            title = StringUtils.getString(app, R.string.EE_VERIFY_SMS_TITLE)
            message = StringUtils.getString(app, R.string.EE_VERIFY_OFFER_ALERT_TEXT)
            hint = StringUtils.getString(app, R.string.EE_REGISTER_PHONE)
            initialValue = consumer.phoneNumber
        }
        // fragment.context!! requires the fragment to be attached; otherwise this throws.
        val builder = AlertDialog.Builder(fragment.context!!)
        // The view is inflated without a parent; the dialog takes it through setView.
        val view = fragment.layoutInflater.inflate(R.layout.alert_verify_user, null)
        builder.setView(view)
        builder.setTitle(title)
        builder.setMessage(message)
        val editor = view.findViewById<EditText>(R.id.editor)
        editor.hint = hint
        val countryCodes = CountryCodes().countries

        //Get user country code
        val defaultPhonePrefix = app.let {
            // The SIM's country ISO code in upper case. It is null when there is no telephony
            // service or the SIM reports no country.
            val telephonyManager = it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            telephonyManager?.simCountryIso?.uppercase(Locale.getDefault())
        }
        var countryCode: CountryCode? = null
        // Picks the first country whose ISO code equals the SIM code, ignoring case.
        for (registrationCountryCode in countryCodes) {
            val countryCodeCountry = registrationCountryCode.isoCode
            if (countryCodeCountry.equals(defaultPhonePrefix, true)) {
                countryCode = registrationCountryCode
                break
            }
        }
        val countryName = countryCode?.countryName

        if (!verifyEmail) {
            // The country label appears only for phone verification, and only when both the SIM
            // code and the country name are known.
            if (!StringUtils.isEmpty(defaultPhonePrefix) && !StringUtils.isEmpty(countryName)) {
                // Display country name
                val countryLabel = view.findViewById<TextView>(R.id.flagContainer)
                countryLabel.visibility = View.VISIBLE
                countryLabel.text = countryName
            }
            // An existing phone number is filled in with the cursor placed at its end; a null or
            // empty number leaves the field blank.
            if (initialValue != null && !initialValue.isEmpty()) {
                editor.setText(initialValue)
                editor.setSelection(initialValue.length)
            }
        } else {
            // The email path sets the stored address directly, even when it is null.
            editor.setText(initialValue)
        }
        // The phone keypad is used only for phone verification on non-QA servers. QA servers and
        // the email path get a text keyboard for email addresses.
        if (!app.isQaServer() && !verifyEmail) {
            editor.inputType = InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        } else {
            editor.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        builder.setNegativeButton(StringUtils.getString(app, R.string.EE_SET_PASSWORD_CANCEL_BUTTON), null)
        // VerifyClickListener receives the editor, consumer, SDK, callback and SIM country code,
        // so it reads the entered value only when the button is clicked.
        builder.setPositiveButton(
            StringUtils.getString(app, R.string.EE_VERIFY_OFFER_CONFIRM_BUTTON_TEXT),
            VerifyClickListener(
                fragment, editor, verifyEmail, consumer, sdk,
                verifyConsumerMessageBack, app, defaultPhonePrefix
            )
        )
        // show() both creates and displays the dialog; its buttons exist only after this call.
        val alert = builder.show()

        val context = builder.context
        if (context != null) {
            // The background drawable is replaced after show(), when the dialog's window exists.
            alert.window!!.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.dialog_background
                )
            )
        }

        // On every text change the validator sets the positive button's enabled state, and blank
        // text disables it.
        editor.addTextChangedListener(object : TextValidator(alert.getButton(AlertDialog.BUTTON_POSITIVE)) {
            public override fun isValid(text: CharSequence?): Boolean {
                return !StringUtils.isBlank(text)
            }
        })
        var setFocus = true
        // When touch exploration is on, focus is not moved to the field.
        if ((app.getSystemService(Context.ACCESSIBILITY_SERVICE) as android.view.accessibility.AccessibilityManager).isTouchExplorationEnabled) {
            setFocus = false
        }
        if (setFocus) {
            editor.requestFocus()
        }
        // The initial text was set before the validator was attached, so the validator
        // never saw it. A prefilled value therefore enables the button here directly.
        if (initialValue != null && initialValue.isNotEmpty()) {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
        }
        // Called after show(), because getButton needs the created dialog.
        styleDialogButtons(alert)
    }

    /**
     * Encode a barcode into a bitmap.
     *
     * @param barcode - barcode number
     * @param format - format of barcode (EAN128, CODE128, QRCODE, etc)
     * @param width - fixed width of image
     * @param height- fixed height of image
     * @return Bitmap of encoded barcode
     */
    @JvmStatic
    @Throws(WriterException::class)
    fun encodeBarcodeBitmap(
        barcode: String?,
        format: BarcodeFormat?,
        width: Int,
        height: Int
    ): Bitmap? {
        if (barcode == null) {
            return null
        }
        // A margin of 1 asks the writer for a one-module quiet zone instead of its own default.
        var hints: MutableMap<EncodeHintType, Any>? = EnumMap(EncodeHintType::class.java)
        hints!![EncodeHintType.MARGIN] = 1

        // check if any single character has value above 255
        var charset: String? = null

        for (i in barcode.indices) {

            // UTF-8 is requested only when some character is above 0xFF; otherwise the writer's
            // default character set applies. Example: "ABC123" keeps the default.
            if (barcode[i].code > 0xFF) {
                charset = "UTF-8"
                break
            }
        }
        if (charset != null) {
            hints!![EncodeHintType.CHARACTER_SET] = charset
        }

        val writer = MultiFormatWriter()
        val matrix: BitMatrix
        try {
            // An IllegalArgumentException from the writer, such as for content the format cannot
            // encode, yields null. A WriterException propagates to the caller, as the @Throws
            // annotation declares.
            matrix = writer.encode(barcode, format, width, height, hints)
        } catch (iae: IllegalArgumentException) {
            return null
        }

        // The bitmap takes the matrix's own dimensions, which the writer may set differently from
        // the requested ones.
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row, so point (x, y) sits at y × width + x. In a 3×2 matrix,
        // point (2, 1) is index 5.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals the width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Bind a barcode to a view.
     *
     * @param barcodeView  View where barcode should be shown on
     * @param barcode      Barcode to display
     * @param textColor    Color of the bottom text
     * @param barcodeStyle Style to be applied to barcode
     * @return View containing barcode
     */
    @JvmStatic
    fun bindBarcodeView(
        barcodeView: View,
        barcode: String?,
        textColor: Int,
        barcodeStyle: String?,
        barcodeBackClick: View.OnTouchListener?,
        splitBarcode: Boolean,
        hasCopyBarcode: Boolean,
        navigator: NavigatorCallbacks
    ): View {

        // QR code is the default format; only the style "ean128" switches it to CODE_128.
        var format = BarcodeFormat.QR_CODE
        Timber.i("Inflating barcode view ...")
        try {
            var barcodeImage: ImageView? = barcodeView.findViewById(R.id.card_barcode_iv)
            val copyButton: TextView? = barcodeView.findViewById(R.id.copy_button)
            // Check if enabled to add copy easy function to barcode
            if (barcodeView.resources.getBoolean(R.bool.add_copy_to_barcode)) {
                val whiteLabelApplication = barcodeView.context.applicationContext as WhiteLabelApplication
                val themeHolder = whiteLabelApplication.appCache.configuration.themeHolder
                val textSecondaryColor = themeHolder.getColour(ThemeColor.textSecondary)
                // copyButton!! requires copy_button in the layout, in both branches. Without it
                // the catch below ends binding before the barcode or footer is set.
                copyButton!!.setTextColor(textSecondaryColor)
                copyButton.background.setColorFilter(textSecondaryColor, PorterDuff.Mode.SRC_ATOP)
                if (hasCopyBarcode) {
                    val layoutParams = copyButton.layoutParams as ViewGroup.MarginLayoutParams
                    // The 12 dp bottom margin is converted to pixels, for example 36 px at density
                    // 3.0.
                    val yMarginSize = 12
                    val finalYMargin =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yMarginSize.toFloat(), barcodeView.resources.displayMetrics)
                    layoutParams.setMargins(0, 0, 0, finalYMargin.toInt())
                    copyButton.layoutParams = layoutParams
                }
                copyButton.setOnClickListener(ViewActionListener(barcodeView, barcode, 1))
            } else {
                copyButton!!.visibility = View.GONE
            }
            if (barcodeImage != null) {
                // Only the styles "ean128" or "qr", in any case, show an image; any other or null
                // style hides it.
                if (barcodeStyle != null && (barcodeStyle.lowercase(Locale.getDefault()) == "ean128" || barcodeStyle.lowercase(Locale.getDefault()) == "qr")) {
                    barcodeImage.visibility = View.VISIBLE
                    barcodeImage.setOnTouchListener(barcodeBackClick)
                    if (barcodeStyle.lowercase(Locale.getDefault()) == "ean128") {
                        format = BarcodeFormat.CODE_128
                    }
                    val barcodeHeightVal = barcodeView.context.resources.getInteger(R.integer.barcodeHeight)
                    // Adding 0.5 before truncating rounds to the nearest pixel. Example: density
                    // 2.0 and an integer resource of 100 give 200 px.
                    val barcodeHeight = (barcodeView.context.resources.displayMetrics.density * barcodeHeightVal + 0.5f).toInt()

                    // QR codes are square, while CODE_128 is twice as wide as it is tall, for
                    // example 400×200 from the height above.
                    val barcodeBitmap = encodeBarcodeBitmap(barcode, format, if (format == BarcodeFormat.QR_CODE) barcodeHeight else barcodeHeight * 2, barcodeHeight)
                    barcodeImage.setImageBitmap(barcodeBitmap)

                    // for Accessibility
                    barcodeView.contentDescription = String.format(StringUtils.getString(barcodeView.context, R.string.EE_AH_BARCODE), barcode)
                    val presenter = SearchPresenter(AppUtils.getApplication(barcodeView.context), navigator)
                    val bannerView = barcodeView.findViewById<BannerView>(R.id.banner_view)
                    if (bannerView != null) {
                        // The banner is bound through runOnMainThread, which runs inline when this
                        // is already the main thread.
                        runOnMainThread { presenter.bindBanner(bannerView) }
                    }
                } else {
                    barcodeImage.visibility = View.GONE
                }
            }

            val barcodeFooter = barcodeView.findViewById<TextView>(R.id.card_barcode_tv)
            if (splitBarcode) {
                // Split mode groups the characters with addReadabilitySpaces; otherwise the raw
                // barcode is shown.
                barcodeFooter.text = addReadabilitySpaces(barcode)
            } else {
                barcodeFooter.text = barcode
            }
            barcodeFooter.setTextColor(textColor)
            Timber.i("Inflating barcode view ... set barcode footer text to:" + barcode)
        } catch (ex: Exception) {
            Timber.e(ex, "Could not generate barcode!")
        }
        return barcodeView
    }

    /**
     * Insert spaces into a barcode string for readability.
     */
    @JvmStatic
    fun addReadabilitySpaces(inStr: String?): String? {
        val outStr: String?
        if (inStr != null) {
            val len = inStr.length
            // The group size is chosen by divisibility, checking 4, then 5, then 3. Examples:
            // length 12 uses groups of 4 even though 3 also divides it, length 10 uses 5, length 9
            // uses 3, and length 7 is left unchanged.
            outStr = if (len % 4 == 0) {
                addSpacesBaseOnLength(inStr, 4)
            } else if (len % 5 == 0) {
                addSpacesBaseOnLength(inStr, 5)
            } else if (len % 3 == 0) {
                addSpacesBaseOnLength(inStr, 3)
            } else {
                // Lengths divisible by none of 4, 5 or 3 are returned as they are. An empty string
                // takes the first branch and stays empty.
                inStr
            }
        } else {
            outStr = null
        }
        Timber.i("Processing string for readability, old:$inStr new:$outStr")
        return outStr
    }

    /**
     * Insert a space before every group of the given length.
     */
    private fun addSpacesBaseOnLength(inStr: String?, length: Int): String {
        val newOutput = StringBuilder()
        // inStr!! relies on addReadabilitySpaces passing only non-null strings.
        for ((index, ch) in inStr!!.toCharArray().withIndex()) {
            // A space also goes before index 0, so the result starts with a space. Example:
            // "12345678" with length 4 gives " 1234 5678".
            if (index % length == 0) {
                newOutput.append(" ")
            }
            newOutput.append(ch)
        }
        return newOutput.toString()
    }

    /**
     * Show the last used social login and offer to log in with it again.
     */
    @JvmStatic
    fun showLastLoginDialog(activity: WhiteLabelMainActivity, loginButton: LoginButton, view: View) {
        val builder = AlertDialog.Builder(activity)
        val app = activity.whiteLabelApplication
        val message: String
        // The external login type less one: 0 is Facebook and 1 is Google. Any other type shows
        // nothing.
        when (app.userPrefs.getExternalLoginType() - 1) {
            0 -> {
                // When this login type is disabled in the configuration, no dialog is shown.
                if (!app.appCache.configuration.facebookLoginEnabled) {
                    return
                }
                message = StringUtils.getString(app, R.string.EE_LAST_LOGIN_FACEBOOK)
                builder.setPositiveButton(StringUtils.getString(app, R.string.EE_ACTION_TITLE_OK), FacebookLoginClickListener(loginButton))
            }
            1 -> {
                if (!app.appCache.configuration.isGoogleLoginEnabled) {
                    return
                }
                message = StringUtils.getString(app, R.string.EE_LAST_LOGIN_GOOGLE)
                builder.setPositiveButton(StringUtils.getString(app, R.string.EE_ACTION_TITLE_OK), ViewDialogListener(view, 2))
            }
            else -> return
        }
        // The cancel button uses DismissGuard.INSTANCE as its listener.
        builder.setMessage(message).setNegativeButton(StringUtils.getString(app, R.string.EE_EDIT_ACCOUNT_TITLE_CANCEL), DismissGuard.INSTANCE)
        builder.create()
        builder.show()
    }

    /**
     * Create a drawable with all corners rounded by the given size.
     */
    @JvmStatic
    fun createRoundedShapeDrawable(cornerSize: Float?): MaterialShapeDrawable {
        // cornerSize must be non-null, since !! throws otherwise. All four corners get the same
        // rounded radius.
        val shapeModel = ShapeAppearanceModel().toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, cornerSize!!)
            .build()
        return MaterialShapeDrawable(shapeModel)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun bindOptionalText(textView: TextView, text: String?, hideIfEmpty: Boolean) {
        // Non-empty text is shown. Otherwise GONE frees the view's space and INVISIBLE keeps it.
        // When hidden, the view's earlier text is left in place.
        if (!StringUtils.isEmpty(text)) {
            textView.visibility = View.VISIBLE
            textView.text = text
        } else if (hideIfEmpty) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.INVISIBLE
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun bindOpeningHours(
        table: TextView,
        openingHours: Array<out TextView?>,
        openingHourValues: List<OpeningHour>?,
        showDefaultOpeningHours: Boolean
    ) {
        var showEmpty = true
        val context = table.context
        val closedText = StringUtils.getString(context, R.string.EE_OPENING_HOURS_CLOSED)

        // A null or empty list leaves showEmpty true, which hides the table and every row.
        if (openingHourValues != null && !openingHourValues.isEmpty()) {
            val row = StringBuilder()
            val valueCount = openingHourValues.size
            // Only min(values, views) rows are filled. Example: 7 values and 5 views fill 5 rows.
            val size = if (valueCount > openingHours.size) openingHours.size else valueCount
            // The table is visible by default once values exist, but any single row below can set
            // it back to hidden.
            showEmpty = false
            for (i in 0 until size) {
                val openingHour = openingHourValues[i]
                row.setLength(0)
                val extraText: String
                val timeText: String? = openingHour.startTime
                val endText: String? = openingHour.endTime

                if (timeText != null && endText != null) {
                    // "--:--" at either end marks a missing time. When showDefaultOpeningHours is
                    // false the row is left blank; when it is true the whole table is hidden.
                    if (timeText == "--:--" || endText == "--:--") {
                        if (!showDefaultOpeningHours) {
                            extraText = ""
                            row.append(extraText)
                        } else {
                            showEmpty = true
                        }
                    } else {
                        extraText = timeText
                        row.append(extraText)
                        row.append("-")
                        row.append(endText)
                    }
                } else {
                    // Without both times, only a start time of "Closed" shows the localized closed
                    // text; any other case hides the whole table.
                    if (timeText != null && timeText == "Closed") {
                        extraText = closedText
                        row.append(extraText)
                    } else {
                        showEmpty = true
                    }
                }

                // Each row's text is written even when the table ends up hidden. The entries of
                // openingHours must not be null.
                openingHours[i]!!.text = row.toString()
            }
        }

        // The visibility goes to every row view, including rows past the number of values, which
        // keep whatever text they had.
        if (showEmpty) {
            table.visibility = View.GONE
            for (text in openingHours) {
                text!!.visibility = View.GONE
            }
        } else {
            table.visibility = View.VISIBLE
            for (text in openingHours) {
                text!!.visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun bindBlackoutTimes(table: TextView, blackoutTimes: Array<TextView>, blackoutTimeValues: List<OfferAvailability>?) {
        val context = table.context
        val messageText = StringUtils.getString(context, R.string.EE_BLACKOUT_TIMES_MESSAGE)

        // A null list puts the message in the first row only.
        if (blackoutTimeValues != null) {
            val row = StringBuilder()
            val size = blackoutTimeValues.size
            val maxSize = blackoutTimes.size
            for (i in 0 until size) {
                // Stops once every row view has been filled.
                if (i >= maxSize) {
                    break
                }
                val blackoutTime = blackoutTimeValues[i]
                val timeText = blackoutTime.startTime
                val endText = blackoutTime.endTime
                row.setLength(0)
                // An entry missing its start or end puts the message in the first row and returns.
                // Rows written before it keep their times, and later rows are not touched.
                if (timeText == null || timeText.length <= 0 || endText == null || endText.length <= 0) {
                    blackoutTimes[0].text = messageText
                    return
                } else {
                    row.append(timeText)
                    // Rows read as "start - end".
                    row.append(" - ")
                    row.append(endText)
                }
                Timber.i("opening time:" + row.toString())
                blackoutTimes[i].text = row.toString()
            }
        } else {
            blackoutTimes[0].text = messageText
            return
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun setGrayscale(imageView: ImageView, enabled: Boolean) {
        if (enabled) {
            val colorMatrix = ColorMatrix()
            // Saturation 0 removes all color; setting the filter to null restores the original
            // colors.
            colorMatrix.setSaturation(0f)
            imageView.colorFilter = ColorMatrixColorFilter(colorMatrix)
        } else {
            imageView.colorFilter = null
        }
    }

    @JvmStatic
    fun bindHeroImage(target: AspectRatioPointedImageView, image: HeroImage) {
        val app = AppUtils.getApplication(target.context)
        val style = image.screen

        // The height position defaults to 0.0 and is replaced only when the pair reports a value.
        val themeLazyPair = ThemeLazyPair(app.applicationContext, app.getAppSettings().getPointHeightPosition())
        var pointHeightPosition: Double? = 0.0

        if (themeLazyPair.isPresent) {
            pointHeightPosition = themeLazyPair.value
        }

        var counterDrawer: DrawerHolder? = null
        // The counter overlay is built only for POINT and LOYALTY screens, and only when the
        // image's resource resolves to a loyalty scheme. Otherwise counterDrawer stays null.
        if (style === HeroImageScreen.POINT || style === HeroImageScreen.LOYALTY) {
            val loyaltyStyle = LoyaltyStampStyle(app, image.resource, image.settings)
            if (loyaltyStyle.loyaltyScheme != null) {
                val theme = (target.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
                val color = theme.getColour(ThemeColor.stampCounterBackground)
                val holder = DrawerHolder(color)

                if (style === HeroImageScreen.POINT) {
                    // POINT screens draw the counter as text, LOYALTY screens with a
                    // LoyaltyDrawer; both use the same style object.
                    holder.drawer = TextDrawer(loyaltyStyle)
                } else {
                    holder.drawer = LoyaltyDrawer(loyaltyStyle)
                }

                counterDrawer = holder
            }
        }

        val stampStyle: HeroStampStyle
        // WALLET screens use WalletStampStyle, whose total is the number of wallet cards.
        if (style === HeroImageScreen.WALLET) {
            stampStyle = WalletStampStyle(app, image)
        } else {
            stampStyle = HeroStampStyle(app, image.resource, image)
        }
        val drawer = TextDrawer(stampStyle)
        // Only the main text drawer gets the height position.
        drawer.heightPosition = pointHeightPosition
        // A null counterDrawer clears any drawer left from an earlier bind.
        target.setDrawer(counterDrawer)
        target.setTextDrawer(drawer)
    }

    /**
     * Holds the style of the text drawn over a hero image. Theme color, settings, screen and font
     * are read once at construction, while totals are computed on each call.
     */
    open class HeroStampStyle(
        @JvmField val application: WhiteLabelApplication,
        @JvmField val tagKey: String?,
        image: HeroImage
    ) : TextDrawerStyle {
        @JvmField val stampCounterColor: Int
        @JvmField val settings: HeroImageSettings
        @JvmField val screen: HeroImageScreen
        @JvmField val font: Typeface

        init {
            val theme = (application.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
            stampCounterColor = theme.getColour(ThemeColor.stampCounterBackground)
            settings = image.settings
            screen = image.screen
            // The font is loaded once per style object.
            font = TypefaceHolder(application).getTypeface()
        }

        final override fun getTypeface(): Typeface {
            return font
        }

        final override fun getVerticalAlign(): String {
            return settings.verticalAlign
        }

        final override fun getTextSize(): Float {
            // The text size (24 dp) and padding (8 dp) go through dpToPx, so they scale with
            // display density.
            return UiHelper.dpToPx(24f, application)
        }

        final override fun getTextAlign(): String {
            return settings.textAlign
        }

        final override fun getTextColor(): Int {
            val colorText: Int
            // A missing or empty textColour falls back to the stamp counter background color. Any
            // other value goes through Color.parseColor, which throws IllegalArgumentException for
            // a string it cannot parse.
            if (settings.textColour == null || settings.textColour.isEmpty()) {
                colorText = stampCounterColor
            } else {
                colorText = Color.parseColor(settings.textColour)
            }
            return colorText
        }

        final override fun getTextPadding(): Float {
            return UiHelper.dpToPx(8f, application)
        }

        /**
         * Returns the number of available sites as a string. It is "0" when tagKey is set but no
         * tag matches it.
         */
        open fun getTotal(): String {
            var result = "0"
            if (tagKey != null && !tagKey.isEmpty()) {
                val tags = application.appCache.getTags()
                var tagName: String? = null
                // The loop does not break, so when several tags share the key the last one's name
                // wins.
                for (t in tags) {
                    if (tagKey == t.tagKey) {
                        tagName = t.name
                    }
                }

                if (tagName != null) {
                    // The total counts only the branches left after Preconditions.filterAvailable.
                    val branches = Preconditions.filterAvailable(application.appCache.getBranchesForTag(tagName), application)
                    result = Integer.toString(branches.size)
                }
            } else {
                // Without a tagKey, every site is counted after the same filter.
                val branches = Preconditions.filterAvailable(application.appCache.getSites(), application)
                result = Integer.toString(branches.size)
            }

            return result
        }

        final override fun getTextOnImage(): String? {
            var content = settings.textOnImage

            // The ${total} placeholder is replaced only on BROWSE, TAG and WALLET screens; other
            // screens show the text as configured. Example: "Visit ${total} sites" with 12
            // branches becomes "Visit 12 sites".
            if (screen == HeroImageScreen.BROWSE || screen == HeroImageScreen.TAG || screen == HeroImageScreen.WALLET) {
                var cardCount: String
                // WALLET reads the wallet cards here directly instead of going through getTotal.
                if (screen == HeroImageScreen.WALLET) {
                    val cards = application.appCache.getWalletCards()
                    cardCount = Integer.toString(cards.size)
                } else {
                    cardCount = getTotal()
                }
                // Null text stays null, because the safe call skips the replacement.
                content = content?.replace("\${total}", cardCount)
            }

            return content
        }
    }

    /**
     * Passes a null tagKey; the total here is always the wallet card count.
     */
    class WalletStampStyle(application: WhiteLabelApplication, image: HeroImage) : HeroStampStyle(application, null, image) {

        override fun getTotal(): String {
            val result: String
            val cards = application.appCache.getWalletCards()
            result = Integer.toString(cards.size)
            return result
        }

    }

    /**
     * Holds the style for the POINT and LOYALTY counter overlay. loyaltyScheme is null when the
     * resource does not resolve, and bindHeroImage checks for that before using this style.
     */
    class LoyaltyStampStyle(
        app: WhiteLabelApplication,
        resource: String?,
        @JvmField val settings: HeroImageSettings
    ) : TextDrawerStyle, LoyaltyDrawerStyle {
        @JvmField val counterTextColor: Int
        @JvmField val loyaltyScheme: LoyaltyScheme?
        @JvmField val font: Typeface

        init {
            val theme = (app.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
            counterTextColor = theme.getColour(ThemeColor.stampCounterText)
            loyaltyScheme = app.appCache.getLoyaltyScheme(resource, false)
            font = TypefaceHolder(app).getTypeface()
        }

        override fun getTypeface(): Typeface {
            return font
        }

        override fun getVerticalAlign(): String? {
            return settings.verticalAlign
        }

        override fun getTextSize(): Float {
            // This style reports zero text size and zero padding, unlike HeroStampStyle's
            // density-scaled values.
            return 0f
        }

        override fun getTextAlign(): String? {
            return settings.textAlign
        }

        override fun getTextColor(): Int {
            return counterTextColor
        }

        override fun getTextPadding(): Float {
            return 0f
        }

        override fun getTextOnImage(): String? {
            return settings.textOnImage
        }

    }

    /** A size in dp (e.g. the carousel height) in pixels of this display. */
    @JvmStatic
    fun scaleToDisplay(dp: Double, display: Display): Double {
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        // Multiplies by the density scale and does not round. Example: 100 dp at density 2.625
        // gives 262.5 px.
        return dp * dm.density
    }

    /** See bindBarcodeView; barcode options naming "split" show the number in groups. */
    @JvmStatic
    fun bindBarcode(
        barcodeView: View, barcode: String?, textColor: Int, barcodeStyle: String?,
        barcodeBackClick: View.OnTouchListener?, barcodeOptions: String?, hasCopyBarcode: Boolean,
        navigator: NavigatorCallbacks
    ): View = bindBarcodeView(barcodeView, barcode, textColor, barcodeStyle, barcodeBackClick,
        barcodeOptions?.contains("split", ignoreCase = true) == true, hasCopyBarcode, navigator)

    /** Brings the main screen's menus up to date after a detail screen changed. */
    @JvmStatic
    fun updateNavigation(activity: WhiteLabelMainActivity?, app: WhiteLabelApplication?) {
        // Nothing is updated when either argument is missing or the activity is finishing.
        if (activity == null || app == null || activity.isFinishing) {
            return
        }
        // Asks the system to rebuild the options menu.
        activity.invalidateOptionsMenu()
    }

    /**
     * Opens a pass URL with ACTION_VIEW. Each constructor sets exactly one of fragmentRef and
     * activityRef, which selects the branch in onClick. Weak references mean the listener does not
     * keep the screen in memory.
     */
    class SaveToPayClickListener : View.OnClickListener {
        @JvmField val activityRef: WeakReference<MembershipCardActivity>?
        @JvmField val passbookUrl: String?
        @JvmField val fragmentRef: WeakReference<androidx.fragment.app.Fragment>?
        @JvmField val item: DisplayableResource?

        constructor(fragment: androidx.fragment.app.Fragment, item: DisplayableResource?) {
            fragmentRef = WeakReference(fragment)
            this.item = item
            activityRef = null
            passbookUrl = null
        }

        constructor(activity: MembershipCardActivity, passbookUrl: String?) {
            activityRef = WeakReference(activity)
            this.passbookUrl = passbookUrl
            fragmentRef = null
            item = null
        }

        override fun onClick(view: View) {
            if (fragmentRef != null) {
                val fragment = fragmentRef.get()
                // Acts only while the fragment is still alive and added.
                if (fragment != null && fragment.isAdded) {
                    if (item != null && (item.isOffer() || item.isLoyaltyScheme())) {
                        var passUrl: String? = null
                        if (item.isOffer()) {

                            val offer = item.item as Offer
                            passUrl = offer.passbookUrl
                        } else if (item.isLoyaltyScheme() && item.hasLoyaltyPoints()) {
                            val scheme = item.item as LoyaltyScheme
                            passUrl = scheme.loyaltyPoints.passbookUrl
                        }
                        var save: Intent? = null
                        if (passUrl != null && !passUrl.isEmpty()) {
                            val saveUri = Uri.parse(passUrl)
                            save = Intent(Intent.ACTION_VIEW, saveUri)
                        }
                        // Without a URL no intent is created and nothing opens.
                        if (save != null) {
                            fragment.startActivity(save)
                        }
                    }
                    val app = AppUtils.getApplication(fragment.requireContext())
                    // The analytics event is logged whenever the fragment is added, even when no
                    // pass was opened or the item is null.
                    app.appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_ADD_TO_GOOGLE_WALLET, item)
                }
            } else {
                // The activity path needs a non-empty passbookUrl and an activity that is still
                // alive.
                if (activityRef != null && !StringUtils.isEmpty(passbookUrl)) {
                    val activity = activityRef.get()
                    if (activity != null) {
                        var save: Intent? = null
                        if (passbookUrl != null && !passbookUrl.isEmpty()) {
                            val saveUri = Uri.parse(passbookUrl)
                            save = Intent(Intent.ACTION_VIEW, saveUri)
                        }
                        if (save != null) {
                            activity.startActivity(save)
                        }
                    }
                }
            }
        }
    }

}
