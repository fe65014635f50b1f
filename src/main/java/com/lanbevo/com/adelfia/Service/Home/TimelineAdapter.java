/*
 * Builds one row per ItemTimeline for a list or grid, choosing the layout resource given at
 * construction. getView fills in the title, summary, a category label from Utility.mem().getLbl,
 * the view count, a day and month badge coloured by offset, and cover or icon images loaded with
 * Picasso. The image, title, summary and the imgView button open DetailActivity with the
 * serialized item. The reminder and share buttons call Utility helpers. Two public flags hide the
 * category label and the action controls on every row.
 */
package com.lanbevo.com.adelfia.Service.Home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.CircleTransform;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.StringTokenizer;

public class TimelineAdapter extends ArrayAdapter<ItemTimeline> {
    private List<ItemTimeline> items;
    private Context context;
    /**
     * Also compared against R.layout.timeline_grid_layout in getView to choose between the round
     * icon and the cover image.
     */
    int crtLayout;
    /**
     * Despite the parameter name, this receives a pixel width; HomeFragment passes the display
     * width.
     */
    private int wCol;
    /**
     * Read on every getView call, so set these before the list is drawn or call
     * notifyDataSetChanged afterwards.
     */
    public boolean hideType = false;
    public boolean hideAction = false;

    public TimelineAdapter(Context context,List<ItemTimeline> items, int cols,int crtLayout) {
        super(context, crtLayout, items);
        this.crtLayout=crtLayout;
        this.items = items;
        this.context = context;
        this.wCol = cols;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on every call and convertView is ignored, so no state from a
        // recycled row is left to reset, such as badge colours or visibility.
        View view = mInflater.inflate(crtLayout, parent, false);

        final ItemTimeline item = items.get(position);

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(item.title);

        TextView txtDescrizione = (TextView) view.findViewById(R.id.txtDescrizione);
        txtDescrizione.setText(item.summary);

        TextView txtCategory = (TextView) view.findViewById(R.id.view2);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the item's
        // color must be a form it accepts, such as "#RRGGBB".
        txtCategory.setBackgroundColor(Color.parseColor(item.color));

        // Without a category the label is just the service name's text; otherwise it reads
        // "service - category".
        if (item.category.equals("")) {
            String lbl = Utility.mem().getLbl(item.servicename);


            txtCategory.setText(lbl);
        } else {
            String lbl = Utility.mem().getLbl(item.servicename) + " - " + item.category;

            txtCategory.setText(lbl);

        }

        TextView txtHomeCategory = (TextView) view.findViewById(R.id.textView2);
        String lbl = Utility.mem().getLbl(item.servicename);
        txtHomeCategory.setText(lbl);

        TextView txtViews = (TextView) view.findViewById(R.id.txtViewCount);
        txtViews.setText(item.views);

        TextView txtMese = (TextView) view.findViewById(R.id.txtMese);
        TextView txtGiorno = (TextView) view.findViewById(R.id.txtGiorno);
        ImageButton imgRicordami = (ImageButton) view.findViewById(R.id.imgRicordami);
        // An entry with no DATA content hides the day, month and reminder controls and pulls the
        // description to the start edge.
        if (item.data.equals("")) {
            txtMese.setVisibility(View.INVISIBLE);
            txtGiorno.setVisibility(View.INVISIBLE);
            imgRicordami.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) txtDescrizione.getLayoutParams();
            param.setMarginStart(0);
            txtDescrizione.setLayoutParams(param);
        } else {
            Log.i("DATA", item.data);
            // The first two "-" tokens are day and month, and the month picks a label key such as
            // "MESE" plus the month token; a value without a "-" makes the second nextToken throw.
            StringTokenizer st2 = new StringTokenizer(item.data, "-");
            String giorno = st2.nextToken();
            String mese = st2.nextToken();
            txtMese.setText(Utility.mem().getLbl("MESE" + mese));
            txtGiorno.setText(giorno);

        }

