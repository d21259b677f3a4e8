/*
 * Holds typed references to the views of the despre layout, whose root is a RelativeLayout.
 * Inflation goes through the three-argument inflate, which passes the tree to bind. bind resolves
 * nine child ids in a fixed order and throws on the first absent one, so any constructed instance
 * has every field set. The public rl field and the private root refer to the same object.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

public final class DespreBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton icon;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView piconet;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this is a public alias of
   * getRoot().
   */
  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final TextView tAppName;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final Button elmerioAboutCloseBtn;

  @NonNull
  public final TextView elmerioContactUnderline;

  @NonNull
  public final TextView elmerioLink;

  /**
   * Private, so instances come only from bind after every looked-up view has been confirmed
   * non-null.
   */
  private DespreBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton icon,
      @NonNull ImageView imageView1, @NonNull LinearLayout ll, @NonNull TextView piconet,
      @NonNull RelativeLayout rl, @NonNull TextView tAppName, @NonNull TextView textView1,
      @NonNull Button elmerioAboutCloseBtn, @NonNull TextView elmerioContactUnderline,
      @NonNull TextView elmerioLink) {
    this.rootView = rootView;
    this.icon = icon;
    this.imageView1 = imageView1;
    this.ll = ll;
    this.piconet = piconet;
    this.rl = rl;
    this.tAppName = tAppName;
    this.textView1 = textView1;
    this.elmerioAboutCloseBtn = elmerioAboutCloseBtn;
    this.elmerioContactUnderline = elmerioContactUnderline;
    this.elmerioLink = elmerioLink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DespreBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the result is detached and has no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DespreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the inflater from attaching; parent is used only for layout params, and the
    // explicit addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.despre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DespreBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the exception below can name the missing view.
    int id;
    missingId: {
      // findChildViewById searches below the root, so an id carried by the root view itself would
      // not be found by any of these lookups.
      id = R.id.icon;
      ImageButton icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.piconet;
      TextView piconet = ViewBindings.findChildViewById(rootView, id);
      if (piconet == null) {
        break missingId;
      }

      // No lookup and no null check here: the root is cast directly, so a root of another type
      // fails with ClassCastException rather than the missing-view exception.
      RelativeLayout rl = (RelativeLayout) rootView;

      id = R.id.t_app_name;
      TextView tAppName = ViewBindings.findChildViewById(rootView, id);
      if (tAppName == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.elmerio_about_close_btn;
      Button elmerioAboutCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (elmerioAboutCloseBtn == null) {
        break missingId;
      }

      id = R.id.elmerio_contact_underline;
      TextView elmerioContactUnderline = ViewBindings.findChildViewById(rootView, id);
      if (elmerioContactUnderline == null) {
        break missingId;
      }

      id = R.id.elmerio_link;
      TextView elmerioLink = ViewBindings.findChildViewById(rootView, id);
      if (elmerioLink == null) {
        break missingId;
      }

      // rootView is cast a second time and passed alongside rl, giving the instance two references
      // to one object.
      return new DespreBinding((RelativeLayout) rootView, icon, imageView1, ll, piconet, rl,
          tAppName, textView1, elmerioAboutCloseBtn, elmerioContactUnderline, elmerioLink);
    }
    // If the first eight lookups succeed and elmerio_link is absent, id still holds
    // R.id.elmerio_link and getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
