// Stand-in for the chart library's GraphicalView (org.achartengine). No registry serves that
// library; this View draws the pie: one arc per value, its share of the total, in its renderer's
// colour.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double total = 0;
		for (double v : series.values)
			total += v;
		// The largest square that fits, centred.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		RectF oval = new RectF(left, top, left + size, top + size);
		float start = -90;
		for (int i = 0; i < series.values.size(); i++) {
			float sweep = (float) (series.values.get(i) / total * 360);
			paint.setColor(renderer.renderers.get(i).color);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
