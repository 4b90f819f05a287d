/*
 * Data-binding mapper that connects three binding layouts to their binding classes. A
 * SparseIntArray first turns each layout resource id into a local id from 1 to 3. getDataBinder
 * then checks the root view's tag against the expected "layout/<name>_0" string before building
 * the binding. getLayoutId works in the other direction, from a tag to a resource id, and
 * collectDependencies adds the base-adapters mapper.
 */
package com.galvafen.melomania;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  /**
   * Capacity 3 matches the three entries; SparseIntArray.get returns 0 for an unknown key, which
   * the lookups below treat as a layout this mapper does not own.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(com.galvafen.melomania.R.layout.dialog_eq_reset, 1);
    layoutIds.put(com.galvafen.melomania.R.layout.dialog_save_custom_setting, 2);
    layoutIds.put(com.galvafen.melomania.R.layout.fragment_equalizer, 3);
  }

  @Override
  public List<androidx.databinding.DataBinderMapper> collectDependencies() {
    ArrayList<androidx.databinding.DataBinderMapper> result =
        new ArrayList<androidx.databinding.DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: fragment_equalizer's resource id maps to 3, while any other id gives 0 and falls
    // through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout this mapper owns must carry a tag, so a missing tag is an error rather than a
      // null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        switch(localizedLayoutId) {
          case  1: {
            // Only this exact tag is accepted; any other tag on this layout throws below.
            if("layout/dialog_eq_reset_0".equals(tag)) {
              return new com.galvafen.melomania.databinding.DialogEqResetBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for dialog_eq_reset is invalid. Received: " + tag);
          }
          case  2: {
            if("layout/dialog_save_custom_setting_0".equals(tag)) {
              return new com.galvafen.melomania.databinding.DialogSaveCustomSettingBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for dialog_save_custom_setting is invalid. Received: " + tag);
          }
          case  3: {
            if("layout/fragment_equalizer_0".equals(tag)) {
              return new com.galvafen.melomania.databinding.FragmentEqualizerBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_equalizer is invalid. Received: " + tag);
          }
        }
      }
    }
    // Reached for layouts this mapper does not own.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and every path then returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unrecognised tag gives 0.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/dialog_eq_reset_0": return com.galvafen.melomania.R.layout.dialog_eq_reset;
      case "layout/dialog_save_custom_setting_0": return com.galvafen.melomania.R.layout.dialog_save_custom_setting;
      case "layout/fragment_equalizer_0": return com.galvafen.melomania.R.layout.fragment_equalizer;
      default: return 0;
    }
  }

  /**
   * These layouts declare no variables; id 0 is the "all" id every module has.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
