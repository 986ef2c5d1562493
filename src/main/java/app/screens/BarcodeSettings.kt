package app.screens

/**
 * How site barcodes are drawn: the style name UiHelper.bindBarcodeView takes ("ean128" for a
 * CODE 128 barcode; anything else, the default, for a QR code).
 */
class BarcodeSettings private constructor() {
    var style: String? = null

    fun format(): String? = style

    companion object {
        private val INSTANCE = BarcodeSettings()

        @JvmStatic
        fun instance(): BarcodeSettings = INSTANCE
    }
}
