// Stand-in for the image picker library (not served by any registry): picked images as the files
// to exclude.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File

fun List<Image>.toFiles(): List<File> = map { File(it.path) }
