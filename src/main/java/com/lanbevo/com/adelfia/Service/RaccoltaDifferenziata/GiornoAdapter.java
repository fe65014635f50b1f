/*
 * Builds one list row per GiornoRaccolta by inflating giorni_list_layout for each position. The
 * title is the day description. The subtitle joins the upper-cased waste type, a label and one or
 * two bin colours. The colour strings are also looked up as drawable names through Utility.mem(),
 * so they must match drawable resource names. The primary colour alone also picks the text colour
 * of both text views.
 */
package com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import java.util.List;

public class GiornoAdapter extends ArrayAdapter<GiornoRaccolta> {


    private final Context context;
    private List<GiornoRaccolta> giorni;
    private int wCol;

    /**
     * The same list is handed to ArrayAdapter and kept in giorni, so getView reads rows from the
     * list the adapter counts.
     */
    public GiornoAdapter(Context context, List<GiornoRaccolta> dettagli, int wCol) {
        super(context, R.layout.giorni_list_layout, dettagli);
        this.giorni = dettagli;
        this.context = context;
        this.wCol = wCol;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, parent only supplies layout params and the list adds the
        // returned row itself.
        View rowView=inflater.inflate(R.layout.giorni_list_layout,parent,false);
        GiornoRaccolta gr = giorni.get(position);
        TextView txtTitle = rowView.findViewById(R.id.txtTitoloDettaglio);
        txtTitle.setText(gr.giornoDescr);
        ImageView img = rowView.findViewById(R.id.imgBidone2);

        // the bin colour names are also the names of the drawables
        Resources resources = Utility.mem().ma.getResources();
        // getIdentifier returns 0 when no drawable has that name; for example, colore "verde"
        // resolves the drawable named verde.
        final int resourceId = resources.getIdentifier(gr.colore, "drawable",
                Utility.mem().ma.getPackageName());

        final int resourceId2 = resources.getIdentifier(gr.colore2, "drawable",
                Utility.mem().ma.getPackageName());

        ImageView imgBidone = rowView.findViewById(R.id.imgBidone);

        TextView subtitle = rowView.findViewById(R.id.txtSubititle);
        // colore2 defaults to an empty string, so a row whose second colour was never set takes
        // the single-bin branch. With "giallo" and "blu" the subtitle ends "giallo e blu". In the
        // single-bin case the second image is INVISIBLE, so it keeps its space in the layout.
        if(!gr.colore2.equals("")) {
            subtitle.setText(gr.rifiuto.toUpperCase() + " - " + Utility.mem().getLbl("BIDONCINO") + " " + gr.colore + " e " + gr.colore2);
            img.setVisibility(View.VISIBLE);
            img.setImageResource(resourceId2);
        } else {
            subtitle.setText(gr.rifiuto.toUpperCase() + " - " + Utility.mem().getLbl("BIDONCINO") + " " + gr.colore);
            img.setVisibility(View.INVISIBLE);
        }
        imgBidone.setImageResource(resourceId);


        // Names not listed here leave the layout's default text colour.
        switch (gr.colore) {
            case "nessuno":
                txtTitle.setTextColor(Color.parseColor("#cccccc"));
                subtitle.setTextColor(Color.parseColor("#cccccc"));
                break;
            case "giallo":
                txtTitle.setTextColor(Color.parseColor("#d1cf00"));
                subtitle.setTextColor(Color.parseColor("#d1cf00"));
                break;
            case "marrone":
                txtTitle.setTextColor(Color.parseColor("#684539"));
                subtitle.setTextColor(Color.parseColor("#684539"));
                break;
            case "verde":
                txtTitle.setTextColor(Color.parseColor("#187300"));
                subtitle.setTextColor(Color.parseColor("#187300"));
                break;
            case "grigio":
                txtTitle.setTextColor(Color.parseColor("#4b4c54"));
                subtitle.setTextColor(Color.parseColor("#4b4c54"));
                break;

            case "blu":
                txtTitle.setTextColor(Color.parseColor("#1463a0"));
                subtitle.setTextColor(Color.parseColor("#1463a0"));
                break;
        }
        return rowView;

    }

}
