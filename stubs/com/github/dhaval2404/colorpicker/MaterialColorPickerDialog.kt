// Stand-in for the colour picker library's dialog and its builder (TitleActivity): a dialog with a
// grid of colour swatches; a tap hands the listener the colour and its hex string ("#RRGGBB") and
// closes the dialog.
package com.github.dhaval2404.colorpicker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.github.dhaval2404.colorpicker.model.ColorShape

/**
 * Swatches are fixed 40dp views in a five-column grid, and the default colour is marked only by a
 * 3dp border instead of 1dp.
 */
class MaterialColorPickerDialog(
    private val context: Context,
    private val title: String,
    private val shape: ColorShape,
    private val defaultColor: Int,
    private val listener: ((color: Int, hex: String) -> Unit)?,
) {
    companion object {
        private val COLORS = longArrayOf(
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
        ).map { it.toInt() }
    }

    class Builder(private val context: Context) {
        private var title = ""
        /**
         * Square is the default here, whereas the library defaults to CIRCLE; this enum has no
         * CIRCLE, so every swatch is drawn as a rectangle.
         */
        private var shape = ColorShape.SQAURE
        private var defaultColor = 0
        private var listener: ((color: Int, hex: String) -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setColorShape(shape: ColorShape) = apply { this.shape = shape }

        // A colour resource; its swatch shows selected.
        fun setDefaultColorRes(colorRes: Int) = apply { defaultColor = ContextCompat.getColor(context, colorRes) }

        fun setColorListener(listener: (color: Int, hex: String) -> Unit) = apply { this.listener = listener }

        fun show() = MaterialColorPickerDialog(context, title, shape, defaultColor, listener).show()
    }

    fun show() {
        val density = context.resources.displayMetrics.density
        val grid = GridLayout(context).apply {
            columnCount = 5
            setPadding((12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt(), 0)
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(grid)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        COLORS.forEach { color ->
            val hex = String.format("#%06X", 0xFFFFFF and color)
            val swatch = View(context).apply {
                contentDescription = hex
                background = GradientDrawable().apply {
                    this.shape = when (this@MaterialColorPickerDialog.shape) {
                        ColorShape.SQAURE -> GradientDrawable.RECTANGLE
                    }
                    setColor(color)
                    setStroke(((if (color == defaultColor) 3 else 1) * density).toInt(), 0xFF888888.toInt())
                }
                setOnClickListener {
                    listener?.invoke(color, hex)
                    dialog.dismiss()
                }
            }
            grid.addView(swatch, GridLayout.LayoutParams().apply {
                width = (40 * density).toInt()
                height = (40 * density).toInt()
                setMargins((6 * density).toInt(), (6 * density).toInt(), (6 * density).toInt(), (6 * density).toInt())
            })
        }
        dialog.show()
    }
}
