/*
 * Shows each promo as a card whose image is the plain cover, not cover_wide, and whose text is the
 * title.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Promo;

public class PromoAdapter extends CardAdapter<Promo> {
    public PromoAdapter(Context context, ArrayList<Promo> items, String template) {
        super(context, items);
    }

    @Override
    String image(Promo item) {
        return item.cover;
    }

    @Override
    String name(Promo item) {
        return item.title;
    }
}
