// Stand-in for the image picker library (not served by any registry): picking hands on to the
// system's picker (ACTION_GET_CONTENT, image/*); each picked image is copied to a readable file in
// the cache directory and the list goes to the callback (empty when cancelled).
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePickerLauncher(private val resultLauncher: ActivityResultLauncher<Intent>) {
    fun launch(config: ImagePickerConfig) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mode == ImagePickerMode.MULTIPLE)
        resultLauncher.launch(intent)
    }
}

fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher =
    ImagePickerLauncher(registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        val clipData = data?.clipData
        val uris = when {
            result.resultCode != Activity.RESULT_OK || data == null -> emptyList()
            clipData != null -> (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
            else -> listOfNotNull(data.data)
        }
        callback(uris.map { copyToCache(ImagePickerComponentsHolder.appContext, it) })
    })

/**
 * The file keeps the picked image's name at its end, so its extension (e.g. ".gif") is kept.
 */
private fun copyToCache(context: Context, uri: Uri): Image {
    val resolver = context.contentResolver
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment
    val file = File.createTempFile("picked_", "_$name", context.cacheDir)
    resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return Image(file.absolutePath)
}
