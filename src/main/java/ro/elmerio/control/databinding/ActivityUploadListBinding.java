/*
 * Wraps the upload-list layout so callers reach its button, recycler view and text view through
 * typed fields instead of repeated lookups. Either inflate overload builds the view tree and hands
 * it to bind, which finds each child once and constructs the instance. bind can also be called
 * directly on a tree inflated elsewhere, and all fields are final once it returns.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class ActivityUploadListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonUploadImages;

  @NonNull
  public final RecyclerView recyclerViewUploadImages;

  @NonNull
  public final TextView uploadImagesTextView;

  private ActivityUploadListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonUploadImages, @NonNull RecyclerView recyclerViewUploadImages,
      @NonNull TextView uploadImagesTextView) {
    this.rootView = rootView;
    this.buttonUploadImages = buttonUploadImages;
    this.recyclerViewUploadImages = recyclerViewUploadImages;
    this.uploadImagesTextView = uploadImagesTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent-derived layout params and stays detached until
    // the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUploadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so parent serves only to build layout params; attaching
    // happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_upload_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the exception below can name the missing view.
    int id;
    // Every success path returns inside this block, so reaching the code after it means a break
    // fired with id holding the first missing view's id.
    missingId: {
      id = R.id.button_upload_images;
      Button buttonUploadImages = ViewBindings.findChildViewById(rootView, id);
      if (buttonUploadImages == null) {
        break missingId;
      }

      id = R.id.recyclerView_upload_images;
      RecyclerView recyclerViewUploadImages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewUploadImages == null) {
        break missingId;
      }

      id = R.id.upload_images_text_view;
      TextView uploadImagesTextView = ViewBindings.findChildViewById(rootView, id);
      if (uploadImagesTextView == null) {
        break missingId;
      }

      return new ActivityUploadListBinding((ConstraintLayout) rootView, buttonUploadImages,
          recyclerViewUploadImages, uploadImagesTextView);
    }
    // For example, with the button found but the recycler view absent, id is
    // R.id.recyclerView_upload_images and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
