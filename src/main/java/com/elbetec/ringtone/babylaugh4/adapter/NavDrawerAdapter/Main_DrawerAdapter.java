/*
 * Shows a list of drawer entries as RecyclerView rows, each row with an entry's title and an icon
 * taken from its drawable resource id. The constructor stores the context and the caller's list.
 * RecyclerView calls onCreateViewHolder to inflate a row and cache its views, then
 * onBindViewHolder to fill that row for a position, with getItemCount limiting the positions.
 */
package com.elbetec.ringtone.babylaugh4.adapter.NavDrawerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.Main_DrawerItem;

import java.util.Collections;
import java.util.List;

public class Main_DrawerAdapter extends RecyclerView.Adapter<Main_DrawerAdapter.MyViewHolder> {

    /**
     * Starting as an empty list keeps getItemCount valid. The constructor replaces it with the
     * caller's list by reference, so a null list would make getItemCount throw.
     */
    List<Main_DrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;


    public Main_DrawerAdapter(Context context, List<Main_DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.nav_drawer_item_main, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Main_DrawerItem current = data.get(position);

        holder.title.setText(current.title);
        // imageResourceID must name an existing drawable, or getDrawable throws
        // Resources.NotFoundException.
        holder.iconImageView.setImageDrawable(context.getResources().getDrawable(current.imageResourceID));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView iconImageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once per holder, so binding a recycled row skips
            // findViewById.
            title = itemView.findViewById(R.id.title);
            iconImageView = itemView.findViewById(R.id.iconimage);

        }
    }
}
