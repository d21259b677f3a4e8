/*
 * Gives typed access to the fine-configuration screen: a ScrollView root over ten views found by
 * id, namely one RecyclerView, two LinearLayouts, four ImageViews and three TextViews. The inflate
 * overloads load activity_fine_config and pass the root to bind. bind finds the ten views one
 * after another and throws on the first one missing, naming its id. A binding is built only after
 * every lookup has returned a view, so its public fields need no null checks.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

/**
 * Clasa pentru interacțiuni cu layout-ul activity_fine_config.xml care conține view-uri pentru configurarea amenzilor.
 * Această clasă definește o listă verticală de imagini, un layout pentru a adăuga mai multe imagini,
 * un text view cu informația despre formatul imaginii și altele.
 * Facilitează accesul la componentele view.
 *
 *
 */
public final class ActivityFineConfigBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout addMoreImagesLayout;

  @NonNull
  public final ImageView btnAddImageDesign;

  @NonNull
  public final ImageView btnAddMoreImages;

  @NonNull
  public final ImageView btnDeleteSelectedImages;

  @NonNull
  public final ImageView imagePlate;

  @NonNull
  public final LinearLayout layoutSetari;

  @NonNull
  public final TextView lblInfoImageFormat;

  @NonNull
  public final TextView plateNumber;

  @NonNull
  public final TextView textInformareTipPrn;

  @NonNull
  public final RecyclerView verticalImageList;

  /**
   * Private: the only way to get an instance is bind, which passes a non-null view for every
   * argument.
   */
  private ActivityFineConfigBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout addMoreImagesLayout, @NonNull ImageView btnAddImageDesign,
      @NonNull ImageView btnAddMoreImages, @NonNull ImageView btnDeleteSelectedImages,
      @NonNull ImageView imagePlate, @NonNull LinearLayout layoutSetari,
      @NonNull TextView lblInfoImageFormat, @NonNull TextView plateNumber,
      @NonNull TextView textInformareTipPrn, @NonNull RecyclerView verticalImageList) {
    this.rootView = rootView;
    this.addMoreImagesLayout = addMoreImagesLayout;
    this.btnAddImageDesign = btnAddImageDesign;
    this.btnAddMoreImages = btnAddMoreImages;
    this.btnDeleteSelectedImages = btnDeleteSelectedImages;
    this.imagePlate = imagePlate;
    this.layoutSetari = layoutSetari;
    this.lblInfoImageFormat = lblInfoImageFormat;
    this.plateNumber = plateNumber;
    this.textInformareTipPrn = textInformareTipPrn;
    this.verticalImageList = verticalImageList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFineConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element gets no layout params from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFineConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so root is the ScrollView itself; the addView below attaches it and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_fine_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFineConfigBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the fields, and the first missing view ends the block, so only
    // one absent id is reported even when several are missing. Example: with both
    // btn_add_more_images and plateNumber absent, the message names btn_add_more_images and
    // plateNumber is never looked up.
    missingId: {
      id = R.id.add_more_images_layout;
      // The generic lookup casts its result to LinearLayout here; a view of another type under
      // this id throws ClassCastException rather than breaking to the error path.
      LinearLayout addMoreImagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (addMoreImagesLayout == null) {
        break missingId;
      }

      id = R.id.btn_add_image_design;
      ImageView btnAddImageDesign = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImageDesign == null) {
        break missingId;
      }

      id = R.id.btn_add_more_images;
      ImageView btnAddMoreImages = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMoreImages == null) {
        break missingId;
      }

      id = R.id.btn_delete_selected_images;
      ImageView btnDeleteSelectedImages = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelectedImages == null) {
        break missingId;
      }

      id = R.id.imagePlate;
      ImageView imagePlate = ViewBindings.findChildViewById(rootView, id);
      if (imagePlate == null) {
        break missingId;
      }

      id = R.id.layout_setari;
      LinearLayout layoutSetari = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetari == null) {
        break missingId;
      }

      id = R.id.lbl_info_image_format;
      TextView lblInfoImageFormat = ViewBindings.findChildViewById(rootView, id);
      if (lblInfoImageFormat == null) {
        break missingId;
      }

      id = R.id.plateNumber;
      TextView plateNumber = ViewBindings.findChildViewById(rootView, id);
      if (plateNumber == null) {
        break missingId;
      }

      id = R.id.text_informare_tip_prn;
      TextView textInformareTipPrn = ViewBindings.findChildViewById(rootView, id);
      if (textInformareTipPrn == null) {
        break missingId;
      }

      id = R.id.vertical_image_list;
      RecyclerView verticalImageList = ViewBindings.findChildViewById(rootView, id);
      if (verticalImageList == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root must be a ScrollView or the cast
      // throws ClassCastException.
      return new ActivityFineConfigBinding((ScrollView) rootView, addMoreImagesLayout,
          btnAddImageDesign, btnAddMoreImages, btnDeleteSelectedImages, imagePlate, layoutSetari,
          lblInfoImageFormat, plateNumber, textInformareTipPrn, verticalImageList);
    }
    // The id left by the failed step is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
