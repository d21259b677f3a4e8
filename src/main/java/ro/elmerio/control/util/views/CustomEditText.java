/*
 * Passes taps on the compound drawables to a DrawableClickListener, along with the side that was
 * hit, and leaves every other touch to normal EditText handling. The listener sits in one field
 * that is set from outside. Until it is set, onTouchEvent only hands events on.
 */
package ro.elmerio.control.util.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports taps on its compound drawables, e.g. the clear "x" on the right.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Stays null until setDrawableClickListener is called, and while it is null no touch is
     * intercepted.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so the press still reaches the base class. Returning true on
        // a hit keeps that release away from the base class.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Drawables are ordered left, top, right, bottom.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Sides are tried in the order right, left, top, bottom, so a touch in a corner goes
            // to a horizontal drawable first. Example: with width 400, right padding 16 and a
            // drawable 48 wide, any x from 336 up counts as a hit.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            } else if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            } else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                return true;
            } else if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
