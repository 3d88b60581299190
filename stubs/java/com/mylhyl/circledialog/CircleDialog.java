// Stand-in for CircleDialog's builder (com.mylhyl:circleDialog, not served on Maven Central): a list dialog
// with a title, a subtitle and a confirm button, shown as a DialogFragment.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.SubTitleParams;

public class CircleDialog extends DialogFragment {

    /** A list item click; returning true closes the dialog. */
    public interface OnLvItemClickListener {
        boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.subTitle != null) {
            TextView subTitle = new TextView(requireContext());
            subTitle.setText(builder.subTitle);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subTitleParams.textSize);
            content.addView(subTitle);
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(builder.adapter);
        if (builder.dialogParams.backgroundColorPress != 0) {
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(builder.dialogParams.backgroundColorPress));
            list.setSelector(selector);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (builder.itemListener != null && builder.itemListener.onItemClick(parent, view, position, id)) {
                dismiss();
            }
        });
        content.addView(list);
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext()).setTitle(builder.title).setView(content);
        if (builder.positiveText != null) {
            dialog.setPositiveButton(builder.positiveText, (d, which) -> {
                if (builder.positiveListener != null) builder.positiveListener.onClick(null);
            });
        }
        return dialog.create();
    }

    public static class Builder {
        private final DialogParams dialogParams = new DialogParams();
        private final SubTitleParams subTitleParams = new SubTitleParams();
        private float width = 0.9f;
        private String title;
        private String subTitle;
        private BaseAdapter adapter;
        private OnLvItemClickListener itemListener;
        private String positiveText;
        private View.OnClickListener positiveListener;

        /** Width as a share of the screen's. */
        public Builder setWidth(float width) {
            // This stub keeps the width but never applies it, so the dialog takes the platform's
            // default width, whereas CircleDialog sizes its dialog to this share of the screen
            // width.
            this.width = width;
            return this;
        }

        public Builder configDialog(ConfigDialog config) {
            config.onConfig(dialogParams);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder configSubTitle(ConfigSubTitle config) {
            config.onConfig(subTitleParams);
            return this;
        }

        public Builder setItems(BaseAdapter adapter, OnLvItemClickListener listener) {
            this.adapter = adapter;
            this.itemListener = listener;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CircleDialog show(FragmentManager manager) {
            CircleDialog dialog = new CircleDialog();
            dialog.builder = this;
            dialog.show(manager, "CircleDialog");
            return dialog;
        }
    }
}
