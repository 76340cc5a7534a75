package com.talnero.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment whose dialog hands its key events to {@link #handleOnKeyDown}.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Replaces any key listener set earlier; key up as well as key down arrives here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return handleOnKeyDown(keyCode, event);
            }
        });
        return dialog;
    }

    /**
     * Returns true when the key was used; the default uses none.
     */
    protected boolean handleOnKeyDown(int keyCode, KeyEvent event) {
        // False lets the dialog handle the key itself, so Back still dismisses it.
        return false;
    }
}
