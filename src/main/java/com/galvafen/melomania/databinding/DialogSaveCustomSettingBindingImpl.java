/*
 * Gives typed access to the save dialog's message, its three slot buttons, and its cancel and
 * confirm buttons. Each id in the static table gets a slot in the array that mapBindings fills,
 * and the private constructor copies those slots into the fields.
 */
package com.galvafen.melomania.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.galvafen.melomania.R;

/**
 * Binding of layout/dialog_save_custom_setting (data-binding processor output): its views with ids.
 */
public class DialogSaveCustomSettingBindingImpl extends StaticLayoutBinding {
  /**
   * Slots 1 to 6 follow the order of the ids below; slot 0 is the view whose tag the constructor
   * clears.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.eq_save_message, 1);
    // The three slot buttons take consecutive slots 2, 3 and 4, matching the fields eqSlot1 to
    // eqSlot3.
    sViewsWithIds.put(R.id.eq_slot_1, 2);
    sViewsWithIds.put(R.id.eq_slot_2, 3);
    sViewsWithIds.put(R.id.eq_slot_3, 4);
    sViewsWithIds.put(R.id.eq_save_cancel, 5);
    sViewsWithIds.put(R.id.eq_save_confirm, 6);
  }

  @NonNull
  public final TextView eqSaveMessage;

  @NonNull
  public final Button eqSlot1;

  @NonNull
  public final Button eqSlot2;

  @NonNull
  public final Button eqSlot3;

  @NonNull
  public final Button eqSaveCancel;

  @NonNull
  public final Button eqSaveConfirm;

  public DialogSaveCustomSettingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array has 7 entries: slot 0 and the six mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private DialogSaveCustomSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    this.eqSaveMessage = (TextView) bindings[1];
    // Each cast matches the slot given to its id in the static block. A view of another type at
    // that id would throw ClassCastException here.
    this.eqSlot1 = (Button) bindings[2];
    this.eqSlot2 = (Button) bindings[3];
    this.eqSlot3 = (Button) bindings[4];
    this.eqSaveCancel = (Button) bindings[5];
    this.eqSaveConfirm = (Button) bindings[6];
    ((View) bindings[0]).setTag(null);
    // The root is tagged with this binding only after every field is assigned.
    setRootTag(root);
  }
}
