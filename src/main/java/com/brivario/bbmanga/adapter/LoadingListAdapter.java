/*
 * Binds download-queue rows: percent done and chapter, manga name, and an icon for the chapter's
 * stored status. Progress and status are read from DBAction each time a row is bound.
 */
package com.brivario.bbmanga.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.rest.MangaRest;

import java.util.ArrayList;

public class LoadingListAdapter extends ArrayAdapter<MangaRest.ChapterInfo> {

    public LoadingListAdapter(Context context, ArrayList<MangaRest.ChapterInfo> values) {
        super(context,  R.layout.adapter_chapter, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MangaRest.ChapterInfo item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if(null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_chapter, parent, false);
        }
        // Lookup view for data population
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        ImageView icon1 = (ImageView)convertView.findViewById(android.R.id.icon);

        // Percent uses integer math with no padding: 7 of 20 pictures gives "35% Chapter "
        // followed by the chapter.
        text1.setText(String.valueOf(DBAction.getChapterPicnum(item)*100/item.total)+"% "+"Chapter "+item.chapter);
        text2.setText(item.name);


        // 0: online, 1: downloading, 2: paused, 3: downloaded
        switch(DBAction.getChapterStatus(item)) {
            case DBAction.STATUS_INTERNET:
                icon1.setImageResource(R.drawable.internet_128);
                break;
            case DBAction.STATUS_DOWNLOADING:
                icon1.setImageResource(R.drawable.downloading_128);
                break;
            case DBAction.STATUS_PAUSED:
                icon1.setImageResource(R.drawable.paused_128);
                break;
            case DBAction.STATUS_DOWNLOAD:
                icon1.setImageResource(R.drawable.download_128);
                break;
            default:
                icon1.setImageResource(R.drawable.internet_128);
                break;
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
