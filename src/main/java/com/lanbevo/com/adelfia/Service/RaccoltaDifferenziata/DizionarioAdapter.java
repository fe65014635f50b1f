/*
 * Turns each Dizionario entry into a list row showing its name, its type in upper case with the
 * colour, and its quantoTempo text. A picture and a text colour are chosen from the lower-case
 * colour value. Rows are read by position from the list passed to the constructor.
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

import com.lanbevo.com.adelfia.Core.Dizionario;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import java.util.List;

public class DizionarioAdapter extends ArrayAdapter<Dizionario> {

    /**
     * Kept as the same list object the caller passes, so later changes the caller makes to it are
     * what getView reads.
     */
    private List<Dizionario> dizionario;
    private Context context;
    private int wCol;

    public DizionarioAdapter(Context context, List<Dizionario> dizionario,int wCol) {
        super(context, R.layout.dizionario_list_layout, dizionario);
        this.dizionario = dizionario;
        this.context = context;
        this.wCol = wCol;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so a returned view never keeps text, colours or a
        // picture from another position.
        View rowView = inflater.inflate(R.layout.dizionario_list_layout, parent, false);
        Dizionario d = dizionario.get(position);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitoloDettaglio);
        txtTitle.setText(d.nome);

        TextView txtSubTitle = (TextView) rowView.findViewById(R.id.txtSubititle);
        // For rifiuto "Carta" and colore "blu" this reads "CARTA, bidoncino blu".
        txtSubTitle.setText(d.rifiuto.toUpperCase()+", bidoncino "+d.colore);

        TextView txtQuanto = (TextView) rowView.findViewById(R.id.txtQuanto);
        txtQuanto.setText(d.quantoTempo);

        Resources res = Utility.mem().ma.getResources();
        // The drawable is looked up by the bare colour name, for example "giallo", without the
        // "ritiro_" prefix the calendar uses; a missing name gives 0.
        int resID = res.getIdentifier(d.colore , "drawable",  Utility.mem().ma.getPackageName());
        ImageView img = (ImageView) rowView.findViewById(R.id.imgBidone);
        img.setImageResource(resID);

        // Only the title and subtitle are tinted; a colour with no case here, "rosso" included,
        // keeps the layout's text colours.
        switch (d.colore) {
            case "giallo":
                txtTitle.setTextColor(Color.parseColor("#d1cf00"));
                txtSubTitle.setTextColor(Color.parseColor("#d1cf00"));
                break;
            case "blu":
                txtTitle.setTextColor(Color.parseColor("#1463a0"));
                txtSubTitle.setTextColor(Color.parseColor("#1463a0"));
                break;
            case "grigio":
                txtTitle.setTextColor(Color.parseColor("#4b4c54"));
                txtSubTitle.setTextColor(Color.parseColor("#4b4c54"));
                break;
            case "verde":
                txtTitle.setTextColor(Color.parseColor("#187300"));
                txtSubTitle.setTextColor(Color.parseColor("#187300"));
                break;
            case "marrone":
                txtTitle.setTextColor(Color.parseColor("#684539"));
                txtSubTitle.setTextColor(Color.parseColor("#684539"));
                break;
            case "nessuno":
                txtTitle.setTextColor(Color.parseColor("#cccccc"));
                txtSubTitle.setTextColor(Color.parseColor("#cccccc"));
                break;
        }

        return rowView;

    }

}
