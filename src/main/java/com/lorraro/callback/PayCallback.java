/*
 * Payment result callback whose int state is one of the three constants declared here.
 */
package com.lorraro.callback;

public interface PayCallback {

    public int STATE_SUCCESS = 1;
    public int STATE_CONFIRM = 2;
    public int STATE_FAILED = 3;

    public void payCallback(int state);

}
