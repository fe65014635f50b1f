/*
 * Holds one timeline entry and builds it from one element of the service's JSON array. loadData
 * copies the plain fields, then turns each element of the "Content" array, by its Type, into cover
 * and icon paths, a date, a long description, images, or ActionTimeline entries for dates,
 * positions and buttons. Pipe-separated values are split with StringTokenizer after empty fields
 * are padded with a space, because the tokenizer would otherwise skip them. The adapter reads the
 * fields for display, addMarker turns stored positions into map markers, and the class is
 * Serializable so a whole entry can be passed to the detail screen.
 */
package com.lanbevo.com.adelfia.Service.Home;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Dettaglio.ActionTimeline;
import com.lanbevo.com.adelfia.Service.Dettaglio.ItemImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class ItemTimeline implements Serializable {
    /**
     * Stays null until loadData reads IDResource; getShareUrl then prints "null" in the link.
     */
    public String id;
    public String title = "";
    public String summary = "";
    public String image = "";
    public String data = "";
    public String servicename = "";
    public String shareUrl = "";
    /**
     * Default used when the JSON has no Color key, since parsing stops before this field is set;
     * the adapter feeds it to Color.parseColor.
     */
    public String color = "#000000";
    public String category = "";
    public String cover = "";
    public String icon = "";
    public String views = "";
    public String longDescr = "";
    /**
     * The first BTN action found in Content; only the first is kept, and loadData never resets it.
     */
    public ActionTimeline firstAction = null;
    public List<ItemImage> images = new ArrayList<>();
    public List<ActionTimeline> actions = new ArrayList<>();

    public String openDate = "";
    public String closeDate = "";
    public String offset = "";


    public ItemTimeline() {
        shareUrl = Utility.mem().baseURL + "risorsa.php?id=";
    }

    /**
     * Appends the id and a slug of the title: spaces become underscores, and dots and apostrophes
     * are removed, so "Caffe d'estate." becomes "Caffe_destate".
     */
    public String getShareUrl() {
        return shareUrl + this.id + "&t=" + this.title.replace(" ", "_").replace(".", "").replace("'", "");
    }

    /**
     * Any exception, such as a missing key or too few pipe fields, ends parsing at that point and
     * is only logged. Fields set before the failure keep their values and the caller still uses
     * the item.
     */
    public void loadData(JSONArray jsonArray, int idx) {
        try {
            this.id = jsonArray.getJSONObject(idx).getString("IDResource");
            this.title = jsonArray.getJSONObject(idx).getString("Title");
            this.summary = jsonArray.getJSONObject(idx).getString("Summary");
            this.color = jsonArray.getJSONObject(idx).getString("Color");
            this.servicename = jsonArray.getJSONObject(idx).getString("ServiceName");
            this.offset = jsonArray.getJSONObject(idx).getString("Offset");

            // Clears only the lists; firstAction, data, cover, icon and the other scalars keep
            // values from an earlier call unless the new JSON overwrites them.
            images.clear();
            actions.clear();

            // Open and close dates are read only for this service name, and a missing pair is
            // logged without aborting the rest of the parse.
            if (this.servicename.equals("FARMACIATURNO")) {

                try {
                    this.openDate = jsonArray.getJSONObject(idx).getString("OpenDate");
                    this.closeDate = jsonArray.getJSONObject(idx).getString("CloseDate");
                }
                catch (Exception e){
                    Log.i("CITYGRAM","No data for OpenDate/CloseDate");
                }

            }

            // Only the first category's Name is used; an empty array leaves category as "".
            JSONArray jsonCategory = jsonArray.getJSONObject(idx).getJSONArray("Category");
            if (jsonCategory.length() > 0) {
                this.category = jsonCategory.getJSONObject(0).getString("Name");
            }

            this.views = jsonArray.getJSONObject(idx).getString("View");

            JSONArray jsonContent = jsonArray.getJSONObject(idx).getJSONArray("Content");
            for (int j = 0; j < jsonContent.length(); j++) {
                ActionTimeline action = new ActionTimeline();
                Log.i("GINGU", jsonContent.getJSONObject(j).getString("Type"));
                // Each DATA entry adds its own action, but data keeps only the last value; the
                // adapter later splits it on "-", reading the day first and the month second.
                if (jsonContent.getJSONObject(j).getString("Type").equals("DATA")) {
                    this.data = jsonContent.getJSONObject(j).getString("Value");
                    action.type = "DATA";
                    action.title = Utility.getDataUmana(this.data);
                    action.subtitle = "20:00 - 23:00";
                    action.icon = R.drawable.calendar;
                    actions.add(action);

                } else if (jsonContent.getJSONObject(j).getString("Type").equals("IMGCOVER")) {
                    // Keeps only the text before the first "|". An empty Value makes nextToken
                    // throw, which ends the whole parse.
                    this.cover = new StringTokenizer(jsonContent.getJSONObject(j).getString("Value"), "|").nextToken();
                } else if (jsonContent.getJSONObject(j).getString("Type").equals("ICON")) {
                    this.icon = new StringTokenizer(jsonContent.getJSONObject(j).getString("Value"), "|").nextToken();
                } else if (jsonContent.getJSONObject(j).getString("Type").equals("LONGDESCR")) {
                    this.longDescr = jsonContent.getJSONObject(j).getString("Value");
                } else if (jsonContent.getJSONObject(j).getString("Type").equals("POSITION")) {
                    // Pad empty fields so StringTokenizer does not skip them; the second pass pads
                    // the pairs the first leaves in runs of empty fields, e.g. "|||".
                    String str = jsonContent.getJSONObject(j).getString("Value").replace("||", "| |").replace("||", "| |");
                    // The appended space turns an empty last field into a " " token, so all six
                    // nextToken calls find a token. For "41.1|16.8||Via Roma||" the padding gives
                    // lt=41.1, lg=16.8, pos="Via Roma" and label " ".
                    str += " ";
                    StringTokenizer stringPosition = new StringTokenizer(str, "|");
                    String lt = stringPosition.nextToken();
                    String lg = stringPosition.nextToken();
                    stringPosition.nextToken();
                    String pos = stringPosition.nextToken();
                    stringPosition.nextToken();
                    String label = stringPosition.nextToken();
                    action.type = "POSITION";
                    action.title = label;
                    action.subtitle = pos;
                    action.icon = R.drawable.location;
                    // Stored as "lat,lng" text that addMarker splits back on the comma.
                    action.data = lt + "," + lg;

                    // A blank label is the padding space, so the entry's own title is shown
                    // instead.
                    if (action.title.equals(" "))
                        action.title = this.title;

                    actions.add(action);
                } else if (jsonContent.getJSONObject(j).getString("Type").equals("BTN")) {
                    // Fields are type|title|bgColor|fontColor|subtitle; a type not listed in the
                    // switch keeps the action's default icon.
                    String str = jsonContent.getJSONObject(j).getString("Value").replace("||", "| |");
                    str += " ";
                    StringTokenizer stringPosition = new StringTokenizer(str, "|");
                    String type = stringPosition.nextToken();

                    action.type = type;
                    action.title = stringPosition.nextToken();
                    action.bgColor = stringPosition.nextToken();
                    action.fontColor = stringPosition.nextToken();
                    action.subtitle = stringPosition.nextToken();
                    switch (type) {
                        case "SITOWEB":
                            action.icon = R.drawable.webiste;
                            // A subtitle of 41 or more characters is cut to its first 39
                            // characters plus "...", so 41 characters become 42.
                            if (action.subtitle.length() > 40)
                                action.subtitle = action.subtitle.substring(0, 39) + "...";
                            break;
                        case "PRENOTA":
                            action.icon = R.drawable.prenota;
                            break;
                        case "FACEBOOK":
                            action.icon = R.drawable.facebook;
                            break;
                        case "INSTAGRAM":
                            action.icon = R.drawable.instagram;
                            break;
                        case "TWITTER":
                            action.icon = R.drawable.twitter;
                            break;
                        case "PINTEREST":
                            action.icon = R.drawable.pinterest;
                            break;
                        case "YOUTUBE":
                            action.icon = R.drawable.youtube;
                            break;
                        case "WHATSAPP":
                            action.icon = R.drawable.whatsapp;
                            break;
                        case "TELEFONO":
                            action.icon = R.drawable.phone;
                            break;
                        case "EMAIL":
                            action.icon = R.drawable.email;
                            break;
                        case "MESSAGGIO":
                            action.icon = R.drawable.messaggio;
                            break;
                        case "MESSENGER":
                            action.icon = R.drawable.fbmess;
                            break;
                    }


                    actions.add(action);
                    if (this.firstAction == null)
                        this.firstAction = action;

                } else if (jsonContent.getJSONObject(j).getString("Type").equals("IMG")) {
                    Log.i("GINGU", "IMMAGINE:" + jsonContent.getJSONObject(j).getString("Value"));

                    // Fields are url|title, padded the same way so an empty title becomes " ".
                    String str = jsonContent.getJSONObject(j).getString("Value").replace("||", "| |");
                    str += " ";
                    StringTokenizer stringPosition = new StringTokenizer(str, "|");
                    ItemImage img = new ItemImage();
                    img.url = stringPosition.nextToken();
                    img.title = stringPosition.nextToken();
                    Log.i("GINGU", "FATTO IMG");
                    images.add(img);
                }

            }
        }
        catch (Exception e){
            Log.i("CITYGRAM","Error parse data"+e.getMessage()+"  "+e.getStackTrace());
        }
    }

    /**
     * Adds one red marker per POSITION action and extends the bounds builder with each, so the
     * caller can fit the camera to all of them after calling this on every item.
     */
    public void addMarker(GoogleMap map, LatLngBounds.Builder builder){
        for (int k=0; k<actions.size(); k++){
            if (actions.get(k).type.equals("POSITION")){
                StringTokenizer str = new StringTokenizer(actions.get(k).data,",");
                // Double.parseDouble throws on non-numeric text, and nothing here catches it.
                Double lt = Double.parseDouble(str.nextToken());
                Double lg = Double.parseDouble(str.nextToken());
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lt, lg))
                        .title(actions.get(k).title)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
                builder.include(marker.getPosition());
            }

        }
    }
}
