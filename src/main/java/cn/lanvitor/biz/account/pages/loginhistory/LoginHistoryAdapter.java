package cn.lanvitor.biz.account.pages.loginhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the login history list.
 * Each item shows the account, the last login value, a selection mark
 * and a clear button. Clicks on the clear button and on the item content
 * are passed to the listener with the item position.
 */
public class LoginHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index 0 is reported for clear clicks and index 1 for item clicks, so this array needs at
     * least two entries.
     */
    int[] actionIds;
    ResultListener listener;
    //The inflater to generate new viewholders/custom list item objects.
    private LayoutInflater inflater;
    //The array list of history items to display.
    private ArrayList items;

    /**
     * Each item is a HashMap keyed by Integer: 1 holds the account String, 2 the last login String
     * and 3 the selected Boolean. getView throws if key 3 is missing or key 2 is null.
     */
    public LoginHistoryAdapter(Context context, int[] actionIds, ArrayList items, ResultListener listener) {
        this.context = context;
        this.actionIds = actionIds;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        // A null list throws here, because the constructor and setItems store whatever they are
        // given.
        return this.items.size();
    }

    /**
     * This only swaps the reference. getCount and getView read the new list from their next call
     * on.
     */
    public void setItems(ArrayList items) {

        this.items = items;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {

        //Just use the position value for this. Don't need anything special.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every view below is set again for each position, including the
        // selection mark. Otherwise a row would show the state of the item it displayed before.
        LoginHistoryViewHolder holder;

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {

            //Create a new instance of viewholder stuff.
            holder = new LoginHistoryViewHolder();
            //This is a custom xml layout for our listview.
            convertView = this.inflater.inflate(R.layout.account_login_history_list, null);
            //The image marking the selected account.
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.account_login_history_selected_imageview);
            //Displays the account.
            holder.accountText = (TextView) convertView.findViewById(R.id.account_login_histroy_account);
            //Displays the last login value.
            holder.lastLoginText = (TextView) convertView.findViewById(R.id.account_login_history_last_login_game);
            //The clear icon.
            holder.clearImage = (ImageView) convertView.findViewById(R.id.account_login_history_clear_imageview);
            //The layout that includes the clear icon.
            holder.clearLayout = (LinearLayout) convertView.findViewById(R.id.account_login_history_clear_imageview_layout);
            //The layout holding the item content.
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.account_login_history_content_layout);

            //Cache the ViewHolder object inside the fresh view.
            convertView.setTag(holder);

        } else {
            //View already defined, get the holder instance, no need to inflate.
            holder = (LoginHistoryViewHolder) convertView.getTag();
        }


        //Let's see that check box.
        holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);

        //Should we display it?
        if ((Boolean) ((HashMap) this.items.get(position)).get(3)) {

            //Yes, so let's show it.
            holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);
        } else {
            //Nope, set it to white.
            holder.selectedImage.setBackgroundResource(R.color.white);
        }

        //Get account.
        holder.accountText.setText((String) ((HashMap) this.items.get(position)).get(1));

        //Now the last login value.
        String lastLoginValue = (String) ((HashMap) this.items.get(position)).get(2);

        //Now there is a chance this could be empty. Set appropriate text when it is.
        if (lastLoginValue.length() > 0) {

            //Put label with the value.
            lastLoginValue = "\u6700\u8fd1\u767b\u5f55:" + lastLoginValue;
        } else {
            //Put a default value.
            lastLoginValue = "\u6700\u8fd1\u767b\u5f55:\u65e0";
        }

        // An empty value gets the same label followed by a fixed placeholder instead of a bare
        // prefix.
        holder.lastLoginText.setText(lastLoginValue);

        //onClick for the contentLayout and clearLayout.
        holder.clearLayout.setTag(position);
        // The tags carry the position that the listeners report. They are reset on every bind
        // because a recycled row moves to a new position.
        holder.contentLayout.setTag(position);
        // New listeners are created on every bind. They hold only the adapter and read the
        // position from the view tag at click time.
        holder.clearLayout.setOnClickListener(new HistoryClearClickListener(this));;
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this));;

        return convertView;
    }
}
