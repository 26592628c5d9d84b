/*
 * Callback with one no-argument method, called to signal a click.
 */
package com.lorraro.callback;

public interface ClickCallback {

    public void clickCallback();

}
