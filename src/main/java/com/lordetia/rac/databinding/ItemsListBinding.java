/*
 * Gives typed access to a list screen's views: the RecyclerView, the progress bar and the header
 * and version texts. inflate creates the layout and passes its root to bind. bind checks each
 * required id in order and returns a complete binding, or throws with the name of the first
 * missing view. The root must be a LinearLayout.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordetia.rac.R;

public final class ItemsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView collapsedHeader;

  @NonNull
  public final TextView header;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView version;

  /**
   * Called only by bind, after all five views were found, so none of the fields can be null.
   */
  private ItemsListBinding(@NonNull LinearLayout rootView, @NonNull TextView collapsedHeader,
      @NonNull TextView header, @NonNull RecyclerView list, @NonNull ProgressBar progress,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.collapsedHeader = collapsedHeader;
    this.header = header;
    this.list = list;
    this.progress = progress;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching happens separately so the layout's own root is what
    // gets bound.
    View root = inflater.inflate(R.layout.items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemsListBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the error can report exactly which id was missing.
    int id;
    missingId: {
      id = R.id.collapsed_header;
      TextView collapsedHeader = ViewBindings.findChildViewById(rootView, id);
      if (collapsedHeader == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list;
      // The assignment to RecyclerView casts the view found, so a view of another type under this
      // id throws ClassCastException.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a LinearLayout fails on this
      // cast.
      return new ItemsListBinding((LinearLayout) rootView, collapsedHeader, header, list, progress,
          version);
    }
    // Runs only after a break and turns the numeric id into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
