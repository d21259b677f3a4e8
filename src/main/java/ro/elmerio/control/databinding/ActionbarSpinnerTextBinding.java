/*
 * Wraps a layout whose root is itself a TextView, exposing that one view both as the root and as
 * text1. The inflate overloads end in bind, which does no id lookup because the root is the only
 * bound view.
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

/**
 * Clasa pentru interacțiuni cu layout-ul actionbar_spinner_text.xml care conține view-ul pentru afișarea textului din spinner.
 * Rădăcina layout-ului este chiar text view-ul text1.
 * Facilitează accesul la componentele view.
 *
 *
 */
public final class ActionbarSpinnerTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ActionbarSpinnerTextBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarSpinnerTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarSpinnerTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so root is the TextView itself and not parent; the optional
    // addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.actionbar_spinner_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarSpinnerTextBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so without this check a null root would reach the NonNull
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and rootView end up as the same object; a root of another type throws
    // ClassCastException here.
    TextView text1 = (TextView) rootView;
    return new ActionbarSpinnerTextBinding((TextView) rootView, text1);
  }
}
