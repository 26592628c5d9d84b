/*
 * A BaseView with no added behavior whose tag is always null.
 */
package org.lorralix.view.manager;

import android.content.Context;

public class ActivityContainer extends BaseView {

	public ActivityContainer(Context context) {
		super(context);
	}

	@Override
	public String getTag() {
		return null;
	}
}
