/*
 * Dialog in the dialogTra style, built through TipDialogBuilder. The builder collects a title, a
 * message and two button texts with their listeners, and create inflates dialog_tip, fills it and
 * wires both buttons. A button click only calls its listener with the matching BUTTON_ constant.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chedai.R;

/**
 * 带标题、消息和两个按钮的提示框
 */
public class TipDialog extends Dialog {

    /**
     * Package-private, so outside code gets dialogs through TipDialogBuilder.create.
     */
    TipDialog(Context context) {
        super(context, R.style.dialogTra);
    }

    public static class TipDialogBuilder {

        private final Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The setters return void, so calls cannot be chained; each one is a separate statement.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public TipDialog create() {
            // The dialog is created before the view so the button handlers can capture it.
            final TipDialog dialog = new TipDialog(context);
            View view = View.inflate(context, R.layout.dialog_tip, null);
            ((TextView) view.findViewById(R.id.tip_title)).setText(title);
            ((TextView) view.findViewById(R.id.tip_message)).setText(message);
            // BUTTON_POSITIVE and BUTTON_NEGATIVE let one listener tell the two buttons apart.
            bindButton((TextView) view.findViewById(R.id.tip_positive), positiveText, positiveListener,
                    dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton((TextView) view.findViewById(R.id.tip_negative), negativeText, negativeListener,
                    dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener,
                                final TipDialog dialog, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open unless the listener dismisses it.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
