// Stand-in for the image picker library (not served by any registry): single or multiple pick.
package com.esafirm.imagepicker.features

enum class ImagePickerMode {
    SINGLE, MULTIPLE
}
