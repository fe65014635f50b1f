/*
 * Shows each ActionTimeline as a row of action_list_layout, with an icon taken from a drawable
 * resource id and the action's title and subtitle. DetailActivity builds this adapter over the
 * item's actions list and maps row clicks back through that same list, so a row's position equals
 * its index in the list.
 */
package com.lanbevo.com.adelfia.Service.Dettaglio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.R;

import java.util.List;

public class ActionDetailAdapter
        extends ArrayAdapter<ActionTimeline> {
    private final Context context;
    private int wCol;
    private List<ActionTimeline> items;

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.action_list_layout, parent, false);
        ActionTimeline ac=items.get(position);

        ImageView icon=itemView.findViewById(R.id.imgIcon);
        // ac.icon must be a valid drawable resource id; an id of 0 or an unknown id makes
        // getDrawable throw Resources.NotFoundException.
        icon.setImageDrawable(itemView.getResources().getDrawable(ac.icon));

        TextView txtTitle=itemView.findViewById(R.id.txtTitleAction);
        txtTitle.setText(ac.title);

        TextView txtSubTitle=itemView.findViewById(R.id.txtSubTitleAction);
        txtSubTitle.setText(ac.subtitle);

        return itemView;
    }
    /**
     * entry backs the ArrayAdapter and the items field alike.
     */
    public ActionDetailAdapter(Context context, List<ActionTimeline> entry,int wCol) {
        super(context, R.layout.action_list_layout, entry);
        this.items = entry;
        this.context = context;
        this.wCol=wCol;
    }
}
