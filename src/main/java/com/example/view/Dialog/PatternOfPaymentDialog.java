/*
 * Shows the names of the given pay ways as an AlertDialog list. newInstance copies the ways into
 * the fragment's arguments, and onCreateDialog reads them back from there. Tapping a name reports
 * the whole list and the tapped index to the listener, and the dialog then closes.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.bean.PayWay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the buyer pick one of the available pay ways (BuyProductActivity); the chosen one is
 * reported to the listener with its position in the list.
 */
public class PatternOfPaymentDialog extends DialogFragment {

    public interface PaymentWayListener {
        void onPayWaySelected(List<PayWay> payWays, int position);
    }

    private PaymentWayListener listener;

    public static PatternOfPaymentDialog newInstance(List<PayWay> payWays) {
        PatternOfPaymentDialog dialog = new PatternOfPaymentDialog();
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so any List passed in is copied into one.
        args.putParcelableArrayList("payWays", new ArrayList<>(payWays));
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(PaymentWayListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, PatternOfPaymentDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<PayWay> payWays = requireArguments().getParcelableArrayList("payWays");
        // The names keep the list's order, so the index of a tapped item is also its index in
        // payWays. Example: tapping the second name reports position 1, and payWays.get(1) is that
        // way.
        String[] names = new String[payWays.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = payWays.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a tap only closes the dialog.
                        if (listener != null) {
                            listener.onPayWaySelected(payWays, which);
                        }
                    }
                })
                .create();
    }
}
