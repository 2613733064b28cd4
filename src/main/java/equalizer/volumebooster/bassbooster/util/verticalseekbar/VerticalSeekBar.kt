/*
 * Turns AppCompatSeekBar on its side. It swaps width and height when measuring and sizing, rotates
 * the canvas before drawing and reads touches by their vertical position. The super class still
 * lays out and draws a horizontal bar within the swapped space.
 */
package equalizer.volumebooster.bassbooster.util.verticalseekbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A SeekBar turned on its side: the bottom is 0 and the top is max; dragging up raises it.
 */
class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var listener: OnSeekBarChangeListener? = null

    /**
     * Kept here as well, because onTouchEvent calls the start and stop callbacks itself.
     */
    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
        super.setOnSeekBarChangeListener(listener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passing width and height swapped makes the super class lay its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        // The super class measures with swapped specs, and swapping its result back gives a tall,
        // narrow view.
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        // After the -90 rotation the drawing would sit above the view; shifting by the height
        // brings it back, with its start at the bottom.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Running sizing again with the current size makes the super class work out the thumb's
        // place for the new progress.
        onSizeChanged(width, height, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                setProgressFromTouch(event)
            }
            MotionEvent.ACTION_MOVE -> setProgressFromTouch(event)
            MotionEvent.ACTION_UP -> {
                setProgressFromTouch(event)
                listener?.onStopTrackingTouch(this)
            }
            MotionEvent.ACTION_CANCEL -> listener?.onStopTrackingTouch(this)
        }
        return true
    }

    private fun setProgressFromTouch(event: MotionEvent) {
        val usable = height - paddingTop - paddingBottom
        if (usable <= 0) return
        val fromBottom = (height - paddingBottom - event.y).coerceIn(0f, usable.toFloat())
        // With a height of 200 and padding of 10 at each end, 180 is usable. A touch at y 100 is
        // 90 from the bottom, which gives 50 when max is 100. A touch in the top padding is held
        // to 180 and gives max.
        val value = Math.round(max * fromBottom / usable)
        // setProgress tells the listener of the change.
        if (value != progress) setProgress(value)
    }
}
