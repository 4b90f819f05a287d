/*
 * Exposes the equaliser screen's views as typed fields: six preset buttons, three custom-slot
 * buttons, five band SeekBars, and the apply, save, reset and close buttons. The static table
 * gives each id a slot in the array that mapBindings fills. The private constructor then casts
 * each slot to its field's type. Because there are no variables to bind, the fields are the whole
 * public surface.
 */
package com.galvafen.melomania.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.galvafen.melomania.R;

/**
 * Binding of layout/fragment_equalizer (data-binding processor output): its views with ids.
 */
public class FragmentEqualizerBindingImpl extends StaticLayoutBinding {
  /**
   * Maps view id to array slot; slot 0 is kept for the view whose tag the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 6 are the six preset buttons.
    sViewsWithIds.put(R.id.eq_neutral, 1);
    sViewsWithIds.put(R.id.eq_immersive, 2);
    sViewsWithIds.put(R.id.eq_rnb, 3);
    sViewsWithIds.put(R.id.eq_electronic, 4);
    sViewsWithIds.put(R.id.eq_rock, 5);
    sViewsWithIds.put(R.id.eq_voice, 6);
    // Slots 7 to 9 are the three custom-slot buttons.
    sViewsWithIds.put(R.id.eq_custom_1, 7);
    sViewsWithIds.put(R.id.eq_custom_2, 8);
    sViewsWithIds.put(R.id.eq_custom_3, 9);
    // Slots 10 to 14 hold one SeekBar for each band id, 1 to 5.
    sViewsWithIds.put(R.id.eq_band_1, 10);
    sViewsWithIds.put(R.id.eq_band_2, 11);
    sViewsWithIds.put(R.id.eq_band_3, 12);
    sViewsWithIds.put(R.id.eq_band_4, 13);
    sViewsWithIds.put(R.id.eq_band_5, 14);
    // Slots 15 to 18 are the apply, save, reset and close buttons.
    sViewsWithIds.put(R.id.eq_apply, 15);
    sViewsWithIds.put(R.id.eq_save, 16);
    sViewsWithIds.put(R.id.eq_reset, 17);
    sViewsWithIds.put(R.id.eq_close, 18);
  }

  @NonNull
  public final Button eqNeutral;

  @NonNull
  public final Button eqImmersive;

  @NonNull
  public final Button eqRnb;

  @NonNull
  public final Button eqElectronic;

  @NonNull
  public final Button eqRock;

  @NonNull
  public final Button eqVoice;

  @NonNull
  public final Button eqCustom1;

  @NonNull
  public final Button eqCustom2;

  @NonNull
  public final Button eqCustom3;

  @NonNull
  public final SeekBar eqBand1;

  @NonNull
  public final SeekBar eqBand2;

  @NonNull
  public final SeekBar eqBand3;

  @NonNull
  public final SeekBar eqBand4;

  @NonNull
  public final SeekBar eqBand5;

  @NonNull
  public final Button eqApply;

  @NonNull
  public final Button eqSave;

  @NonNull
  public final Button eqReset;

  @NonNull
  public final Button eqClose;

  public FragmentEqualizerBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array has 19 entries: slot 0 plus the 18 ids mapped above, so indexes 1 to 18 are valid.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
  }

  private FragmentEqualizerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    // Each index here must equal the slot the static block gave that id; shifting one would put
    // the wrong view into a field.
    this.eqNeutral = (Button) bindings[1];
    this.eqImmersive = (Button) bindings[2];
    this.eqRnb = (Button) bindings[3];
    this.eqElectronic = (Button) bindings[4];
    this.eqRock = (Button) bindings[5];
    this.eqVoice = (Button) bindings[6];
    this.eqCustom1 = (Button) bindings[7];
    this.eqCustom2 = (Button) bindings[8];
    this.eqCustom3 = (Button) bindings[9];
    // The band fields are cast to SeekBar, so the layout must use SeekBar, or a subclass of it, at
    // those ids, or the constructor throws ClassCastException.
    this.eqBand1 = (SeekBar) bindings[10];
    this.eqBand2 = (SeekBar) bindings[11];
    this.eqBand3 = (SeekBar) bindings[12];
    this.eqBand4 = (SeekBar) bindings[13];
    this.eqBand5 = (SeekBar) bindings[14];
    this.eqApply = (Button) bindings[15];
    this.eqSave = (Button) bindings[16];
    this.eqReset = (Button) bindings[17];
    this.eqClose = (Button) bindings[18];
    ((View) bindings[0]).setTag(null);
    // The root is tagged with this binding after all 18 fields are set.
    setRootTag(root);
  }
}
