/*
 * Gives typed access to the selection screen: a ConstraintLayout root holding one RecyclerView for
 * the selectable items. inflate loads activity_selection and hands the root to bind. bind finds
 * the RecyclerView by id, or throws naming that id, then casts the root.
 */
package ro.elmerio.control.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ro.elmerio.control.R;

/**
 *
 * Generated binding class for layout activity_selection.xml.
 * Această clasă este utilizată pentru a facilita interacțiunea cu layout-ul XML și pentru a accesa componentele view-ului.
 * Oferă o referință la RecyclerView-ul definit în layout, pentru elementele selecției.
 */
public final class ActivitySelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemSelectionRecyclerView;

  private ActivitySelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemSelectionRecyclerView) {
    this.rootView = rootView;
    this.itemSelectionRecyclerView = itemSelectionRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the ConstraintLayout itself; attaching is done by
    // the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectionBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the labeled block either builds the binding or falls through to the error
    // with id still set to item_selection_recycler_view.
    missingId: {
      id = R.id.item_selection_recycler_view;
      // The generic lookup casts its result to RecyclerView here, so a view of another type under
      // this id throws ClassCastException rather than taking the break.
      RecyclerView itemSelectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionRecyclerView == null) {
        break missingId;
      }

      // The root is cast only after the RecyclerView is found; a root of another type throws
      // ClassCastException.
      return new ActivitySelectionBinding((ConstraintLayout) rootView, itemSelectionRecyclerView);
    }
    // getResourceName turns the numeric id into its resource name so the exception says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
