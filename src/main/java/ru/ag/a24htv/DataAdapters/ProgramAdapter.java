/*
 * Shows each program as a card made from its img url and its name.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Program;

public class ProgramAdapter extends CardAdapter<Program> {
    public ProgramAdapter(Context context, ArrayList<Program> items, boolean wide) {
        super(context, items);
    }

    @Override
    String image(Program item) {
        return item.img;
    }

    @Override
    String name(Program item) {
        return item.name;
    }
}
