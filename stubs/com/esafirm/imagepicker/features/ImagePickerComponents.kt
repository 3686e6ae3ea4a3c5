// Stand-in for the image picker library (not served by any registry): what the picker takes from
// the app, the context whose cache directory receives the picked images.
package com.esafirm.imagepicker.features

import android.content.Context

interface ImagePickerComponents {
    val appContext: Context
}
