/*
 * Puts the gallery intents passed to invoke together with the camera intents held by the instance
 * in one system chooser, and hands the picked image to onImagePicked as a Bitmap. Each call
 * registers a one-off launcher on the host activity's result registry. It then builds a chooser
 * whose main target is the first candidate and whose extra targets are the rest, and launches it.
 * The launcher unregisters itself when its result arrives.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.imocarwash.belux.R
import contract.ImagePicker
import java.util.UUID

/**
 * Used as a function value that takes gallery intents. The camera intents, imageUri and callback
 * are fixed at construction.
 */
class GalleryIntentChooser(
    private val host:                    ImageSelectionHelper,
    private val cameraIntents:           List<Intent>,
    private val imageUri:                Uri?,
    private val onImagePicked:           (Bitmap) -> Unit
) : (List<Intent>) -> Unit {



    /**
     * Gallery intents come first in the merged list, so when there are any, the first gallery
     * intent becomes the chooser's main target.
     */
    override fun invoke(galleryIntents: List<Intent>) {
        startActivityForImageIntent(host, galleryIntents + cameraIntents, imageUri, onImagePicked)
    }

    private fun startActivityForImageIntent(
        host:          ImageSelectionHelper,
        intentCandidates:    List<Intent>,
        imageUri:            Uri?,
        onImagePicked:       (Bitmap) -> Unit
    ) {
        // The random UUID keeps the key distinct on every call, even for equal candidate lists, so
        // each launcher is unregistered once its result has come.
        lateinit var getImage: ActivityResultLauncher<Intent?>
        getImage = host.activity.activityResultRegistry.register(
            "${intentCandidates.hashCode()}-${UUID.randomUUID()}",
            ImagePicker(),
            ActivityResultCallback<Bitmap?> { result ->
                getImage.unregister()
                // When imageUri is set, a null result falls back to decoding the file at
                // imageUri.path, so onImagePicked is called for every result. Without imageUri, a
                // null result calls nothing.
                if (imageUri != null) {
                    onImagePicked(result ?: BitmapFactory.decodeFile(imageUri.path))
                } else if (result != null) {
                    onImagePicked(result)
                }
            })
        val chooserTitle = StringUtils.getString(host.context, R.string.EE_SELECT_IMAGE)
        val startIntent = intentCandidates
            .firstOrNull()
            ?.let {
                Intent.createChooser(it, chooserTitle).apply {
                    // Add all other intents
                    if (intentCandidates.size > 1) {
                        putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            intentCandidates.drop(1).toTypedArray()
                        )
                    }
                }
            }
        getImage.launch(startIntent)
    }

}
