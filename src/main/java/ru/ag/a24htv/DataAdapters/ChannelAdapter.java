/*
 * Shows each channel as a card made from its img url and its name.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;

public class ChannelAdapter extends CardAdapter<Channel> {
    public ChannelAdapter(Context context, ArrayList<Channel> items, boolean recommended) {
        super(context, items);
    }

    @Override
    String image(Channel item) {
        return item.img;
    }

    @Override
    String name(Channel item) {
        return item.name;
    }
}
