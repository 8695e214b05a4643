/*
 * Draws a count badge: a filled circle near the top-right of the bounds with the number centred in
 * white. setCount stores the value, hides the badge for zero and invalidates so draw runs again.
 * The paints and text size are built lazily on the first draw, from the context's resources and
 * the colour resource.
 */
package com.alletia.sbaseobjects.objects

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.alletia.sbaseobjects.R

import kotlin.math.roundToInt

/**
 * Para ser usado junto a Layer Drawable
 */


class NotificationDrawable(private val context: Context,
                           private val colorRes: Int) :
        Drawable() {

    //region Private Properties
    private var mCount = 0
    /**
     * False until setCount receives a non-zero value; while false, draw paints nothing.
     */
    private var mWillDraw: Boolean = false
    private val mTextSize: Float by lazy {
        context.resources.getDimension(R.dimen.badge_text_size)
    }
    /**
     * Reused by every draw to measure the text without allocating.
     */
    private val mTxtRect = Rect()
    private val mTextPaint: Paint by lazy {
        val textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.DEFAULT
        textPaint.textSize = mTextSize
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint
    }
    /**
     * Resolved once, on first use, and kept for the drawable's lifetime.
     */
    private val badgeColor: Int by lazy {
        ContextCompat.getColor(context, colorRes)
    }
    private val mOuterBadgePaint: Paint by lazy {
        val outerBadgePaint = Paint()
        outerBadgePaint.color = badgeColor
        outerBadgePaint.isAntiAlias = true
        outerBadgePaint.style = Paint.Style.FILL
        outerBadgePaint
    }
    private val mBadgePaint: Paint by lazy {
        val badgePaint = Paint()
        badgePaint.color = badgeColor
        badgePaint.isAntiAlias = true
        badgePaint.style = Paint.Style.FILL
        badgePaint
    }
    //endregion

    //region Inherited Functions
    override fun draw(canvas: Canvas) {
        if (!mWillDraw) return

        val count = mCount.toString()

        val padding = 5
        val radiuspad = 4.5
        val radius = 2.0


        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        // A quarter of the larger side, used as the radius. For 96x96 bounds it is 24, giving
        // centre (76, 19), an outer circle of radius 31 (30.5 rounded) and an inner one of 29.
        val diameter = Math.max(width, height) / 2f / 2f
        val centerX = width - diameter - 1 + padding
        val centerY = diameter - padding


        // Any text longer than two characters, such as 100 or -10, gets circles one pixel wider
        // and is shown as 99+.
        if (count.length <= 2) {
            canvas.drawCircle(centerX, centerY, (diameter + radiuspad + radius).roundToInt().toFloat(), mOuterBadgePaint)
            canvas.drawCircle(centerX, centerY, (diameter + radiuspad).roundToInt().toFloat(), mBadgePaint)
        } else {
            canvas.drawCircle(centerX, centerY, (diameter + radiuspad + (radius + 1)).roundToInt().toFloat(), mOuterBadgePaint)
            canvas.drawCircle(centerX, centerY, (diameter + radiuspad + 1).roundToInt().toFloat(), mBadgePaint)
        }

        mTextPaint.getTextBounds(count, 0, count.length, mTxtRect)
        val textHeight = mTxtRect.bottom.toFloat() - mTxtRect.top.toFloat()
        // Offsetting the baseline by half the measured glyph height centres the text vertically on
        // centerY.
        val textY = centerY + (textHeight / 2f)

        if (count.length > 2)
            canvas.drawText("99+", centerX, textY, mTextPaint)
        else
            canvas.drawText(count, centerX, textY, mTextPaint)
    }

    /**
     * Alpha and colour filters are ignored, so callers cannot fade or tint the badge through the
     * Drawable API.
     */
    override fun setAlpha(alpha: Int) {
        //n/a
    }

    override fun setColorFilter(cf: ColorFilter?) {
        //n/a
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
    //endregion

    fun setCount(count: Int) {
        mCount = count
        mWillDraw = count != 0
        invalidateSelf() //Si no se invoca no se dibuja, puede ser un error pero que haya un metodo que invalida obliga a pensar

    }
}
