/*
 * Fills one list_actions row for each ActionUser, showing a translated label for its name, its
 * value text and its drawable icon. The constructor hands the same list to ArrayAdapter, so the
 * row count and the rows getView builds come from one list.
 */
package com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.ActionUser;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import java.util.List;

public class ActionListAdapter
        extends ArrayAdapter<ActionUser> {
    /**
     * Kept only so getView can reach the layout inflater.
     */
    private final Context context;
    private List<ActionUser> actions;

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionView = inflater.inflate(R.layout.list_actions, parent, false);
        // The position indexes the list given to the constructor, so it must be below that list's
        // size.
        ActionUser mc = actions.get(position);
        TextView nomeTopic = actionView.findViewById(R.id.txtNameAction);
        // name is a label key that Utility.mem().getLbl turns into display text; it is not shown
        // as is.
        nomeTopic.setText(Utility.mem().getLbl(mc.name));

        TextView txtValue = actionView.findViewById(R.id.txtValue);
        txtValue.setText(mc.valueString);

        ImageView icon = actionView.findViewById(R.id.imgIcon);
        // With no icon the image is made INVISIBLE rather than GONE, so the row keeps the icon's
        // space.
        if(mc.icon!=null) {
            icon.setImageDrawable(mc.icon);
        }
        else
            icon.setVisibility(View.INVISIBLE);
        return actionView;
    }

    public ActionListAdapter(Context context, List<ActionUser> actions) {
        super(context, R.layout.list_actions, actions);
        this.actions = actions;
        this.context = context;
    }
}
