// Stand-in for the image picker library (not served by any registry): whether the picker returns
// right after a capture (held as set; the system picker has no capture).
package com.esafirm.imagepicker.features

enum class ReturnMode {
    NONE, ALL
}
