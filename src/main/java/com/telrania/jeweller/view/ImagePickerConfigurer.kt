package com.telrania.jeweller.view

import android.graphics.Color
import android.os.Environment

import com.telrania.jeweller.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.a_2
import com.esafirm.imagepicker.features.b_2

import j2.f_2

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

            C(if (isSingleMode) a_2.SINGLE else a_2.MULTIPLE)
            A("en")
            J(R.style.AppTheme)

            E(if (returnAfterCapture) b_2.ALL else b_2.NONE)
            w(isFolderMode)
            z(includeVideo)
            D(onlyVideo)
            t(Color.WHITE)
            x("Folder")
            y("Tap to select")
            u("DONE")
            I(true)
            B(8)
            H(false)
            F(ImagePickerSavePath("Camera"))
            F(ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false))

            // Either exclude the activity's images or preselect them
            if (isExclude) {
                v(f_2.a(activity.images))
            }  else {
                G(activity.images)
            }
        }
    }
}
