/*
 * Wraps the ck_fragment_chroma_picker view tree, a CoordinatorLayout root holding colour,
 * hex-text, mode, pattern, effect and intensity controls, and gives callers one typed reference
 * per child. Either inflate overload builds the tree and hands its root to bind. bind resolves the
 * children in a fixed order and calls the private constructor only after every lookup has
 * succeeded. Two included sub-layouts are stored as nested bindings rather than views, and the
 * root itself is stored twice. A missing child stops binding with a NullPointerException that
 * names the first id not found.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.R;
import com.dorlaren.view.custom.BrightnessSeekBar;
import com.dorlaren.view.custom.HorizontalCarouselRecyclerView;
import com.dorlaren.view.custom.NestedBottomScrollView;
import com.dorlaren.view.custom.ZoneRecyclerView;
import com.dorlaren.view.hue.MultiHuePicker;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

public final class CkFragmentChromaPickerBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the passed view cast to CoordinatorLayout, the same
   * object stored in clParentFragment.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Space bottomSpacer;

  @NonNull
  public final ConstraintLayout clColorHex;

  /**
   * Not found by id: bind assigns the root view itself, so this field and getRoot return the same
   * CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout clParentFragment;

  @NonNull
  public final ConstraintLayout colourWheelContainer;

  @NonNull
  public final ShapeableImageView cvTopRoundedBG;

  @NonNull
  public final View divColor;

  @NonNull
  public final AppCompatTextView etHexText;

  @NonNull
  public final Group groupColorHex;

  @NonNull
  public final Group groupColorLib;

  @NonNull
  public final Guideline guideLeftInner;

  @NonNull
  public final Guideline guideRightInner;

  @NonNull
  public final ShapeableImageView ivColorStatic;

  @NonNull
  public final ShapeableImageView ivMultiColor;

  @NonNull
  public final AppCompatImageView ivTrash;

  @NonNull
  public final LinearLayout keyBordContainer;

  /**
   * Holds a nested binding, not a view: bind finds the included subtree by R.id.layoutKeyboard,
   * passes it to CkLayoutKeyboardNewBinding.bind, and keeps only the result.
   */
  @NonNull
  public final CkLayoutKeyboardNewBinding layoutKeyboard;

  /**
   * Nested binding built the same way from the subtree found by R.id.layoutModeSetting.
   */
  @NonNull
  public final CkLayoutModeSettingsLatestBinding layoutModeSetting;

  @NonNull
  public final LinearLayoutCompat llModeContainer;

  @NonNull
  public final MaterialCardView mcHexText;

  @NonNull
  public final MultiHuePicker multiColorPicker;

  @NonNull
  public final NestedBottomScrollView nsBottom;

  @NonNull
  public final ShapeableImageView pinnedLine;

  @NonNull
  public final HorizontalCarouselRecyclerView rvChromaModes;

  @NonNull
  public final RecyclerView rvColors;

  @NonNull
  public final RecyclerView rvPatternList;

  @NonNull
  public final ZoneRecyclerView rvSupportedEffects;

  @NonNull
  public final BrightnessSeekBar sbIntensity;

  @NonNull
  public final LinearLayout trashLayout;

  @NonNull
  public final MaterialTextView tvChromaModeName;

  /**
   * Private so that instances come only from bind after all lookups succeed; the arguments are
   * stored as given, with no further checks.
   */
  private CkFragmentChromaPickerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Space bottomSpacer, @NonNull ConstraintLayout clColorHex,
      @NonNull CoordinatorLayout clParentFragment, @NonNull ConstraintLayout colourWheelContainer,
      @NonNull ShapeableImageView cvTopRoundedBG, @NonNull View divColor,
      @NonNull AppCompatTextView etHexText, @NonNull Group groupColorHex,
      @NonNull Group groupColorLib, @NonNull Guideline guideLeftInner,
      @NonNull Guideline guideRightInner, @NonNull ShapeableImageView ivColorStatic,
      @NonNull ShapeableImageView ivMultiColor, @NonNull AppCompatImageView ivTrash,
      @NonNull LinearLayout keyBordContainer, @NonNull CkLayoutKeyboardNewBinding layoutKeyboard,
      @NonNull CkLayoutModeSettingsLatestBinding layoutModeSetting,
      @NonNull LinearLayoutCompat llModeContainer, @NonNull MaterialCardView mcHexText,
      @NonNull MultiHuePicker multiColorPicker, @NonNull NestedBottomScrollView nsBottom,
      @NonNull ShapeableImageView pinnedLine, @NonNull HorizontalCarouselRecyclerView rvChromaModes,
      @NonNull RecyclerView rvColors, @NonNull RecyclerView rvPatternList,
      @NonNull ZoneRecyclerView rvSupportedEffects, @NonNull BrightnessSeekBar sbIntensity,
      @NonNull LinearLayout trashLayout, @NonNull MaterialTextView tvChromaModeName) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.clColorHex = clColorHex;
    this.clParentFragment = clParentFragment;
    this.colourWheelContainer = colourWheelContainer;
    this.cvTopRoundedBG = cvTopRoundedBG;
    this.divColor = divColor;
    this.etHexText = etHexText;
    this.groupColorHex = groupColorHex;
    this.groupColorLib = groupColorLib;
    this.guideLeftInner = guideLeftInner;
    this.guideRightInner = guideRightInner;
    this.ivColorStatic = ivColorStatic;
    this.ivMultiColor = ivMultiColor;
    this.ivTrash = ivTrash;
    this.keyBordContainer = keyBordContainer;
    this.layoutKeyboard = layoutKeyboard;
    this.layoutModeSetting = layoutModeSetting;
    this.llModeContainer = llModeContainer;
    this.mcHexText = mcHexText;
    this.multiColorPicker = multiColorPicker;
    this.nsBottom = nsBottom;
    this.pinnedLine = pinnedLine;
    this.rvChromaModes = rvChromaModes;
    this.rvColors = rvColors;
    this.rvPatternList = rvPatternList;
    this.rvSupportedEffects = rvSupportedEffects;
    this.sbIntensity = sbIntensity;
    this.trashLayout = trashLayout;
    this.tvChromaModeName = tvChromaModeName;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CkFragmentChromaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkFragmentChromaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only shapes the layout params; the manual
    // addView runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.ck_fragment_chroma_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkFragmentChromaPickerBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id still in `id`.
    int id;
    // Runs 28 lookups in field order, writing each id to id before its lookup. The first null
    // leaves the block, so later children are never searched. For example, if every lookup through
    // ivColorStatic succeeds but ivMultiColor is absent, id still holds R.id.ivMultiColor when the
    // block is left.
    missingId: {
      id = R.id.bottomSpacer;
      Space bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.clColorHex;
      ConstraintLayout clColorHex = ViewBindings.findChildViewById(rootView, id);
      if (clColorHex == null) {
        break missingId;
      }

      // The root is cast here, early, so a root that is not a CoordinatorLayout throws
      // ClassCastException as soon as bottomSpacer and clColorHex are found, before the remaining
      // lookups run.
      CoordinatorLayout clParentFragment = (CoordinatorLayout) rootView;

      id = R.id.colourWheelContainer;
      ConstraintLayout colourWheelContainer = ViewBindings.findChildViewById(rootView, id);
      if (colourWheelContainer == null) {
        break missingId;
      }

      id = R.id.cvTopRoundedBG;
      ShapeableImageView cvTopRoundedBG = ViewBindings.findChildViewById(rootView, id);
      if (cvTopRoundedBG == null) {
        break missingId;
      }

      id = R.id.divColor;
      View divColor = ViewBindings.findChildViewById(rootView, id);
      if (divColor == null) {
        break missingId;
      }

      id = R.id.etHexText;
      AppCompatTextView etHexText = ViewBindings.findChildViewById(rootView, id);
      if (etHexText == null) {
        break missingId;
      }

      id = R.id.groupColorHex;
      Group groupColorHex = ViewBindings.findChildViewById(rootView, id);
      if (groupColorHex == null) {
        break missingId;
      }

      id = R.id.groupColorLib;
      Group groupColorLib = ViewBindings.findChildViewById(rootView, id);
      if (groupColorLib == null) {
        break missingId;
      }

      id = R.id.guideLeftInner;
      Guideline guideLeftInner = ViewBindings.findChildViewById(rootView, id);
      if (guideLeftInner == null) {
        break missingId;
      }

      id = R.id.guideRightInner;
      Guideline guideRightInner = ViewBindings.findChildViewById(rootView, id);
      if (guideRightInner == null) {
        break missingId;
      }

      id = R.id.ivColorStatic;
      ShapeableImageView ivColorStatic = ViewBindings.findChildViewById(rootView, id);
      if (ivColorStatic == null) {
        break missingId;
      }

      id = R.id.ivMultiColor;
      ShapeableImageView ivMultiColor = ViewBindings.findChildViewById(rootView, id);
      if (ivMultiColor == null) {
        break missingId;
      }

      id = R.id.ivTrash;
      AppCompatImageView ivTrash = ViewBindings.findChildViewById(rootView, id);
      if (ivTrash == null) {
        break missingId;
      }

      id = R.id.keyBordContainer;
      LinearLayout keyBordContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyBordContainer == null) {
        break missingId;
      }

      id = R.id.layoutKeyboard;
      // Only the included layout's own root is looked up, as a plain View; its children are
      // resolved by the nested bind on the next step.
      View layoutKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (layoutKeyboard == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, so anything it throws reaches the caller
      // ahead of a missing child further down this list.
      CkLayoutKeyboardNewBinding binding_layoutKeyboard = CkLayoutKeyboardNewBinding.bind(layoutKeyboard);

      id = R.id.layoutModeSetting;
      View layoutModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutModeSetting == null) {
        break missingId;
      }
      // As with layoutKeyboard, only the nested binding, not the View found above, goes to the
      // constructor.
      CkLayoutModeSettingsLatestBinding binding_layoutModeSetting = CkLayoutModeSettingsLatestBinding.bind(layoutModeSetting);

      id = R.id.llModeContainer;
      LinearLayoutCompat llModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llModeContainer == null) {
        break missingId;
      }

      id = R.id.mcHexText;
      MaterialCardView mcHexText = ViewBindings.findChildViewById(rootView, id);
      if (mcHexText == null) {
        break missingId;
      }

      id = R.id.multiColorPicker;
      MultiHuePicker multiColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (multiColorPicker == null) {
        break missingId;
      }

      id = R.id.nsBottom;
      NestedBottomScrollView nsBottom = ViewBindings.findChildViewById(rootView, id);
      if (nsBottom == null) {
        break missingId;
      }

      id = R.id.pinnedLine;
      ShapeableImageView pinnedLine = ViewBindings.findChildViewById(rootView, id);
      if (pinnedLine == null) {
        break missingId;
      }

      id = R.id.rvChromaModes;
      HorizontalCarouselRecyclerView rvChromaModes = ViewBindings.findChildViewById(rootView, id);
      if (rvChromaModes == null) {
        break missingId;
      }

      id = R.id.rvColors;
      RecyclerView rvColors = ViewBindings.findChildViewById(rootView, id);
      if (rvColors == null) {
        break missingId;
      }

      id = R.id.rvPatternList;
      RecyclerView rvPatternList = ViewBindings.findChildViewById(rootView, id);
      if (rvPatternList == null) {
        break missingId;
      }

      id = R.id.rvSupportedEffects;
      ZoneRecyclerView rvSupportedEffects = ViewBindings.findChildViewById(rootView, id);
      if (rvSupportedEffects == null) {
        break missingId;
      }

      id = R.id.sbIntensity;
      BrightnessSeekBar sbIntensity = ViewBindings.findChildViewById(rootView, id);
      if (sbIntensity == null) {
        break missingId;
      }

      id = R.id.trashLayout;
      LinearLayout trashLayout = ViewBindings.findChildViewById(rootView, id);
      if (trashLayout == null) {
        break missingId;
      }

      id = R.id.tvChromaModeName;
      MaterialTextView tvChromaModeName = ViewBindings.findChildViewById(rootView, id);
      if (tvChromaModeName == null) {
        break missingId;
      }

      // Reached only when all 28 lookups returned non-null; this cast of rootView cannot fail,
      // because the same object was already cast successfully for clParentFragment.
      return new CkFragmentChromaPickerBinding((CoordinatorLayout) rootView, bottomSpacer, clColorHex,
          clParentFragment, colourWheelContainer, cvTopRoundedBG, divColor, etHexText, groupColorHex,
          groupColorLib, guideLeftInner, guideRightInner, ivColorStatic, ivMultiColor, ivTrash,
          keyBordContainer, binding_layoutKeyboard, binding_layoutModeSetting, llModeContainer,
          mcHexText, multiColorPicker, nsBottom, pinnedLine, rvChromaModes, rvColors, rvPatternList,
          rvSupportedEffects, sbIntensity, trashLayout, tvChromaModeName);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name, and the exception carries it to whoever called bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
