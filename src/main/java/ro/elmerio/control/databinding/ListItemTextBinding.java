/*
 * Wraps the list_item_text layout, whose root is itself a TextView, so the root and
 * textViewListItem are one and the same view object. inflate loads the layout and passes it to
 * bind, which casts the root and does no child lookup.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ro.elmerio.control.R;

public final class ListItemTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textViewListItem;

  private ListItemTextBinding(@NonNull TextView rootView, @NonNull TextView textViewListItem) {
    this.rootView = rootView;
    this.textViewListItem = textViewListItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTextBinding bind(@NonNull View rootView) {
    // Checked explicitly because no ID lookup follows that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields come from this single cast, so text set through textViewListItem shows on
    // getRoot(); a root that is not a TextView throws ClassCastException.
    TextView textViewListItem = (TextView) rootView;

    return new ListItemTextBinding((TextView) rootView, textViewListItem);
  }
}
