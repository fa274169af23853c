/*
 * White four-column grid with 5px vertical and 3px horizontal spacing that measures to the full
 * height of all its rows.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridView;

public class FourColumnGridView extends GridView {
  public FourColumnGridView(Context context) {
    super(context);
    configureGrid();
  }

  private void configureGrid() {
    setCacheColorHint(0);
    setNumColumns(4);
    setBackgroundColor(Color.WHITE);
    setVerticalScrollBarEnabled(true);
    setVerticalSpacing(5);
    setHorizontalSpacing(3);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An AT_MOST spec with a very large size lets GridView size itself to every row instead of a
    // scrolling viewport, which suits nesting it in another scrolling container; the value is
    // shifted right by two because MeasureSpec keeps its mode in the top two bits.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        MeasureSpec.AT_MOST));
  }
}
