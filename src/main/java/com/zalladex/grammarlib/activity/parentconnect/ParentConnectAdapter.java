/*
 * List adapter for linked parents, where each row shows the parent's name, a delete icon and a
 * sync status line. Delete and refresh actions go out through an OnItemActionListener set by the
 * host screen. The status text, icon and colour come from the parent's sync status code and last
 * sync time. Tapping the status area starts a parent sync and spins the icon.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.net.DataSyncManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ParentConnectAdapter extends ArrayAdapter<ConnectedParent> {

    /**
     * Callbacks to the host: onDelete receives the row's parent, and onRefresh asks for the list
     * to be reread.
     */
    public interface OnItemActionListener {
        void onDelete(ConnectedParent value);
        void onRefresh();
    }

    /**
     * Used to load the spin animation; resource is the row layout inflated for new rows.
     */
    Context context;
    int resource;

    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public ParentConnectAdapter(Context context, int resource,
                        List<ConnectedParent> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mainView;
        ViewHolder holder;

        ConnectedParent item = getItem(position);

        if (convertView == null) {

            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New rows are inflated from the layout given to the constructor, and their views are
            // cached in a holder kept in the tag.
            mainView = li.inflate(resource, null);


            holder = new ViewHolder();

            holder.name = mainView.findViewById(R.id.TextViewParentName);
            holder.name.setTypeface(AppLib.typefaceNormal);

            holder.iTrash = mainView.findViewById(R.id.ImgDeleteParent);
            holder.iTrash.setColorFilter(
                    Helper.getColor(AppLib.getContext(), R.color.button2_color),
                    PorterDuff.Mode.SRC_ATOP);

            holder.iSyncStatus = mainView.findViewById(R.id.ImgSyncStatus);

            holder.syncStatus = mainView.findViewById(R.id.TextSyncStatus);
            holder.syncStatus.setTypeface(AppLib.typefaceLite);

            holder.rlContSync = mainView.findViewById(R.id.ContSync);

            mainView.setTag(holder);
        } else {
            mainView = convertView;
            holder = (ViewHolder) mainView.getTag();
        }


        holder.name.setText(item.getName());
        // The listener is set on every bind but reads the parent from the view tag set just below,
        // so a recycled row deletes the parent it currently shows.
        holder.iTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    ConnectedParent connectedParent = (ConnectedParent)v.getTag();
                    onItemActionListener.onDelete(connectedParent);
                }
            }
        });
        holder.iTrash.setTag(item);

        String status;
        int statusImg;
        int statusColor;
        // A status of 0 or 1 counts as connected; any other value shows the disconnected text,
        // icon and colour.
        if (item.getSyncStatus() == 1
                || item.getSyncStatus() == 0) {

            statusImg = R.drawable.ic_sync_black_24dp;
            statusColor = R.color.text_highlight;
            // A last sync time above zero is shown after the "last sync" label as a short date and
            // time in the app's original locale. Zero or less shows plain "connected".
            if (item.getDateLastSync() > 0) {
                // Date reads the stored value as milliseconds since the epoch.
                Date sessionDate = new Date(item.getDateLastSync());
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
                String formatedDate = df.format(sessionDate);
                status = getContext().getString(R.string.t_last_sync) + ": " + formatedDate;
            } else {
                status = getContext().getString(R.string.t_connected);
            }
        } else { //disconnected
            status = getContext().getString(R.string.t_disconnected);
            statusImg = R.drawable.ic_sync_problem_black_24dp;
            statusColor = R.color.text_very_important;
        }
        holder.syncStatus.setText(status);
        holder.syncStatus.setTextColor(Helper.getColor(getContext(), statusColor));
        holder.iSyncStatus.setImageResource(statusImg);
        holder.iSyncStatus.setColorFilter(Helper.getColor(getContext(), statusColor),
                PorterDuff.Mode.SRC_ATOP);

        // A final copy lets the click listener below reach this row's status icon.
        final ViewHolder finalHolder = holder;
        holder.rlContSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync starts before the animation. The animation's start then calls
                // onRefresh, which rereads the stored list.
                DataSyncManager.getInstance().sync4ParentConnect();

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
                // A repeat count of 2 makes the rotation play three times in all.
                animation.setRepeatCount(2);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (onItemActionListener != null) {
                            onItemActionListener.onRefresh();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                finalHolder.iSyncStatus.startAnimation(animation);
            }
        });

        return mainView;
    }

    static class ViewHolder {
        TextView name;
        TextView syncStatus;
        ImageView iTrash;
        ImageView iSyncStatus;
        RelativeLayout rlContSync;
    }
}
