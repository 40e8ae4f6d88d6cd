/*
 * Binds the views of the fragment_live layout to typed final fields so callers can reach them
 * without repeated id lookups. inflate builds the view tree, attaches it to a parent if asked, and
 * passes the root to bind. bind resolves each child by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. The alt_program child is wrapped by
 * OnairAlternativeProgramBinding.bind, so its inner views are reached through that nested binding.
 * Every field is set once in the private constructor, so a binding always refers to the tree it
 * was built from.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordetia.rac.R;

public final class FragmentLiveBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the root it receives to ConstraintLayout before
   * storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OnairAlternativeProgramBinding altProgram;

  @NonNull
  public final TextView graella;

  /**
   * In ConstraintLayout, setting a Group's visibility applies that visibility to every view the
   * Group references.
   */
  @NonNull
  public final Group groupAlt;

  /**
   * Guidelines are not drawn; they only serve as anchors for constraints in the layout.
   */
  @NonNull
  public final Guideline mainImageProgramStartGuideline;

  @NonNull
  public final Guideline mainImageProgramTopGuideline;

  @NonNull
  public final ImageView mainLogo;

  @NonNull
  public final ImageView mainProgramImage;

  @NonNull
  public final TextView mainSchedule;

  @NonNull
  public final ImageView mainStreamPlay;

  @NonNull
  public final TextView mainSubtitle;

  @NonNull
  public final Guideline mainTextEndGuideline;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final View shadow;

  @NonNull
  public final Guideline startGuideline;

  /**
   * A Barrier's position follows the outermost edge of the views it references, so moving those
   * views moves it too.
   */
  @NonNull
  public final Barrier subtitleBarrier;

  @NonNull
  public final View triangle;

  @NonNull
  public final TextView tvSyncButton;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private FragmentLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull OnairAlternativeProgramBinding altProgram, @NonNull TextView graella,
      @NonNull Group groupAlt, @NonNull Guideline mainImageProgramStartGuideline,
      @NonNull Guideline mainImageProgramTopGuideline, @NonNull ImageView mainLogo,
      @NonNull ImageView mainProgramImage, @NonNull TextView mainSchedule,
      @NonNull ImageView mainStreamPlay, @NonNull TextView mainSubtitle,
      @NonNull Guideline mainTextEndGuideline, @NonNull TextView mainTitle, @NonNull View shadow,
      @NonNull Guideline startGuideline, @NonNull Barrier subtitleBarrier, @NonNull View triangle,
      @NonNull TextView tvSyncButton) {
    this.rootView = rootView;
    this.altProgram = altProgram;
    this.graella = graella;
    this.groupAlt = groupAlt;
    this.mainImageProgramStartGuideline = mainImageProgramStartGuideline;
    this.mainImageProgramTopGuideline = mainImageProgramTopGuideline;
    this.mainLogo = mainLogo;
    this.mainProgramImage = mainProgramImage;
    this.mainSchedule = mainSchedule;
    this.mainStreamPlay = mainStreamPlay;
    this.mainSubtitle = mainSubtitle;
    this.mainTextEndGuideline = mainTextEndGuideline;
    this.mainTitle = mainTitle;
    this.shadow = shadow;
    this.startGuideline = startGuideline;
    this.subtitleBarrier = subtitleBarrier;
    this.triangle = triangle;
    this.tvSyncButton = tvSyncButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view object that was passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build LayoutParams from, so layout_
    // attributes on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent is used only to build LayoutParams,
    // and attaching is done below.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    // The root is added to the parent before bind runs, so if bind throws, the inflated tree stays
    // attached to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A break jumps to the lines after this block with id still set, and success returns from
    // inside the block, so code after the block runs only when a view is missing.
    missingId: {
      View altProgram;
      id = R.id.alt_program;
      altProgram = ViewBindings.findChildViewById(rootView, id);
      if (altProgram == null) {
        break missingId;
      }
      // The nested bind checks its own children first and can throw before the remaining ids in
      // this method are looked up.
      OnairAlternativeProgramBinding binding_altProgram = OnairAlternativeProgramBinding.bind(altProgram);

      id = R.id.graella;
      TextView graella = ViewBindings.findChildViewById(rootView, id);
      if (graella == null) {
        break missingId;
      }

      id = R.id.group_alt;
      // The generic result is cast to the declared type at this assignment, so a view that has
      // this id but is of another class causes a ClassCastException rather than the missing-view
      // error.
      Group groupAlt = ViewBindings.findChildViewById(rootView, id);
      if (groupAlt == null) {
        break missingId;
      }

      id = R.id.main_image_program_start_guideline;
      Guideline mainImageProgramStartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (mainImageProgramStartGuideline == null) {
        break missingId;
      }

      id = R.id.main_image_program_top_guideline;
      Guideline mainImageProgramTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (mainImageProgramTopGuideline == null) {
        break missingId;
      }

      id = R.id.main_logo;
      ImageView mainLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainLogo == null) {
        break missingId;
      }

      id = R.id.main_program_image;
      ImageView mainProgramImage = ViewBindings.findChildViewById(rootView, id);
      if (mainProgramImage == null) {
        break missingId;
      }

      id = R.id.main_schedule;
      TextView mainSchedule = ViewBindings.findChildViewById(rootView, id);
      if (mainSchedule == null) {
        break missingId;
      }

      id = R.id.main_stream_play;
      ImageView mainStreamPlay = ViewBindings.findChildViewById(rootView, id);
      if (mainStreamPlay == null) {
        break missingId;
      }

      id = R.id.main_subtitle;
      TextView mainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mainSubtitle == null) {
        break missingId;
      }

      id = R.id.main_text_end_guideline;
      Guideline mainTextEndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (mainTextEndGuideline == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.subtitle_barrier;
      Barrier subtitleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (subtitleBarrier == null) {
        break missingId;
      }

      id = R.id.triangle;
      View triangle = ViewBindings.findChildViewById(rootView, id);
      if (triangle == null) {
        break missingId;
      }

      id = R.id.tv_sync_button;
      TextView tvSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncButton == null) {
        break missingId;
      }

      // This cast throws a ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentLiveBinding((ConstraintLayout) rootView, binding_altProgram, graella,
          groupAlt, mainImageProgramStartGuideline, mainImageProgramTopGuideline, mainLogo,
          mainProgramImage, mainSchedule, mainStreamPlay, mainSubtitle, mainTextEndGuideline,
          mainTitle, shadow, startGuideline, subtitleBarrier, triangle, tvSyncButton);
    }
    // getResourceName returns the package:type/entry form, so a missing main_logo is reported as
    // ending in :id/main_logo.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
