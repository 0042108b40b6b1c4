package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its children out as tags, left to right, wrapping onto a new line when a tag does not fit.
 */
public class TagGroup extends ViewGroup {
	// Colour given to tags created after it is set.
	private int mBrightColor = 0xFF33B5E5;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mHorizontalSpacing = dp(8);
		mVerticalSpacing = dp(8);
	}

	/** Sets the text colour of tags created afterwards. */
	public void setBrightColor(int color) {
		mBrightColor = color;
	}

	/** Adds the tag as the last child. */
	public void setCustomTag(TagView tag) {
		addView(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int usedWidth = 0;
		int totalHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		boolean lineEmpty = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!lineEmpty && lineWidth + mHorizontalSpacing + w > maxLineWidth) {
				// Start a new line.
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight + mVerticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
				lineEmpty = true;
			}
			lineWidth += lineEmpty ? w : mHorizontalSpacing + w;
			lineHeight = Math.max(lineHeight, h);
			lineEmpty = false;
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int right = r - l - getPaddingRight();
		int x = left;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > left && x + w > right) {
				// Start a new line.
				x = left;
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** A single tag; created through a group ("group.new TagView(...)") and takes its colour. */
	public class TagView extends TextView {

		public TagView(Context context, int state, CharSequence text) {
			super(context);
			// The state does not change the look of the tag.
			int horizontal = dp(12);
			int vertical = dp(6);
			setPadding(horizontal, vertical, horizontal, vertical);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setTextColor(mBrightColor);
			setText(text);
		}
	}
}
