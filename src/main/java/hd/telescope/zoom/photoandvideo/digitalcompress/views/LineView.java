/*
 * Draws a grey crosshair of two 2-pixel lines, one vertical and one horizontal, through the middle
 * of the size that onMeasure recorded.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {
   private float specHeight;
   private float specWidth;

   public LineView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      Paint paint = new Paint();
      paint.setColor(Color.parseColor("#696969"));
      paint.setStrokeWidth(2.0f);
      // For a 300x200 size the vertical line runs at x = 150 from y 0 to 200, and the horizontal
      // line at y = 100 from x 0 to 300.
      canvas.drawLine(specWidth / 2.0f, 0.0f, specWidth / 2.0f, specHeight, paint);
      canvas.drawLine(0.0f, specHeight / 2.0f, specWidth, specHeight / 2.0f, paint);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Takes the raw sizes from the measure specs whatever their mode, and these sizes, not the
      // final view bounds, decide where the lines fall.
      this.specWidth = MeasureSpec.getSize(widthMeasureSpec);
      this.specHeight = MeasureSpec.getSize(heightMeasureSpec);
   }
}
