/*
 * Draws a water-level curve for the list returned by Myapplication.getChartlist. onCreate adds one
 * LevelChartView that fills the chart layout. Its onDraw parses every sample time, finds the
 * lowest and highest level, and maps time linearly to x and level linearly to y inside margins. It
 * then labels the extremes and the first and last times, and draws dots joined by a path. Nothing
 * is cached, so each redraw parses and scales the data again.
 */
package cn.elnenix.mtnav.water;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elnenix.mtnav.R;

import java.text.ParseException;
import java.util.List;

/**
 * 水位过程线：按时间画出 Myapplication 中过程线数据的水位，纵轴标出最高、最低水位，横轴标出起止时间
 */
public class ChartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_his_chart);
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
        layout.addView(new LevelChartView(this, Myapplication.getChartlist()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 过程线视图：左侧和底部留出标注的位置，各点按时间在横轴上排开
     */
    static class LevelChartView extends View {
        static final int LINE_COLOR = Color.rgb(79, 195, 247);
        private List<Chart> charts;
        /**
         * One Paint is reused across draws, so each draw sets the style, colour, width and
         * alignment it needs before using it.
         */
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LevelChartView(Context context, List<Chart> charts) {
            super(context);
            this.charts = charts;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            // Margins in dp are 56 on the left for the level labels, 40 at the bottom for the two
            // time labels, and 24 at the top and right. At density 2 on a 1080x800 view, the plot
            // spans x 112..1032 and y 48..720.
            float left = 56 * density, top = 24 * density, bottom = getHeight() - 40 * density;
            float right = getWidth() - 24 * density;
            paint.setTextSize(12 * density);
            paint.setStrokeWidth(density);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, top, left, bottom, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            // With no data, only the axes and a notice are drawn.
            if (charts == null || charts.isEmpty()) {
                canvas.drawText("无水位数据", left + 8 * density, top + 16 * density, paint);
                return;
            }
            int n = charts.size();
            long[] times = new long[n];
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                Chart c = charts.get(i);
                try {
                    // A time that fails to parse takes the previous sample's time, or 0 for the
                    // first sample.
                    times[i] = TimeStamp.sf.parse(c.getWatertime()).getTime();
                } catch (ParseException e) {
                    times[i] = i > 0 ? times[i - 1] : 0;
                }
                min = Math.min(min, c.getWaterval());
                max = Math.max(max, c.getWaterval());
            }
            // 水位相同时上下各留 0.5 米，时间相同时各点画在中间
            float low = max > min ? min : min - 0.5f, high = max > min ? max : max + 0.5f;
            // x is measured from the first sample and scaled by last minus first, so the list must
            // be sorted by time for the points to stay between the margins.
            long t0 = times[0], span = times[n - 1] - times[0];
            // The level labels sit at the left edge, 4 dp below their level's y, so the text lines
            // up with that level.
            canvas.drawText(String.format("%.2f", max), 4 * density, y(max, low, high, top, bottom) + 4 * density, paint);
            canvas.drawText(String.format("%.2f", min), 4 * density, y(min, low, high, top, bottom) + 4 * density, paint);
            canvas.drawText(charts.get(0).getWatertime(), left, bottom + 16 * density, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The last time is right-aligned and one line lower than the first, so long labels
            // don't overlap.
            canvas.drawText(charts.get(n - 1).getWatertime(), right, bottom + 32 * density, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            paint.setColor(LINE_COLOR);
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                // Samples at 0, 30 and 60 minutes, with left 112 and right 1032, land at x 112,
                // 572 and 1032; equal times all go to the middle.
                float x = span > 0 ? left + (right - left) * (times[i] - t0) / span : (left + right) / 2;
                float y = y(charts.get(i).getWaterval(), low, high, top, bottom);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                // Every sample also gets a dot, so a single sample still shows even though its
                // path has no segments.
                canvas.drawCircle(x, y, 2.5f * density, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            // The path is stroked only after all dots are placed, with a 2 dp line in the same
            // colour.
            canvas.drawPath(path, paint);
        }

        private static float y(float level, float low, float high, float top, float bottom) {
            // Linear mapping with low at the bottom and high at the top; low 1.0, high 3.0, top 48
            // and bottom 720 put level 2.0 at y 384.
            return bottom - (bottom - top) * (level - low) / (high - low);
        }
    }
}
