/*
 * Gives typed access to the eight views of a podcast list row. inflate creates the row layout, and
 * bind resolves the required ids one by one. bind builds the binding only when every view exists;
 * otherwise it throws with the name of the first one it could not find. Callers either hold a
 * complete binding or get an exception, never a partly filled one.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordetia.rac.R;

public final class ItemPodcastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookmarkMark;

  @NonNull
  public final ImageView downloadMark;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView podcastPlay;

  @NonNull
  public final TextView podcastSubtitle;

  @NonNull
  public final TextView podcastTitle;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView timeInfo;

  /**
   * Private; this is reached only from bind after every lookup has succeeded.
   */
  private ItemPodcastBinding(@NonNull LinearLayout rootView, @NonNull ImageView bookmarkMark,
      @NonNull ImageView downloadMark, @NonNull ImageView more, @NonNull ImageView podcastPlay,
      @NonNull TextView podcastSubtitle, @NonNull TextView podcastTitle,
      @NonNull ProgressBar progressbar, @NonNull TextView timeInfo) {
    this.rootView = rootView;
    this.bookmarkMark = bookmarkMark;
    this.downloadMark = downloadMark;
    this.more = more;
    this.podcastPlay = podcastPlay;
    this.podcastSubtitle = podcastSubtitle;
    this.podcastTitle = podcastTitle;
    this.progressbar = progressbar;
    this.timeInfo = timeInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The row's root, typed as the LinearLayout that bind cast it to.
    return rootView;
  }

  @NonNull
  public static ItemPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the returned root stays the row itself even
    // when it gets attached.
    View root = inflater.inflate(R.layout.item_podcast, parent, false);
    // A null parent combined with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPodcastBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it still names the id that failed.
    int id;
    missingId: {
      id = R.id.bookmark_mark;
      // The lookup covers the root's descendants but never the root view itself.
      ImageView bookmarkMark = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkMark == null) {
        break missingId;
      }

      id = R.id.download_mark;
      ImageView downloadMark = ViewBindings.findChildViewById(rootView, id);
      if (downloadMark == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.podcast_play;
      ImageView podcastPlay = ViewBindings.findChildViewById(rootView, id);
      if (podcastPlay == null) {
        break missingId;
      }

      id = R.id.podcast_subtitle;
      TextView podcastSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastSubtitle == null) {
        break missingId;
      }

      id = R.id.podcast_title;
      TextView podcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastTitle == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // The assignment to ProgressBar casts the view found, so a view of another type under this
      // id throws ClassCastException instead of the missing-id error.
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.time_info;
      TextView timeInfo = ViewBindings.findChildViewById(rootView, id);
      if (timeInfo == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ItemPodcastBinding((LinearLayout) rootView, bookmarkMark, downloadMark, more,
          podcastPlay, podcastSubtitle, podcastTitle, progressbar, timeInfo);
    }
    // Reached only after a break. The message gives the full resource name, package:type/entry, of
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
