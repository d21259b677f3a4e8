/*
 * Gives typed access to the main screen: a RelativeLayout root holding the zone spinner, a
 * CustomEditText, three Buttons, an ImageView, four LinearLayouts and six TextViews. inflate loads
 * activity_main and passes the root to bind. bind looks up the sixteen child views by id in a
 * fixed order and stops at the first absent one, throwing an exception that names it. Only after
 * all sixteen are found does it cast the root and build the binding, so every public field of an
 * instance refers to a view.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;
import ro.elmerio.control.util.views.CustomEditText;

/**
 * Clasa pentru interacțiuni cu layout-ul activity_main.xml care conține view-uri pentru activitatea principală.
 * Această clasă definește un spinner pentru zone, un buton pentru a adăuga o amendă, câmpul pentru numărul de înmatriculare,
 * layout-uri pentru imprimantă, informații și status și altele.
 * Facilitează accesul la componentele view.
 *
 *
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAddFine;

  /**
   * Typed as ImageView, not Button, so the view carrying btn_camera must be an ImageView or bind
   * fails its typed assignment.
   */
  @NonNull
  public final ImageView btnCamera;

  @NonNull
  public final Button buttonRefresh;

  @NonNull
  public final Button buttonVerifica;

  @NonNull
  public final LinearLayout layoutImprimanta;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final LinearLayout layoutStatus;

  @NonNull
  public final LinearLayout linie;

  @NonNull
  public final CustomEditText nrInmatet;

  @NonNull
  public final TextView textInfo;

  @NonNull
  public final TextView textNr;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textViewLogRequest;

  @NonNull
  public final TextView textViewRaspuns;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final Spinner zonaSpinner;

  /**
   * Private: instances come only from bind, after every argument has been checked for null.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAddFine,
      @NonNull ImageView btnCamera, @NonNull Button buttonRefresh, @NonNull Button buttonVerifica,
      @NonNull LinearLayout layoutImprimanta, @NonNull LinearLayout layoutInfo,
      @NonNull LinearLayout layoutStatus, @NonNull LinearLayout linie,
      @NonNull CustomEditText nrInmatet, @NonNull TextView textInfo, @NonNull TextView textNr,
      @NonNull TextView textStatus, @NonNull TextView textViewLogRequest,
      @NonNull TextView textViewRaspuns, @NonNull TextView textViewStatus,
      @NonNull Spinner zonaSpinner) {
    this.rootView = rootView;
    this.btnAddFine = btnAddFine;
    this.btnCamera = btnCamera;
    this.buttonRefresh = buttonRefresh;
    this.buttonVerifica = buttonVerifica;
    this.layoutImprimanta = layoutImprimanta;
    this.layoutInfo = layoutInfo;
    this.layoutStatus = layoutStatus;
    this.linie = linie;
    this.nrInmatet = nrInmatet;
    this.textInfo = textInfo;
    this.textNr = textNr;
    this.textStatus = textStatus;
    this.textViewLogRequest = textViewLogRequest;
    this.textViewRaspuns = textViewRaspuns;
    this.textViewStatus = textViewStatus;
    this.zonaSpinner = zonaSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element gets no layout params from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the RelativeLayout itself; a true
    // attachToParent requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the sixteen lookups, so when one returns null the break
    // leaves id naming that view. Example: if everything through linie is found but nrInmatet is
    // absent, id holds R.id.nrInmatet and the nine remaining lookups are skipped.
    missingId: {
      id = R.id.btn_add_fine;
      // The generic lookup casts its result to Button at this assignment; a view of another type
      // under this id throws ClassCastException instead of breaking to the error path.
      Button btnAddFine = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFine == null) {
        break missingId;
      }

      id = R.id.btn_camera;
      ImageView btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.buttonRefresh;
      Button buttonRefresh = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefresh == null) {
        break missingId;
      }

      id = R.id.buttonVerifica;
      Button buttonVerifica = ViewBindings.findChildViewById(rootView, id);
      if (buttonVerifica == null) {
        break missingId;
      }

      id = R.id.layout_imprimanta;
      LinearLayout layoutImprimanta = ViewBindings.findChildViewById(rootView, id);
      if (layoutImprimanta == null) {
        break missingId;
      }

      id = R.id.layout_info;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layout_status;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.linie;
      LinearLayout linie = ViewBindings.findChildViewById(rootView, id);
      if (linie == null) {
        break missingId;
      }

      // The lookup result is cast to the app's CustomEditText, so the layout must declare that
      // class for this id; a plain EditText here would throw ClassCastException.
      id = R.id.nrInmatet;
      CustomEditText nrInmatet = ViewBindings.findChildViewById(rootView, id);
      if (nrInmatet == null) {
        break missingId;
      }

      id = R.id.text_info;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      id = R.id.textNr;
      TextView textNr = ViewBindings.findChildViewById(rootView, id);
      if (textNr == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.textViewLogRequest;
      TextView textViewLogRequest = ViewBindings.findChildViewById(rootView, id);
      if (textViewLogRequest == null) {
        break missingId;
      }

      id = R.id.textViewRaspuns;
      TextView textViewRaspuns = ViewBindings.findChildViewById(rootView, id);
      if (textViewRaspuns == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.zonaSpinner;
      Spinner zonaSpinner = ViewBindings.findChildViewById(rootView, id);
      if (zonaSpinner == null) {
        break missingId;
      }

      // Reached only when all sixteen views were found; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ActivityMainBinding((RelativeLayout) rootView, btnAddFine, btnCamera, buttonRefresh,
          buttonVerifica, layoutImprimanta, layoutInfo, layoutStatus, linie, nrInmatet, textInfo,
          textNr, textStatus, textViewLogRequest, textViewRaspuns, textViewStatus, zonaSpinner);
    }
    // The id left by the failed lookup becomes its full resource name, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
