package org.lorralix.view.manager;

/** What a shown view is given: read by the view from mViewParam in init(). */
public class ViewParam {
	public String title;
	public String type;
	public Object data;
	public int index;

	public ViewParam() {
	}

	public ViewParam(String title, String type) {
		this.title = title;
		this.type = type;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
