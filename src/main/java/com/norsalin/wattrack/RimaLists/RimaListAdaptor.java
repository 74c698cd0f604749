/*
 * Feeds RimaListItem rows to a spinner. Both the closed view and the drop-down list go through
 * getRow, and a flag picks the colours and icon. Each call inflates a fresh row and ignores
 * convertView, so no recycled row carries over a hidden description or an old colour.
 */
package com.norsalin.wattrack.RimaLists;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.wattrack.R;

/**
 * Spinner rows: the closed spinner shows the white icon on the given background, the open list
 * the black icon on a light one.
 */
public class RimaListAdaptor extends ArrayAdapter<RimaListItem> {
    private int intRowLayout;
    private int intBackground;

    public RimaListAdaptor(Context context, int rowLayout, RimaListItem[] items, int background) {
        super(context, rowLayout, items);
        intRowLayout = rowLayout;
        intBackground = background;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, parent, true);
    }

    private View getRow(int position, ViewGroup parent, boolean isDropDown) {
        // getItem reads from the array passed to the constructor.
        RimaListItem item = getItem(position);
        // With parent given and attachToRoot false, the row keeps its layout's own parameters
        // without being added to the parent.
        View row = LayoutInflater.from(getContext()).inflate(intRowLayout, parent, false);
        ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
        TextView txtName = (TextView) row.findViewById(R.id.txtName);
        TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);

        // The same colour serves both text views, so they stay readable against the background
        // chosen below.
        int intTextColor = isDropDown ? Color.BLACK : Color.WHITE;
        if (isDropDown) {
            row.setBackgroundColor(Color.WHITE);
            imgIcon.setImageResource(item.intBlackIcon);
        } else {
            row.setBackgroundResource(intBackground);
            imgIcon.setImageResource(item.intWhiteIcon);
        }
        txtName.setText(item.strName);
        txtName.setTextColor(intTextColor);
        // A null description hides the view so it takes no space; an empty string still shows an
        // empty line.
        if (item.stringDescription != null) {
            txtDescription.setText(item.stringDescription);
            txtDescription.setTextColor(intTextColor);
        } else {
            txtDescription.setVisibility(View.GONE);
        }
        return row;
    }
}
