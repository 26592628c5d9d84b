/*
 * Lets an adapter give the swipe layout resource id for each item position.
 */
package org.lorralix.ui.widget.swipe.interfaces;

/**
 * 抽屉布局设置ID,用于设值和item对应
 * 
 */
public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
