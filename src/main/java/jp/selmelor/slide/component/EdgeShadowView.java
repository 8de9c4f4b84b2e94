/*
 * Draws two filled triangles that share a base, one over the other, each with its own color and
 * alpha, with the tip pointing toward the chosen side. The constructor builds both paths once from
 * the w by h box, and onDraw paints them in a fixed order. The second triangle's tip stops
 * shadowSize short of the first. So the first color stays visible only as a thin band along the
 * two slanted sides near the tip, while the second color covers the rest.
 */
package jp.selmelor.slide.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.LinearLayout;

import jp.selmelor.base.util.DisplayUtils;

public final class EdgeShadowView extends LinearLayout {

	/**
	 * Set once in the constructor. The first paint and path are drawn first, and the second pair
	 * goes over them.
	 */
	Paint firstPaint = null;
	Paint secondPaint = null;
	
	Path firstPath = null;
	Path secondPath = null;
	
	public EdgeShadowView(Context context, int w, int h, int firstColor, int firstAlpha, int secondColor, int secondAlpha, int side) {
		super(context);
		
		// Distance by which the second triangle's tip falls short of the first one's. It is the px
		// value that DisplayUtils.dpToPx gives for 2.
		int shadowSize = DisplayUtils.dpToPx(context, 2);
		
		firstPaint = new Paint();
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setColor(firstColor);
        firstPaint.setAlpha(firstAlpha);
        
        // The base starts at the box corner (0,0). LEFT and TOP move it to the far edge, so the
        // tip still lands inside the w by h box. Example BOTTOM with w 20 and h 10: the base runs
        // from (0,0) to (20,0) and the tip is at (10,10). For LEFT, the base runs from (20,0) to
        // (20,10) and the tip is at (0,5).
        Point basePoint = new Point();
        if (side == Side.LEFT) {
			basePoint.x = w;
        }
        if (side == Side.TOP) {
        	basePoint.y = h;
        }
        
        // side must be one of the Side values. Any other value leaves both points null, and the
        // first lineTo below throws NullPointerException.
        Point point1 = null;
        Point point2 = null;
        if (side == Side.BOTTOM) {
        	point1 = new Point(basePoint.x + w, basePoint.y);
        	point2 = new Point(basePoint.x + w / 2, basePoint.y + h);
        } else if (side == Side.TOP) {
        	point1 = new Point(basePoint.x + w, basePoint.y);
        	point2 = new Point(basePoint.x + w / 2, basePoint.y - h);
        } else if(side == Side.LEFT) {
        	point1 = new Point(basePoint.x, basePoint.y + h);
        	point2 = new Point(basePoint.x - w, basePoint.y + h / 2);
        } else if (side == Side.RIGHT) {
        	point1 = new Point(basePoint.x, basePoint.y + h);
        	point2 = new Point(basePoint.x + w, basePoint.y + h / 2);
        }
        
        // The three-point path is left open. FILL style closes it implicitly when it is drawn.
        final Path path1 = new Path();
        path1.moveTo(basePoint.x, basePoint.y);
        path1.lineTo(point1.x, point1.y);
        path1.lineTo(point2.x, point2.y);
        this.firstPath = path1;
        
        secondPaint = new Paint();
        secondPaint.setStyle(Paint.Style.FILL);
        secondPaint.setColor(secondColor);
        secondPaint.setAlpha(secondAlpha);
        
        // Same triangle, with its tip pulled back by shadowSize
         basePoint = new Point();
        if (side == Side.LEFT) {
			basePoint.x = w;
        }
        if (side == Side.TOP) {
        	basePoint.y = h;
        }
        
        Point point3 = null;
        Point point4 = null;
        // Only the tip moves here. For BOTTOM with h 10 and a shadowSize of 4 px, the tip sits at
        // y 6 instead of 10, so the first triangle shows past it near the tip.
        if (side == Side.BOTTOM) {
        	point3 = new Point(basePoint.x + w, basePoint.y);
        	point4 = new Point(basePoint.x + w / 2, basePoint.y + h - shadowSize);
        } else if (side == Side.TOP) {
        	point3 = new Point(basePoint.x + w, basePoint.y);
        	point4 = new Point(basePoint.x + w / 2, basePoint.y - h + shadowSize);
        } else if(side == Side.LEFT) {
        	point3 = new Point(basePoint.x, basePoint.y + h);
        	point4 = new Point(basePoint.x - w + shadowSize, basePoint.y + h / 2);
        } else if (side == Side.RIGHT) {
        	point3 = new Point(basePoint.x, basePoint.y + h);
        	point4 = new Point(basePoint.x + w - shadowSize, basePoint.y + h / 2);
        }
        
        final Path path2 = new Path();
        path2.moveTo(basePoint.x, basePoint.y);
        path2.lineTo(point3.x, point3.y);
        path2.lineTo(point4.x, point4.y);
        this.secondPath = path2;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		// Order matters here. The second path is drawn over the first, so where they overlap the
		// second color, blended by its alpha, hides the first.
		canvas.drawPath(firstPath, firstPaint);
		canvas.drawPath(secondPath, secondPaint);
	}

	// Side on which the triangle points
	public static final class Side {
		public static final int BOTTOM = 1;
		public static final int TOP = 2;
		public static final int LEFT = 3;
		public static final int RIGHT = 4;
		
		private static final int ALL[];
		static {
			ALL =
				(new int[] {
					BOTTOM, TOP, LEFT, RIGHT		
				});
		}

		protected Side() {
		}
	}
}
