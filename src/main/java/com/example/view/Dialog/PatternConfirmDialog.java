/*
 * A payment confirmation DialogFragment. newInstance stores the pay way, isDirect and the two
 * preformatted amount strings in the fragment's arguments, and onCreateDialog rebuilds the
 * AlertDialog from those arguments. The listener is set separately through setListener and is not
 * stored in the arguments. OK reports the way, plus the typed password for way id 0; when isDirect
 * is false, a cancel button reports onChangePayWay instead.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.bean.PayWay;
import com.ljs.sxt.R;

/**
 * Confirms a payment with the chosen pay way (BuyProductActivity): shows the card discount and the
 * amount to pay. Unless the way was the only one (isDirect), the buyer may go back and change it.
 * Paying with points (way 0) takes the 6-digit pay password, which goes to the listener.
 */
public class PatternConfirmDialog extends DialogFragment {

    /**
     * Both callbacks run from the dialog's button clicks, after which the AlertDialog dismisses
     * itself.
     */
    public interface PayConfirmListener {
        /** payPassword: what the buyer typed for a points payment; null for other ways. */
        void onConfirm(PayWay payWay, String payPassword);

        void onChangePayWay();
    }

    private PayConfirmListener listener;

    /**
     * cardDiscount and actualPayment are shown exactly as given; no amount is computed here.
     */
    public static PatternConfirmDialog newInstance(PayWay payWay, boolean isDirect, String cardDiscount, String actualPayment) {
        PatternConfirmDialog dialog = new PatternConfirmDialog();
        Bundle args = new Bundle();
        args.putParcelable("payWay", payWay);
        args.putBoolean("isDirect", isDirect);
        args.putString("cardDiscount", cardDiscount);
        args.putString("actualPayment", actualPayment);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(PayConfirmListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, PatternConfirmDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final PayWay payWay = args.getParcelable("payWay");
        // Example: discount "5" and payment "95" give two lines, the preferential_card label
        // followed by ": 5", then the actual_payment label followed by ": 95".
        String message = getString(R.string.preferential_card) + ": " + args.getString("cardDiscount") + "\n"
                + getString(R.string.actual_payment) + ": " + args.getString("actualPayment");
        final EditText payPassword;
        // Only the pay way with id 0 (points) gets a password field; every other way confirms
        // without input.
        if (payWay.getId() == 0) {
            payPassword = new EditText(requireContext());
            payPassword.setId(R.id.etPayPwd);
            payPassword.setHint(R.string.pay_pwd);
            // Digits only, masked like a password.
            payPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The filter caps the input at six digits but does not require six; a shorter entry is
            // passed on as typed.
            payPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            // setView(null) below then adds no custom view, so the dialog shows only the title and
            // message.
            payPassword = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(payWay.getName())
                .setMessage(message)
                .setView(payPassword)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, OK just dismisses the dialog and reports nothing.
                        if (listener != null) {
                            listener.onConfirm(payWay, payPassword == null ? null : payPassword.getText().toString());
                        }
                    }
                });
        // With isDirect true there is no second way to switch to, so only OK is offered; closing
        // by Back calls neither callback.
        if (!args.getBoolean("isDirect")) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onChangePayWay();
                    }
                }
            });
        }
        return builder.create();
    }
}
