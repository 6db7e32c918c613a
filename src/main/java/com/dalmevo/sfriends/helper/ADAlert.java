/*
 * Wraps Toast and AlertDialog.Builder for one Context: plain messages, a two-button selector, a
 * text prompt and a list picker. Choices reach the caller through the matching listener field,
 * which the dialog lambdas read only when tapped, so each listener must be set before the user
 * acts. The cancelable flag applies to showSelector and showList.
 */
package com.dalmevo.sfriends.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalmevo.sfriends.R;

public class ADAlert {

    private Context context;
    private OnItemSelected onItemSelected;
    private OnTextEntered onTextEntered;
    private OnListItemSelected onListItemSelected;
    /**
     * Defaults to true; it is read only when a selector or list is built, so set it before calling
     * those methods.
     */
    private boolean cancelable = true;

    public ADAlert(Context context) {
        this.context = context;
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The single Ok button is a negative button that only dismisses the dialog.
     */
    public void show(String title, String message) {
        (new AlertDialog.Builder(context))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Ok",
                        (DialogInterface dialog, int id) -> {
                        }
                )
                .show();
    }

    public void show(String message) {
        (new AlertDialog.Builder(context))
                .setMessage(message)
                .setNegativeButton("Ok",
                        (DialogInterface dialog, int id) -> {
                        }
                )
                .show();
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * negativeText becomes the negative button and positiveText the positive. The callback gets
     * the button label, so identical labels cannot be told apart.
     */
    public void showSelector(String title, String message, String negativeText, String positiveText) {

        (new AlertDialog.Builder(context))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText,
                        (DialogInterface dialog, int id) ->
                                onItemSelected.OnItemSelected(negativeText)
                )
                .setPositiveButton(positiveText,
                        (DialogInterface dialog, int id) ->
                                onItemSelected.OnItemSelected(positiveText)
                )
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Affects only dialogs built after this call.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTextEntered(OnTextEntered onTextEntered) {
        this.onTextEntered = onTextEntered;
    }

    /**
     * The positive button passes the typed text, which may be empty, to onTextEntered; the
     * negative button only closes. The cancelable flag is not applied here.
     */
    public void showWithEditText(String title, String hint, String message, String positiveText,String negativeText) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        EditText edittext = new EditText(context);
        edittext.setSingleLine();

        // The EditText goes inside a FrameLayout so its FrameLayout.LayoutParams and left margin
        // take effect.
        FrameLayout container = new FrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);

        edittext.setLayoutParams(params);
        edittext.setHint(hint);

        container.addView(edittext);

        alert.setMessage(message);
        alert.setTitle(title);
        alert.setView(container);

        alert.setPositiveButton(positiveText, (dialogInterface, i) -> {
            String result = edittext.getText().toString();
            onTextEntered.onTextEntered(result);
        });

        alert.setNegativeButton(negativeText, (dialogInterface, i) -> {

        });

        alert.show();
    }

    public void setOnListItemSelected(OnListItemSelected onListItemSelected) {
        this.onListItemSelected = onListItemSelected;
    }

    /**
     * Tapping a row passes its label, list[which], to onListItemSelected, so rows with the same
     * label can't be told apart.
     */
    public void showList(String title, String[] list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setCancelable(cancelable)
                .setItems(list, (DialogInterface dialog, int which) -> {
                    onListItemSelected.onDone(list[which]);
                });
        builder.show();
    }


    public interface OnItemSelected {
        void OnItemSelected(String text);
    }

    public interface OnTextEntered {
        void onTextEntered(String text);
    }

    public interface OnListItemSelected {
        void onDone(String text);
    }
}
