/*
 * Looks up the note input layout and its edit text in an inflated view and assigns them to the
 * fragment's fields, then nulls them again on unbind; unbind works once per binding.
 */
package com.brivivel.android.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivivel.android.R;

/**
 * Binds the note input views of a {@link NoteDialogFragment}.
 */

public class NoteDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so null marks a binding already cleared.
   */
  private NoteDialogFragment fragment;

  @UiThread
  public NoteDialogFragment_ViewBinding(NoteDialogFragment fragment, View source) {
    this.fragment = fragment;
    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    fragment.noteEditTextInputLayout = Utils.findRequiredViewAsType(source, R.id.user_input_container, "field 'noteEditTextInputLayout'", TextInputLayout.class);
    fragment.noteEditText = Utils.findRequiredViewAsType(source, R.id.user_input, "field 'noteEditText'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDialogFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are nulled, so any later unbind fails the check above.
    this.fragment = null;

    fragment.noteEditTextInputLayout = null;
    fragment.noteEditText = null;
  }
}
