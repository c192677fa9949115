/*
 * Builds the two-button confirm dialog used for exiting and for JS modals. The Builder keeps the
 * click listeners. Create makes a fresh non-cancelable dialog and wires its confirm and cancel
 * buttons to whatever listeners the Builder holds at click time. The text setters then write into
 * that dialog, so Create must come before any of them.
 */
package DiaLog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.melvetra.vnaz.R;

/**
 * 退出/提示弹窗. The Builder's text setters also work after Create(): they change the dialog that is showing.
 */
public class FumoCustomExitGameDialog extends Dialog {

    public FumoCustomExitGameDialog(Context context) {
        super(context, R.style.fumo_base_dialog);
        setContentView(R.layout.fumo_exit_game_dialog);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private FumoCustomExitGameDialog dialog;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setnegativeButton(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public FumoCustomExitGameDialog Create() {
            dialog = new FumoCustomExitGameDialog(context);
            // The lambda reads positiveListener when clicked, so a listener set after Create still
            // applies. With none set the click does nothing, and because the dialog is not
            // cancelable it stays open.
            dialog.findViewById(R.id.find_pwd_confirm_btn).setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.findViewById(R.id.find_pwd_cancel_btn).setOnClickListener(v -> {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }

        public void setTitle(String title) {
            dialog.setTitle(title);
        }

        /**
         * Like the other setters, this needs Create to have run, since dialog is null until then.
         */
        public void setContentText(String text) {
            ((TextView) dialog.findViewById(R.id.issure_exit)).setText(text);
        }

        public void setConfirmText(String text) {
            ((TextView) dialog.findViewById(R.id.find_pwd_confirm_btn)).setText(text);
        }

        public void setCancelText(String text) {
            ((TextView) dialog.findViewById(R.id.find_pwd_cancel_btn)).setText(text);
        }
    }
}
