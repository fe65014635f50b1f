/*
 * Process-wide singleton, reached through mem(). It holds app settings (service URLs, language,
 * location, coordinates), the label list and the MainActivity reference, plus helpers that rely on
 * them. Dialog helpers pass their texts through getLbl before showing them on ma or on a given
 * context. The logged-in user lives in the UserLogged SharedPreferences file. saveDataUtente
 * writes it, getUserLogged reads and caches it, and logoutUser blanks it and drops the cache.
 * Static helpers cover map and share intents, connectivity, e-mail checks, date reformatting, and
 * turning drawables into flat-colored map marker icons.
 */
package com.lanbevo.com.adelfia.Core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.lanbevo.com.adelfia.MainActivity;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    private static Utility _instance;

    public String urlService="https://www.app-host.example/admin/phpService/AppServices.php";
    public String urlServiceRD="https://www.recycle-host.example/AppDifferenziata/Core/utils.php";
    public String baseURL = "https://www.app-host.example/";
    public String baseURLimage = "http://www.app-host.example/admin/app_images/";

    /**
     * Code-to-text pairs searched by getLbl; while the list is empty, every lookup returns its own
     * key.
     */
    public  List<Label> labels = new ArrayList<Label>();

    public String lang = "ITA";
    public String location = "1";
    /**
     * Context for dialogs, preferences and sharing; it starts null and must be assigned before any
     * of those methods run.
     */
    public MainActivity ma;

    public String lat="";
    public String lon="";

    public String logoUrl="";
    public String locationName="";
    public String locationDescr="";
    public String urlPrivacy="";

    public boolean loadingTopStories=false;

    /**
     * Cached logged-in user; null until getUserLogged finds a token, and reset by logoutUser.
     */
    private User u;
    public Boolean allineaTopicFB = true;

    /**
     * Request code handed to requestPermissions and returned to the activity's permission-result
     * callback.
     */
    private static final int REQUEST_PHONE_CALL = 1;


    /**
     * Creates the instance on the first call and returns that same one afterwards, so state set on
     * it is shared by every caller.
     */
    public static Utility mem(){
        if(_instance==null){
            _instance = new Utility();
        }
        return _instance;
    }

    public static void openMap(String address,String nome,Context context){
        // Builds a geo URI that searches for the address, with the name in parentheses as the
        // place label.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q="+address+"("+nome+")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to the Maps app means startActivity finds no handler when that
        // app is absent.
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
    }

    public static void startShare(ItemTimeline It){
        // Uses the shared ma as context, so it needs ma set; chooser title and text both begin
        // with the location name and item title, and the text ends with an emoji and the share
        // URL.
        ShareCompat.IntentBuilder.from(Utility.mem().ma)
                .setType("text/plain")
                .setChooserTitle(Utility.mem().locationName +" - "+It.title)
                .setText(Utility.mem().locationName +" - "+It.title+" \uD83D\uDC49 "+It.getShareUrl())
                .startChooser();
    }


    /**
     * Numero is parsed as given, so it must already carry the tel: scheme. Without CALL_PHONE the
     * method only asks for the permission and returns without calling, so the call has to be
     * started again once permission is granted.
     */
    public void makeACall(String Numero, Context ct, Activity a){
        Intent phoneIntent =  new Intent(Intent.ACTION_CALL, Uri.parse(Numero));
        if (ContextCompat.checkSelfPermission(ct, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
        }else{
            ct.startActivity(phoneIntent);
        }

    }

    public  static void addLocalNotification(){
        Log.i("APPDEBUG","AGGIUNGO NOTIFICA");
    }

    /**
     * Linear scan that returns the value of the first label whose code equals s; an unknown code
     * comes back unchanged, so getLbl("OK") yields "OK" when no such label exists.
     */
    public String getLbl(String s) {
        for(Label l:labels){
            if(l.code.equals(s)){
                return l.value;
            }

        }
        return s;
    }

    /**
     * Shows on ma; the overload below takes any context instead.
     */
    public void showError(String msg){
         new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(msg))
                .setTitle("Ops!")
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("OK"))
                 .show();

    }

    public void showError(String msg,Context c){
        new MaterialStyledDialog.Builder(c)
                .setDescription(getLbl(msg))
                .setTitle("Ops!")
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.warningb)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("OK"))
                .show();

    }

    /**
     * Null gives false; otherwise the whole sequence must match the platform e-mail pattern.
     */
    public  final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Overwrites every stored field with an empty string instead of removing it, so getUserLogged
     * then sees an empty token and returns null; commit writes synchronously.
     */
    public void logoutUser() {

        SharedPreferences pref = ma.getSharedPreferences(
                "UserLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Username","");
        editor.putString("id", "");
        editor.putString("email", "");
        editor.putString("nome", "");
        editor.putString("cognome", "");
        editor.putString("phone", "");
        editor.putString("role", "");
        editor.putString("token", "");
        editor.commit();
        u=null;

    }

    public void showMSG(String title,String msg){
        new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(msg))
                .setTitle(getLbl(title))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .show();
    }

    public void showMSG(String title,String msg,Context c){
        new MaterialStyledDialog.Builder(c)
                .setDescription(getLbl(msg))
                .setTitle(getLbl(title))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .show();
    }

    /**
     * Same dialog as showMSG, but confirming also runs initTopStories on a new CityGram.
     */
    public void showMSGTopic(String title,String msg){
        new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(msg))
                .setTitle(getLbl(title))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.infobl)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("HOCAPITO"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CityGram cg = new CityGram();
                        cg.initTopStories();
                    }
                })
                .show();
    }

    public void showDone(String title, final String msg){
        new MaterialStyledDialog.Builder(ma)
                .setDescription(getLbl(msg))
                .setTitle(getLbl(title))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.done)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText(getLbl("OK"))
                .show();
    }


    /**
     * True when the active network is connected. A network that is not connected counts only when
     * checkRoaming is true and it is roaming. With no active network the result is false, as it is
     * for a roaming, unconnected network with checkRoaming false.
     */
    public static boolean hasConnectivity(Context context, boolean checkRoaming){

        boolean hasConnectivity = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if(activeNetwork!=null){
            if(activeNetwork.isConnected()){
                hasConnectivity = true;
            }else{
                if(checkRoaming && activeNetwork.isRoaming()){
                    hasConnectivity = true;
                }
            }
        }
        return hasConnectivity;
    }


    /**
     * Stores the id under both Username and id. The cached u is not touched, so a user already
     * cached by getUserLogged is still returned after this call.
     */
    public void saveDataUtente(User user2save){
        SharedPreferences pref = ma.getSharedPreferences(
                "UserLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Username",user2save.id);
        editor.putString("id", user2save.id);
        editor.putString("email", user2save.email);
        editor.putString("nome", user2save.nome);
        editor.putString("role", user2save.role);
        editor.putString("token", user2save.token);
        editor.putString("cognome", user2save.cognome);
        editor.putString("phone", user2save.phone);
        editor.commit();
    }

    /**
     * Parses a day-month-year string with time and returns weekday, day, abbreviated month and
     * year in the device locale, so the time is dropped; unparseable input returns an empty
     * string.
     */
    public static String getDataUmana(String data){

        try{

            //struttura della data in italiano stile GG-MM-AAAA hh:mm
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm", Locale.getDefault());

            Date dataFormattataGiusto = sdf.parse(data);
            SimpleDateFormat sdfi = new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault());

            data = sdfi.format(dataFormattataGiusto);
        }catch (Exception ex){

            data = "";
            Log.i("APPCORE" ,"ERROR:"+ex.getMessage()+" "+ex.getStackTrace());
        }

        return data;

    }

    /**
     * Same conversion with a caller-supplied input pattern; an invalid pattern or a string that
     * does not fit it also yields an empty string.
     */
    public static String getDataUmana(String data,String formato){

        try{

            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());

            Date dataFormattataGiusto = sdf.parse(data);
            SimpleDateFormat sdfi = new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault());

            data = sdfi.format(dataFormattataGiusto);
        }catch (Exception ex){

            data = "";
            Log.i("APPCORE" ,"ERROR:"+ex.getMessage()+" "+ex.getStackTrace());
        }

        return data;

    }


    /**
     * Returns the cached user when present. Otherwise it rebuilds one from preferences, treating a
     * non-empty token as logged in and caching the result. An empty or absent token returns null
     * and caches nothing.
     */
    public User getUserLogged(){

        if(u!=null){
            return u;
        }

        SharedPreferences prefs = ma.getSharedPreferences(
                "UserLogged", Context.MODE_PRIVATE);
        String nome = prefs.getString("nome", "");
        String id = prefs.getString("id", "");
        String email = prefs.getString("email", "");
        String role = prefs.getString("role", "");
        String token = prefs.getString("token", "");
        String cognome = prefs.getString("cognome", "");
        String phone = prefs.getString("phone", "");
        if(!token.equals("") && !token.equals(null)){
            Log.i("APPDEBUG", "LOGGATO");
            User u = new User();
            u.initData(id,nome,email,token,role,phone,cognome);
            this.u = u;
            return u;
        }else{
            return null;
        }

    }



    /**
     * The matrix zeroes the first four columns of the red, green and blue rows, so those channels
     * come only from the offset column, while the 1 in the alpha row keeps each pixel's alpha. The
     * drawable is tinted in place and the same object returned. Color.parseColor throws for
     * strings it cannot read.
     */
    public Drawable fillColor(String newColor, Drawable d) {
        float a = 1.0f;
        int i = Color.parseColor(newColor);
        float r = ((i & 0xFF0000) / 0xFFFF);
        float g = ((i & 0xFF00) / 0xFF);
        float b = (i & 0xFF);
        float mat[] ={0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, a, 0};
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(mat);
        d.setColorFilter(cmcf);
        return d;
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap for a map marker. The
     * drawable must report a positive width and height, because createBitmap rejects zero or
     * negative sizes. Its bounds are reset as a side effect.
     */
    public BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable){
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
