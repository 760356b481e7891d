/*
 * Thin wrapper over AlertDialog.Builder: set the items, then showPicker builds a new list dialog
 * each time and passes the tapped position to the listener.
 */
package com.ralbemex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 城市列表：选中一项即告诉 ItemSelectListener 其序号并关闭
 */
public class CityPickerDialog {

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    private final Context context;
    private final String title;
    private final ItemSelectListener listener;
    /**
     * Starts empty, so calling showPicker before setItems shows a titled dialog with no rows.
     */
    private ArrayList<String> items = new ArrayList<String>();

    public CityPickerDialog(Context context, String title, ItemSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void setItems(ArrayList<String> items) {
        // Keeps the caller's list itself, so later changes to it appear on the next showPicker.
        this.items = items;
    }

    public void showPicker() {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemSelected(which);
                    }
                }).show();
    }
}
