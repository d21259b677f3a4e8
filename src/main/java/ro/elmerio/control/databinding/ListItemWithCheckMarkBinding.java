/*
 * Wraps list_item_with_check_mark, a ConstraintLayout row that holds a check-mark ImageView and a
 * name TextView. Either inflate overload loads the layout and goes through bind. bind looks up
 * both children in a fixed order and fails on the first one missing. The resulting object gives
 * typed access to both children and to the root row.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class ListItemWithCheckMarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkedImageView;

  @NonNull
  public final TextView itemNameTextView;

  private ListItemWithCheckMarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkedImageView, @NonNull TextView itemNameTextView) {
    this.rootView = rootView;
    this.checkedImageView = checkedImageView;
    this.itemNameTextView = itemNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemWithCheckMarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemWithCheckMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_with_check_mark, parent, false);
    // Attaching needs a non-null parent; with attachToParent false the caller adds the root
    // itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemWithCheckMarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so after a break it names the view not found; for
    // example, if checked_image_view exists but item_name_text_view does not, the message names
    // item_name_text_view.
    missingId: {
      id = R.id.checked_image_view;
      ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkedImageView == null) {
        break missingId;
      }

      // Reached only after the image view was found, so when both are missing the error reports
      // only checked_image_view.
      id = R.id.item_name_text_view;
      TextView itemNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemNameTextView == null) {
        break missingId;
      }

      // Runs only when both lookups succeed; the root cast requires the layout's top element to be
      // a ConstraintLayout.
      return new ListItemWithCheckMarkBinding((ConstraintLayout) rootView, checkedImageView,
          itemNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
