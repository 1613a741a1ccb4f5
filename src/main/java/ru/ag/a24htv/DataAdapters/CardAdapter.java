/*
 * Gives RecyclerView one card per item. Subclasses say where each item's image and name come from.
 * The base class inflates the card layout, sets the name, and has Glide load the image into it.
 * The list is held by reference, so changes to it show after the usual notify calls.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.R;

/**
 * Shows each item of a main-screen row as a card with its image and name.
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter<CardAdapter.CardHolder> {
    final Context context;
    final ArrayList<T> items;
    int globalFilterPosition = -1;
    boolean isHistory = false;

    CardAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The url that Glide loads into the item's card.
     */
    abstract String image(T item);

    abstract String name(T item);

    public void setGlobalFilterPosition(int globalFilterPosition) {
        this.globalFilterPosition = globalFilterPosition;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself.
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Holders are reused, so both the text and the image are set on every bind. Glide cancels
        // the earlier load into a reused ImageView before starting the new one.
        T item = items.get(position);
        holder.name.setText(name(item));
        Glide.with(context).load(image(item)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CardHolder(View view) {
            // The card layout must hold views with the ids cardImage and cardName. The lookup runs
            // once per holder, not once per bind.
            super(view);
            image = view.findViewById(R.id.cardImage);
            name = view.findViewById(R.id.cardName);
        }
    }
}
