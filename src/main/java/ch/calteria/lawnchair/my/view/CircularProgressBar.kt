package ch.calteria.lawnchair.my.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/** A ring with an arc of progress * 3.6 degrees, starting at the top and running clockwise. */
class CircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var progress = 0

    init {
        setProgressColor(Color.BLUE)
        setProgressWidth((8 * resources.displayMetrics.density).toInt())
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        ringPaint.color = Color.argb(60, Color.red(color), Color.green(color), Color.blue(color))
        invalidate()
    }

    fun setProgressWidth(width: Int) {
        progressPaint.strokeWidth = width.toFloat()
        ringPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        val radius = (min(w, h) - progressPaint.strokeWidth) / 2f
        if (radius <= 0) return
        val cx = paddingLeft + w / 2f
        val cy = paddingTop + h / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawOval(oval, ringPaint)
        canvas.drawArc(oval, -90f, progress * 3.6f, false, progressPaint)
    }
}
