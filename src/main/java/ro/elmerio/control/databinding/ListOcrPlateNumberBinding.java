/*
 * Wraps list_ocr_plate_number, a ConstraintLayout with one TextView that is exposed as
 * listOcrTextView. Calls flow from inflate to bind to the private constructor. bind can also be
 * called directly on a root view inflated elsewhere from this layout.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class ListOcrPlateNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView listOcrTextView;

  private ListOcrPlateNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView listOcrTextView) {
    this.rootView = rootView;
    this.listOcrTextView = listOcrTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListOcrPlateNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListOcrPlateNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the layout root itself rather than the
    // parent, while layout params still match the parent; attaching happens below only on request.
    View root = inflater.inflate(R.layout.list_ocr_plate_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListOcrPlateNumberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.list_ocr_text_view;
      // findChildViewById searches the root's descendants; null means no view in this hierarchy
      // carries that ID.
      TextView listOcrTextView = ViewBindings.findChildViewById(rootView, id);
      if (listOcrTextView == null) {
        break missingId;
      }

      return new ListOcrPlateNumberBinding((ConstraintLayout) rootView, listOcrTextView);
    }
    // getResourceName turns the int ID into its readable resource name, so the message shows the
    // name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
