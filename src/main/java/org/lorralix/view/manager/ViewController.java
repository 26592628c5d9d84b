package org.lorralix.view.manager;

/**
 * Shows and closes the BaseViews of an activity. Implemented by BaseActivity, so a controller is
 * always a Context as well.
 */
public interface ViewController {

	void showView(Class<?> cls, ViewParam vp);

	BaseView getTopView();

	/** Removes every other stacked view of keep's class. */
	void killAllSameView(BaseView keep);

	/** Removes the given view from the stack (after its swipe or dismiss). */
	void swipeviewOnDismiss(BaseView view);
}
