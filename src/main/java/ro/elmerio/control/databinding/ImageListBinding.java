/*
 * Wraps the inflated image_list layout, whose root is a LinearLayout, and exposes its one
 * ImageView as a typed field. Both inflate overloads load the layout and hand the root to bind.
 * bind finds the child by ID and builds the binding through the private constructor. getRoot gives
 * back the LinearLayout so callers can place it in a view hierarchy.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class ImageListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageToList;

  private ImageListBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageToList) {
    this.rootView = rootView;
    this.imageToList = imageToList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root, which bind
    // needs, while the parent is still used to resolve the root's layout params.
    View root = inflater.inflate(R.layout.image_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the ID that was not
    // found, so the exception below can name it.
    missingId: {
      id = R.id.image_to_list;
      ImageView imageToList = ViewBindings.findChildViewById(rootView, id);
      if (imageToList == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other root type
      // throws ClassCastException.
      return new ImageListBinding((LinearLayout) rootView, imageToList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
