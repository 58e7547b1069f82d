/*
 * A vertical seek bar drawn on the right edge of the view, where the value grows from the top of
 * the track (0) down to the bottom (maxValue). The value is shown as a filled part of the track
 * plus a circular thumb, and optional marks are drawn as dots beside the track. onSizeChanged and
 * the maxValue setter keep the pixels-per-unit scale up to date, and onDraw and onTouchEvent both
 * use that scale. A drag that starts on the track sets the value, reports it through
 * onSeekCallback, and shows a mm:ss bubble until the finger lifts.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class TimerSeekBar : View {
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Pixels per value unit: (viewHeight - 2*paddingTop) / maxValue. For example, with a 1000px
     * track and maxValue 100 it is 10px per unit.
     */
    private var unitValue = 0f
    /**
     * Offset of the thumb from the top of the track, in value units. The tooltip reads it as
     * seconds.
     */
    var currentValue = 0
        private set
    var onSeekCallback: ((Int)->Unit)? = null
    var unSelectColor = 0xffe1dfdd.toInt()
    var selectColor = 0xff605e5c.toInt()
    private val thumbStrokeColor = Color.GRAY
    private var innerWidth = getDp(5)
    private var thumbSize = getDp(16)
    private var markSize = getDp(5)
    private val paddingRight = getDp(16)
    /**
     * The track is inset by a full thumb diameter at the top and bottom, so the thumb circle stays
     * inside the view at both ends.
     */
    private val paddingTop = thumbSize.toFloat()
    /**
     * Mark positions, in the same units as currentValue.
     */
    var marks: ArrayList<Int> = ArrayList()
    var maxValue = 100
        set(value) {
            field = value
            // Recomputes the scale so that a new maxValue still spans the whole track.
            unitValue = (viewHeight - paddingTop*2) / value
            invalidate()
        }
    private val paint = Paint().apply {
        style = Paint.Style.FILL
    }
    private val thumbStrokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = thumbStrokeColor
    }
    private val markPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#ffd36e")
    }
    private val textBackgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#8a8886")
    }
    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = getDp(14).toFloat()
    }
    private var downY = 0f
    private var touchValue = 0
    private var isTouchSeek = false

    /**
     * A touch counts only inside a strip of width 2*paddingRight at the right edge, and vertically
     * only within the track.
     */
    private fun isInnerTouch(event: MotionEvent) : Boolean =
        event.x >= viewWidth-paddingRight*2 && event.x <= viewWidth
                && event.y >= paddingTop && event.y <= viewHeight-paddingTop

    private fun viewInit() {
    }

    constructor(context: Context?) : super(context) {
        viewInit()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        viewInit()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        viewInit()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制未选中区域
        paint.color = unSelectColor
        canvas.drawRoundRect(
            viewWidth.toFloat()-innerWidth-paddingRight,
            paddingTop,
            viewWidth.toFloat()-paddingRight,
            viewHeight-paddingTop,
            10f, 10f,
            paint
        )
        // 绘制选中区域
        paint.color = selectColor
        // The selected part runs from the top of the track down to the thumb, so value 0 leaves it
        // empty.
        canvas.drawRoundRect(
            viewWidth.toFloat()-innerWidth-paddingRight,
            paddingTop,
            viewWidth.toFloat()-paddingRight,
            paddingTop+currentValue * unitValue,
            10f, 10f,
            paint
        )
        // 绘制thumb
        paint.color = Color.WHITE
        canvas.drawCircle(
            viewWidth.toFloat()-innerWidth/2-paddingRight,
            paddingTop+currentValue * unitValue,
            thumbSize.toFloat() / 2,
            paint
        )
        // The same circle is drawn again with the stroke paint, which outlines the white fill.
        canvas.drawCircle(
            viewWidth.toFloat()-innerWidth/2-paddingRight,
            paddingTop+currentValue * unitValue,
            thumbSize.toFloat() / 2,
            thumbStrokePaint
        )
        // 绘制标记
        for (mark in marks) {
            // Marks sit near the right edge, not on the track, at the same vertical scale as the
            // thumb.
            canvas.drawCircle(
                viewWidth.toFloat()-markSize/2-getDp(4),
                paddingTop+mark * unitValue,
                markSize.toFloat() / 2,
                markPaint
            )
        }
        // 绘制thumb提示
        if (isTouchSeek) {
            // The value is shown as minutes and seconds, for example 75 becomes "01:15".
            val timeText = String.format(
                "%02d:%02d",
                currentValue / 60,
                currentValue % 60
            )
            val textBound = Rect()
            textPaint.getTextBounds(timeText, 0, timeText.length, textBound)
            val tbX = getDp(40).toFloat()
            val tbPadding = getDp(8)
            val tbW = textBound.width() + tbPadding*2
            val tbH = textBound.height() + tbPadding*2
            // The bubble is placed left of the track, getDp(40) away from its right end.
            val tbLeft = viewWidth.toFloat()-paddingRight-tbX - tbW
            // 提示框保持在视图的上下边界内
            var tbTop = currentValue * unitValue + paddingTop - tbH/2
            // The bubble follows the thumb but is clamped to the top or bottom of the view when
            // the thumb is near an edge.
            if (tbTop < 0) tbTop = 0f
            else if (tbTop + tbH > viewHeight) tbTop = (viewHeight - tbH).toFloat()
            canvas.drawRoundRect(
                tbLeft,
                tbTop,
                tbLeft + tbW,
                tbTop + tbH,
                20f, 20f,
                textBackgroundPaint
            )
            canvas.drawText(
                timeText, 0, timeText.length,
                tbLeft + tbPadding,
                tbTop + tbPadding + textBound.height(),
                textPaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = measuredWidth
        viewHeight = measuredHeight
        // The scale is recomputed here because viewHeight is 0 until the view has been laid out.
        unitValue = (viewHeight - paddingTop*2) / maxValue
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouchSeek = isInnerTouch(event)
                if (isTouchSeek) {
                    downY = event.y
                    // The value comes straight from the touch position. Since isInnerTouch limits
                    // y to the track, it falls within 0..maxValue. For example, y=298 with
                    // paddingTop 48 and unitValue 10 gives 25.
                    touchValue = ((downY-paddingTop) / unitValue).toInt()
                    setCurrentValue(touchValue)
                    onSeekCallback?.invoke(currentValue)
                    // Returning true claims the gesture, so the MOVE and UP events that follow
                    // reach this view.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isTouchSeek) {
                    val moveY = event.y-downY
                    // The drag is measured from the down point and added to the starting value.
                    // For example, a move of +37px at 10px per unit adds 3, so 25 becomes 28.
                    var result = touchValue + (moveY / unitValue).toInt()
                    if (result > this.maxValue) result = this.maxValue
                    else if (result < 0) result = 0
                    setCurrentValue(result)
                    onSeekCallback?.invoke(currentValue)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isTouchSeek) {
                    isTouchSeek = false
                    invalidate()
                }
            }
        }
        // A DOWN outside the track falls through to false, so the view does not take that gesture.
        return false
    }

    /**
     * The value is stored without clamping, and the view is redrawn.
     */
    fun setCurrentValue(value: Int) {
        currentValue = value
        println("currentValue: $currentValue")
        invalidate()
    }
}
