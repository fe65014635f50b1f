/*
 * Renders each Notifica as a notification_item row. A row shows the first topic's name and colour,
 * the title, description and date, and a 30×30 thumbnail fetched with Picasso from baseURLimage
 * plus the image name. Tapping the thumbnail wraps that single image in an ItemTimeline and opens
 * ImageGalleryActivity. Every getView call inflates a new row.
 */
package com.lanbevo.com.adelfia.Service.Notifiche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.Notifica;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Dettaglio.ItemImage;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.ImageGalleryActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<Notifica> {
    /**
     * The same list is passed to the superclass, so getCount and the get(position) lookup in
     * getView read the same data.
     */
    private List<Notifica> notifiche;
    private Context context;

    public NotificationListAdapter(Context c, List<Notifica> m) {
        super(c, R.layout.notification_item, m);
        notifiche = m;
        context = c;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.notification_item, parent, false);
        final Notifica n = notifiche.get(position);
        TextView txtType = mView.findViewById(R.id.txtType);
        CircleImageView imgPoint = mView.findViewById(R.id.imgPoint);
        // Only the first topic is shown; with no topics, the layout's own text and colours stay.
        // colorBg must be parseable by Color.parseColor, e.g. "#D81B60", or building the row
        // throws IllegalArgumentException.
        if (n.topicObj.size() > 0) {
            txtType.setText(n.topicObj.get(0).name);
            txtType.setTextColor(Color.parseColor(n.topicObj.get(0).colorBg));
            imgPoint.setBorderColor(Color.parseColor(n.topicObj.get(0).colorBg));
        }
        ((TextView) mView.findViewById(R.id.txtTitle)).setText(n.title);
        ((TextView) mView.findViewById(R.id.txtDescr)).setText(n.description);
        ((TextView) mView.findViewById(R.id.txtDataOra)).setText(n.dataOra);
        ImageView imageView = mView.findViewById(R.id.imgNot);
        Log.i("GINGU", "IMAGE:" + n.image);
        // An empty image name hides the thumbnail with INVISIBLE, which still reserves its space
        // in the row.
        if (!"".equals(n.image)) {
            imageView.setVisibility(View.VISIBLE);
            // Picasso's centerCrop needs a target size, which resize supplies. The URL is the
            // shared base plus the bare image name.
            Picasso.get().load(Utility.mem().baseURLimage + n.image).resize(30, 30).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemTimeline itemTimeline = new ItemTimeline();
                    ItemImage itemImage = new ItemImage();
                    itemImage.title = n.title;
                    // The gallery item gets the bare image name, not the full URL built above.
                    itemImage.url = n.image;
                    itemTimeline.images.add(itemImage);
                    Intent i = new Intent(Utility.mem().ma, ImageGalleryActivity.class);
                    i.putExtra(AlarmClock.EXTRA_MESSAGE, itemTimeline);
                    // Started from the context held in Utility.mem().ma rather than the adapter's
                    // own context.
                    Utility.mem().ma.startActivity(i);

                }
            });
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        return mView;
    }
}
