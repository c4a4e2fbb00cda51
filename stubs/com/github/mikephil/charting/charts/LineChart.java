// Replacement for MPAndroidChart's LineChart (the library is not served to this build): a View that
// draws its LineData with Canvas. Each data set is a line in its colour and width, with circles when
// they are on (no legend, fill or value texts); x spans the entries' x range unless the x axis has its
// own minimum or maximum, y spans the left axis' minimum..maximum (else the entries' y range); the x
// axis' labels come from its value formatter at its label count, with a grid line at each.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * This View handles no touches, while MPAndroidChart's chart drags, zooms and highlights on touch
 * by default.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * MPAndroidChart starts with the grid background off, but here it is on until
     * setDrawGridBackground(false) is called.
     */
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Without a size from the parent (UNSPECIFIED) the chart takes 200dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MPAndroidChart falls back to 50dp instead.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null or empty data draws nothing here, while MPAndroidChart draws its no-data text when
        // the data is null.
        if (data == null || data.getDataSets().isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= 2 * textSize;
        else if (xAxis.isEnabled()) content.top += 2 * textSize;
        fitRange(xAxis, axisLeft);

        paint.setPathEffect(null);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setTextSize(textSize);
        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + 1.5f * textSize : content.top - textSize / 2;
            for (float x : xAxis.labelPositions()) {
                float px = toPixelX(x, content);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(null);
                String label = xAxis.getValueFormatter().getFormattedValue(x);
                float half = paint.measureText(label) / 2; // the first and last labels stay inside the view
                canvas.drawText(label, Math.max(half, Math.min(getWidth() - half, px)), labelY, paint);
            }
        }
        paint.setColor(Color.GRAY);
        // Only the axis lines are drawn here; MPAndroidChart also draws the labels and grid lines
        // of each enabled y axis.
        if (axisLeft.isEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        if (axisRight.isEnabled()) canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);

        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.getDataSets()) drawDataSet(canvas, set, content);
        canvas.restore();
    }

    /** Sets each axis range that was not set by hand to the entries' range. */
    private void fitRange(AxisBase x, AxisBase y) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        if (!x.mCustomAxisMin) x.mAxisMinimum = xMin;
        if (!x.mCustomAxisMax) x.mAxisMaximum = xMax;
        // The y range is exactly the entries' min..max, so the top and bottom points sit on the
        // content edges and their circles are half clipped; MPAndroidChart pads a y range that was
        // not set by hand by 10% at the top and bottom.
        if (!y.mCustomAxisMin) y.mAxisMinimum = yMin;
        if (!y.mCustomAxisMax) y.mAxisMaximum = yMax;
    }

    private float toPixelX(float x, RectF content) {
        float range = xAxis.mAxisMaximum - xAxis.mAxisMinimum;
        return range == 0 ? content.centerX() : content.left + (x - xAxis.mAxisMinimum) / range * content.width();
    }

    private float toPixelY(float y, RectF content) {
        float range = axisLeft.mAxisMaximum - axisLeft.mAxisMinimum;
        return range == 0 ? content.centerY() : content.bottom - (y - axisLeft.mAxisMinimum) / range * content.height();
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, RectF content) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            float px = toPixelX(values.get(i).getX(), content);
            float py = toPixelY(values.get(i).getY(), content);
            if (i == 0) path.moveTo(px, py);
            else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prevX + px) / 2;
                path.cubicTo(midX, prevY, midX, py, px, py);
            } else path.lineTo(px, py);
            prevX = px;
            prevY = py;
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);
        if (!set.isDrawCirclesEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : values) {
            float px = toPixelX(e.getX(), content);
            float py = toPixelY(e.getY(), content);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, set.getCircleRadius() * density, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, set.getCircleRadius() * density / 2, paint);
            }
        }
    }
}
