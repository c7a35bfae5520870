/*
 * ViewPager whose page transformer calls animate for every page on each scroll step. animate first
 * resets every property any effect touches, then applies the current TransitionEffect only to
 * pages less than one page from the centre. A separate map from position to adapter object lets
 * findViewFromObject find a position's page view by asking the adapter which child matches.
 */
package com.lorvalio.ui.widget.jazzy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates page changes with a chosen TransitionEffect. The adapter registers
 * each page view with setObjectForPosition so it can be found again by position.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private static final float ZOOM_MAX = 0.5f;
	private static final float ROT_MAX = 15.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Maps each position to the object the adapter made for it; entries are only added or
	 * replaced.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The first argument asks ViewPager to draw the pages from last to first.
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				animate(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// Null picks Standard, which leaves pages untransformed.
		mEffect = effect == null ? TransitionEffect.Standard : effect;
		requestLayout();
	}

	public TransitionEffect getTransitionEffect() {
		return mEffect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		// A position with nothing registered gives null without a search.
		if (o == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Only children currently attached are searched, so a page the pager has dropped gives
			// null.
			if (getAdapter() != null && getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	/** position: -1 one page to the left, 0 shown, 1 one page to the right. */
	private void animate(View page, float position) {
		int w = page.getWidth();
		int h = page.getHeight();
		// reset what another effect may have left
		page.setTranslationX(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setAlpha(1);
		page.setVisibility(View.VISIBLE);
		// Pages a full page or more away keep the reset state.
		if (position <= -1 || position >= 1) {
			return;
		}
		float abs = Math.abs(position);
		switch (mEffect) {
		case Tablet:
			// The pivot sits on the edge nearest the centre page (the right edge for a page on the
			// left), so neighbours turn like the sides of a box.
			page.setPivotX(position < 0 ? w : 0);
			page.setPivotY(h * 0.5f);
			page.setRotationY(-30f * position);
			break;
		case CubeIn:
			page.setPivotX(position < 0 ? w : 0);
			page.setPivotY(h * 0.5f);
			page.setRotationY(-90f * position);
			break;
		case CubeOut:
			page.setPivotX(position < 0 ? w : 0);
			page.setPivotY(h * 0.5f);
			page.setRotationY(90f * position);
			break;
		case FlipVertical:
			// The translation cancels the pager's slide, so both pages turn in place; each is
			// hidden past half a turn so the back of the outgoing page is not shown.
			page.setTranslationX(-position * w);
			page.setRotationX(180f * position);
			page.setVisibility(abs < 0.5f ? View.VISIBLE : View.INVISIBLE);
			break;
		case FlipHorizontal:
			page.setTranslationX(-position * w);
			page.setRotationY(-180f * position);
			page.setVisibility(abs < 0.5f ? View.VISIBLE : View.INVISIBLE);
			break;
		case Stack:
			// Only the incoming page on the right is pinned and shrunk, to 80% at position 1; the
			// page on the left slides away normally.
			if (position > 0) {
				page.setTranslationX(-position * w);
				float scale = 1 - position * 0.2f;
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
			break;
		case ZoomIn: {
			// Scale runs from 1 at the centre down to ZOOM_MAX: position 0.5 gives 0.5 + 0.5 * 0.5
			// = 0.75.
			float scale = ZOOM_MAX + (1 - ZOOM_MAX) * (1 - abs);
			page.setPivotX(w * 0.5f);
			page.setPivotY(h * 0.5f);
			page.setScaleX(scale);
			page.setScaleY(scale);
			break;
		}
		case ZoomOut: {
			// Pages leaving grow toward 1.5 and fade out: at 0.5 the scale is 1.25 and the alpha
			// 0.5.
			float scale = 1 + ZOOM_MAX * abs;
			page.setPivotX(w * 0.5f);
			page.setPivotY(h * 0.5f);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(1 - abs);
			break;
		}
		case RotateUp:
			page.setPivotX(w * 0.5f);
			page.setPivotY(0);
			// Pivots at the top centre; ROT_MAX limits the swing to 15 degrees at the edge of the
			// range.
			page.setRotation(-ROT_MAX * position);
			break;
		case RotateDown:
			page.setPivotX(w * 0.5f);
			page.setPivotY(h);
			page.setRotation(ROT_MAX * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? w : 0);
			// Squeezed toward the edge next to the centre page; at 0.5 the width scale is 0.5.
			page.setScaleX(1 - abs);
			break;
		default:
			break;
		}
	}
}
