package com.galvafen.melomania.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding processor writes for a layout that declares no variables: there is nothing
 * to bind, so every binding step is empty. The equaliser's bindings add their views.
 */
public abstract class StaticLayoutBinding extends ViewDataBinding {
  protected StaticLayoutBinding(DataBindingComponent bindingComponent, View root) {
    // Zero observed fields, since these layouts declare no variables.
    super(bindingComponent, root, 0);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Always false, so executePendingBindings has nothing to run.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // false tells the caller that no variable with this id is declared.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
