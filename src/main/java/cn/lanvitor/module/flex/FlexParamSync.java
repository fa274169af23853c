/*
 * Contract for a parameter source: start restores, refresh fetches, onParamsChanged broadcasts.
 */
package cn.lanvitor.module.flex;

public interface FlexParamSync {

    void start();
    void refresh();
    void onParamsChanged(String params);

}
