/*
 * Builds each row of the on-duty pharmacy list from an ItemTimeline's title, cover, open and close
 * dates, and actions. getView scans the actions for a POSITION entry, which gives the description
 * and map address, and a TELEFONO entry, which gives the phone number. It then composes an HTML
 * description with the localized duty period and loads the cover with Picasso. Finally it wires
 * one button to open a map and the other to place a call. Each call inflates a new row view.
 */
package com.lanbevo.com.adelfia.Service.FarmaciaTurno;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TurniFarmacieAdapter extends ArrayAdapter<ItemTimeline> {
    private Context context;
    private List<ItemTimeline> items;
    private int wCol;




    public TurniFarmacieAdapter(Context context, List<ItemTimeline> items, int wCol) {

        // The same list is passed to ArrayAdapter, whose getCount follows that list's size. This
        // is what keeps positions in getView within range.
        super(context, R.layout.turni_farmacie_listlayout,items);
        this.items=items;
        this.context=context;
        this.wCol=wCol;

    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.turni_farmacie_listlayout, parent, false);
        final ItemTimeline item=items.get(position);
        TextView txtTitoloFarm=(TextView)rowView.findViewById(R.id.txtTitoloFarm);
        txtTitoloFarm.setText(item.title);
        String indirizzoMappa="";
        String telFarm="";
        String descrFarm="";
        // When several actions share a type, the last match wins because each one overwrites the
        // value. When none match, the strings stay empty, which gives an empty map address and a
        // bare "tel:" URI.
        for(int k=0;k<item.actions.size();k++){
            if(item.actions.get(k).type.equals("POSITION")){
                descrFarm=item.actions.get(k).subtitle;
                indirizzoMappa=item.actions.get(k).data;
            }
            if(item.actions.get(k).type.equals("TELEFONO")){
                telFarm=item.actions.get(k).subtitle;
            }

        }
        TextView txtDescrTurno=(TextView)rowView.findViewById(R.id.txtDescrTurno);
        // Each [DAL] and [AL] placeholder in the TURNODALAL label is replaced with openDate and
        // closeDate, and String.replace throws if either value is null. The <br/> puts the duty
        // period on its own line under the description.
        String desc=descrFarm+"<br/>"+Utility.mem().getLbl("TURNODALAL").replace("[DAL]",item.openDate).replace("[AL]",item.closeDate);

        // FROM_HTML_MODE_COMPACT is only available from API 24, so older versions use the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDescrTurno.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtDescrTurno.setText(Html.fromHtml(desc));
        }

        Button bttVai=(Button)rowView.findViewById(R.id.bttVai);
        bttVai.setText(Utility.mem().getLbl("BTTVAI"));
        Button bttChiama=(Button)rowView.findViewById(R.id.bttChiama);
        bttChiama.setText(Utility.mem().getLbl("BTTCHIAMA"));
        ImageView imgFarm=(ImageView)rowView.findViewById(R.id.imgFarm);
        String completePath="";

        // cover is treated as a path relative to baseURLimage and simply appended to it.
        completePath= Utility.mem().baseURLimage +item.cover;


        // The placeholder drawable shows until the image loads or when it fails. fit() waits for
        // the ImageView to be measured and then scales the image to its size, and centerCrop fills
        // that size by cropping.
        Picasso.get()
                .load(completePath)
                .placeholder(R.drawable.campana)
                .fit()
                .centerCrop()

                .into(imgFarm);

        // These copies exist because the originals are reassigned in the loop, and anonymous
        // classes can only capture effectively final locals.
        String finalIndirizzoMappa = indirizzoMappa;
        bttVai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Utility.openMap(finalIndirizzoMappa, item.title, view.getContext());

            }
        });
        String finalTelFarm = telFarm;
        bttChiama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "tel:" prefix turns the number into a dial URI.
                Utility.mem().makeACall("tel:" + finalTelFarm, view.getContext(), Utility.mem().ma);

            }
        });

        return rowView;
    }
}
