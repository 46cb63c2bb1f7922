/*
 * A vertical LinearLayout where the visibility of every child after the first follows the open
 * flag. The flag changes through setOpen, called by the handle's click listener or by other code,
 * and showContent applies it. Only children whose visibility actually changes are animated.
 */
package com.ralleno.photograph.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * 抽屉布局
 *
 * A vertical drawer. Its first child is the handle, which always shows and opens or closes the
 * drawer when tapped; the other children are the content, shown only while the drawer is open.
 * It starts closed.
 */
public class AbSlidingDrawer extends LinearLayout {

	private static final long ANIMATION_MILLIS = 200;

	private boolean open = false;

	public AbSlidingDrawer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public AbSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Wiring happens after inflation because the children do not exist before then. A drawer
		// built in code gets neither the handle listener nor the initial hiding.
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!open, true);
				}
			});
		}
		// Applied without animation, so the content is already hidden when first drawn.
		showContent(false);
	}

	/**
	 * Opens or closes the drawer; with animate the content fades in or out.
	 */
	public void setOpen(boolean open, boolean animate) {
		this.open = open;
		showContent(animate);
	}

	private void showContent(boolean animate) {
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int visibility = open ? View.VISIBLE : View.GONE;
			// Children already in the target state are skipped, so repeated setOpen calls do not
			// restart their fade.
			if (child.getVisibility() == visibility) {
				continue;
			}
			if (animate) {
				AlphaAnimation fade = open ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
				fade.setDuration(ANIMATION_MILLIS);
				child.startAnimation(fade);
			}
			child.setVisibility(visibility);
		}
	}
}
