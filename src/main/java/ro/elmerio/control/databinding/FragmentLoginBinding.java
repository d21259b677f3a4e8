/*
 * Binds the fragment_login layout, whose root is a ScrollView, exposing nineteen child views as
 * typed final fields. Either inflate overload creates the tree and passes it to bind; bind can
 * also wrap a tree inflated elsewhere. bind resolves the children one at a time in a fixed order,
 * and the first absent id aborts it with a NullPointerException naming that id. Any instance
 * therefore has every field non-null, and the set of views never changes afterwards.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ro.elmerio.control.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the ScrollView given to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView androidId;

  @NonNull
  public final TextView androidIdHelp;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView copyImeiId;

  @NonNull
  public final Button goToELMERIOApp;

  @NonNull
  public final ImageView googlePlayLogo;

  /**
   * Guideline is a View subclass, so it is found and null-checked exactly like the other children
   * and the layout must give it this id.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView lblSupport;

  @NonNull
  public final TextView loginAppTitle;

  @NonNull
  public final TextView loginStage;

  @NonNull
  public final EditText parola;

  @NonNull
  public final Button sendMail;

  @NonNull
  public final ConstraintLayout supportConstraint;

  /**
   * The two TextInputLayout fields are bound by their own ids, separately from the EditText fields
   * utilizator and parola; every one of these ids must be present.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final EditText utilizator;

  @NonNull
  public final TextView versionOnLogo;

  /**
   * Private, so instances come only from bind. Several parameters share a type, such as button and
   * button2, or utilizator and parola, so a change in argument order would still compile while
   * binding the wrong views.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull TextView androidId,
      @NonNull TextView androidIdHelp, @NonNull Button button, @NonNull Button button2,
      @NonNull ImageView copyImeiId, @NonNull Button goToELMERIOApp,
      @NonNull ImageView googlePlayLogo, @NonNull Guideline guideline, @NonNull ImageView imageView,
      @NonNull TextView lblSupport, @NonNull TextView loginAppTitle, @NonNull TextView loginStage,
      @NonNull EditText parola, @NonNull Button sendMail,
      @NonNull ConstraintLayout supportConstraint, @NonNull TextInputLayout textInputLayout,
      @NonNull TextInputLayout textInputLayout2, @NonNull EditText utilizator,
      @NonNull TextView versionOnLogo) {
    this.rootView = rootView;
    this.androidId = androidId;
    this.androidIdHelp = androidIdHelp;
    this.button = button;
    this.button2 = button2;
    this.copyImeiId = copyImeiId;
    this.goToELMERIOApp = goToELMERIOApp;
    this.googlePlayLogo = googlePlayLogo;
    this.guideline = guideline;
    this.imageView = imageView;
    this.lblSupport = lblSupport;
    this.loginAppTitle = loginAppTitle;
    this.loginStage = loginStage;
    this.parola = parola;
    this.sendMail = sendMail;
    this.supportConstraint = supportConstraint;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
    this.utilizator = utilizator;
    this.versionOnLogo = versionOnLogo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is returned detached with no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent only supplies layout params, and the addView
    // below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the exception below can name the missing view.
    int id;
    missingId: {
      // Lookup order decides the reported id when several views are absent: if both android_id and
      // send_mail are missing, the error names android_id.
      id = R.id.android_id;
      TextView androidId = ViewBindings.findChildViewById(rootView, id);
      if (androidId == null) {
        break missingId;
      }

      id = R.id.android_id_help;
      TextView androidIdHelp = ViewBindings.findChildViewById(rootView, id);
      if (androidIdHelp == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.copy_imei_id;
      ImageView copyImeiId = ViewBindings.findChildViewById(rootView, id);
      if (copyImeiId == null) {
        break missingId;
      }

      id = R.id.goToELMERIOApp;
      Button goToELMERIOApp = ViewBindings.findChildViewById(rootView, id);
      if (goToELMERIOApp == null) {
        break missingId;
      }

      id = R.id.google_play_logo;
      ImageView googlePlayLogo = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayLogo == null) {
        break missingId;
      }

      // A missing guideline aborts the bind just as a missing button does, even though it is used
      // only for layout.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lbl_support;
      TextView lblSupport = ViewBindings.findChildViewById(rootView, id);
      if (lblSupport == null) {
        break missingId;
      }

      id = R.id.login_app_title;
      TextView loginAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginAppTitle == null) {
        break missingId;
      }

      id = R.id.login_stage;
      TextView loginStage = ViewBindings.findChildViewById(rootView, id);
      if (loginStage == null) {
        break missingId;
      }

      id = R.id.parola;
      EditText parola = ViewBindings.findChildViewById(rootView, id);
      if (parola == null) {
        break missingId;
      }

      id = R.id.send_mail;
      Button sendMail = ViewBindings.findChildViewById(rootView, id);
      if (sendMail == null) {
        break missingId;
      }

      // This ConstraintLayout is a child found below the ScrollView root, not the root itself.
      id = R.id.support_constraint;
      ConstraintLayout supportConstraint = ViewBindings.findChildViewById(rootView, id);
      if (supportConstraint == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayout2;
      TextInputLayout textInputLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout2 == null) {
        break missingId;
      }

      id = R.id.utilizator;
      EditText utilizator = ViewBindings.findChildViewById(rootView, id);
      if (utilizator == null) {
        break missingId;
      }

      id = R.id.version_on_logo;
      TextView versionOnLogo = ViewBindings.findChildViewById(rootView, id);
      if (versionOnLogo == null) {
        break missingId;
      }

      // The root must be a ScrollView; this cast is the only check of the root's type and throws
      // ClassCastException for any other type.
      return new FragmentLoginBinding((ScrollView) rootView, androidId, androidIdHelp, button,
          button2, copyImeiId, goToELMERIOApp, googlePlayLogo, guideline, imageView, lblSupport,
          loginAppTitle, loginStage, parola, sendMail, supportConstraint, textInputLayout,
          textInputLayout2, utilizator, versionOnLogo);
    }
    // For example, if every lookup through utilizator succeeds and version_on_logo is absent, id
    // holds R.id.version_on_logo when the break fires, and its full resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
