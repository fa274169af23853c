package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 自定义GridView
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限制,显示全部内容
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST);  
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. AT_MOST then lets every row be measured.
        super.onMeasure(widthMeasureSpec, expandSpec); 
	}
}
