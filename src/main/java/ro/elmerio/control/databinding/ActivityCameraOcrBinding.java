/*
 * Gives typed access to the camera OCR screen: its ConstraintLayout root, the camera PreviewView,
 * a RecyclerView, a checkbox, a guideline and the last-plate layout with its text. inflate loads
 * activity_camera_ocr and hands the root to bind. bind resolves six child views by id in a fixed
 * order and stops at the first one that is absent, putting its resource name in the exception.
 * Only when all six are found does it cast the root and call the private constructor, so every
 * field of an instance is set.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

/**
 * Clasa pentru interacțiuni cu layout-ul activity_camera_ocr.xml care conține view-uri pentru activitatea de OCR cu camera.
 * Această clasă definește preview-ul camerei, un checkbox, un guideline, un layout și un text view pentru ultima plăcuță
 * și un recycler view.
 * Facilitează accesul la componentele view.
 *
 *
 */
public final class ActivityCameraOcrBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cameraOcrCheckbox;

  @NonNull
  public final Guideline cameraOcrGuideline;

  @NonNull
  public final ConstraintLayout cameraOcrLastPlateLayout;

  @NonNull
  public final TextView cameraOcrLastPlateText;

  @NonNull
  public final RecyclerView cameraOcrRecyclerView;

  @NonNull
  public final PreviewView cameraPreviewView;

  private ActivityCameraOcrBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cameraOcrCheckbox, @NonNull Guideline cameraOcrGuideline,
      @NonNull ConstraintLayout cameraOcrLastPlateLayout,
      @NonNull TextView cameraOcrLastPlateText, @NonNull RecyclerView cameraOcrRecyclerView,
      @NonNull PreviewView cameraPreviewView) {
    this.rootView = rootView;
    this.cameraOcrCheckbox = cameraOcrCheckbox;
    this.cameraOcrGuideline = cameraOcrGuideline;
    this.cameraOcrLastPlateLayout = cameraOcrLastPlateLayout;
    this.cameraOcrLastPlateText = cameraOcrLastPlateText;
    this.cameraOcrRecyclerView = cameraOcrRecyclerView;
    this.cameraPreviewView = cameraPreviewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraOcrBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params for the root element, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root rather than parent; attaching is
    // done separately and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera_ocr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraOcrBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so the break leaves it holding the id whose lookup
    // failed. Example: if the checkbox and guideline are found but camera_ocr_last_plate_layout is
    // not, the block exits with id set to that constant, and the message names
    // camera_ocr_last_plate_layout.
    missingId: {
      id = R.id.camera_ocr_checkbox;
      // findChildViewById is generic, so its result is cast to CheckBox at this assignment; a view
      // of another type under this id throws ClassCastException instead of taking the break.
      CheckBox cameraOcrCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cameraOcrCheckbox == null) {
        break missingId;
      }

      id = R.id.camera_ocr_guideline;
      Guideline cameraOcrGuideline = ViewBindings.findChildViewById(rootView, id);
      if (cameraOcrGuideline == null) {
        break missingId;
      }

      id = R.id.camera_ocr_last_plate_layout;
      ConstraintLayout cameraOcrLastPlateLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraOcrLastPlateLayout == null) {
        break missingId;
      }

      id = R.id.camera_ocr_last_plate_text;
      TextView cameraOcrLastPlateText = ViewBindings.findChildViewById(rootView, id);
      if (cameraOcrLastPlateText == null) {
        break missingId;
      }

      id = R.id.camera_ocr_recycler_view;
      RecyclerView cameraOcrRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOcrRecyclerView == null) {
        break missingId;
      }

      id = R.id.cameraPreviewView;
      PreviewView cameraPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityCameraOcrBinding((ConstraintLayout) rootView, cameraOcrCheckbox,
          cameraOcrGuideline, cameraOcrLastPlateLayout, cameraOcrLastPlateText,
          cameraOcrRecyclerView, cameraPreviewView);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
