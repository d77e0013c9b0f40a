/*
 * Binds manga rows: cover via Picasso, name, latest chapter and a favorite marker. For favorites
 * it also shows the last update time and downloaded-over-total chapter counts, all queried through
 * DBAction for each bound row.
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
import com.brivario.bbmanga.rest.MangaRest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MangaListAdapter extends ArrayAdapter<MangaRest.MangaInfo> {

    /**
     * Static and shared by every instance of the adapter.
     */
    public static DateFormat DATEFORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public MangaListAdapter(Context context, ArrayList<MangaRest.MangaInfo> values) {
        super(context,  R.layout.adapter_manga, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MangaRest.MangaInfo item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if(null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_manga, parent, false);
        }
        // Lookup view for data population
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        ImageView icon1 = (ImageView)convertView.findViewById(android.R.id.icon);
        ImageView icon2 = (ImageView)convertView.findViewById(R.id.icon2);

        text1.setText(item.name);
        text1.setTextColor(Color.BLACK);
        // Picasso is used only for a non-empty URL; otherwise a load still pending for a recycled
        // row is cancelled and the placeholder image is set directly.
        if ((item.photo != null) && item.photo.length()!=0) {
            Picasso.with(this.getContext()).load(item.photo)
                    .placeholder(R.drawable.cancel_64)
                    .error(R.drawable.cancel_64)
                    .into(icon1);
        } else {
            Picasso.with(this.getContext()).cancelRequest(icon1);
            icon1.setImageResource(R.drawable.cancel_64);
        }
        if (DBAction.checkMangaInFav(item)) {
            // Name turns to the highlight color while the database reports new chapters.
            if (DBAction.getMangaNewChapterNum(item) > 0) {
                text1.setTextColor(0xFFDD2C00);
            }
            // chapter_max is divided by 1000 with integer division, so 12500 shows as "  12".
            // Counts show as downloaded/total from two separate queries.
            text2.setText("Update: "+DATEFORMAT.format(new Date(DBAction.getMangaLastupdate(item))) +
                    "\nLatest:"+String.format("%4d", item.chapter_max/1000)+
                    "   Total: "+DBAction.getChapterDownloadCount(item)+"/"+DBAction.getChapterCount(item));
            icon2.setImageResource(R.drawable.favorite_48);
        } else {
            // Non-favorites have no stored counts, so only the latest chapter is shown.
            text2.setText("Latest:"+String.format("%4d", item.chapter_max/1000));
            icon2.setImageResource(R.drawable.nofavorite_48);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
