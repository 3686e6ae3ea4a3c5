/*
 * Supplies ImagePicker settings as a function that the library applies to its config object. The
 * constructor flags choose single or multiple mode, return behaviour, folder view and video
 * filtering, while fixed values set the texts, theme, arrow colour and an eight-item limit. The
 * host activity's current images are either excluded from the picker or passed in as already
 * selected.
 */
package com.telrania.jeweller.view

import android.graphics.Color
import android.os.Environment

import com.telrania.jeweller.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode

import com.esafirm.imagepicker.features.toFiles

/**
 * Class to configure ImagePicker
 *
 * @param isSingleMode
 * @param returnAfterCapture
 * @param isFolderMode
 * @param includeVideo
 * @param onlyVideo
 * @param isExclude
 * @param activity
 */

internal class ImagePickerConfigurer constructor(
    private val isSingleMode: Boolean,
    private val returnAfterCapture: Boolean,
    private val isFolderMode: Boolean,
    private val includeVideo: Boolean,
    private val onlyVideo: Boolean,
    private val isExclude: Boolean,
    private val activity:EditActivity
): (ImagePickerConfig) -> Unit {
    override fun invoke(config: ImagePickerConfig) {
        with(config) {

            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            language = "en"
            theme = R.style.AppTheme

            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
            // The qualifier is required: inside with(config) a bare isFolderMode names the
            // config's own property, so the assignment would copy it onto itself.
            isFolderMode = this@ImagePickerConfigurer.isFolderMode
            isIncludeVideo = includeVideo
            isOnlyVideo = onlyVideo
            arrowColor = Color.WHITE
            folderTitle = "Folder"
            imageTitle = "Tap to select"
            doneButtonText = "DONE"
            showDoneButtonAlways = true
            limit = 8
            isShowCamera = false
            savePath = ImagePickerSavePath("Camera")
            savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)

            // Either exclude the activity's images or preselect them
            if (isExclude) {
                // Excluded images are given as File objects, hence toFiles, while selectedImages
                // takes the activity's list as is.
                excludedImages = activity.images.toFiles()
            }  else {
                selectedImages = activity.images
            }
        }
    }
}
