/*
 * Callback that receives a pair of selected values of one type.
 */
package ro.elmerio.control.util;

public interface OnSelectListener<T> {

    void onItemSelected(T first, T second);
}
