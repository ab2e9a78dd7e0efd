package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart v2's PieChart (com.github.PhilJay:MPAndroidChart, served by JitPack
 * only), with the members AttendanceDetailActivity calls. It keeps the data it is given
 * (getData()) and draws one slice per entry, clockwise from the top, sized by its share of the sum
 * and filled with the data set's colour of that index, each with its label and formatted value;
 * then the hole and the description. A tap on a slice reports it to the listener, a tap elsewhere
 * reports nothing selected.
 */
public class PieChart extends View {
    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private OnChartValueSelectedListener listener;
    /** How much of the full circle is drawn, 0 to 1; animateXY runs it up to 1. */
    private float phase = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Slice values are written as percentages of the sum instead of as given. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** In percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** In percent of the chart's radius: a half-transparent ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    /** Grows the slices from nothing to the full circle over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the library writes its no-data text.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = set.getYValueSum();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float density = getResources().getDisplayMetrics().density;
        circle.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < entries.size() && sum > 0f; i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, paint);
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }

        // each slice's label and value, halfway between the hole and the rim
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = drawHole ? r * (1f + holeRadius / 100f) / 2f : r * 0.6f;
        angle = 270f;
        for (int i = 0; i < entries.size() && sum > 0f; i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            float value = usePercentValues ? e.getVal() / sum * 100f : e.getVal();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value, e, 0)
                    : String.valueOf(value);
            canvas.drawText(text, x, y, paint);
            if (data.getXVals() != null && e.getXIndex() < data.getXVals().size()) {
                canvas.drawText(data.getXVals().get(e.getXIndex()), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }

        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(9f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 10f * density, getHeight() - 10f * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || data == null || data.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            double distance = Math.sqrt(dx * dx + dy * dy);
            float r = radius();
            Entry selected = null;
            if (distance <= r && !(drawHole && distance < r * holeRadius / 100f)) {
                // the angle of the tap, clockwise from the top where the first slice starts
                float tap = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360);
                PieDataSet set = data.getDataSet();
                float sum = set.getYValueSum();
                float start = 0f;
                for (Entry e : set.getYVals()) {
                    float sweep = sum > 0f ? Math.abs(e.getVal()) / sum * 360f : 0f;
                    if (tap >= start && tap < start + sweep) {
                        selected = e;
                        break;
                    }
                    start += sweep;
                }
            }
            // The library also draws the selected slice highlighted; this stub only reports the
            // tap.
            if (selected != null) {
                listener.onValueSelected(selected, 0, new Highlight(selected.getXIndex(), 0));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
