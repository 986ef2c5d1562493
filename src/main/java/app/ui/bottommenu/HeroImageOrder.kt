package app.ui.bottommenu

import com.vallera.podifi.android.sdk.model.HeroImage

/**
 * Orders menu hero images by their order value, lowest first; images without one go last.
 */
class HeroImageOrder : Comparator<HeroImage> {
    override fun compare(first: HeroImage, second: HeroImage): Int =
        (first.order ?: Int.MAX_VALUE).compareTo(second.order ?: Int.MAX_VALUE)
}
