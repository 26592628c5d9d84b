/*
 * Callback that receives each newly arrived chat message as a string.
 */
package com.lorraro.callback;

public interface ChatCallBack {

    public void onNewMessageCome(String msg);

}
