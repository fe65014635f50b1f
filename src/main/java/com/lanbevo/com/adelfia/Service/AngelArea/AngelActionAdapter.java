/*
 * Turns a list of report categories into list rows and sends a tap on a row to the matching
 * screen. getView looks up each AngelAction's localized title and subtitle through
 * Utility.mem().getLbl and picks an icon by the action's name. It writes that icon into the object
 * as img and the name as type, then attaches a click listener. openAngelAction then either opens a
 * web page in a browser or starts SimpleSegnalazione with the object attached, and that screen
 * reads img and type from it.
 */
package com.lanbevo.com.adelfia.Service.AngelArea;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.AngelAction;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import java.util.List;

public class AngelActionAdapter extends ArrayAdapter<AngelAction> {

    private Context context;
    /**
     * The same list handed to the superclass, so the row count and getView's lookup by position
     * refer to the same data.
     */
    private List<AngelAction> items;
    private int wCol;


    public AngelActionAdapter(Context context, List<AngelAction> mActionArrayList, int wCol){
        super(context, R.layout.angelaction_view_adapter, mActionArrayList);
        this.items=mActionArrayList;
        this.context=context;
        this.wCol=wCol;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so the icon and
        // listener below are set on a fresh view each time. Passing parent with attachToRoot false
        // gives the row the parent's layout params without adding it to the parent.
        View rowView = inflater.inflate(R.layout.angelaction_view_adapter, parent, false);

        final AngelAction category = items.get(position);

        TextView textView = (TextView) rowView.findViewById(R.id.txtNomeCategory);
        // Labels are looked up by key: a category named DISSESTO shows the label for DISSESTO here
        // and the label for DISSESTOSUBTITLE below.
        textView.setText(Utility.mem().getLbl(category.name));

        TextView txtSub = (TextView) rowView.findViewById(R.id.txtSub);
        txtSub.setText(Utility.mem().getLbl(category.name+"SUBTITLE"));

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgCategory);

        // The category name doubles as the report type, which SimpleSegnalazione sends as
        // tipoSegnalazione.
        category.type= category.name;

        // Each known name sets both the shown icon and img, the resource id SimpleSegnalazione
        // later displays. All five cases attach the same listener, and openAngelAction tells them
        // apart by name.
        switch(category.name){

            case "SEGNALAEVENTO":

                imageView.setImageResource(R.drawable.eventosegnala);
                category.img=R.drawable.eventosegnala;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAngelAction(category.name, category);
                    }
                });
                break;

            case "SEGNALAALTRO":

                imageView.setImageResource(R.drawable.feedback);
                category.img=R.drawable.feedback;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAngelAction(category.name, category);
                    }
                });
                break;

            case "DISSESTO":

                imageView.setImageResource(R.drawable.strada);
                category.img=R.drawable.strada;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAngelAction(category.name, category);
                    }
                });
                break;

            case "ILLUMINAZIONE":

                imageView.setImageResource(R.drawable.bulb);
                category.img=R.drawable.bulb;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAngelAction(category.name, category);
                    }
                });
                break;

            case "DISCARICA":

                imageView.setImageResource(R.drawable.bottle);
                category.img=R.drawable.bottle;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAngelAction(category.name, category);
                    }
                });
                break;

            // A name outside these five gets the layout's default image, keeps its current img and
            // has no row click listener.
            default:
                break;
        }


        return rowView;
    }


    /**
     * Chooses the target by aAction, which each call in this adapter passes as actionObj.name.
     */
    private void openAngelAction(String aAction, AngelAction actionObj){

        Intent intent=null;

        switch(aAction){

            case "SEGNALAEVENTO":

                // Opens the web login page in the browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal.example/admin/login.php"));
                // The browser is started in its own task, through the activity held in
                // Utility.mem().ma rather than through the adapter's context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utility.mem().ma.startActivity(i);
                break;

            case "SEGNALAALTRO":

                // The other four categories open the same report screen. The object travels under
                // the AlarmClock.EXTRA_MESSAGE key, and SimpleSegnalazione reads it back with
                // getSerializableExtra, so img and type must already be set by getView.
                intent = new Intent(getContext(), SimpleSegnalazione.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, actionObj);
                getContext().startActivity(intent);
                break;

            case "DISSESTO":

                intent = new Intent(getContext(), SimpleSegnalazione.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, actionObj);
                getContext().startActivity(intent);
                break;

            case "ILLUMINAZIONE":

                intent = new Intent(getContext(), SimpleSegnalazione.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, actionObj);
                getContext().startActivity(intent);
                break;

            case "DISCARICA":

                intent = new Intent(getContext(), SimpleSegnalazione.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, actionObj);
                getContext().startActivity(intent);
                break;

            default:
                break;
        }
    }


}
