package com.telrania.jeweller

import android.content.Context

import com.esafirm.imagepicker.features.ImagePickerComponents

/**
 * The app's picker components: picked images are copied into the application's cache directory.
 * useCustomImageLoader is held as set; the system's picker shows the images itself.
 */
class CustomImagePickerComponents(context: Context, val useCustomImageLoader: Boolean) : ImagePickerComponents {
    override val appContext: Context = context.applicationContext
}
