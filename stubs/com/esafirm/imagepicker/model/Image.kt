// Stand-in for the image picker library (not served by any registry): a picked image, as a
// readable file path.
package com.esafirm.imagepicker.model

class Image(val path: String)
