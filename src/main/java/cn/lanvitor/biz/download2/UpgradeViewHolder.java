/*
 * Caches one upgrade row's views so a recycled row skips lookups. The adapter fills the fields
 * once on inflate and refreshes view and position, the child index, on each bind.
 */
package cn.lanvitor.biz.download2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UpgradeViewHolder {
    final MyGamesUpgradePage owner;
    
    View view;
    ImageView icon;
    TextView name;
    TextView curVersion;
    TextView interval;
    TextView newVersion;
    TextView fileLength;
    View expandable;
    TextView upgradeDesc;
    TextView titleNew;
    TextView titleNow;
    Button upgradeButton;
    Button ignoreButton;
    ImageView divider;
    ImageView listMark;
    TextView updating;
    
    int position;
    
    public UpgradeViewHolder(MyGamesUpgradePage owner) {
        this.owner = owner;
    }
}
