/*
 * Draws a speed dial: a grey 240° track, a blue arc that fills in proportion to the current rate,
 * six scale labels, a caption and the rate as text. Each setter stores its value and calls
 * invalidate, so the next onDraw repaints with it. onDraw works out all the geometry again from
 * the view's current size on every frame, so the dial follows any resize.
 */
package com.telderel.speedtest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Speed dial: a 240° arc whose coloured part follows the current rate, scale labels, the caption
 * and the rate as text. Full scale is 100 × beilv Mbit/s.
 */
class ClockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var degree = 0f
    /**
     * Scales both the dial and its labels: full scale is 100 × beilv and the labels read 0,
     * 20·beilv, …, 100·beilv. With beilv 5 that gives 0, 100, …, 500.
     */
    private var beilv = 1
    private var title = ""
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    /** The current rate in Mbit/s. */
    fun setCompleteDegree(degree: Float) {
        this.degree = degree
        invalidate()
    }

    fun setBeilv(beilv: Int) {
        this.beilv = beilv
        invalidate()
    }

    fun setTitleDial(title: String) {
        this.title = title
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The smaller side fixes the dial, so it always fits. For an 800×600 view: size 600,
        // stroke 37.5, radius 262.5, which keeps the whole stroke inside the view.
        val size = Math.min(width, height).toFloat()
        val stroke = size / 16
        val cx = width / 2f
        val cy = height / 2f
        val radius = size / 2 - stroke
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        arcPaint.strokeWidth = stroke
        arcPaint.color = Color.rgb(0xE0, 0xE0, 0xE0)
        // Angles count clockwise from three o'clock, so a sweep from 150° through 240° ends at
        // 390° (30°) and leaves the gap at the bottom.
        canvas.drawArc(oval, 150f, 240f, false, arcPaint)
        arcPaint.color = Color.rgb(0x1E, 0x88, 0xE5)
        val full = 100f * beilv
        // The rate is capped at full scale, so the arc never passes the track. With beilv 1, a
        // rate of 25 sweeps 60° and a rate of 150 sweeps the full 240°.
        canvas.drawArc(oval, 150f, 240f * Math.min(degree, full) / full, false, arcPaint)

        textPaint.color = Color.rgb(0x75, 0x75, 0x75)
        textPaint.textSize = size / 20
        val labelRadius = radius - stroke * 1.5f
        for (i in 0..5) {
            // The six labels sit 48° apart (240 / 5), from 150° to 390°. Adding half the text size
            // to y centres each one on its point.
            val angle = Math.toRadians(150.0 + 48 * i)
            canvas.drawText((20 * i * beilv).toString(), cx + labelRadius * Math.cos(angle).toFloat(),
                cy + labelRadius * Math.sin(angle).toFloat() + textPaint.textSize / 2, textPaint)
        }
        canvas.drawText(title, cx, cy - size / 10, textPaint)
        textPaint.color = Color.rgb(0x21, 0x21, 0x21)
        textPaint.textSize = size / 8
        // The number always shows two decimals, e.g. 38.1 becomes "38.10".
        canvas.drawText(String.format("%.2f", degree), cx, cy + size / 10, textPaint)
        textPaint.textSize = size / 20
        canvas.drawText("Mbps", cx, cy + size / 5, textPaint)
    }
}
