/*
 * Login result callback: name, id and token on success, an error string on failure.
 */
package com.lorraro.callback;

public interface LoginCallBack {

    public void onSuccess(String name, String id, String token);

    public void onFailed(String error);

}
