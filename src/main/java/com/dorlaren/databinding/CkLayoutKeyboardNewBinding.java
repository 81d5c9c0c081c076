/*
 * Inflates or wraps the ck_layout_keyboard_new layout and holds typed references to its seventeen
 * views, with the root ConstraintLayout also exposed as keyboardLayout. Both inflate overloads end
 * in bind, which looks each child up by id in a fixed order. The first lookup that finds nothing
 * stops the search, and the id it used becomes the resource name in the thrown
 * NullPointerException. Instances come only from bind, so a binding that exists has every field
 * filled.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.R;
import com.dorlaren.view.custom.KeyBoardView;

public final class CkLayoutKeyboardNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divColor1K;

  @NonNull
  public final View divColor2K;

  @NonNull
  public final View divColor3k;

  @NonNull
  public final View divColor4K;

  @NonNull
  public final View divColor5K;

  @NonNull
  public final AppCompatEditText etColorBK;

  @NonNull
  public final AppCompatEditText etColorGK;

  @NonNull
  public final AppCompatEditText etColorRK;

  @NonNull
  public final AppCompatEditText etHexTextK;

  @NonNull
  public final View keyboardBackLayer;

  /**
   * This is the same object as rootView, because bind takes it from the root instead of looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout keyboardLayout;

  @NonNull
  public final KeyBoardView keyboardView;

  @NonNull
  public final LinearLayout llHex;

  @NonNull
  public final View rowDisable;

  @NonNull
  public final AppCompatTextView tvColorBK;

  @NonNull
  public final AppCompatTextView tvColorGK;

  @NonNull
  public final AppCompatTextView tvColorRK;

  /**
   * Private, so only bind builds instances, after every lookup has succeeded.
   */
  private CkLayoutKeyboardNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divColor1K, @NonNull View divColor2K, @NonNull View divColor3k,
      @NonNull View divColor4K, @NonNull View divColor5K, @NonNull AppCompatEditText etColorBK,
      @NonNull AppCompatEditText etColorGK, @NonNull AppCompatEditText etColorRK,
      @NonNull AppCompatEditText etHexTextK, @NonNull View keyboardBackLayer,
      @NonNull ConstraintLayout keyboardLayout, @NonNull KeyBoardView keyboardView,
      @NonNull LinearLayout llHex, @NonNull View rowDisable, @NonNull AppCompatTextView tvColorBK,
      @NonNull AppCompatTextView tvColorGK, @NonNull AppCompatTextView tvColorRK) {
    this.rootView = rootView;
    this.divColor1K = divColor1K;
    this.divColor2K = divColor2K;
    this.divColor3k = divColor3k;
    this.divColor4K = divColor4K;
    this.divColor5K = divColor5K;
    this.etColorBK = etColorBK;
    this.etColorGK = etColorGK;
    this.etColorRK = etColorRK;
    this.etHexTextK = etHexTextK;
    this.keyboardBackLayer = keyboardBackLayer;
    this.keyboardLayout = keyboardLayout;
    this.keyboardView = keyboardView;
    this.llHex = llHex;
    this.rowDisable = rowDisable;
    this.tvColorBK = tvColorBK;
    this.tvColorGK = tvColorGK;
    this.tvColorRK = tvColorRK;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CkLayoutKeyboardNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes have nothing to resolve against, so callers
    // that will add the view to a container should pass it through the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkLayoutKeyboardNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.ck_layout_keyboard_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkLayoutKeyboardNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the constructor and lands on the error path below,
    // where id still holds the id whose lookup failed.
    missingId: {
      id = R.id.divColor1K;
      // findChildViewById searches the root's descendants, not the root itself, so a view carrying
      // this id only on the root would count as missing.
      View divColor1K = ViewBindings.findChildViewById(rootView, id);
      if (divColor1K == null) {
        break missingId;
      }

      id = R.id.divColor2K;
      View divColor2K = ViewBindings.findChildViewById(rootView, id);
      if (divColor2K == null) {
        break missingId;
      }

      id = R.id.divColor3k;
      View divColor3k = ViewBindings.findChildViewById(rootView, id);
      if (divColor3k == null) {
        break missingId;
      }

      id = R.id.divColor4K;
      View divColor4K = ViewBindings.findChildViewById(rootView, id);
      if (divColor4K == null) {
        break missingId;
      }

      id = R.id.divColor5K;
      View divColor5K = ViewBindings.findChildViewById(rootView, id);
      if (divColor5K == null) {
        break missingId;
      }

      id = R.id.etColorBK;
      // The result type is inferred from the variable, so a view with this id but another class
      // fails here with ClassCastException rather than through missingId.
      AppCompatEditText etColorBK = ViewBindings.findChildViewById(rootView, id);
      if (etColorBK == null) {
        break missingId;
      }

      id = R.id.etColorGK;
      AppCompatEditText etColorGK = ViewBindings.findChildViewById(rootView, id);
      if (etColorGK == null) {
        break missingId;
      }

      id = R.id.etColorRK;
      AppCompatEditText etColorRK = ViewBindings.findChildViewById(rootView, id);
      if (etColorRK == null) {
        break missingId;
      }

      id = R.id.etHexTextK;
      AppCompatEditText etHexTextK = ViewBindings.findChildViewById(rootView, id);
      if (etHexTextK == null) {
        break missingId;
      }

      id = R.id.keyboardBackLayer;
      View keyboardBackLayer = ViewBindings.findChildViewById(rootView, id);
      if (keyboardBackLayer == null) {
        break missingId;
      }

      // keyboardLayout is the root, so it is cast instead of looked up and id is left unchanged; a
      // root of another type throws ClassCastException, not the missing-view error.
      ConstraintLayout keyboardLayout = (ConstraintLayout) rootView;

      id = R.id.keyboardView;
      KeyBoardView keyboardView = ViewBindings.findChildViewById(rootView, id);
      if (keyboardView == null) {
        break missingId;
      }

      id = R.id.llHex;
      LinearLayout llHex = ViewBindings.findChildViewById(rootView, id);
      if (llHex == null) {
        break missingId;
      }

      id = R.id.rowDisable;
      View rowDisable = ViewBindings.findChildViewById(rootView, id);
      if (rowDisable == null) {
        break missingId;
      }

      id = R.id.tvColorBK;
      AppCompatTextView tvColorBK = ViewBindings.findChildViewById(rootView, id);
      if (tvColorBK == null) {
        break missingId;
      }

      id = R.id.tvColorGK;
      AppCompatTextView tvColorGK = ViewBindings.findChildViewById(rootView, id);
      if (tvColorGK == null) {
        break missingId;
      }

      id = R.id.tvColorRK;
      AppCompatTextView tvColorRK = ViewBindings.findChildViewById(rootView, id);
      if (tvColorRK == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new CkLayoutKeyboardNewBinding((ConstraintLayout) rootView, divColor1K, divColor2K,
          divColor3k, divColor4K, divColor5K, etColorBK, etColorGK, etColorRK, etHexTextK,
          keyboardBackLayer, keyboardLayout, keyboardView, llHex, rowDisable, tvColorBK, tvColorGK,
          tvColorRK);
    }
    // getResourceName gives the package-qualified id name, for example a failed llHex lookup
    // reports com.dorlaren:id/llHex, which names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
