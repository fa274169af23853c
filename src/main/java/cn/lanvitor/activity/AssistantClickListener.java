/*
 * Click listener bound to one assistant activity, which it keeps in a final field set at
 * construction.
 */
package cn.lanvitor.activity;

import android.view.View;

class AssistantClickListener implements View.OnClickListener
{ 
    final AssistantActivity assistantActivity;
    
    AssistantClickListener(AssistantActivity activity)
    {
        assistantActivity = activity;
    }

    @Override
    public void onClick(View v){
    }
}
