package org.lorralix.util.localimage;

/** A cell of the local image grid: a picture path, or (type 1) the camera entry. */
public class GridItem {
	private final String path;
	private final String time;
	private int type;
	private boolean checked;
	private boolean mulitable;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isMulitable() {
		return mulitable;
	}

	public void setMulitable(boolean mulitable) {
		this.mulitable = mulitable;
	}
}
