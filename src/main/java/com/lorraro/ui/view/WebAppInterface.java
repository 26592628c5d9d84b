/*
 * Keeps a Context and offers closeWebView(int), which takes no action for any code.
 */
package com.lorraro.ui.view;

import android.content.Context;

public class WebAppInterface {
    Context context;

    WebAppInterface(Context context) {
        this.context = context;
    }

    public void closeWebView(int resultCode){
    	switch (resultCode) {
		default:
			break;
		}
    }
}
