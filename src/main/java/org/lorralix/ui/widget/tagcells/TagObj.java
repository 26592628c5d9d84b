/*
 * Holds a tag's type, text and selected flag. Equality and the hash code depend on the text alone,
 * so tags whose type or selection differ but whose text matches are equal, for example in hash
 * sets.
 */
package org.lorralix.ui.widget.tagcells;

public class TagObj {
  int type;
  String text;
  boolean select = false;

  public TagObj(int type, String text,boolean select) {
    this.type = type;
    this.text = text;
    this.select =select;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (o instanceof TagObj) {
      return ((TagObj)o).text.equals(this.text);
    }
    return super.equals(o);

  }

  @Override
  public int hashCode() {
    return text == null ? 0 : text.hashCode();
  }
}
