/*
 * Binds reading-history rows: cover, name, the last chapter read and a favorite marker. Cover
 * images load asynchronously through Picasso, while favorite status and history come from DBAction
 * queries made for each bound row.
 */
package com.brivario.bbmanga.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.models.IHistory;
import com.brivario.bbmanga.rest.MangaRest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;

public class HistoryListAdapter extends ArrayAdapter<MangaRest.MangaInfo> {

    public static DateFormat DATEFORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public HistoryListAdapter(Context context, ArrayList<MangaRest.MangaInfo> values) {
        super(context,  R.layout.adapter_history, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MangaRest.MangaInfo item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if(null == convertView) {
            // Inflated only when there is no recycled row; every field is then set again, so no
            // value from a previous manga remains.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_history, parent, false);
        }
        // Lookup view for data population
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        ImageView icon1 = (ImageView)convertView.findViewById(android.R.id.icon);
        ImageView icon2 = (ImageView)convertView.findViewById(R.id.icon2);

        text1.setText(item.name);
        text1.setTextColor(Color.BLACK);
        // A null or empty photo URL skips Picasso; the placeholder also serves as the error image.
        if ((item.photo != null) && item.photo.length()!=0) {
            Picasso.with(this.getContext()).load(item.photo)
                    .placeholder(R.drawable.cancel_64)
                    .error(R.drawable.cancel_64)
                    .into(icon1);
        } else {
            icon1.setImageResource(R.drawable.cancel_64);
        }
        if (DBAction.checkMangaInFav(item)) {
            // Name is drawn in the highlight color when the database reports new chapters.
            if (DBAction.getMangaNewChapterNum(item) > 0) {
                text1.setTextColor(0xFFDD2C00);
            }
            IHistory history = DBAction.getIHistory(item);
            // The chapter shown is the one stored in history, or "Unknown" when no history row
            // exists.
            if (history != null) {
                text2.setText("Chapter: " + history.chapter);
            } else {
                text2.setText("Chapter: Unknown");
            }
            icon2.setImageResource(R.drawable.favorite_48);
        } else {
            // Non-favorites carry no history data to show.
            text2.setText("Unknown error");
            icon2.setImageResource(R.drawable.nofavorite_48);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
