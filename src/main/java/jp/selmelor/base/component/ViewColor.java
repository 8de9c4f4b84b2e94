package jp.selmelor.base.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that shows a uniform color fill. For use in the RgbDialogPreference widget.
 */
public class ViewColor extends View {
	/**
	 * The style used for painting.
	 */
	Paint paint = new Paint();
	/**
	 * The shape that's drawn.
	 */
	RectF rect = new RectF();
	
	/**
	 * The color used for drawing.
	 */
	int color = 0x000000;
	
	/**
	 * Creates a ViewColor.
	 * @param context The context the View will live in.
	 * @param attrs Any attributes present.
	 */
	public ViewColor(Context context, AttributeSet attrs) {
		// Needs the two-argument constructor so the view can be inflated from a layout.
		super(context, attrs);
	}
	
	/** 
	 * Fills the whole view with the current color.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is rebuilt on each draw, so the fill tracks size changes without any extra
		// handling.
		rect.set(0, 0, this.getWidth(), this.getHeight());
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	/**
	 * Sets the color of this ViewColor.
	 * @param value The color in packed format.
	 */
	public void setColor(int value) {
		// Does not redraw by itself; callers must call invalidate() afterwards, as updateColor()
		// does.
		color = value;
	}
	
}
