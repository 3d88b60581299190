package com.example.view.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.bean.PayWay;
import com.ljs.sxt.R;

/**
 * Confirms a payment with the chosen pay way (BuyProductActivity): shows the card discount and the
 * amount to pay. Unless the way was the only one (isDirect), the buyer may go back and change it.
 */
public class PatternConfirmDialog extends DialogFragment {

    public interface PayConfirmListener {
        void onConfirm(PayWay payWay);

        void onChangePayWay();
    }

    private PayConfirmListener listener;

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
        String message = getString(R.string.preferential_card) + ": " + args.getString("cardDiscount") + "\n"
                + getString(R.string.actual_payment) + ": " + args.getString("actualPayment");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(payWay.getName())
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(payWay);
                        }
                    }
                });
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
