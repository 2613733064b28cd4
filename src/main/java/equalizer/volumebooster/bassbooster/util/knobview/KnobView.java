package equalizer.volumebooster.bassbooster.util.knobview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob: an arc from the lower left round to the lower right, filled up to the progress,
 * with a pointer at the progress. Dragging round it sets the progress; every change, by touch or
 * by code, reaches the listener.
 */
public class KnobView extends View {

    /** Told of every progress change. */
    public interface KnobProgressListener {
        void onProgressChanged(KnobView knobView, int progress);

        void onStartTrackingTouch(KnobView knobView, int progress);

        /** finished is false while a drag goes on, true once the value is settled. */
        void onProgressUpdated(boolean finished, int progress);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int ON_COLOR = Color.parseColor("#FFC107");
    private static final int OFF_COLOR = Color.parseColor("#607D8B");
    private static final int TRACK_COLOR = Color.parseColor("#37474F");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress = 0;
    private boolean touchable = true;
    private KnobProgressListener listener;

    public KnobView(Context context) {
        this(context, null);
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ON_COLOR);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        if (progress > this.max) setProgress(this.max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress (kept within 0..max) and tells the listener when it changed. */
    public void setProgress(int progress) {
        updateProgress(progress, true);
    }

    /** A knob that is not touchable ignores touch; code can still set it. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** The on colour for a switched-on effect, the off colour otherwise. */
    public void setProgressColor(boolean on) {
        progressPaint.setColor(on ? ON_COLOR : OFF_COLOR);
        invalidate();
    }

    public void setProgressChangeListener(KnobProgressListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int value, boolean finished) {
        int clamped = Math.max(0, Math.min(max, value));
        if (clamped == progress) return;
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress);
            listener.onProgressUpdated(finished, progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcBounds, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = arcBounds.width() / 2;
        float cx = arcBounds.centerX();
        float cy = arcBounds.centerY();
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.8f,
                cy + (float) Math.sin(angle) * radius * 0.8f, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, progress);
                updateProgress(progressAt(event.getX(), event.getY()), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), false);
                return true;
            case MotionEvent.ACTION_UP:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The progress at a touch point: its angle round the centre, measured along the arc. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double along = (angle - START_ANGLE + 720) % 360;
        if (along > SWEEP_ANGLE) along = along > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        return (int) Math.round(along / SWEEP_ANGLE * max);
    }
}
