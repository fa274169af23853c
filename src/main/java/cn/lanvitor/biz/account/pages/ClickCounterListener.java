/*
 * Counts taps on the info tip in the page's shared clickCounter, wrapping from 10 back to 1;
 * EasterEggLongClickListener reads the count.
 */
package cn.lanvitor.biz.account.pages;

import android.view.View;

class ClickCounterListener implements View.OnClickListener {

    final AccountManagerPage outerPage;

    ClickCounterListener(AccountManagerPage page) {
        this.outerPage = page;
    }

    @Override
    public void onClick(View view) {
        if (outerPage.clickCounter >= 10) {
            outerPage.clickCounter = 1;
        } else {
            outerPage.clickCounter++;
        }
    }
}
