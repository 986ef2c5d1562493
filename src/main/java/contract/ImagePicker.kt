package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.result.contract.ActivityResultContract

/**
 * Starts a camera or gallery chooser intent and gives the picture picked: the camera's thumbnail,
 * or the picked image decoded from its content URI; null when nothing was picked.
 */
class ImagePicker : ActivityResultContract<Intent?, Bitmap?>() {
  private var context: Context? = null

  override fun createIntent(context: Context, input: Intent?): Intent {
    this.context = context.applicationContext
    return input ?: Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
  }

  override fun parseResult(resultCode: Int, intent: Intent?): Bitmap? {
    if (resultCode != Activity.RESULT_OK || intent == null) return null
    @Suppress("DEPRECATION")
    (intent.extras?.get("data") as? Bitmap)?.let { return it }
    val uri = intent.data ?: return null
    val resolver = context?.contentResolver ?: return null
    return try {
      resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
      null
    }
  }
}
