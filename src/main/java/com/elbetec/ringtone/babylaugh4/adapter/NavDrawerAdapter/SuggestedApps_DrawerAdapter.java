/*
 * Shows suggested apps as RecyclerView rows, each with the app's name and an icon that Picasso
 * loads from the item's address. The constructor keeps the context for Picasso and the caller's
 * list. Rows are inflated and their views cached in onCreateViewHolder, then filled per position
 * in onBindViewHolder.
 */
package com.elbetec.ringtone.babylaugh4.adapter.NavDrawerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.SuggestedApp_DrawerItem;

import java.util.Collections;
import java.util.List;

public class SuggestedApps_DrawerAdapter extends RecyclerView.Adapter<SuggestedApps_DrawerAdapter.MyViewHolder> {

    /**
     * This empty default is replaced in the constructor by the caller's list, held by reference.
     */
    List<SuggestedApp_DrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;


    public SuggestedApps_DrawerAdapter(Context context, List<SuggestedApp_DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_item_suggested_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        SuggestedApp_DrawerItem current = data.get(position);

        holder.title.setText(current.appName);
        // Picasso loads the image asynchronously. Calling into() again on a recycled ImageView
        // cancels its earlier request, so a reused row does not receive the previous app's icon.
        Picasso.with(context).load(current.appIconAddress).into(holder.iconImageView);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView iconImageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            iconImageView = itemView.findViewById(R.id.iconimage);
        }
    }

    @Override
    public int getItemCount() {
        // Bounds the positions passed to onBindViewHolder.
        return data.size();
    }
}
