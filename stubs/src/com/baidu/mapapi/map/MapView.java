/*
 * Stand-in for Baidu map's view (com.baidu.mapapi.map.MapView), part of a map renderer that
 * cannot be had here. It is a FrameLayout with no map tiles: a plain land colour, on which it
 * draws its overlays where their points fall (see Projection) - item markers standing on their
 * points, the user's position, routes as lines - in the order they were added. A tap on a
 * marker calls its overlay's onTap(index); a tap elsewhere calls onTap(point, mapView) of the
 * marker overlays and then the view's OnClickListener. A popup (see PopupOverlay) is a child
 * view standing above its point. Like a map it takes all the room it is offered, also when its
 * size is wrap_content.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean builtInZoomControls = true;
	private boolean paused;
	private float downX, downY;
	private boolean tapping;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A plain land colour stands for the tiles that are not drawn.
		setBackgroundColor(0xFFEDEAE2);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The point in the middle of the view. */
	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public float getZoomLevel() {
		return controller.getZoom();
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Only stored here, so no zoom buttons ever show, where Baidu's view shows its built-in zoom
	 * controls while this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * Only sets a flag here, where Baidu's onPause also pauses the map's rendering.
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	void addPopup(View popup, GeoPoint point, int yOffset) {
		addView(popup, new PopupParams(point, yOffset));
	}

	/** Where a popup stands: its bottom centre yOffset pixels above its point. */
	static class PopupParams extends FrameLayout.LayoutParams {
		final GeoPoint point;
		final int yOffset;

		PopupParams(GeoPoint point, int yOffset) {
			super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.point = point;
			this.yOffset = yOffset;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
	}

	private static int fill(int spec) {
		if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST) {
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY);
		}
		return spec;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof PopupParams)) {
				continue;
			}
			PopupParams p = (PopupParams) child.getLayoutParams();
			Point at = projection.toPixels(p.point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// kept inside the view, so that it can be seen and tapped
			int x = Math.max(0, Math.min(getWidth() - w, at.x - w / 2));
			int y = Math.max(0, Math.min(getHeight() - h, at.y - p.yOffset - h));
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < items.size(); i++) {
					Rect r = markerBounds(items, i);
					if (r != null) {
						Drawable marker = items.getMarker();
						Rect old = new Rect(marker.getBounds());
						marker.setBounds(r);
						marker.draw(canvas);
						marker.setBounds(old);
					}
				}
			} else if (overlay instanceof MyLocationOverlay) {
				drawMyLocation(canvas, (MyLocationOverlay) overlay);
			} else if (overlay instanceof RouteOverlay && ((RouteOverlay) overlay).getRoute() != null) {
				// Only a straight line from start to end is drawn here, where Baidu draws the
				// route along its path.
				drawRoute(canvas, ((RouteOverlay) overlay).getRoute().getStart(),
						((RouteOverlay) overlay).getRoute().getEnd(), 0xFF2D8CD6, false);
			} else if (overlay instanceof TransitOverlay && ((TransitOverlay) overlay).getPlan() != null) {
				drawRoute(canvas, ((TransitOverlay) overlay).getPlan().getStart(),
						((TransitOverlay) overlay).getPlan().getEnd(), 0xFF2E9E4F, true);
			}
		}
	}

	private void drawMyLocation(Canvas canvas, MyLocationOverlay overlay) {
		LocationData data = overlay.getMyLocation();
		if (data == null || (data.latitude == 0 && data.longitude == 0)) {
			return;
		}
		Point p = projection.toPixels(new GeoPoint((int) (data.latitude * 1E6),
				(int) (data.longitude * 1E6)), null);
		Drawable marker = overlay.getMarker();
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			Rect old = new Rect(marker.getBounds());
			marker.setBounds(p.x - w / 2, p.y - h / 2, p.x + w - w / 2, p.y + h - h / 2);
			marker.draw(canvas);
			marker.setBounds(old);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF2D8CD6);
			canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
		}
	}

	private void drawRoute(Canvas canvas, GeoPoint from, GeoPoint to, int color, boolean dashed) {
		float density = getResources().getDisplayMetrics().density;
		Point a = projection.toPixels(from, null);
		Point b = projection.toPixels(to, null);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5 * density);
		paint.setPathEffect(dashed ? new DashPathEffect(new float[] { 12 * density, 6 * density }, 0) : null);
		canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		paint.setPathEffect(null);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(a.x, a.y, 7 * density, paint);
		paint.setColor(0xFFC62F2F);
		canvas.drawCircle(b.x, b.y, 7 * density, paint);
	}

	/** Where the marker of an item is drawn: standing on its point, at its bounds' size. */
	Rect markerBounds(ItemizedOverlay<?> overlay, int index) {
		Drawable marker = overlay.getMarker();
		if (marker == null) {
			return null;
		}
		Rect b = marker.getBounds();
		int w = b.width() > 0 ? b.width() : marker.getIntrinsicWidth();
		int h = b.height() > 0 ? b.height() : marker.getIntrinsicHeight();
		Point p = projection.toPixels(overlay.getItem(index).getPoint(), null);
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag here only cancels the tap: the map cannot be panned or pinch-zoomed, unlike
		// Baidu's view.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				tapping = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (tapping && controller.clickEnabled) {
				tap((int) event.getX(), (int) event.getY());
			}
			tapping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** A tap at (x, y): on the top-most marker there, or else on the map. */
	private void tap(int x, int y) {
		for (int o = overlays.size() - 1; o >= 0; o--) {
			if (!(overlays.get(o) instanceof ItemizedOverlay)) {
				continue;
			}
			ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlays.get(o);
			for (int i = items.size() - 1; i >= 0; i--) {
				Rect r = markerBounds(items, i);
				if (r != null && r.contains(x, y)) {
					items.onTap(i);
					return;
				}
			}
		}
		GeoPoint point = projection.fromPixels(x, y);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).onTap(point, this)) {
				return;
			}
		}
		performClick();
	}
}
