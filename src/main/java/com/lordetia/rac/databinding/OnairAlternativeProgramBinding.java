/*
 * Gives typed access to the views of the on-air card for the alternative programme. inflate
 * creates the card layout and hands its root to bind. bind looks up the five required views in
 * order and returns a binding only when all of them exist. Otherwise it throws with the name of
 * the first missing view. Because of a cast, the root must be a LinearLayout.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordetia.rac.R;

public final class OnairAlternativeProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView altPlay;

  @NonNull
  public final ImageView altProgramImage;

  @NonNull
  public final TextView altSubtitle;

  @NonNull
  public final TextView altTitle;

  @NonNull
  public final TextView altTvSyncButton;

  /**
   * Private, and reached only from bind once every view was found.
   */
  private OnairAlternativeProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageView altPlay,
      @NonNull ImageView altProgramImage, @NonNull TextView altSubtitle, @NonNull TextView altTitle,
      @NonNull TextView altTvSyncButton) {
    this.rootView = rootView;
    this.altPlay = altPlay;
    this.altProgramImage = altProgramImage;
    this.altSubtitle = altSubtitle;
    this.altTitle = altTitle;
    this.altTvSyncButton = altTvSyncButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnairAlternativeProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached; the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnairAlternativeProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so root is the card's own view whatever
    // attachToParent says.
    View root = inflater.inflate(R.layout.onair_alternative_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnairAlternativeProgramBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block jumps past the return to the error. id then still holds the id
    // that could not be found.
    missingId: {
      id = R.id.alt_play;
      ImageView altPlay = ViewBindings.findChildViewById(rootView, id);
      if (altPlay == null) {
        break missingId;
      }

      id = R.id.alt_program_image;
      ImageView altProgramImage = ViewBindings.findChildViewById(rootView, id);
      if (altProgramImage == null) {
        break missingId;
      }

      id = R.id.alt_subtitle;
      TextView altSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (altSubtitle == null) {
        break missingId;
      }

      id = R.id.alt_title;
      TextView altTitle = ViewBindings.findChildViewById(rootView, id);
      if (altTitle == null) {
        break missingId;
      }

      id = R.id.alt_tv_sync_button;
      // The assignment to TextView casts the view found, so a view of another type under this id
      // throws ClassCastException and not the missing-id error.
      TextView altTvSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (altTvSyncButton == null) {
        break missingId;
      }

      // Every lookup succeeded at this point; the cast requires the card's root to be a
      // LinearLayout.
      return new OnairAlternativeProgramBinding((LinearLayout) rootView, altPlay, altProgramImage,
          altSubtitle, altTitle, altTvSyncButton);
    }
    // Only reached after a break. getResourceName turns the numeric id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
