/*
 * Gives typed access to the inflated city-spinner action-bar layout: its RelativeLayout root and
 * its Spinner. Both inflate overloads end in bind, which looks up the spinner by id and throws,
 * naming the missing id, when it is absent. Since the constructor is private and reached only from
 * bind, a returned binding never holds a null view.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

/**
 * Clasa pentru interacțiuni cu layout-ul actionbar_orase_layout.xml care conține view-uri pentru selecția orașelor.
 * Această clasă definește spinner-ul pentru orașe.
 * Facilitează accesul la componentele view.
 *
 */
public final class ActionbarOraseLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Spinner spinnerOrase;

  private ActionbarOraseLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Spinner spinnerOrase) {
    this.rootView = rootView;
    this.spinnerOrase = spinnerOrase;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarOraseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarOraseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without attaching, so root is the inflated view rather than parent; a true attachToParent
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.actionbar_orase_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarOraseLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the error path with id still holding the id
    // that was being searched for.
    missingId: {
      id = R.id.spinner_orase;
      Spinner spinnerOrase = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOrase == null) {
        break missingId;
      }

      // The root is cast only after the spinner is found; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new ActionbarOraseLayoutBinding((RelativeLayout) rootView, spinnerOrase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
