package app.widget.dialog.popup;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigPopup;
import com.mylhyl.circledialog.params.PopupParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;

/**
 * Builds a popup list anchored under a view, styled through {@link PopupParams}.
 */
public class PopupDialogBuilder {
    private final PopupParams params = new PopupParams();
    private View anchor;
    private int width;
    private String[] items;
    private OnRvItemClickListener listener;

    public PopupDialogBuilder configPopup(ConfigPopup config) {
        config.onConfig(params);
        return this;
    }

    public PopupDialogBuilder setPopup(View anchor, int width) {
        this.anchor = anchor;
        this.width = width;
        return this;
    }

    public PopupDialogBuilder setItems(String[] items, OnRvItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        return this;
    }

    public ListPopupWindow show(FragmentManager manager) {
        ListPopupWindow popup = new ListPopupWindow(anchor.getContext());
        popup.setAnchorView(anchor);
        popup.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                anchor.getResources().getDisplayMetrics()));
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(params.textColor);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.textSize);
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null || listener.onItemClick(view, position)) {
                popup.dismiss();
            }
        });
        popup.show();
        return popup;
    }
}
