package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Video;

public class CollectionAdapter extends CardAdapter<Video> {
    public CollectionAdapter(Context context, ArrayList<Video> items) {
        super(context, items);
    }

    @Override
    String image(Video item) {
        return item.img;
    }

    @Override
    String name(Video item) {
        return item.name;
    }
}
