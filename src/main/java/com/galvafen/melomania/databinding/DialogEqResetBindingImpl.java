/*
 * Holds direct references to the reset dialog's message text and its cancel and confirm buttons.
 * The static table gives each id a slot in the array that mapBindings fills, and the private
 * constructor reads the fields from those slots.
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
 * Binding of layout/dialog_eq_reset (data-binding processor output): its views with ids.
 */
public class DialogEqResetBindingImpl extends StaticLayoutBinding {
  /**
   * Slots 1 to 3 are assigned here; slot 0 is the view whose tag the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.eq_reset_message, 1);
    sViewsWithIds.put(R.id.eq_reset_cancel, 2);
    sViewsWithIds.put(R.id.eq_reset_confirm, 3);
  }

  @NonNull
  public final TextView eqResetMessage;

  @NonNull
  public final Button eqResetCancel;

  @NonNull
  public final Button eqResetConfirm;

  public DialogEqResetBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array has 4 entries: slot 0 and the three mapped ids, so indexes 1 to 3 are valid.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private DialogEqResetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    // Each cast must match the type of the view with that id in the layout; a mismatch throws
    // ClassCastException while the binding is built.
    this.eqResetMessage = (TextView) bindings[1];
    this.eqResetCancel = (Button) bindings[2];
    this.eqResetConfirm = (Button) bindings[3];
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding once the fields are set.
    setRootTag(root);
  }
}
