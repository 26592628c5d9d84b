package org.lorralix.ui.refresh;

/**
 * A list footer that follows the load state (XFooterView.STATE_*).
 */
public interface IFooterListener {
	void setState(int state);
}
