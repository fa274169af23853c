/*
 * Plain holder for one list row's widgets: a check box, a button, an image and two text views, all
 * package-visible.
 */
package cn.lanvitor.biz.interested;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.RecyclingImageView;

class GameItemHolder {
    CheckBox checkBox;
    Button button;
    RecyclingImageView image;
    TextView titleText;
    TextView subtitleText;
}
