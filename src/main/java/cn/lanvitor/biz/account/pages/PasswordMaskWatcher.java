/*
 * Watches the password field: while a saved password is masked, the first typed character replaces
 * the whole mask; otherwise the text is copied into plainPassword.
 */
package cn.lanvitor.biz.account.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasswordMaskWatcher implements TextWatcher {
    final UcidLoginPage page;
    private int lastLength;

    PasswordMaskWatcher(UcidLoginPage page) {
        this.page = page;
        lastLength = 0;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the edit's start, which onTextChanged reads as the index of the newly typed
        // character.
        lastLength = start;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        EditText passwordView = page.passwordEdit;
        if (page.passwordMode) {
            // typing into the masked saved password keeps only the newly typed character
            passwordView.removeTextChangedListener(this);
            try {
                // Example: appending 'a' to the 10-character mask gives start 10 and length 11, so
                // the field becomes "a"; deleting a mask character leaves start equal to length
                // and clears it.
                if (lastLength >= charSequence.length()) {
                    passwordView.setText("");
                } else {
                    passwordView.setText(String.valueOf(charSequence.charAt(lastLength)));
                    passwordView.setSelection(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            passwordView.addTextChangedListener(this);
        } else {
            page.plainPassword = charSequence.toString();
        }
        if (count <= 1) {
            page.setPasswordMode(false);
        }
    }
}
