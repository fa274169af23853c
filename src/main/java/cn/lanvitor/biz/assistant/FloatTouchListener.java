/*
 * Drags the float window with the finger. Down and move events keep the button centred under the
 * finger. On release after a real drag, it snaps the window to the nearer screen side and saves
 * that spot for the current orientation. Otherwise the release is left to the click listener as a
 * tap.
 */
package cn.lanvitor.biz.assistant;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

class FloatTouchListener implements View.OnTouchListener {

    final FloatWindow owner;
    FloatTouchListener(FloatWindow floatWindow){
        owner = floatWindow;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        boolean touchResult = false;
        
        int downX = owner.downX;
        int downY = owner.downY;
        
        int upX = (int) event.getRawX();
        int upY = (int) event.getRawY();

        //移动超出5个像素，则属于拖动
        if (event.getAction() == MotionEvent.ACTION_UP) {
            
            // A move of more than 5 pixels on either axis since the down event counts as a drag;
            // smaller moves fall through to the click listener.
            if(Math.abs(upX - downX) > 5 || Math.abs(upY - downY) > 5){
                //更新浮动窗口位置参数。偏移量（左上角）
                Display display =  owner.windowManager.getDefaultDisplay(); 
                // Example: display width 1080 and button width 100. A release at x 700 is past
                // 540, so x becomes 1080 - 50 = 1030; a release at 300 gives 0.
                if(upX >= display.getWidth() / 2){
                    //向右移动
                    owner.params.x = display.getWidth() - owner.floatButton.getMeasuredWidth() / 2;
                }else{
                    //向左移动
                    owner.params.x = 0;
                }
                owner.windowManager.updateViewLayout(owner.floatView, owner.params);

                /*
                 * 将控制图标的坐标存起来，每次点击后跳转过来的显示控制图标的坐标为上一次点击的坐标
                 */
                if(owner.landscape){
                    //存储横屏
                    owner.app.getPrefs().edit().putInt("pref_last_assistant_landspace_x", owner.params.x).commit();
                    owner.app.getPrefs().edit().putInt("pref_last_assistant_landspace_y", owner.params.y).commit();
                }else{
                    //存储竖屏
                    owner.app.getPrefs().edit().putInt("pref_last_assistant_protrait_x", owner.params.x).commit();
                    owner.app.getPrefs().edit().putInt("pref_last_assistant_protrait_y", owner.params.y).commit();
                }
                // Returning true consumes the up event, so the button's click listener does not
                // fire after a drag.
                touchResult = true;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                //点下去的坐标
                owner.downX = upX;
                owner.downY = upY;
            }
            //更新浮动窗口位置参数。偏移量（左上角）
            owner.params.x = upX - owner.floatButton.getMeasuredWidth() / 2;
            owner.params.y = upY - owner.floatButton.getMeasuredHeight() / 2;
            //刷新
            if (null != owner.floatView) {
                owner.windowManager.updateViewLayout(owner.floatView, owner.params);
            }
        }
        
        return touchResult;
    }

}
