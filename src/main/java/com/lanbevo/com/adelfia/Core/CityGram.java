/*
 * Client for the app's backend and for Firebase Messaging. Most methods post form parameters, with
 * an "action" name, to Utility.mem().urlService. They parse the JSON array that comes back and
 * either write shared state on Utility.mem() or call back into the MainActivity held in its ma
 * field. Replies arrive in callbacks after the method has returned. loadLabels chains the start-up
 * work: once labels are stored it builds the hamburger menu, the bottom menu and the top stories
 * list, and the bottom menu reply triggers firstStart. doLogin saves the user through
 * saveDataUtente; initTopStories and registerTopic later read that user's token.
 */
package com.lanbevo.com.adelfia.Core;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.MainActivity;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.CircleTransform;
import com.lanbevo.com.adelfia.Service.FarmaciaTurno.FarmaciaFragment;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class CityGram {

    /**
     * Fetches the current location's record and stores its logo URL and coordinates on
     * Utility.mem(). Every array entry overwrites the same fields, so with several entries the
     * last one's values and logo remain.
     */
    public void loadLocation() {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        // The connectivity check above only shows a message; this request is sent either way, here
        // and in the other methods that repeat the check.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "getLocation");
        params.add("IDLocation", Utility.mem().location);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU LOC", responseString);
                try {
                    JSONArray locations = new JSONArray(responseString);
                    for (int i=0; i < locations.length(); i++) {

                        // The logo view is looked up on the activity held by Utility.mem(), not
                        // passed in.
                        ImageView logo = Utility.mem().ma.findViewById(R.id.imageViewLogo);
                        String imageUrl = locations.getJSONObject(i).getString("ImageUrl");

                        Utility.mem().logoUrl = imageUrl;
                        Log.i("GINGU POS", "LAT - LON:"+locations.getJSONObject(i).getString("Lat")+", "+locations.getJSONObject(i).getString("Lon"));

                        // Lat and Lon are stored as the strings the service sent; they are not
                        // parsed into numbers.
                        Utility.mem().lat = locations.getJSONObject(i).getString("Lat");
                        Utility.mem().lon = locations.getJSONObject(i).getString("Lon");

                        // ImageUrl is relative, so baseURLimage is put in front. The placeholder
                        // shows until the load finishes; the bitmap is resized and center-cropped
                        // to 80x80 and then passed through CircleTransform.
                        Picasso.get()
                                .load(Utility.mem().baseURLimage + imageUrl)
                                .placeholder(R.drawable.campana)
                                .resize(80,80)
                                .transform(new CircleTransform())
                                .centerCrop()
                                .into(logo);
                    }
                } catch (Exception e) {
                    // A JSON error ends the loop, and values written from earlier entries stay in
                    // place.
                    Log.i("ERRORE loadLabels", e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU LOC", "ERROR");
            }
        });
    }

    /**
     * Subscribes the device to the general "citygram" topic and, when a location is set, to a
     * per-location topic; with location "12" that topic is "citygram_location_12". Results are
     * only logged.
     */
    public void sistemaTopicFB() {
        FirebaseMessaging.getInstance().subscribeToTopic("citygram")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "FIREBASE CITYGRAM TOPIC OK";
                        if (!task.isSuccessful()) {
                            msg = "ERROR FIREBASE CITYGRAM TOPIC OK";
                        }
                        Log.i("FIREBASE CITYGRAM", msg);
                    }
                });

        // Skipped when location is empty, so no topic named just "citygram_location_" is
        // requested.
        if (!Utility.mem().location.equals("")) {
            FirebaseMessaging.getInstance().subscribeToTopic("citygram_location_" + Utility.mem().location)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "FIREBASE TOPIC OK:citygram_location_" + Utility.mem().location;
                            if (!task.isSuccessful()) {
                                msg = "ERROR FIREBASE LOCATION TOPIC OK";
                            }
                            Log.i("FIREBASE CITYGRAM", msg);
                        }
                    });
        }
    }


    /**
     * Downloads every label for the current language and location into Utility.mem().labels. It
     * then builds both menus and the top stories list. The menus are started here, after the
     * labels, because initMenu resolves item names through getLbl.
     */
    public void loadLabels() {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "getAllLabel");
        params.add("IDLang", Utility.mem().lang);
        params.add("IDLocation", Utility.mem().location);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);
                // Cleared before parsing: a malformed reply leaves the list empty, or holding only
                // the entries parsed before the error.
                Utility.mem().labels.clear();
                try {
                    JSONArray labels = new JSONArray(responseString);
                    for (int i=0; i < labels.length(); i++) {
                        // Each element needs string fields "code" and "value"; a missing key
                        // throws and stops the loop.
                        Label l = new Label();
                        l.code = labels.getJSONObject(i).getString("code");
                        l.value = labels.getJSONObject(i).getString("value");
                        Utility.mem().labels.add(l);
                    }
                } catch (Exception e) {
                    Log.i("ERRORE loadLabels", e.getMessage());
                }

                // Runs even when parsing failed, so the menus use whatever labels were loaded; on
                // HTTP failure none of these calls run. The hamburger and bottom requests run side
                // by side and may finish in either order.
                initMenu("HAMBURGER", Utility.mem().ma);
                initMenu("BOTTOM", Utility.mem().ma);
                initTopStories();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Subscribes to or unsubscribes from a Firebase topic by name without waiting for the result;
     * the log line records only the request. addRemove is unboxed, so it must not be null.
     */
    public void refreshFirebaseTopic(String topicFB, Boolean addRemove) {
        if (addRemove)
            FirebaseMessaging.getInstance().subscribeToTopic(topicFB);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicFB);

        Log.i("GINGU", "TOPIC:" + topicFB +" -- SUBSCRIBED:" + topicFB);
    }

    /**
     * The loadingTopStories flag stops overlapping loads: until the reply has been handled, later
     * calls do nothing. With no user logged in the flag stays set until changePosBottom clears it.
     */
    public void initTopStories() {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        if(!Utility.mem().loadingTopStories) {
            Utility.mem().loadingTopStories = true;

            // A fixed first entry with id -1 and the ISCRIVITIALTOPIC label is added on every
            // load, before the login check and whatever its outcome.
            Utility.mem().ma.addTopStoriesMenu(-1, Utility.mem().getLbl("ISCRIVITIALTOPIC"), "#cccccc", "#000000", true, 0, "");

            //QUINDI INTERROGO IL SERVIZIO SOLO SE SONO ANCHE LOGGATO
            if ((Utility.mem().getUserLogged() != null) && !Utility.mem().getUserLogged().token.equals("")) {
                // Reached only with a logged user whose token is non-empty; that token is sent
                // with the request. Each element of the reply is read with an isRegistered flag.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                params.add("action", "getTopicList");
                params.add("IDLocation", Utility.mem().location);
                params.add("token", Utility.mem().getUserLogged().token);
                params.add("onlyMine", "0");
                client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("GINGU", "FATTOOO TOP STORIES");
                        try {
                            JSONArray topics = new JSONArray(responseString);

                            for (int i = 0; i < topics.length(); i++) {
                                // isRegistered 1 adds the topic to the menu with its
                                // CountNotification; any other value counts as not registered.
                                // When allineaTopicFB is set, Firebase subscriptions are also
                                // aligned to the server. For example, IDTopic 7 with isRegistered
                                // 1 subscribes to "topic_7", and with 0 unsubscribes from it.
                                int isReg = topics.getJSONObject(i).getInt("isRegistered");
                                int idTopic = topics.getJSONObject(i).getInt("IDTopic");
                                if (isReg == 1) {
                                    String topicName = topics.getJSONObject(i).getString("TopicName");
                                    String colorBg = topics.getJSONObject(i).getString("BgColor");
                                    String imageUrl = topics.getJSONObject(i).getString("ImageUrl");
                                    int countNotification = topics.getJSONObject(i).getInt("CountNotification");

                                    Utility.mem().ma.addTopStoriesMenu(idTopic, topicName, "#000000", colorBg, false, countNotification, imageUrl);

                                    if (Utility.mem().allineaTopicFB == true) {
                                        refreshFirebaseTopic("topic_" + idTopic, true);
                                    }
                                } else {
                                    if (Utility.mem().allineaTopicFB == true) {
                                        refreshFirebaseTopic("topic_" + idTopic, false);
                                    }
                                }
                            }


                            // allineaTopicFB is cleared only after the whole list parses; an
                            // exception leaves it set.
                            Utility.mem().allineaTopicFB = false;
                        } catch (Exception e) {
                            Log.i("ERRORE loadLabels", e.getMessage());
                        }
                        // Reset here and in onFailure, so the next call can load again, including
                        // after a parse error.
                        Utility.mem().loadingTopStories = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utility.mem().loadingTopStories = false;
                        Log.i("GINGU", "ERROR");
                    }
                });
            }
        }
    }

    /**
     * Tells the service to register ("1") or unregister ("0") the logged user for a topic; the
     * reply is only logged. Callers must have a user logged in, because the token is read straight
     * from getUserLogged().
     */
    private void registerTopic(Topic topic, Boolean addRemove) {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        Log.i("GINGU", "SONO QUI:"+topic.id+"....."
                +Utility.mem().location+".....");


        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "registerTopic");
        params.add("IDTopic", topic.id);
        params.add("IDLocation", Utility.mem().location);
        params.add("token", Utility.mem().getUserLogged().token);
        if (addRemove) {
            params.add("register", "1");
        } else {
            params.add("register", "0");
        }

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "FATTOOO");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Keeps the Firebase subscription and the server registration of a topic in step. When
     * subscribing, the server is told only after Firebase reports success, so a failed
     * subscription leaves the server unchanged. When unsubscribing, the Firebase call and the
     * server call start together without waiting. Topic id "7" maps to Firebase topic "topic_7",
     * the same name initTopStories uses.
     */
    public void subscribeSwitchTopic(final Topic topic, Boolean addRemove) {
        if (addRemove) {
            Log.i("GINGU", "SOTTOSCRIVO:" + topic.id);
            Log.i("GINGU", "NAME:" + topic.name);
            FirebaseMessaging.getInstance().subscribeToTopic("topic_" + topic.id)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "FIREBASE CITYGRAM TOPIC OK";
                            if (!task.isSuccessful()) {
                                msg = "ERROR FIREBASE CITYGRAM TOPIC OK";
                            } else {
                                registerTopic(topic, true);
                            }
                            Log.i("FIREBASE CITYGRAM", msg);
                        }
                    });
        } else {
            Log.i("GINGU", "UNSUBSCRIBE:topic_" +topic.id);
            FirebaseMessaging.getInstance().unsubscribeFromTopic("topic_" + topic.id);
            registerTopic(topic, false);
        }
    }

    /**
     * Sends a new user's details and password to the service and shows the outcome. A status
     * starting with OK shows the TITLELOGINOK/LOGINOK message; otherwise the reply's "message"
     * field is shown as the error.
     */
    public void registraUtente(final User user, String pwd, View v) {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "registerUser");
        params.add("IDLocation", Utility.mem().location);
        params.add("name", user.nome);
        params.add("surname", user.cognome);
        params.add("email", user.email);
        params.add("pwd", pwd);
        params.add("phone", user.phone);
        Random r = new Random( );
        // Username is surname, then name, then a number from 10 to 299: nextInt(290) gives 0 to
        // 289, plus 10. A draw of 57 gives the suffix 67.
        params.add("username", user.cognome + user.nome + (r.nextInt(300-10) + 10));
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);
                //[{"status":"OK"
                try {
                    JSONArray replies = new JSONArray(responseString);
                    for (int i = 0; i < replies.length(); i++) {
                        String msg = replies.getJSONObject(i).getString("status");
                        // The status may carry more parts after a pipe, so only the first token is
                        // compared with OK.
                        StringTokenizer st = new StringTokenizer(msg, "|");

                        msg = st.nextToken();
                        if(msg.equals("OK")) {
                            Utility.mem().showDone("TITLELOGINOK", "LOGINOK");
                        } else {
                            msg = replies.getJSONObject(i).getString("message");
                            Utility.mem().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing "status" or "message" key, shows the
                    // ERRORLOGIN label instead.
                    Log.i("ERRORE loginUser", e.getMessage() + " " + e.getStackTrace());
                    Utility.mem().showError(Utility.mem().getLbl("ERRORLOGIN"));
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Authenticates with a username and password. On success it builds a User, saves it through
     * saveDataUtente and switches the view v to its logged-in state.
     */
    public void doLogin(final String username, String pwd, final View v) {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "loginUser");
        params.add("IDLocation", Utility.mem().location);
        params.add("username", username);
        params.add("pwd", pwd);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //[{"status":"OK"
                try {
                    JSONArray replies = new JSONArray(responseString);
                    for (int i = 0; i < replies.length(); i++) {
                        String msg = replies.getJSONObject(i).getString("status");

                        // An OK status has the form OK|token: "OK|abc" splits into "OK" and the
                        // token "abc", read below. An OK with no second part makes nextToken throw
                        // NoSuchElementException, which ends in the catch and shows
                        // ERRORLOGINUSER.
                        StringTokenizer st = new StringTokenizer(msg, "|");

                        msg = st.nextToken();
                        if(msg.equals("OK")) {
                            // The user array comes only with "OK"; a refusal carries a message.
                            JSONArray user = replies.getJSONObject(i).getJSONArray("user");
                            // Only the first element of the user array is read.
                            String role = user.getJSONObject(0).getString("Role");
                            String cognome = user.getJSONObject(0).getString("Surname");
                            // nome holds the full display name (name, a space, then surname),
                            // while cognome keeps the surname alone.
                            String nome = user.getJSONObject(0).getString("Name") + " " + user.getJSONObject(0).getString("Surname");
                            //in position 1 c'è il tocken associato all'utente
                            msg = st.nextToken();

                            User u = new User();
                            u.token = msg;
                            // The username typed at login is stored as both email and id.
                            u.email = username;
                            u.id = username;
                            u.role = role;
                            u.nome = nome;
                            u.cognome = cognome;

                            // Saved before checkUserLogged, so that its getUserLogged() check sees
                            // the new token; passing true makes it call changePosBottom(true).
                            Utility.mem().saveDataUtente(u);
                            Utility.mem().showDone("TITLELOGINOK", "LOGINOK");
                            checkUserLogged(v, true);

                        } else {
                            msg = replies.getJSONObject(i).getString("message");
                            Utility.mem().showError(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.i("ERRORE loginUser", e.getMessage());
                    Utility.mem().showError(Utility.mem().getLbl("ERRORLOGINUSER"));
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

    /**
     * Requests the drugstores for today's date at the current location and language, then hands
     * the parsed array to the fragment's buildFarmacieDiTurno. A malformed reply is only logged,
     * and the fragment is not called.
     */
    public void loadFarmacieDiTurno(final FarmaciaFragment farmacia) {
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        // The date comes from the device clock in its default time zone and is formatted as
        // zero-padded year-month-day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String data = simpleDateFormat.format(cal.getTime());
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "getDrugstores");
        params.add("IDLocation", Utility.mem().location);
        params.add("IDService", "2");
        params.add("IDLang", Utility.mem().lang);
        params.add("openDate", data);
        // ts is the current Unix time in whole seconds; 12345678 ms becomes "12345".
        params.add("ts", Long.valueOf (System.currentTimeMillis()/1000).toString());
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("FARMACIA", responseString);
                try {
                    JSONArray farmacie = new JSONArray(responseString);
                    farmacia.buildFarmacieDiTurno(farmacie);
                } catch (Exception e) {
                    Log.i("ERR farmacieDiTurno", e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });

    }


    /**
     * Shows either the logged-in panel or the anonymous panel inside v, so v must contain both
     * ids. Logged in means getUserLogged() is non-null with a non-empty token. INVISIBLE hides a
     * panel but keeps its layout space. addFrBt reaches changePosBottom only in the logged-in
     * case.
     */
    public void checkUserLogged(View v, boolean addFrBt) {
        ConstraintLayout logged = v.findViewById(R.id.constraintLogged);
        ConstraintLayout anom = v.findViewById(R.id.contraintAnom);

        if ((Utility.mem().getUserLogged() != null) && !Utility.mem().getUserLogged().token.equals("")) {
            //SONO LOGGATO
            logged.setVisibility(View.VISIBLE);
            anom.setVisibility(View.INVISIBLE);
            Utility.mem().ma.changePosBottom(addFrBt);
        } else {
            logged.setVisibility(View.INVISIBLE);
            anom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the location id, name and description from string resources, then lets the given
     * activity display them; the fields must be set before initFieldLocation runs. The resources
     * are read through Utility.mem().ma, not the ma argument, so that field must already be
     * assigned.
     */
    public void loadDataLocation(MainActivity ma) {

        Utility.mem().location = Utility.mem().ma.getString(R.string.crtLocationId);
        Utility.mem().locationName = Utility.mem().ma.getString(R.string.crtLocName);
        Utility.mem().locationDescr = Utility.mem().ma.getString(R.string.crtLocDescr);

        ma.initFieldLocation();
    }


    /**
     * Maps a service Name from getServiceList to its drawable; POI shares the areacommerciale
     * icon, and unknown names return -1. Matching is case-sensitive, and nome must be non-null.
     */
    private int getIcon(String nome) {
        if (nome.equals("RACCOLTADIFFERENZIATA")) {
            return R.drawable.raccolta;
        }
        if (nome.equals("ASSOCIAZIONI")) {
            return R.drawable.associazioni;
        }
        if (nome.equals("EVENTI")) {
            return R.drawable.eventi;
        }
        if (nome.equals("FARMACIATURNO")) {
            return R.drawable.farmacia;
        }
        if (nome.equals("ALLERTAMETEO")) {
            return R.drawable.meteo;
        }
        if (nome.equals("AREACOMMERCIALE")) {
            return R.drawable.areacommerciale;
        }
        if (nome.equals("POI")) {
            return R.drawable.areacommerciale;
        }
        if (nome.equals("INFOUTILI")) {
            return R.drawable.info;
        }
        if (nome.equals("AREARISERVATA")) {
            return R.drawable.arearis;
        }
        if (nome.equals("NOTIFICATION")) {
            return R.drawable.notifiche;
        }
        if (nome.equals("HOME")) {
            return R.drawable.home;
        }
        if (nome.equals("FULLMAP")) {
            return R.drawable.mappa;
        }
        return -1;
    }

    /**
     * Loads the services of one menu section ("HAMBURGER" or "BOTTOM", as loadLabels calls it).
     * Each service is added to the activity's navigation menu with its label, its icon and, for
     * URL services, its address.
     */
    public void initMenu(String inSection, MainActivity ma) {
        //CONTROLLO CONNETTIVITà
        if(!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "getServiceList");
        params.add("IDLang", Utility.mem().lang);
        params.add("IDLocation", Utility.mem().location);
        params.add("inSection", inSection);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", responseString);
                try {

                    JSONArray services = new JSONArray(responseString);

                    for (int i=0; i < services.length(); i++) {
                        String nome = services.getJSONObject(i).getString("Name");
                        // IDService arrives as a string and is parsed here; a non-numeric value
                        // throws, and the remaining services are skipped.
                        int idService = Integer.parseInt(services.getJSONObject(i).getString("IDService"));
                        char icon;
                        String url = "";

                        //SE SI TRATTA DI UNA URL LEGGO L'INDIRIZZO DAI DETTAGLI
                        if (services.getJSONObject(i).getString("Type").equals("URL")) {
                            // URL services take their address from the Details entry named "URL";
                            // if there are several, the last one wins. The PRIVACY service's
                            // address is also kept in urlPrivacy.
                            icon = 'U';//URL
                            JSONArray details = services.getJSONObject(i).getJSONArray("Details");
                            for (int j=0; j < details.length(); j++) {
                                String parName = details.getJSONObject(j).getString("Name");
                                if (parName.equals("URL")) {
                                    url = details.getJSONObject(j).getString("Value");
                                    if (nome.equals("PRIVACY"))
                                        Utility.mem().urlPrivacy = url;
                                }
                            }
                        } else {
                            // Every non-URL type gets 'C' and an empty url.
                            icon = 'C';
                        }

                        // The icon is looked up before HOME is renamed, so HOME keeps its home
                        // drawable while its label becomes the location name passed through
                        // getLbl.
                        int ico = getIcon(nome);
                        if (nome.equals("HOME")) {
                            nome = Utility.mem().locationName;
                        }

                        // The top-level item gets the service icon and no category id; the Menu it
                        // returns is the parent for the category items below.
                        Menu firstLevel = ma.addMenuItemInNavMenuDrawer(idService, Utility.mem().getLbl(nome), null, icon, url, inSection, ico, null);

                        //con hamburger inserisco sia il menù che le sottosezioni
                        if (inSection.equals("HAMBURGER")) {
                            // Hamburger services must carry a "Category" array, or the loop
                            // aborts. Each category becomes a child item with the parent's service
                            // id, icon char and url, drawable -1 and its own IDCategory.
                            JSONArray categories = services.getJSONObject(i).getJSONArray("Category");
                            for (int x = 0; x < categories.length(); x++) {
                                String nomeCat = categories.getJSONObject(x).getString("Name");
                                String idCat = categories.getJSONObject(x).getString("IDCategory");
                                ma.addMenuItemInNavMenuDrawer(idService, Utility.mem().getLbl(nomeCat), firstLevel, icon, url, inSection, -1, idCat);
                            }
                        }
                    }
                    //Con il menù bottom lo faccio solo sull'ultima
                    if (inSection.equals("BOTTOM")) {
                        // firstStart runs after every bottom item is added; an exception earlier
                        // in the loop skips it.
                        Utility.mem().ma.firstStart();
                    }
                } catch (Exception e) {
                    Log.i("ERRORE initMenu", e.getMessage() + " " + e.getStackTrace());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
    }

}
