/*
 * Builder that forwards message and button settings to a platform AlertDialog.Builder and returns
 * itself for chaining.
 */
package com.allalix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message dialog: a message and a cancel and a confirm button.
 */
public class YxAlertDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /**
         * Ids are string resource ids; each call replaces the value set before.
         */
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /**
         * Only builds the dialog; the caller shows it, and a tap on either button also dismisses
         * it.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
