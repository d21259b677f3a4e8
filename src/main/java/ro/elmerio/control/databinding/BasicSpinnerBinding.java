/*
 * Binds a layout whose root is itself a single TextView, so the binding holds only that view and
 * bind performs no child lookups.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ro.elmerio.control.R;

public final class BasicSpinnerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private BasicSpinnerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasicSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.basic_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicSpinnerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this test turns a null argument into an exception
    // naming the parameter instead of a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a TextView.
    return new BasicSpinnerBinding((TextView) rootView);
  }
}
