/*
 * Binds chapter rows in a list, defaulting to title, page count and an online icon. For a
 * favorited manga with a stored chapter row it adds read coloring and a status-specific icon and
 * text. Every row hits DBAction directly on the UI thread.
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
import com.brivario.bbmanga.models.IChapter;
import com.brivario.bbmanga.rest.MangaRest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChapterListAdapter extends ArrayAdapter<MangaRest.ChapterInfo> {

    /**
     * Static and shared by every instance; formats the chapter's ctime in short date and time.
     */
    public static DateFormat DATEFORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public ChapterListAdapter(Context context, ArrayList<MangaRest.ChapterInfo> values) {
        super(context,  R.layout.adapter_chapter, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MangaRest.ChapterInfo item = getItem(position);
        View vi = convertView;
        // Reused views keep old colors and icons, so every field is reset below before any early
        // return.
        if(null == vi) {
            vi = LayoutInflater.from(getContext()).inflate(R.layout.adapter_chapter, parent, false);
        }
        TextView text1 = (TextView) vi.findViewById(android.R.id.text1);
        TextView text2 = (TextView) vi.findViewById(android.R.id.text2);
        ImageView icon1 = (ImageView)vi.findViewById(android.R.id.icon);

        text1.setText(item.chapter);
        text1.setTextColor(Color.BLACK);
        // %4d pads to four characters, so 12 pages shows as "  12p".
        text2.setText(String.format("%4d", item.total)+"p");
        text2.setTextColor(Color.BLACK);
        icon1.setImageResource(R.drawable.internet_128);
        // Not a favorite, or no stored chapter: the defaults above stay.
        if (!DBAction.checkMangaInFav(item)) return vi;
        IChapter ichapter = DBAction.getChapter(item);
        if (ichapter==null) return vi;

        // A positive lastread greys the row out; an unread chapter new in the last 24 hours is
        // highlighted.
        if (ichapter.lastread > 0) {
            text1.setTextColor(Color.GRAY);
            text2.setTextColor(Color.GRAY);
        } else if (ichapter.ctime > System.currentTimeMillis() - 86400000L) {
            text1.setTextColor(0xFFDD2C00);
            text2.setTextColor(0xFFDD2C00);
        }
        // 0: online, 1: downloading, 2: paused, 3: downloaded
        switch (ichapter.status) {
            case DBAction.STATUS_INTERNET: {
                text2.setText(String.format("%4d", item.total)+"p   "+DATEFORMAT.format(new Date(ichapter.ctime)));
                icon1.setImageResource(R.drawable.internet_128);
                break;
            }
            // Progress is downloaded pictures times 100 over total, in integer math: 30 of 120
            // pages gives "  25%".
            case DBAction.STATUS_DOWNLOADING: {
                text2.setText(String.format("%4d", DBAction.getChapterPicnum(item)*100/item.total) + "%   " +
                        DATEFORMAT.format(new Date(ichapter.ctime)));
                icon1.setImageResource(R.drawable.downloading_128);
                break;
            }
            case DBAction.STATUS_PAUSED:{
                text2.setText(String.format("%4d", DBAction.getChapterPicnum(item)*100/item.total) + "%   " +
                        DATEFORMAT.format(new Date(ichapter.ctime)));
                icon1.setImageResource(R.drawable.paused_128);
                break;
            }
            case DBAction.STATUS_DOWNLOAD:{
                text2.setText(String.format("%4d", item.total)+"p   "+DATEFORMAT.format(new Date(ichapter.ctime)));
                icon1.setImageResource(R.drawable.download_128);
                break;
            }
        }

        return vi;
    }
}
