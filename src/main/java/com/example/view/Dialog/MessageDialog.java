/*
 * Builds three kinds of themed dialogs from builders that share BaseBuilder: a message with up to
 * two buttons, a loading indicator and a text input. Each builder's create() first calls
 * BaseBuilder.create(), which returns a new MessageDialog with the CustomDialog style and the
 * stored cancel flags. It then inflates its own layout, hides the parts left unset, wires the
 * buttons and sets the layout as the dialog's content. Every create() call yields a new dialog and
 * a new layout, so setters must run before create() to take effect.
 */
package com.example.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ljs.sxt.R;

public class MessageDialog extends Dialog {

  /**
   * The builders always pass R.style.CustomDialog as the theme.
   */
  public MessageDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * 通用消息的Builder
   */
  public static class MessageBuilder extends BaseBuilder {
    /**
     * A null or empty title hides the title bar in create().
     */
    private String                               title;
    private String                               message;
    /**
     * A null button text hides that button; setting only a listener does not make the button
     * appear.
     */
    private String                               positiveText;
    private String                               negativeText;
    private DialogInterface.OnClickListener      positiveListener;
    private DialogInterface.OnClickListener      negativeListener;
    private DialogInterface.OnDismissListener    dismissListener;
    private View                                 customView;
    private int                                  gravity = Gravity.CENTER;

    public MessageBuilder(Context context) {
      super(context);
    }

    @Override public MessageDialog create() {
      final LayoutInflater inflater = LayoutInflater.from(context);
      final MessageDialog dialog = super.create();

      View layout = inflater.inflate(R.layout.dialog_normal, null);
      TextView titleTV = layout.findViewById(R.id.title);
      LinearLayout content = layout.findViewById(R.id.content);
      // Without a title, the content block takes the top-section shape and the divider under the
      // title is hidden.
      if (TextUtils.isEmpty(title)) {
        titleTV.setVisibility(View.GONE);
        content.setBackgroundResource(R.drawable.shape_dialog_above_section);
        View vContentDivider = layout.findViewById(R.id.vContentDivider);
        if (vContentDivider != null) {
          vContentDivider.setVisibility(View.GONE);
        }
      } else {
        titleTV.setText(title);
        titleTV.setGravity(gravity);
      }

      Button positiveButton = layout.findViewById(R.id.positiveButton);
      if (positiveText != null) {
        positiveButton.setText(positiveText);
        // dismiss() runs before the listener, so a button whose listener is null still closes the
        // dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            dialog.dismiss();
            if (positiveListener != null) {
              positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
          }
        });
      } else {
        positiveButton.setVisibility(View.GONE);
      }

