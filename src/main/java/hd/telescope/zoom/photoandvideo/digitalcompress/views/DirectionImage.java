/*
 * Image view that draws its picture rotated by an angle set from outside, about the centre of the
 * canvas. setDegrees only stores the angle and does not request a redraw, so callers must
 * invalidate the view for a new angle to show.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DirectionImage extends AppCompatImageView {
    private int centerX;
    private int centerY;
    private float degrees = 0.0f;
    private boolean mainDrag = false;

    public DirectionImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While mainDrag is set, the last computed pivot is kept
        if (!this.mainDrag) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            this.centerX = width / 2;
            this.centerY = height / 2;
        }
        // Rotates clockwise by degrees about the pivot before the image draws; for example 90 on a
        // 200x100 canvas turns the image about (100, 50).
        canvas.rotate(this.degrees, this.centerX, this.centerY);
        super.onDraw(canvas);
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    public void setMainDrag(boolean mainDrag) {
        this.mainDrag = mainDrag;
    }
}