        Log.i("GINGU",item.offset);
        // Offset "0" gives a red badge and "1" an orange one; any other value keeps the layout's
        // colours.
        if (item.offset.equals("0")) {
            txtGiorno.setBackgroundColor(Color.parseColor("#FF0000"));
            txtGiorno.setTextColor(Color.parseColor("#FFFFFF"));
            txtMese.setBackgroundColor(Color.parseColor("#FF0000"));
            txtMese.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        if (item.offset.equals("1")) {
            txtGiorno.setBackgroundColor(Color.parseColor("#f48342"));
            txtGiorno.setTextColor(Color.parseColor("#FFFFFF"));
            txtMese.setBackgroundColor(Color.parseColor("#f48342"));
            txtMese.setTextColor(Color.parseColor("#FFFFFF"));
        }


        ImageView imgView = (ImageView) view.findViewById(R.id.imageView3);
        Log.i("GINGU", "COVER:" + item.cover);
        if (!item.cover.equals("")) {
            Log.i("GINGU", "COVER:" + Utility.mem().baseURLimage + item.cover);
            // The icon is only loaded when the entry also has a cover.
            if (crtLayout == R.layout.timeline_grid_layout) {
                // Grid layout shows the round icon instead of the cover
                ViewGroup.LayoutParams lp = imgView.getLayoutParams();
                // A square 60 pixels narrower than the width, so a width of 1080 gives a 1020 by
                // 1020 image.
                lp.width = wCol - 60;
                lp.height = wCol - 60;
                Picasso.get()
                        .load(Utility.mem().baseURLimage + item.icon)
                        .placeholder(R.drawable.flag)
                        .transform(new CircleTransform())
                        .resize(lp.width, lp.height)
                        .into(imgView);
                imgView.setLayoutParams(lp);
            } else {
                Picasso.get()
                        .load(Utility.mem().baseURLimage + item.cover)
                        .placeholder(R.drawable.flag)
                        .into(imgView);
            }

        }

        // Four views share one handler that opens the detail screen for this row's item.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDettaglio(item);
            }
        });

        txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDettaglio(item);
            }
        });
        txtDescrizione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDettaglio(item);
            }
        });


        ImageButton button = (ImageButton) view.findViewById(R.id.imgView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDettaglio(item);
            }
        });

        ImageView imgIcon = (ImageView) view.findViewById(R.id.imageView2);
        Log.i("GINGU", "IMAGES:" + Utility.mem().baseURL + "img/" + item.servicename.toUpperCase() + ".jpg");
        // Picks a per-service image by upper-cased service name from the base URL, cropped to 40
        // by 40 pixels.
        Picasso.get()
                .load(Utility.mem().baseURL + "img/" + item.servicename.toUpperCase() + ".jpg")
                .placeholder(R.drawable.flag)
                .resize(40, 40)
                .centerCrop()
                .into(imgIcon);

        ImageButton imgBtnRicordami = (ImageButton) view.findViewById(R.id.imgRicordami);
        imgBtnRicordami.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.addLocalNotification();
            }
        });

        ImageButton imgBtnCondividi = (ImageButton) view.findViewById(R.id.imgCondividi);
        imgBtnCondividi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.startShare(item);
            }
        });

        if (hideType){
            txtCategory.setVisibility(View.INVISIBLE);
        }

        // Hides the reminder, share and detail buttons and the view count; INVISIBLE keeps their
        // space in the layout.
        if (hideAction){
            imgBtnRicordami.setVisibility(View.INVISIBLE);
            imgBtnCondividi.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
            txtViews.setVisibility(View.INVISIBLE);
        }

        return view;
    }
    private void openDettaglio(ItemTimeline item){

        Intent i = new Intent(Utility.mem().ma, DetailActivity.class);
        // The whole item travels as a Serializable extra under the EXTRA_MESSAGE key, so every
        // field type it holds, including ActionTimeline and ItemImage, must itself be
        // serializable.
        i.putExtra(AlarmClock.EXTRA_MESSAGE, item);
        Utility.mem().ma.startActivity(i);

    }
}
