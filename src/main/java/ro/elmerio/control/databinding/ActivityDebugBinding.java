package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ro.elmerio.control.R;

/**
 * Clasa pentru interacțiuni cu layout-ul activity_debug.xml care conține view-uri pentru activitatea de debug.
 * Această clasă oferă acces la layout-ul rădăcină al activității de debug.
 * Facilitează accesul la componentele view.
 *
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityDebugBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // Needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Checked explicitly because there is no child lookup that would fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child views are bound, so a root that is not a ConstraintLayout is the only other
    // failure, via ClassCastException.
    return new ActivityDebugBinding((ConstraintLayout) rootView);
  }
}
