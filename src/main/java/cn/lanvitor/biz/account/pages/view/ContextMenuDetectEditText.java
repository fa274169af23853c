package cn.lanvitor.biz.account.pages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.lanvitor.biz.account.common.StagedCallback;

/**
 * EditText that notifies a callback when the cut, copy or paste item
 * of its text context menu is selected.
 *
 */
public class ContextMenuDetectEditText extends EditText {

    //Callback for when context menu items get fired.
    private StagedCallback menuCallback;

    public ContextMenuDetectEditText(Context context) {
        super(context);
    }

    public ContextMenuDetectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuDetectEditText(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies the callback of the selected context menu item,
     * then lets the default handling run.
     *
     * @see android.widget.TextView#onTextContextMenuItem(int)
     */
    @Override
    public boolean onTextContextMenuItem(int id) {

        //Were any of the menu items fired?
        if (this.menuCallback != null) {

            //Handle the id.
            switch (id) {

                //Cut.
                case android.R.id.cut:
                    // Cut is reported as onStart, copy as onFailure and paste as onSuccess. Other
                    // ids reach no callback.
                    this.menuCallback.onStart();
                    break;

                //Copy.
                case android.R.id.copy:
                    this.menuCallback.onFailure();
                    break;

                //Paste.
                case android.R.id.paste:
                    this.menuCallback.onSuccess();
                    break;

            }

        }

        // The default handling always runs after the callback. So the callback runs before the cut
        // or paste changes the text.
        return super.onTextContextMenuItem(id);

    }

    /**
     * Set the ontextcontextmenu event callback to its listeners.
     *
     * @param callback StagedCallback
     */
    public void setContextMenuSelectedCallback(StagedCallback callback) {

        // Passing null turns notification off, and the menu keeps working as usual.
        this.menuCallback = callback;

    }

}
