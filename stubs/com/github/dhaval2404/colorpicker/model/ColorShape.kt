// Stand-in for the colour picker library's swatch shape enum (TitleActivity).
package com.github.dhaval2404.colorpicker.model

enum class ColorShape {
    SQAURE
}
