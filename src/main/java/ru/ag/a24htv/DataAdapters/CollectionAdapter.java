package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Video;

/**
 * A collection's card shows its image and name, as a video's does.
 */
public class CollectionAdapter extends GenreVideoAdapter {
    public CollectionAdapter(Context context, ArrayList<Video> items) {
        super(context, items, "");
    }
}