      Button negativeButton = layout.findViewById(R.id.negativeButton);
      if (negativeText != null) {
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            dialog.dismiss();
            if (negativeListener != null) {
              negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
          }
        });
      } else {
        // With only the positive button left, the divider between the buttons is hidden and the
        // positive button takes the bottom-section shape.
        View vDialogButtonDivider = layout.findViewById(R.id.vDialogButtonDivider);
        if (vDialogButtonDivider != null) {
          vDialogButtonDivider.setVisibility(View.GONE);
        }
        negativeButton.setVisibility(View.GONE);
        positiveButton.setBackgroundResource(R.drawable.shape_dialog_below_section);
      }

      // A set message goes into the layout's message view; with a null message, that view keeps
      // whatever the layout defines.
      if (message != null) {
        TextView messageTV = layout.findViewById(R.id.message);
        messageTV.setText(message);
      } else if (customView != null) {
        LinearLayout.LayoutParams paramsContent =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(customView, paramsContent);
      }

      dialog.setContentView(layout);
      // Installed only when a listener was given, so a null listener leaves the dialog's own
      // dismiss handling untouched.
      if (dismissListener != null) {
        dialog.setOnDismissListener(dismissListener);
      }

      return dialog;
    }

    /**
     * The string is resolved at call time through the builder's context, so the id must be a valid
     * string resource.
     */
    public MessageBuilder setMessage(@StringRes int stringId) {
      message = context.getString(stringId);
      return this;
    }

    public MessageBuilder setMessage(String text) {
      message = text;
      return this;
    }

    public MessageBuilder setNegativeButton(@StringRes int stringId,
        DialogInterface.OnClickListener listener) {
      negativeText = context.getString(stringId);
      negativeListener = listener;
      return this;
    }

    public MessageBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    public MessageBuilder setOnDismissListener(
        DialogInterface.OnDismissListener dismissListener) {
      this.dismissListener = dismissListener;
      return this;
    }

    public MessageBuilder setPositiveButton(@StringRes int stringId,
        DialogInterface.OnClickListener listener) {
      positiveText = context.getString(stringId);
      positiveListener = listener;
      return this;
    }

    public MessageBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public MessageBuilder setTitle(@StringRes int stringId) {
      title = context.getString(stringId);
      return this;
    }

    public MessageBuilder setTitle(String text) {
      title = text;
      return this;
    }
  }

  /**
   * 通用等待消息的Builder
   */
  public static class LoadingBuilder extends BaseBuilder {
    private String message;
    private View   customView;
    private TextView tipView;

    public LoadingBuilder(Context context) {
      super(context);
    }

    /**
     * No buttons are wired, so the dialog closes only by cancelling, as BaseBuilder's flags allow,
     * or by the caller's dismiss().
     */
    @Override public MessageDialog create() {
      final LayoutInflater inflater = LayoutInflater.from(context);
      final MessageDialog dialog = super.create();

      View layout = inflater.inflate(R.layout.dialog_loading, null);
      tipView = layout.findViewById(R.id.tip);
      LinearLayout content = layout.findViewById(R.id.content);

      // A null message hides the tip line instead of showing an empty one.
      if (message != null) {
        tipView.setText(message);
      } else {
        tipView.setVisibility(View.GONE);
      }

      if (customView != null) {
        content.removeAllViews();
        LinearLayout.LayoutParams paramsContent =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(customView, paramsContent);
      }

      dialog.setContentView(layout);

      return dialog;
    }

    public LoadingBuilder setMessage(@StringRes int stringId) {
      message = context.getString(stringId);
      return this;
    }

    public LoadingBuilder setMessage(String text) {
      message = text;
      return this;
    }
  }

  /**
   * 通用文本输入消息的Builder
   */
  public static class InputBuilder extends BaseBuilder {
    private String        title;
    private String        message;
    private String        hint;
    private TextWatcher   textWatcher;
    private InputCallback callback;
    private int gravity = Gravity.CENTER;
    /**
     * -1 means keep the input type from the layout; any other value is passed to
     * EditText.setInputType.
     */
    private int           inputType = -1;

    public InputBuilder(Context context) {
      super(context);
    }

    @Override public MessageDialog create() {
      final LayoutInflater inflater = LayoutInflater.from(context);
      final MessageDialog dialog = super.create();

      View layout = inflater.inflate(R.layout.dialog_input, null);
      TextView titleTV = layout.findViewById(R.id.title);
      LinearLayout content = layout.findViewById(R.id.content);
      if (TextUtils.isEmpty(title)) {
        titleTV.setVisibility(View.GONE);
        content.setBackgroundResource(R.drawable.shape_dialog_above_section);
        View vContentDivider = layout.findViewById(R.id.vContentDivider);
        if (vContentDivider != null) {
          vContentDivider.setVisibility(View.GONE);
        }
      } else {
        titleTV.setText(title);
        titleTV.setGravity(gravity);
      }

      TextView messageTV = layout.findViewById(R.id.message);
      // Unlike a missing title, a missing message leaves the content background unchanged.
      if (TextUtils.isEmpty(message)) {
        messageTV.setVisibility(View.GONE);
      } else {
        messageTV.setText(message);
        messageTV.setVisibility(View.VISIBLE);
      }

      final EditText input = layout.findViewById(R.id.etInput);
      if (textWatcher != null) {
        input.addTextChangedListener(textWatcher);
      }
      if (inputType != -1) {
        input.setInputType(inputType);
      }

      // A null hint clears any hint the layout defines by setting an empty one.
      if (hint != null) {
        input.setHint(hint);
      } else {
        input.setHint("");
      }
      Button positiveButton = layout.findViewById(R.id.positiveButton);
      // Neither button dismisses the dialog. The callback gets the dialog in the result and
      // decides whether to close it, so it can keep the dialog open when the typed text fails a
      // check.
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          InputResult result = new InputResult();
          result.dialog = dialog;
          result.confirmed = true;
          // The text is read when the button is clicked and is taken exactly as typed, without
          // trimming.
          result.text = input.getText().toString();
          if (callback != null) {
            callback.onInput(result);
          }
        }
      });

      Button negativeButton = layout.findViewById(R.id.negativeButton);
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          InputResult result = new InputResult();
          result.dialog = dialog;
          // On cancel, text stays null, so callers should read it only when confirmed is true.
          result.confirmed = false;
          if (callback != null) {
            callback.onInput(result);
          }
        }
      });

      dialog.setContentView(layout);

      return dialog;
    }

    public InputBuilder setHint(String text) {
      hint = text;
      return this;
    }

    public InputBuilder setInputType(int inputType) {
      this.inputType = inputType;
      return this;
    }

    public InputBuilder setMessage(String text) {
      message = text;
      return this;
    }

    public InputBuilder setTitle(String text) {
      title = text;
      return this;
    }

    public InputBuilder setCallback(InputCallback callback) {
      this.callback = callback;
      return this;
    }

    public interface InputCallback {
      void onInput(InputResult result);
    }

    /**
     * Holder filled by the two button handlers: dialog is always set, while text is set only on
     * confirm.
     */
    public static class InputResult {
      public MessageDialog dialog;
      public boolean confirmed;
      public String text;
    }
  }

  /**
   * Every MessageDialog builder extends this class; subclasses call super.create() to get the
   * configured dialog before filling it.
   */
  public static class BaseBuilder {
    protected Context context;
    /**
     * Both flags default to true, so a back press or a touch outside closes the dialog unless the
     * caller turns them off.
     */
    private boolean cancelable            = true;
    private boolean canceledOnTouchOutside = true;

    public BaseBuilder(Context context) {
      this.context = context;
    }

    private MessageDialog createDialog() {
      final MessageDialog dialog = new MessageDialog(context, R.style.CustomDialog);
      dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
      dialog.setCancelable(cancelable);

      return dialog;
    }

    public MessageDialog create() {
      return createDialog();
    }

    /**
     * Returns BaseBuilder, so calls chained after it see only BaseBuilder methods; call subclass
     * setters first.
     */
    public BaseBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public BaseBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
      this.canceledOnTouchOutside = canceledOnTouchOutside;
      return this;
    }
  }
}
