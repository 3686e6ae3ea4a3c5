// Stand-in for the image picker library (not served by any registry): the picker's settings. Only
// the mode changes what the system's picker is asked for; the others are held as set.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePickerConfig {
    var mode: ImagePickerMode = ImagePickerMode.MULTIPLE
    var returnMode: ReturnMode = ReturnMode.NONE
    var language: String? = null
    var theme: Int = 0
    var isFolderMode: Boolean = false
    var isIncludeVideo: Boolean = false
    var isOnlyVideo: Boolean = false
    var arrowColor: Int = 0
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var showDoneButtonAlways: Boolean = false
    var limit: Int = 99
    var isShowCamera: Boolean = true
    var savePath: ImagePickerSavePath = ImagePickerSavePath("Camera")
    var selectedImages: List<Image> = emptyList()
    var excludedImages: List<File> = emptyList()
}

fun ImagePickerConfig(builder: ImagePickerConfig.() -> Unit): ImagePickerConfig =
    ImagePickerConfig().apply(builder)
