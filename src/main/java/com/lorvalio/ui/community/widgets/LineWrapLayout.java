/*
 * Places children left to right and wraps to a new line when the next child's slot would pass the
 * available width; setData builds the children as clickable TextViews from strings. A slot is the
 * child's measured size plus its margins plus itemSpacing. onMeasure and onLayout break lines by
 * that same rule, so the measured size matches the placement when the laid-out width equals the
 * measured width. Taps go through a static ItemClickListener that looks up this layout's
 * OnItemClickListener at tap time, so the listener can be set before or after setData.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

import java.util.ArrayList;
import java.util.List;

public class LineWrapLayout extends ViewGroup{
	/**
	 * Gap in pixels placed before each item on its left and top; the constructor replaces it with
	 * attribute index 0.
	 */
	private int itemSpacing = 20;
	
	/**
	 * Rebuilt in every onLayout: lineViews holds the children of each line, and lineHeights, at
	 * the same index, holds that line's height including spacing.
	 */
	private List<List<View>> lineViews = new ArrayList<List<View>>();
	private List<Integer> lineHeights = new ArrayList<Integer>();
	private List<TextView> itemViews = new ArrayList<TextView>();
	/**
	 * Comes from attribute index 1, defaulting to R.drawable.round_rect_dotted; 0 leaves items
	 * with no background.
	 */
	private int itemBackground = 0;
	private Context context;
	
	
	OnItemClickListener itemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.itemClickListener = listener;
	}

	public LineWrapLayout(Context context) {
		this(context, null);
	}

	public LineWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.LineWrapLayout);
		itemSpacing = a.getInt(0, 20);
		itemBackground = a.getResourceId(1, R.drawable.round_rect_dotted);
		
	}
	
	/**
	 * Each string becomes a padded TextView child with the shared background and a click listener
	 * bound to this layout, in place of the items of an earlier call. The child order follows the
	 * list order.
	 */
	public void setData(List<String> data){
		itemViews.clear();
		removeAllViews();
		int countData = data.size();
		for(int i = 0; i < countData; i++){
			TextView itemText = new TextView(context);
			// Padding is in raw pixels, 10 on every side.
			itemText.setPadding(10, 10, 10, 10);
			itemText.setText(data.get(i));
			if(itemBackground != 0)
				itemText.setBackgroundResource(itemBackground);
			itemText.setOnClickListener(new ItemClickListener(this));
			// addView without params uses generateDefaultLayoutParams, so every item carries the
			// MarginLayoutParams that measuring and layout cast to.
			addView(itemText);
			itemViews.add(itemText);
		}
		
		setListTextView(itemViews);
	}
	
	public List<TextView> getListTextView() {
        return itemViews;
	}
	
	public void setListTextView(List<TextView> list){
		itemViews = list;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Margin params are required because onMeasure and onLayout cast every child's params to
		// MarginLayoutParams.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int width = 0;
		int height = 0;
		
		int lineWidth = 0;
		int lineHeight = 0;
		
		int countChild = getChildCount();
        for (int i = 0; i < countChild; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth= child.getMeasuredWidth()+ itemSpacing+ lp.leftMargin +lp.rightMargin ;
            int childHeight= child.getMeasuredHeight()+ itemSpacing+ lp.topMargin + lp.bottomMargin;
            
            // Example: with widthSize 300, itemSpacing 20 and three children 100 wide with no
            // margins, each slot is 120. The first two fill 240, and the third would reach 360 >
            // 300. Line one therefore closes at width 240, and the third child starts line two at
            // 120.
            if (lineWidth+ childWidth> widthSize ) {
                width = Math.max(lineWidth, width);// 取最大的
                // The finished line's height is added, and the current child opens the new line.
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
                
            } else {
                lineWidth+= childWidth;// 叠加行宽
                lineHeight= Math.max(lineHeight, childHeight);// 求此行中所有View的最大高度
            }
        }

        // The loop never closes the last line, so its width and height are folded in here; with no
        // children both stay 0.
        width = Math.max(width, lineWidth);
        height = Math.max(height + lineHeight, lineHeight);
        // EXACTLY specs keep the parent's size; otherwise the widest line and the summed line
        // heights are reported.
        setMeasuredDimension((widthMode== MeasureSpec.EXACTLY)? widthSize:width, (heightMode== MeasureSpec.EXACTLY)? heightSize:height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cleared because onLayout can run many times, and old lines would otherwise pile onto the
		// new ones.
		lineViews.clear();
        lineHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViewList = new ArrayList<View>();
        int countChild = getChildCount();
        for (int i = 0; i < countChild; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth= child.getMeasuredWidth();
            int cHeight= child.getMeasuredHeight();
            
            // Same break test as onMeasure, but against the actual width. If the first child alone
            // is too wide, an empty line of height 0 is recorded first, which shifts nothing.
            if (lineWidth+ cWidth+ lp.leftMargin +lp.rightMargin
                        + itemSpacing > width) {
                lineHeights.add(lineHeight);
                lineViews.add(lineViewList);
                lineWidth = 0;
                lineHeight = 0;
                lineViewList = new ArrayList<View>();
            }
            
            lineWidth+= cWidth+ lp.leftMargin +lp.rightMargin + itemSpacing;
            lineHeight= Math.max(lineHeight, cHeight+ itemSpacing+ lp.topMargin+ lp.bottomMargin);
            lineViewList.add(child);
            

        }
        
        // Closes the last line, which the loop leaves open.
        lineHeights.add(lineHeight);
        lineViews.add(lineViewList);
        
        int left = 0;
        int top = 0;

        int lineCount= lineViews.size();

        for(int i= 0; i < lineCount; i++) {
            lineViewList = lineViews.get(i);
            lineHeight= lineHeights.get(i);
            
            int bCount= lineViewList.size();
            
            for(int j = 0; j < bCount; j++) {

                View child = lineViewList.get(j);
                
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                // itemSpacing comes before each child, so a line's first item starts leftMargin +
                // itemSpacing from the left edge; the top uses the same offset.
                int childLeft= left+ lp.leftMargin+ itemSpacing;
                int childTop= top + lp.topMargin+ itemSpacing;
                int childRight= childLeft+ child.getMeasuredWidth();
                int childBottom= childTop+ child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
                
                // Advances by the child's full slot, the same width the break test counted.
                left+= child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin + itemSpacing;
            }

            left = 0;
            // Each line moves down by its tallest slot, so shorter items in a line stay
            // top-aligned.
            top += lineHeight;
        }
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View view);
	}

	/** A tap on an item goes on to the layout's item click listener with the item's view. */
	static class ItemClickListener implements View.OnClickListener {
		private final LineWrapLayout layout;

		ItemClickListener(LineWrapLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onClick(View v) {
			if (layout.itemClickListener != null) {
				layout.itemClickListener.onItemClick(v);
			}
		}
	}
}
