// Stand-in for the image picker library (not served by any registry): where captured images go
// (held as set).
package com.esafirm.imagepicker.features

class ImagePickerSavePath(val path: String, val isRelative: Boolean = true)
