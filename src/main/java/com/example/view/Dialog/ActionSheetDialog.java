/*
 * Builds a dialog that shows a list of action buttons and reports which one the user picked.
 * ActionSheetBuilder owns one ActionSheetDialog and one ActionAdapter, both made in its
 * constructor. Its setters push items, extras, request code and listener into the adapter.
 * create() inflates the list layout, attaches the adapter and installs a dismiss listener. The
 * TextActionBuilder subclasses turn a list of integer ids into labelled items just before
 * create(). A row click dismisses the dialog and passes that row's id to OnActionListener; any
 * other dismissal passes action id 0 once.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.example.view.AbsListView.WrapContentListView;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionSheetDialog extends Dialog {
  
  /**
   * Uses the CustomDialog style; ActionSheetBuilder creates its dialog through this constructor.
   */
  public ActionSheetDialog(Context context) {
    this(context, R.style.CustomDialog);
  }

  public ActionSheetDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * 文字编辑的ActionSheet
   */
  public abstract static class TextActionBuilder extends ActionSheetBuilder {
    /**
     * Ids are turned into labels only inside create(), so setItemIds must be called before
     * create(); a null list yields an empty sheet.
     */
    private List<Integer> itemIds;// 编辑项

    public TextActionBuilder(Context context) {
      super(context);
    }

    private ActionItem createItem(int actionId) {
      return new ActionItem(actionId, getItemLabel(actionId));
    }

    /**
     * Maps one id from itemIds to the text shown on its button; the id itself becomes the
     * ActionItem's actionId, which is handed back to the listener.
     */
    protected abstract String getItemLabel(int itemId);

    /**
     * Builds the items in the order of itemIds and replaces any list given earlier through
     * setItems, then lets the base class build the dialog. E.g. ids [copy, delete] give two
     * buttons whose actionIds are those two string resource ids.
     */
    @Override public ActionSheetDialog create() {
      List<ActionItem> items = new ArrayList<>(itemIds == null ? 0 : itemIds.size());
      if (itemIds != null) {
        for (final int id : itemIds) {
          items.add(createItem(id));
        }
      }
      setItems(items);
      return super.create();
    }

    public TextActionBuilder setItemIds(List<Integer> itemIds) {
      this.itemIds = itemIds;
      return this;
    }
  }

  /**
   * 转发菜单
   */
  public static class ForwardActionBuilder extends TextActionBuilder {

    public ForwardActionBuilder(Context context) {
      super(context);
    }

    /**
     * Every id, listed or not, is treated as a string resource and resolved through the context,
     * so an id that is not a string resource makes getString throw.
     */
    @Override protected String getItemLabel(int resourceId) {
      if (R.string.forward_to == resourceId) {
        return getContext().getString(resourceId);
      } else if (R.string.copy == resourceId) {
        return getContext().getString(resourceId);
      } else if (R.string.delete == resourceId) {
        return getContext().getString(resourceId);
      } else if (R.string.revocation == resourceId) {
        return getContext().getString(resourceId);
      }
      return getContext().getString(resourceId);
    }
  }

  /**
   * 构造文件分享菜单
   */
  public static class ShareActionBuilder extends TextActionBuilder {

    public ShareActionBuilder(Context context) {
      super(context);
    }

    @Override protected String getItemLabel(int itemId) {
      if (R.string.view_only == itemId) {
        return getContext().getString(itemId);
      } else if (R.string.share_to_downloadable == itemId) {
        return getContext().getString(itemId);
      } else if (R.string.cancel == itemId) {
        return getContext().getString(itemId);
      } else {
        // Ids other than the three known strings are not looked up; the label is the decimal id
        // itself, e.g. 42 becomes "42".
        return "" + itemId;
      }
    }
  }

  /**
   * 列表操作菜单的Builder
   */
  public static class ActionSheetBuilder {
    private Context         context;
    private ActionSheetDialog        dialog;
    private ActionAdapter   adapter;
    /**
     * -1 means keep the window width set by the dialog theme; setWidthRatio only stores values
     * strictly between 0 and 1.
     */
    private float           widthRatio = -1;

    static class ActionItem {
      int    actionId;
      String label;

      ActionItem(int actionId, String label) {
        this.actionId = actionId;
        this.label = label;
      }
    }

    private class ActionAdapter extends BaseAdapter {
      /**
       * The adapter does not read requestCode and extras itself; it hands them back with every
       * onAction call, so one listener can tell sheets apart.
       */
      private int                         requestCode;
      private Bundle                      extras;
      private Dialog                      dialog;
      private LayoutInflater              inflater;
      /**
       * Set before a row click dismisses the dialog, so the dismiss listener installed in create()
       * does not report a second, cancel-style action.
       */
      private boolean                     dismissed;
      private OnActionListener            listener;
      private List<ActionItem> items;

      public ActionAdapter(Dialog dialog, LayoutInflater inflater) {
        this.dialog = dialog;
        this.inflater = inflater;
      }

      public Bundle getExtras() {
        return extras;
      }

      public OnActionListener getListener() {
        return listener;
      }

      @Override public int getCount() {
        return items == null ? 0 : items.size();
      }

      @Override public Object getItem(int i) {
        return items == null ? null : items.get(i);
      }

      @Override public long getItemId(int i) {
        return i;
      }

      /**
       * Reuses a recycled row view and its ViewHolder, and inflates only when view is null.
       */
      @Override public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
          view = inflater.inflate(R.layout.item_list_dialog, null);
          holder = new ViewHolder(view);
          view.setTag(holder);
        } else {
          holder = (ViewHolder) view.getTag();
        }

        // Picks the button background by position so the rows form one grouped block: a lone row
        // gets the single shape, otherwise the rows get top, center and bottom shapes. The divider
        // is hidden on the last row. With 3 rows, position 0 is top, 1 is center and 2 is bottom.
        if (getCount() == 1) {
          holder.divider.setVisibility(View.GONE);
          holder.button.setBackgroundResource(R.drawable.selector_btn_list_dialog_item_single);
        } else if (position == 0) {
          holder.divider.setVisibility(View.VISIBLE);
          holder.button.setBackgroundResource(R.drawable.selector_btn_list_dialog_item_top);
        } else if (position == getCount() - 1) {
          holder.divider.setVisibility(View.GONE);
          holder.button.setBackgroundResource(R.drawable.selector_btn_list_dialog_item_bottom);
        } else {
          holder.divider.setVisibility(View.VISIBLE);
          holder.button.setBackgroundResource(R.drawable.selector_btn_list_dialog_item_center);
        }

        holder.button.setText(items.get(position).label);
        holder.button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Setting the flag before dismiss() matters: dismissing fires the OnDismissListener,
            // which would otherwise also report action 0.
            setDismissed(true);
            dialog.dismiss();
            if (listener != null) {
              listener.onAction(items.get(position).actionId, requestCode, extras);
            }
          }
        });

        return view;
      }

      public int getRequestCode() {
        return requestCode;
      }

      public boolean isDismissed() {
        return dismissed;
      }

      public void setItems(List<ActionItem> items) {
        this.items = items;
      }

      public void setExtras(Bundle extras) {
        this.extras = extras;
      }

      public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
      }

      public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
      }

      public void setListener(OnActionListener listener) {
        this.listener = listener;
      }

      @Override public boolean areAllItemsEnabled() {
        return false;
      }

      /**
       * Rows report themselves disabled, so the list does no selection or item-click handling; the
       * Button inside each row takes the click instead.
       */
      @Override public boolean isEnabled(int position) {
        return false;
      }

      private class ViewHolder {
        Button button;
        View   divider;

        ViewHolder(View view) {
          button = (Button) view.findViewById(R.id.btnAction);
          divider = view.findViewById(R.id.divide);
        }
      }
    }

    /**
     * The dialog and adapter are made once per builder, so repeated create() calls return the same
     * dialog instance.
     */
    public ActionSheetBuilder(Context context) {
      this.context = context;
      // 构造Dialog
      dialog = new ActionSheetDialog(context);
      adapter = new ActionAdapter(dialog, LayoutInflater.from(context));
    }

    /**
     * Wires the adapter into a newly inflated list layout, applies the cancel behaviour and width,
     * and returns the dialog without showing it; call the setters first.
     */
    public ActionSheetDialog create() {
      // 构造内容
      View layout = LayoutInflater.from(context).inflate(R.layout.dialog_list_action, null);
      WrapContentListView actionList = (WrapContentListView) layout.findViewById(R.id.actionList);
      actionList.setAdapter(adapter);
      dialog.setContentView(layout);

      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);
      // Fires on every dismissal. When no row click has set the flag, as with a back press or a
      // touch outside, the listener gets actionId 0 once.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          if (!adapter.isDismissed()) {
            adapter.setDismissed(true);
            if (adapter.getListener() != null) {
              adapter.getListener().onAction(0, adapter.getRequestCode(), adapter.getExtras());
            }
          }
        }
      });

      // Example: a ratio of 0.8 on a screen 1080 pixels wide sets the window width to 864 pixels;
      // the height stays as the theme sets it.
      if (widthRatio != -1.0f) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        p.width = (int) (screenWidth * widthRatio);
        dialog.getWindow().setAttributes(p);     // 设置生效
      }

      return dialog;
    }

    protected Context getContext() {
      return context;
    }

    /**
     * Keeps the map's insertion order as the button order; each key becomes an actionId and each
     * value a label. A null map leaves the current items unchanged.
     */
    public ActionSheetBuilder setItems(LinkedHashMap<Integer, String> actions) {
      if (actions == null) {
        return this;
      }
      List<ActionItem> items = new ArrayList<>(actions.size());
      for (Map.Entry<Integer, String> entry : actions.entrySet()) {
        items.add(new ActionItem(entry.getKey(), entry.getValue()));
      }
      setItems(items);
      return this;
    }

    public ActionSheetBuilder setItems(List<ActionItem> items) {
      adapter.setItems(items);
      return this;
    }

    public ActionSheetBuilder setExtras(Bundle extras) {
      adapter.setExtras(extras);
      return this;
    }

    public ActionSheetBuilder setOnActionListener(OnActionListener listener) {
      adapter.setListener(listener);
      return this;
    }

    public ActionSheetBuilder setRequestCode(int requestCode) {
      adapter.setRequestCode(requestCode);
      return this;
    }

    /**
     * Set dialog width ratio width/screen, between 0.0f and 1.0f
     * @param ratio width/screen ration
     * @return builder itself
     */
    public ActionSheetBuilder setWidthRatio(float ratio) {
      // Values outside the open range (0, 1), including 0 and 1 themselves, are ignored and the
      // previous ratio stays.
      if (ratio > 0f && ratio < 1f)
        this.widthRatio = ratio;
      return this;
    }
  }

  /**
   * actionId is the chosen item's id, or 0 when the sheet closed without a choice, so an item id
   * of 0 cannot be told apart from a cancel.
   */
  public interface OnActionListener {
    void onAction(int actionId, int requestCode, Bundle extras);
  }
}
