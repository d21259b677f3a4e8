/*
 * Callback for a click on an image item, given its adapter position and its image source string.
 */
package ro.elmerio.control.manager;

public interface ImageDataClickListener {
    public void onImageClickListener(int adapterPosition, String imageSource);
}
