/*
 * Gives typed access to the login screen layout, whose RelativeLayout root is the only bound view,
 * exposed through getRoot and as activityConfig. inflate loads activity_login and hands the root
 * to bind, which does no id lookup, only a null check and a cast.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ro.elmerio.control.R;

/**
 *
 * Generated binding class for layout activity_login.xml.
 * Această clasă oferă acces la layout-ul rădăcină al activității de login.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Layout-ul principal al activității de login; este chiar rădăcina layout-ului.
   */
  @NonNull
  public final RelativeLayout activityConfig;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityConfig) {
    this.rootView = rootView;
    this.activityConfig = activityConfig;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the RelativeLayout itself rather than parent;
    // attaching is left to the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so this check is what keeps a null root out of the two NonNull
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object as rootView; a root that is not a RelativeLayout throws ClassCastException
    // at this cast.
    RelativeLayout activityConfig = (RelativeLayout) rootView;

    return new ActivityLoginBinding((RelativeLayout) rootView, activityConfig);
  }
}
