/*
 * Shows one of four custom AlertDialog layouts, chosen by which showDialog overload is called. All
 * of them share the builder and button fields, so each call replaces the previous dialog, and
 * dismiss and isShowing act on the most recent one. Both are only usable after some showDialog
 * call has set builder. The ok listener is reused by every overload; the cancel listener is called
 * only by the no-argument and int versions. Listeners stay set across calls, so one registration
 * serves every later dialog.
 */
package com.dm.xiche.base;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dm.xiche.R;

public class BaseDialog {
    private TextView btn_ok, btn_canal;
    private AlertDialog builder;

    public interface DialogListener {
        void okClick(View view);
    }

    public interface cancelDialogListener {
        void cancleClick(View view);
    }

    /**
     * Public and persistent: a listener set once stays in effect for every later showDialog on
     * this instance.
     */
    public DialogListener listener;
    public cancelDialogListener cancleClicklistener;

    public void setOnDialogListener(DialogListener dialogListener) {
        listener = dialogListener;
    }

    public void setCancelOnDialogListener(cancelDialogListener dialogListener) {
        cancleClicklistener = dialogListener;
    }

    public void showDialog(final Context context) {
        builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.send_goods_dialog, null);
        // The dialog cannot be closed by back or by an outside touch, so it closes only through
        // its buttons or dismiss().
        builder.setCancelable(false);
        // The dialog is new, so it is never showing here. The content view is set after show so
        // that it replaces the layout AlertDialog installs when first shown.
        if (!builder.isShowing()) {
            builder.show();
        }
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.tv_send);
        btn_canal = (TextView) view.findViewById(R.id.tv_cancel);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (cancleClicklistener != null)
                    cancleClicklistener.cancleClick(view);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (listener != null)
                    listener.okClick(view);
            }
        });
    }

    /**
     * The title/prompt variant puts the prompt on the ok button. Its cancel button only dismisses
     * and does not call the cancel listener.
     */
    public void showDialog(final Context context, String title, String prompt) {
        builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        builder.setCancelable(false);
        if (!builder.isShowing()) {
            builder.show();
        }
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.tv_send);
        btn_canal = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_ok.setText(prompt);
        tv_title.setText(title);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (listener != null)
                    listener.okClick(view);
            }
        });
    }

    /**
     * When msg is null or empty, both the message and the cancel button are hidden, leaving a
     * single ok button. Here the buttons are looked up as Button rather than TextView.
     */
    public void showDialog(final Context context, String msg) {
        builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        builder.setCancelable(false);
        builder.show();
        builder.getWindow().setContentView(view);
        TextView massage = (TextView) view.findViewById(R.id.dialog_massage);
        btn_ok = (Button) view.findViewById(R.id.update_dialog_ok);
        btn_canal = (Button) view.findViewById(R.id.update_dialog_canal);

        if (TextUtils.isEmpty(msg)) {

            massage.setVisibility(View.GONE);
            btn_canal.setVisibility(View.GONE);
        }
        massage.setText(msg);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (listener != null)
                    listener.okClick(view);

            }
        });


    }

    /**
     * Shows the dialog_tip layout: txtAgree goes to the ok listener and txtNoUse to the cancel
     * listener, each after dismissing.
     */
    public void showDialog(final Context context, int tip) {
        builder = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        builder.setCancelable(false);
        if (!builder.isShowing()) {
            builder.show();
        }
        builder.getWindow().setContentView(view);
        btn_ok = (TextView) view.findViewById(R.id.txtAgree);
        btn_canal = (TextView) view.findViewById(R.id.txtNoUse);
        btn_canal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (cancleClicklistener != null)
                    cancleClicklistener.cancleClick(view);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (listener != null)
                    listener.okClick(view);
            }
        });
    }

    public void dismiss() {
        builder.dismiss();
    }

    public boolean isShowing() {
        return builder.isShowing();
    }

}
