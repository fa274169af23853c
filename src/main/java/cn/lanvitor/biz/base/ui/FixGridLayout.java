package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the children in cells of the same size.<br>
 * When no column count is set, the number of columns follows the available
 * width.
 */
public class FixGridLayout extends ViewGroup {

	private int cellWidth;
	private int cellHeight;

	private int columns;
	private int padding = 6;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		requestLayout();
	}

	public void setColumns(int colums) {
		this.columns = colums;
		requestLayout();
	}

	/**
	 * Counts one cell height per child, as if each child had its own row.
	 */
	public int getHeightReal() {
		return cellHeight * getChildCount();
	}

	/**
	 * Only stored. It is used by the next layout pass, which this call does not request.
	 */
	public void setPadding(int paddingInt) {
		padding = paddingInt;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int cellWidth = this.cellWidth;
		int cellHeight = this.cellHeight;

		// 若没有设置列数,则根据宽度自动排布
		int columns = this.columns;
		// Example: 300 px wide with cellWidth 100 gives 3 columns. If columns stays 0, every child
		// starts a new row.
		if ((columns == 0) && (cellWidth != 0)) {
			columns = (r - l) / cellWidth;
		}
		if (columns < 0) {
			columns = 1;
		}
		// Children are centred in their cells. Rows start padding / 2 from the top, and cells are
		// separated by padding on both axes.
		int pl = padding, pt = padding / 2;
		int count = getChildCount();
		int column = 0;

		for (int currentCount = 0; currentCount < count; currentCount++) {
			View child = getChildAt(currentCount);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int laft = pl + (cellWidth - w) / 2;
			int top = pt + (cellHeight - h) / 2;
			child.layout(laft, top, laft + w, top + h);

			if (column >= columns - 1) {
				column = 0;
				pl = padding;
				pt += padding + cellHeight;
			} else {
				column++;
				pl += padding + cellWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth,
				MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight,
				MeasureSpec.AT_MOST);
		int count = getChildCount();

		for (int currentCount = 0; currentCount < count; currentCount++) {
			View child = getChildAt(currentCount);
			child.measure(cellWidthSpec, cellHeightSpec);
		}

		// Uses only the set column count, not one derived from width, and leaves out padding.
		// Example: 6 children, cellHeight 100, 3 columns measure 200 high.
		int columns = this.columns == 0 ? 1 : this.columns;
		int measuredWidth = cellWidth * count;
		int measuredHeight = cellHeight * ((count + columns - 1) / columns);
		setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
				resolveSize(measuredHeight, heightMeasureSpec));

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
