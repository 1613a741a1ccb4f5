/*
 * Lists device JSON objects with the platform's one-line row, showing each device's name.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The account's devices, a row each with the device's name.
 */
public class DevicesListViewAdapter extends ArrayAdapter<JSONObject> {
    public DevicesListViewAdapter(Context context, ArrayList<JSONObject> devices) {
        super(context, android.R.layout.simple_list_item_1, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses simple_list_item_1, whose root is a TextView, so the
        // cast holds. The text it set from toString is then replaced by the name field, or by an
        // empty string when that field is missing.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).optString("name"));
        return row;
    }
}
