/*
 * Binds the views of a developer-configuration screen layout to typed, final fields, so callers
 * reach them without repeated lookups. The two inflate methods build the view tree from the layout
 * and pass its root to bind. bind finds each required child by id, casts the root to ScrollView
 * and hands every view to the private constructor. If any listed child is absent, bind throws
 * instead of returning a partial binding. After construction the object only holds references, and
 * getRoot gives back the tree's top view.
 */
package com.lordetia.rac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.lordetia.rac.R;

public final class ActivityDevConfigBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; typed as ScrollView because bind casts the layout
   * root to that type before storing it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final MaterialRadioButton altLive;

  @NonNull
  public final MaterialRadioButton altLiveCuatro;

  @NonNull
  public final MaterialRadioButton altLiveFirebase;

  @NonNull
  public final RadioGroup altLiveGroup;

  @NonNull
  public final MaterialRadioButton altLiveTres;

  @NonNull
  public final TextView altLiveTxt;

  @NonNull
  public final MaterialRadioButton biz;

  @NonNull
  public final MaterialRadioButton cat;

  @NonNull
  public final RadioGroup environmentGroup;

  @NonNull
  public final TextView environmentTxt;

  @NonNull
  public final MaterialRadioButton live;

  @NonNull
  public final MaterialRadioButton liveCuatro;

  @NonNull
  public final MaterialRadioButton liveDos;

  @NonNull
  public final MaterialRadioButton liveFirebase;

  @NonNull
  public final RadioGroup liveGroup;

  @NonNull
  public final MaterialRadioButton liveTres;

  @NonNull
  public final TextView liveTxt;

  @NonNull
  public final MaterialRadioButton liveUno;

  @NonNull
  public final TextView tvAppName;

  /**
   * Private so that instances come only from bind, which calls it after every lookup has
   * succeeded; none of the fields can therefore be null.
   */
  private ActivityDevConfigBinding(@NonNull ScrollView rootView, @NonNull MaterialButton accept,
      @NonNull MaterialRadioButton altLive, @NonNull MaterialRadioButton altLiveCuatro,
      @NonNull MaterialRadioButton altLiveFirebase, @NonNull RadioGroup altLiveGroup,
      @NonNull MaterialRadioButton altLiveTres, @NonNull TextView altLiveTxt,
      @NonNull MaterialRadioButton biz, @NonNull MaterialRadioButton cat,
      @NonNull RadioGroup environmentGroup, @NonNull TextView environmentTxt,
      @NonNull MaterialRadioButton live, @NonNull MaterialRadioButton liveCuatro,
      @NonNull MaterialRadioButton liveDos, @NonNull MaterialRadioButton liveFirebase,
      @NonNull RadioGroup liveGroup, @NonNull MaterialRadioButton liveTres,
      @NonNull TextView liveTxt, @NonNull MaterialRadioButton liveUno,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.accept = accept;
    this.altLive = altLive;
    this.altLiveCuatro = altLiveCuatro;
    this.altLiveFirebase = altLiveFirebase;
    this.altLiveGroup = altLiveGroup;
    this.altLiveTres = altLiveTres;
    this.altLiveTxt = altLiveTxt;
    this.biz = biz;
    this.cat = cat;
    this.environmentGroup = environmentGroup;
    this.environmentTxt = environmentTxt;
    this.live = live;
    this.liveCuatro = liveCuatro;
    this.liveDos = liveDos;
    this.liveFirebase = liveFirebase;
    this.liveGroup = liveGroup;
    this.liveTres = liveTres;
    this.liveTxt = liveTxt;
    this.liveUno = liveUno;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same view that was passed to bind, which is the top of the inflated layout
    // rather than one of its children.
    return rootView;
  }

  @NonNull
  public static ActivityDevConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is detached and has no
    // parent to supply layout params during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so the inflater returns the layout
    // root itself rather than the parent. Attaching is then done by hand with addView, which
    // requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_dev_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView, so the returned object wraps a root that is already in
    // the parent when attaching was requested.
    return bind(root);
  }

  @NonNull
  public static ActivityDevConfigBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A labeled block: when every lookup succeeds, control reaches the return inside it; any break
    // skips that return and goes to the error path with id still holding the failed lookup. For
    // example, if accept and alt_live are found but alt_live_cuatro is not, id equals
    // R.id.alt_live_cuatro when the exception is built.
    missingId: {
      id = R.id.accept;
      // The generic lookup result is assigned to the declared type, so a view that has this id but
      // a different class fails with a ClassCastException rather than producing null.
      MaterialButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.alt_live;
      MaterialRadioButton altLive = ViewBindings.findChildViewById(rootView, id);
      if (altLive == null) {
        break missingId;
      }

      id = R.id.alt_live_cuatro;
      MaterialRadioButton altLiveCuatro = ViewBindings.findChildViewById(rootView, id);
      if (altLiveCuatro == null) {
        break missingId;
      }

      id = R.id.alt_live_firebase;
      MaterialRadioButton altLiveFirebase = ViewBindings.findChildViewById(rootView, id);
      if (altLiveFirebase == null) {
        break missingId;
      }

      id = R.id.alt_live_group;
      RadioGroup altLiveGroup = ViewBindings.findChildViewById(rootView, id);
      if (altLiveGroup == null) {
        break missingId;
      }

      id = R.id.alt_live_tres;
      MaterialRadioButton altLiveTres = ViewBindings.findChildViewById(rootView, id);
      if (altLiveTres == null) {
        break missingId;
      }

      id = R.id.alt_live_txt;
      TextView altLiveTxt = ViewBindings.findChildViewById(rootView, id);
      if (altLiveTxt == null) {
        break missingId;
      }

      id = R.id.biz;
      MaterialRadioButton biz = ViewBindings.findChildViewById(rootView, id);
      if (biz == null) {
        break missingId;
      }

      id = R.id.cat;
      MaterialRadioButton cat = ViewBindings.findChildViewById(rootView, id);
      if (cat == null) {
        break missingId;
      }

      id = R.id.environment_group;
      RadioGroup environmentGroup = ViewBindings.findChildViewById(rootView, id);
      if (environmentGroup == null) {
        break missingId;
      }

      id = R.id.environment_txt;
      TextView environmentTxt = ViewBindings.findChildViewById(rootView, id);
      if (environmentTxt == null) {
        break missingId;
      }

      id = R.id.live;
      MaterialRadioButton live = ViewBindings.findChildViewById(rootView, id);
      if (live == null) {
        break missingId;
      }

      id = R.id.live_cuatro;
      MaterialRadioButton liveCuatro = ViewBindings.findChildViewById(rootView, id);
      if (liveCuatro == null) {
        break missingId;
      }

      id = R.id.live_dos;
      MaterialRadioButton liveDos = ViewBindings.findChildViewById(rootView, id);
      if (liveDos == null) {
        break missingId;
      }

      id = R.id.live_firebase;
      MaterialRadioButton liveFirebase = ViewBindings.findChildViewById(rootView, id);
      if (liveFirebase == null) {
        break missingId;
      }

      id = R.id.live_group;
      RadioGroup liveGroup = ViewBindings.findChildViewById(rootView, id);
      if (liveGroup == null) {
        break missingId;
      }

      id = R.id.live_tres;
      MaterialRadioButton liveTres = ViewBindings.findChildViewById(rootView, id);
      if (liveTres == null) {
        break missingId;
      }

      id = R.id.live_txt;
      TextView liveTxt = ViewBindings.findChildViewById(rootView, id);
      if (liveTxt == null) {
        break missingId;
      }

      id = R.id.live_uno;
      MaterialRadioButton liveUno = ViewBindings.findChildViewById(rootView, id);
      if (liveUno == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // The lookups never check the root's own type; a root that is not a ScrollView throws
      // ClassCastException here, after all children were found.
      return new ActivityDevConfigBinding((ScrollView) rootView, accept, altLive, altLiveCuatro,
          altLiveFirebase, altLiveGroup, altLiveTres, altLiveTxt, biz, cat, environmentGroup,
          environmentTxt, live, liveCuatro, liveDos, liveFirebase, liveGroup, liveTres, liveTxt,
          liveUno, tvAppName);
    }
    // Converts the numeric id into its readable package:type/name resource form for the message;
    // this conversion runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding that has missing views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
