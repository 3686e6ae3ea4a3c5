// Stand-in for the image picker library (not served by any registry): the components the picker
// uses, installed by the app before it launches the picker.
package com.esafirm.imagepicker.features

import android.content.Context

object ImagePickerComponentsHolder : ImagePickerComponents {
    private lateinit var internalComponents: ImagePickerComponents

    override val appContext: Context
        get() = internalComponents.appContext

    fun setInternalComponent(components: ImagePickerComponents) {
        internalComponents = components
    }
}
