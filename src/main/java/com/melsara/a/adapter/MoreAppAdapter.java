/*
 * Adapter that lists apps in a RecyclerView, with one row per AppItem showing an icon loaded by
 * Glide from the item's URL and the item's name. Tapping the icon sends the item's package name to
 * the AppClickListener, if one is set, and then plays one of four animations on the icon, picked
 * by animationType. The listener is set after construction and is read only when a tap happens, so
 * setting it late still reaches rows already bound.
 */
package com.melsara.a.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsara.moreapp.AppResources;
import com.melsara.a.listener.AppClickListener;
import com.melsara.moreapp.model.AppItem;

import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.AppViewHolder> {

    private Context context;
    private List<AppItem> apps;
    /**
     * The values 1, 2 and 3 pick anim_v1, anim_v2 and anim_v3. Any other value, including 0 or a
     * negative one, falls through to anim_v4.
     */
    private int animationType;
    private AppClickListener listener;

    static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(AppResources.id.iv_app);
            name = itemView.findViewById(AppResources.id.tv_app_name);
        }
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    public MoreAppAdapter(Context context, List<AppItem> apps, int animationType) {
        this.context = context;
        // The list is kept by reference and read on every count and bind, so it must be non-null;
        // getItemCount would throw on null.
        this.apps = apps;
        this.animationType = animationType;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent gives the row its layout params, and attachToRoot false leaves
        // attaching the row to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(AppResources.layout.item_moreapp, viewGroup, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final AppItem app = apps.get(position);
        // Null entries still count as rows but get no binding.
        if (app != null) {
            Glide.with(context).load(app.getIconUrl()).into(holder.icon);
            holder.name.setText(app.getName());
            // A new click handler is set on every bind and replaces the one from the recycled row.
            // It captures this row's app and holder.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing at all, and no animation plays
                    // either.
                    if (listener != null) {
                        listener.onAppSelected(app.getPackageName());
                        // For example, animationType 2 plays anim_v2, and animationType 7 hits
                        // default and plays anim_v4.
                        switch (animationType) {
                            case 1:
                                holder.icon.startAnimation(AnimationUtils.loadAnimation(context, AppResources.anim.anim_v1));
                                break;
                            case 2:
                                holder.icon.startAnimation(AnimationUtils.loadAnimation(context, AppResources.anim.anim_v2));
                                break;
                            case 3:
                                holder.icon.startAnimation(AnimationUtils.loadAnimation(context, AppResources.anim.anim_v3));
                                break;
                            default:
                                holder.icon.startAnimation(AnimationUtils.loadAnimation(context, AppResources.anim.anim_v4));
                                break;
                        }
                    }
                }
            });
        }
    }
}
