/*
 * Shows a non-cancelable real-name form as a DialogFragment. Its confirm button checks the name
 * and the ID number itself, showing a toast and staying open on bad input. On good input it stores
 * the birth date, hands "name id" to the listener and closes.
 */
package com.galnotra.sdk.uni.inde.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnotra.sdk.uni.in.app.taptap.R;
import com.galnotra.sdk.uni.inde.base.LocalUserManager;

public class DialogFragmentHelper {
    /** Asks for a name and an ID number until both are good, then stores the birth date. */
    public static void showUserIDCard(FragmentManager fragmentManager, IDialogResultListener<String> listener) {
        UserIDCardDialog dialog = new UserIDCardDialog();
        // The listener goes straight into the field before show, and the dialog reads it when
        // confirm is pressed.
        dialog.listener = listener;
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "UserIDCard");
    }

    public static class UserIDCardDialog extends DialogFragment {
        private IDialogResultListener<String> listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            EditText name = new EditText(getActivity());
            name.setHint(R.string.identify_name);
            EditText idNumber = new EditText(getActivity());
            idNumber.setHint(R.string.identify_id);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(name);
            layout.addView(idNumber);
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.identify_title).setView(layout)
                    .setPositiveButton(R.string.lilith_uni_sdk_text_confirm, null).create();
            // The button's own listener, so that bad input leaves the dialog open.
            dialog.setOnShowListener(shown -> dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                String entered = name.getText().toString().trim();
                String id = idNumber.getText().toString().trim();
                // The name must be non-empty after trimming. The ID must be 18 characters, 17
                // digits and then a digit or a capital X, so a 17-character ID or a lowercase x is
                // refused.
                if (entered.isEmpty() || !id.matches("\\d{17}[\\dX]")) {
                    Toast.makeText(getActivity(), R.string.identify_bad_input, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Characters 6 to 13 are taken as the birth date: six digits, then 20080315, then
                // four more gives "20080315". The date itself is not checked.
                LocalUserManager.getLocalUserInstance(getActivity()).setBirthday(id.substring(6, 14));
                // The listener hears before dismiss, with the name and the ID joined by one space.
                listener.onDataResult(entered + " " + id);
                dismiss();
            }));
            return dialog;
        }
    }
}
