/*
 * Holds typed references to the views of the expanded player toolbar, so callers reach them
 * without lookups. inflate builds the layout and hands its root to bind. bind finds each required
 * child by id in a fixed order. It returns a binding holding all of them, or throws naming the
 * first id it could not find. bind casts the root, so the root must be a LinearLayout.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordetia.rac.R;

/**
 * Instances come only from inflate or bind, because the constructor is private.
 */
public final class ItemExpandedPlayerToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookmark;

  @NonNull
  public final ImageView download;

  @NonNull
  public final ImageView info;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ProgressBar progressDownload;

  @NonNull
  public final ImageView share;

  @NonNull
  public final ImageView sleep;

  @NonNull
  public final ImageView tvSync;

  /**
   * Stores the views exactly as bind found them. bind calls this only once every view is non-null,
   * which is what the NonNull markers rely on.
   */
  private ItemExpandedPlayerToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bookmark, @NonNull ImageView download, @NonNull ImageView info,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ProgressBar progressDownload,
      @NonNull ImageView share, @NonNull ImageView sleep, @NonNull ImageView tvSync) {
    this.rootView = rootView;
    this.bookmark = bookmark;
    this.download = download;
    this.info = info;
    this.mediaRouteButton = mediaRouteButton;
    this.progressDownload = progressDownload;
    this.share = share;
    this.sleep = sleep;
    this.tvSync = tvSync;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout, narrower than the View that ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static ItemExpandedPlayerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied against a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandedPlayerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and then attaches by hand, so the returned root is this
    // layout's own view and never the parent.
    View root = inflater.inflate(R.layout.item_expanded_player_toolbar, parent, false);
    // If attachToParent is true while parent is null, this line throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandedPlayerToolbarBinding bind(@NonNull View rootView) {
    // id holds the id currently being looked up, so after a break it names the view that was
    // missing.
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the error
    // below; reaching its end returns instead.
    missingId: {
      id = R.id.bookmark;
      // Searches the root's descendants, not the root itself.
      ImageView bookmark = ViewBindings.findChildViewById(rootView, id);
      if (bookmark == null) {
        break missingId;
      }

      id = R.id.download;
      ImageView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      // If the view with this id is not a MediaRouteButton, bind fails with a ClassCastException
      // and not with the missing-id error.
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.progress_download;
      ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.sleep;
      ImageView sleep = ViewBindings.findChildViewById(rootView, id);
      if (sleep == null) {
        break missingId;
      }

      id = R.id.tv_sync;
      ImageView tvSync = ViewBindings.findChildViewById(rootView, id);
      if (tvSync == null) {
        break missingId;
      }

      // A root of any other type than LinearLayout throws ClassCastException here.
      return new ItemExpandedPlayerToolbarBinding((LinearLayout) rootView, bookmark, download, info,
          mediaRouteButton, progressDownload, share, sleep, tvSync);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
