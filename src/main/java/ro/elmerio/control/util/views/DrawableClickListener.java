package ro.elmerio.control.util.views;

/**
 * Receives taps on a compound drawable of CustomEditText.
 */
public interface DrawableClickListener {

    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

    void onClick(DrawablePosition target);
}
