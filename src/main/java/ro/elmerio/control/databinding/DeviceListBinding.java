/*
 * Binds the device_list layout under a ConstraintLayout root, exposing its list view, progress
 * bar, scan button and frame, three radio buttons, their radio group, a linear layout and two text
 * views. inflate creates the tree and hands it to bind, which resolves eleven child ids one by one
 * in a fixed order. The first absent id stops the sequence and becomes the subject of a
 * NullPointerException, so any constructed instance has all eleven views non-null.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class DeviceListBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the same object that bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView devicesList;

  @NonNull
  public final LinearLayout layoutRadio;

  @NonNull
  public final TextView lblSelectPrinter;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RadioButton radioDatecs;

  @NonNull
  public final RadioButton radioZebra;

  @NonNull
  public final RadioButton radioZebra220;

  @NonNull
  public final Button scan;

  @NonNull
  public final FrameLayout scanLayout;

  @NonNull
  public final RadioGroup tipImprimanta;

  @NonNull
  public final TextView titleDisabled;

  /**
   * Private, so instances come only from bind; radioDatecs, radioZebra and radioZebra220 share a
   * type, so swapping their argument order would compile yet bind the wrong buttons.
   */
  private DeviceListBinding(@NonNull ConstraintLayout rootView, @NonNull ListView devicesList,
      @NonNull LinearLayout layoutRadio, @NonNull TextView lblSelectPrinter,
      @NonNull ProgressBar progress, @NonNull RadioButton radioDatecs,
      @NonNull RadioButton radioZebra, @NonNull RadioButton radioZebra220, @NonNull Button scan,
      @NonNull FrameLayout scanLayout, @NonNull RadioGroup tipImprimanta,
      @NonNull TextView titleDisabled) {
    this.rootView = rootView;
    this.devicesList = devicesList;
    this.layoutRadio = layoutRadio;
    this.lblSelectPrinter = lblSelectPrinter;
    this.progress = progress;
    this.radioDatecs = radioDatecs;
    this.radioZebra = radioZebra;
    this.radioZebra220 = radioZebra220;
    this.scan = scan;
    this.scanLayout = scanLayout;
    this.tipImprimanta = tipImprimanta;
    this.titleDisabled = titleDisabled;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to the explicit addView below; a null parent with attachToParent true
    // would fail at that call.
    View root = inflater.inflate(R.layout.device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the exception below can name the missing view.
    int id;
    missingId: {
      // Lookups run in this order, which decides the reported id when several views are absent:
      // with both progress and scan missing, the error names progress.
      id = R.id.devices_list;
      ListView devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.layoutRadio;
      LinearLayout layoutRadio = ViewBindings.findChildViewById(rootView, id);
      if (layoutRadio == null) {
        break missingId;
      }

      id = R.id.lbl_select_printer;
      TextView lblSelectPrinter = ViewBindings.findChildViewById(rootView, id);
      if (lblSelectPrinter == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.radio_datecs;
      RadioButton radioDatecs = ViewBindings.findChildViewById(rootView, id);
      if (radioDatecs == null) {
        break missingId;
      }

      id = R.id.radio_zebra;
      RadioButton radioZebra = ViewBindings.findChildViewById(rootView, id);
      if (radioZebra == null) {
        break missingId;
      }

      id = R.id.radio_zebra_220;
      RadioButton radioZebra220 = ViewBindings.findChildViewById(rootView, id);
      if (radioZebra220 == null) {
        break missingId;
      }

      id = R.id.scan;
      Button scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      FrameLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      // The radio group and the individual radio buttons are each resolved by their own ids, so
      // every one of those ids must exist in the layout.
      id = R.id.tip_imprimanta;
      RadioGroup tipImprimanta = ViewBindings.findChildViewById(rootView, id);
      if (tipImprimanta == null) {
        break missingId;
      }

      id = R.id.title_disabled;
      TextView titleDisabled = ViewBindings.findChildViewById(rootView, id);
      if (titleDisabled == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast is the only check of its type and throws
      // ClassCastException otherwise.
      return new DeviceListBinding((ConstraintLayout) rootView, devicesList, layoutRadio,
          lblSelectPrinter, progress, radioDatecs, radioZebra, radioZebra220, scan, scanLayout,
          tipImprimanta, titleDisabled);
    }
    // If every lookup up to scanLayout succeeds and tip_imprimanta is absent, id holds
    // R.id.tip_imprimanta and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
