/*
 * Adapter for spinners that uses the platform's stock spinner item and drop-down layouts. It sets
 * AppConfig.typeface again each time a row view is produced, so recycled rows keep the font in
 * both the closed spinner and its open list.
 */
package com.ixlador.videospeedfastslow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows a spinner's strings, closed and dropped down, in AppConfig.typeface. */
public class SpinnerTextAdapter extends ArrayAdapter<String> {

    public SpinnerTextAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because both stock layouts are single TextViews; setting the typeface on
        // every call also covers views handed back as convertView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(AppConfig.typeface);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(AppConfig.typeface);
        return view;
    }
}
