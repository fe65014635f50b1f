/*
 * Main screen of the app. In onCreate it installs a default font through ViewPump and Calligraphy,
 * sets up the toolbar and drawer, loads location, labels and Firebase topics through CityGram, and
 * handles any launching intent. Afterwards it hosts one fragment at a time in content_frame,
 * picked from the navigation drawer or the bottom bar. Public methods build drawer entries, bottom
 * entries and the top-stories strip at runtime. Drawer submenu entries are recorded in subitems,
 * which is later searched to find the category an entry belongs to. Each selection also re-anchors
 * the top of content_frame, either to the parent (covering the strip) or to R.id.view.
 */
package com.lanbevo.com.adelfia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.SubItem;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.AngelArea.AngelHomeActivity;
import com.lanbevo.com.adelfia.Service.AreaCommerciale.AreaCommercialeFragment;
import com.lanbevo.com.adelfia.Service.AreaRiservata.AreaRiservataFragment;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Eventi.EventiFragment;
import com.lanbevo.com.adelfia.Service.FarmaciaTurno.FarmaciaFragment;
import com.lanbevo.com.adelfia.Service.FullMap.FullMapFragment;
import com.lanbevo.com.adelfia.Service.Home.HomeFragment;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.InfoUtili.InfoUtiliFragment;
import com.lanbevo.com.adelfia.Service.Meteo.MeteoFragment;
import com.lanbevo.com.adelfia.Service.Notifiche.NotificationFragment;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;
import com.lanbevo.com.adelfia.Service.POI.POIFragment;
import com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata.CalendarioRaccoltaFragment;
import com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata.CercaFragment;
import com.lanbevo.com.adelfia.Service.SearchActivity;
import com.lanbevo.com.adelfia.Service.SimpleScannerActivity;
import com.lanbevo.com.adelfia.Service.Url.UrlFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * One record per drawer entry added into a non-null submenu by addMenuItemInNavMenuDrawer,
     * holding its title, service id and parsed category. getIDCategoryFromName reads it. The list
     * is only appended to and never cleared, so adding the same entry twice leaves duplicates, and
     * the lookup returns the first one.
     */
    private List<SubItem> subitems = new ArrayList<>();


    /**
     * Order matters here: the font interceptor is installed before the layout is inflated,
     * Firebase is initialized before topics are set up, and the toolbar buttons are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Installs the Calligraphy interceptor globally so views inflated afterwards get
        // Quicksand-Light as the default font, unless their fontPath attribute names another. It
        // must run before setContentView or the main layout would inflate with system fonts.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Quicksand-Light.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_main);
        // The toolbar becomes the support action bar, so later getSupportActionBar().setTitle
        // calls change this toolbar's title.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Stores this activity in Utility.mem().ma. The intents built in this class use that field
        // as their Context.
        Utility.mem().ma = this;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer. Registering it as a drawer
        // listener animates the icon, and syncState makes the icon match the drawer's current open
        // or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // A fresh CityGram instance loads the location and then the labels that getLbl calls in
        // this class read from Utility.mem().
        CityGram cg = new CityGram();
        cg.loadLocation();
        cg.loadLabels();


        // FirebaseApp.initializeApp has to run before Firebase services are used, so it comes just
        // before sistemaTopicFB.
        FirebaseApp.initializeApp(this);
        cg.sistemaTopicFB();

        // The framework calls onNewIntent only for intents delivered to an instance that is
        // already running, so the launching intent is passed through it here; a cold start opens
        // the same resource or topic as a later delivery would. A recreated activity (saved
        // state) has opened it already.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }

        // Wires the toolbar's search and QR buttons. Their views come from activity_main, so this
        // only works after setContentView.
        initSearch();
    }

    /**
     * The search button starts SearchActivity directly. The QR button goes through launchActivity,
     * so the camera permission is checked or requested before SimpleScannerActivity is started.
     */
    private void initSearch()
    {

        ImageButton bttSearch = (ImageButton)findViewById(R.id.imgBttSearch);
        bttSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Utility.mem().ma, SearchActivity.class);
                startActivity(intent);

            }
        });
        ImageButton bttQR = (ImageButton)findViewById(R.id.imgQRCode);
        bttQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(SimpleScannerActivity.class);

            }
        });
    }

    /**
     * Routes push or launch intents by their extras. ActionType "OPENRESOURCE" opens
     * DetailActivity for an ItemTimeline, and "OPENTOPIC" opens TopicActivity for a Topic; in both
     * cases the object's id is DataAction. For example, ActionType "OPENTOPIC" with DataAction
     * "42" starts TopicActivity carrying a Topic whose id is "42". Intents without extras, without
     * ActionType, or with any other ActionType do nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // getExtras returns null when the intent carries no extras, and that case is checked below
        // before any key is read.
        Bundle bundle = intent.getExtras();

        Log.i("PIETRO", "ECCOLO NEW INTENT");
        if (bundle != null) {
            Log.i("PIETRO", "ECCOLO NEW INTENT EXTRA");
            if (bundle.containsKey("ActionType")) {
                String actionType = bundle.getString("ActionType");
                if (actionType.equals("OPENRESOURCE")) {
                    if (bundle.containsKey("DataAction")) {
                        String dataAction = bundle.getString("DataAction");
                        // An empty DataAction opens nothing, but the value is still logged below.
                        if (!dataAction.equals("")) {
                            ItemTimeline item = new ItemTimeline();
                            item.id = dataAction;
                            // The object goes under the AlarmClock.EXTRA_MESSAGE key, so
                            // DetailActivity must read it with that same key. TopicActivity below,
                            // and the taps in addTopStoriesMenu, use the same convention.
                            Intent newActivity = new Intent(Utility.mem().ma, DetailActivity.class);
                            newActivity.putExtra(AlarmClock.EXTRA_MESSAGE, item);
                            startActivity(newActivity);
                        }
                        Log.i("BRUNO", "HO LINTENT:" + dataAction);
                    }
                }
                else if (actionType.equals("OPENTOPIC")) {
                    if (bundle.containsKey("DataAction")) {
                        String dataAction = bundle.getString("DataAction");
                        if (!dataAction.equals("")) {
                            Log.i("BRUNO", "APROTOPIC");
                            Topic item = new Topic();
                            item.id = dataAction;
                            Intent newActivity = new Intent(Utility.mem().ma, TopicActivity.class);
                            newActivity.putExtra(AlarmClock.EXTRA_MESSAGE, item);
                            startActivity(newActivity);
                        }
                        Log.i("BRUNO", "HO LINTENT:" + dataAction);
                    }
                }

            }
        }
    }

    /**
     * Acts only when first is true. It selects the first bottom entry, clears
     * Utility.mem().loadingTopStories, and then asks a new CityGram to build the top-stories
     * strip. When first is false it only logs.
     */
    public void changePosBottom(boolean first) {
        Log.i("BRUNO", "SONO QUI");
        if (first)
        {
            firstStart();
            CityGram cg = new CityGram();
            Utility.mem().loadingTopStories = false;
            cg.initTopStories();

        }
    }

    /**
     * Finds the view of the bottom bar's first menu item and clicks it in code, so the bottom
     * bar's listener runs as if the user had tapped it. That listener is attached in
     * onCreateOptionsMenu, so the click switches fragments only after that has run. getItem(0)
     * throws if the bottom menu is still empty. This method also makes the floating button open
     * AngelHomeActivity.
     */
    public void firstStart() {
        final BottomNavigationView bottomNav = (BottomNavigationView)findViewById(R.id.menuBottom);
        View view = bottomNav.findViewById(bottomNav.getMenu().getItem(0).getItemId());
        view.performClick();

        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Utility.mem().ma, AngelHomeActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation. Without this, the font
     * setup in onCreate would have no effect on this activity.
     */
    @Override
    protected void attachBaseContext( Context newBase ) {
        Context wrappedContext = ViewPumpContextWrapper.wrap( newBase );
        super.attachBaseContext( wrappedContext );
    }

    /**
     * Appends one bubble to the top-stories strip. Each bubble is a container holding a vertical
     * column: a ringed frame with the topic image and an optional unread badge, then a lowercased
     * label. resetAll removes the existing bubbles first, so the first call of a rebuild should
     * pass true. Any exception is logged and swallowed, leaving whatever was already added.
     */
    public void addTopStoriesMenu(final int idMenu, final String nameMenu, String link, String color, boolean resetAll, int totUnread, final String imgurl) {
        try {
            Log.i("BRUNO", "CREO TOP STORIES");
            HorizontalScrollView scroll2Sx = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
            // The scroll view is looked up on every call only to hide its scrollbar. Bubbles go
            // into the topStories layout it contains.
            scroll2Sx.setHorizontalScrollBarEnabled(false);
            LinearLayout linearPointer = (LinearLayout) findViewById(R.id.topStories);
            if (resetAll) {
                linearPointer.removeAllViews();
            }
            LinearLayout linearPointerContainer = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            linearPointerContainer.setLayoutParams(params);
            linearPointerContainer.setPadding(0, 0, 0, 0);
            LinearLayout linearPointerSlideOneLevel = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            linearPointerSlideOneLevel.setLayoutParams(params1);

            linearPointerSlideOneLevel.setOrientation(LinearLayout.VERTICAL);
            linearPointerSlideOneLevel.setPadding(15, 15, 15, 15);
            FrameLayout frameCircle = new FrameLayout(this);
            FrameLayout.LayoutParams paramsFC = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameCircle.setLayoutParams(paramsFC);
            frameCircle.setPadding(10, 10, 10, 10);
            // highlighted ring when the topic has unread items
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                if (totUnread > 0)
                    frameCircle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.circle_background));
                else
                    frameCircle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.circle_background_ligth));
            } else {
                if (totUnread > 0)
                    frameCircle.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background));
                else
                    frameCircle.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_ligth));
            }

            CircleImageView img = new CircleImageView(this);
            // The avatar is 160×160 px, and Picasso resizes and center-crops to the same size. A
            // non-square source is therefore cropped, not stretched.
            FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(160, 160);
            img.setLayoutParams(paramsImg);
            Log.i("URLBRUNO", Utility.mem().baseURLimage + imgurl);
            // A normal entry with an empty imgurl gets no image at all, only the ring background.
            if (!imgurl.equals("") && idMenu != -1)
                Picasso.get().load(Utility.mem().baseURLimage + imgurl).placeholder(R.drawable.campana).resize(160,160).centerCrop().into(img);
            else if (idMenu == -1)
            {
                // idMenu -1 is the "subscribe" entry
                img.setImageResource(R.drawable.subscribe);
                // At alpha 0.2 the subscribe icon is drawn faint.
                img.setAlpha(0.2f);

            }

            // Unread badge, 50×50 px, with a start margin of 110. Inside the frame's 10 px padding
            // the image spans 10 to 170 horizontally, and the badge spans 10+110=120 to 170, so
            // their right edges line up.
            CircularTextView txtCircular = new CircularTextView(this);
            FrameLayout.LayoutParams paramsCircular = new FrameLayout.LayoutParams(50, 50);
            paramsCircular.setMarginStart(110);
            txtCircular.setLayoutParams(paramsCircular);


            txtCircular.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtCircular.setStrokeWidth(0);
            txtCircular.setSolidColor("#FF0000");
            txtCircular.setGravity(Gravity.CENTER);

            // Concatenating with "" turns the int into text, for example 3 becomes "3". The badge
            // is only attached when totUnread is above zero.
            txtCircular.setText("" + totUnread);

            // The text appearance is applied first, so the white color and 11 sp size set after it
            // override whatever that style defines.
            txtCircular.setTextAppearance(this, R.style.TextAppearance_FontPathBold);
            txtCircular.setTextColor(Color.parseColor("#FFFFFF"));
            txtCircular.setTextSize(11);
            Log.i("BRUNO", "COLORE:" + color);
            img.setBorderWidth(0);


            TextView blbl = new TextView(this);

            LinearLayout.LayoutParams paramsbLbl = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsbLbl.setMargins(0, 0, 0, 0);
            blbl.setLayoutParams(paramsbLbl);

            // getLbl(nameMenu) supplies the display text, shown in lowercase.
            blbl.setText(Utility.mem().getLbl(nameMenu).toLowerCase());
            blbl.setGravity(4);
            blbl.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            blbl.setTextAppearance(this, R.style.TextAppearance_FontPath);
            blbl.setTextSize(13);
            blbl.setTextColor(ContextCompat.getColor(this, R.color.black));
            // The image is added before the badge, so the badge draws on top of it.
            frameCircle.addView(img);
            if (totUnread>0)
                frameCircle.addView(txtCircular);

            linearPointerSlideOneLevel.addView(frameCircle);
            linearPointerSlideOneLevel.addView(blbl);
            linearPointerContainer.addView(linearPointerSlideOneLevel);
            // The new bubble goes after any existing ones, so the strip keeps the order of the
            // calls.
            linearPointer.addView(linearPointerContainer);
            linearPointer.invalidate();


            // idMenu, nameMenu and imgurl are captured by this listener, which is why they are
            // final. For example, idMenu 12 opens TopicActivity with a Topic whose id is "12",
            // carrying the same name and image path.
            linearPointerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (idMenu == -1)
                    {
                        Intent intent = new Intent( Utility.mem().ma, SearchActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(Utility.mem().ma, TopicActivity.class);
                        Topic item = new Topic();
                        item.id = "" + idMenu;
                        item.name = nameMenu;
                        item.img = imgurl;
                        intent.putExtra(AlarmClock.EXTRA_MESSAGE, item);
                        startActivity(intent);
                    }
                }
            });
            // users not logged in get a button leading to the registration tab
            if (idMenu == -1 && (Utility.mem().getUserLogged() == null || Utility.mem().getUserLogged().token.equals(""))) {
                Button btnLogin = new Button(this);
                LinearLayout.LayoutParams paramsbLogin = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsbLogin.setMargins(20, 55, 0, 0);
                btnLogin.setLayoutParams(paramsbLogin);
                btnLogin.setPadding(20, 0, 20, 0);

                btnLogin.setBackgroundColor(Color.parseColor("#f0f0f0"));
                btnLogin.setTextColor(getResources().getColorStateList(R.color.colorPrimary));

               btnLogin.setText(Utility.mem().getLbl("REGISTRATI"));

                // Registration is reached by clicking the third bottom entry (index 2) in code.
                // This throws if the bottom bar has fewer than three items.
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BottomNavigationView bottomNav = (BottomNavigationView)findViewById(R.id.menuBottom);
                        View view = bottomNav.findViewById(bottomNav.getMenu().getItem(2).getItemId());
                        view.performClick();

                    }
                });
                linearPointer.addView(btnLogin);
            }
        }
        catch(Exception e)
        {
            Log.i("BRUNO","ERRORE STORIES:"+e.getMessage()+" "+e.getStackTrace());
        }
    }

    /**
     * Adds one entry and returns the menu it went into. "HAMBURGER" adds to the drawer: to its top
     * level when subMenu is null (returning the drawer menu), or else into subMenu, recording a
     * SubItem. "BOTTOM" adds to the bottom bar and returns its menu. Any other type adds nothing
     * and returns null. idIcon -1 means no icon. content is only used for 'U' entries.
     */
    public Menu addMenuItemInNavMenuDrawer(int id_menu, final String text, Menu subMenu, char ord, final String content, final String type, int idIcon, String idCat)
    {

        if (type.equals("HAMBURGER")) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            MenuItem menuItem;
            if (subMenu == null) {
                subMenu = navigationView.getMenu();
                Log.v("BRUNO", "CREATO MENU:" + id_menu);
                menuItem = subMenu.add(0, id_menu, 0, text);
            } else {
                Log.i("BRUNO", "SUB:" + text);
                menuItem = subMenu.add(0, id_menu, 0, text);
                SubItem si = new SubItem();
                si.IDService = id_menu;
                // idCat is parsed only in the submenu branch. A non-numeric value throws
                // NumberFormatException before the item's icon and shortcut are set.
                si.IDCategory = Integer.parseInt(idCat);
                si.name = text;
                subitems.add(si);
            }
            if (idIcon != -1)
                menuItem.setIcon(idIcon);
            // The numeric shortcut carries ord, which onNavigationItemSelected logs and which
            // selects the URL behaviour below.
            menuItem.setNumericShortcut(ord);

            // items flagged 'U' open their content URL in a UrlFragment
            if (ord == 'U')
            {
                // Returning false lets the menu keep dispatching the click, so
                // onNavigationItemSelected still runs for this entry. If the id matches none of
                // its cases, it only closes the drawer and adjusts the layout, and the UrlFragment
                // stays shown.
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.v("BRUNO", "CLICCATO DIRETTO MENU:" +content);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new UrlFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("urlDestination", content);
                        fragment.setArguments(bundle);

                        // replace drops whatever fragment is in content_frame. There is no
                        // back-stack entry, so Back does not return to it.
                        fragmentTransaction.replace(R.id.content_frame, fragment);

                        fragmentTransaction.commit();
                        getSupportActionBar().setTitle(text);


                        return false;
                    }
                });
            }

            navigationView.invalidate();
        }
        else if (type.equals("BOTTOM")) {
            BottomNavigationView bottomView = (BottomNavigationView) findViewById(R.id.menuBottom);
            Menu bottomMenu = bottomView.getMenu();
            // The support BottomNavigationView accepts at most five items and throws
            // IllegalArgumentException when asked to add a sixth.
            MenuItem menuItem = bottomMenu.add(0, id_menu, 0, text);
            if (idIcon != -1)
                menuItem.setIcon(idIcon);

            bottomView.invalidate();
            subMenu = bottomMenu;
        }
        else {
            subMenu = null;
        }
        return subMenu;

    }

    /**
     * Starts clss once the camera permission is held. Otherwise the class is kept in mClss and the
     * permission is requested, and onRequestPermissionsResult starts it after a grant. A second
     * request before the answer replaces the stored class.
     */
    public void launchActivity(Class<?> clss) {
        // without the camera permission, request it first; the activity is launched once it is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
            mClss = clss;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    ZXING_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(this, clss);
            startActivity(intent);
        }
    }

    /**
     * Copies the location name and description from Utility.mem() into the two header text views.
     */
    public void initFieldLocation()
    {
        ((TextView)findViewById(R.id.txtNameLocation)).setText( Utility.mem().locationName);
        ((TextView)findViewById(R.id.txtSubtitleLocation)).setText( Utility.mem().locationDescr);
    }
    /**
     * While the drawer is open, Back only closes it. Otherwise the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Linear search for an entry matching both the title and the service id, returning its
     * category or -1. For example, with a recorded entry {name "Negozi", IDService 5, IDCategory
     * 3}, the call ("Negozi", 5) returns 3, while ("Negozi", 4) returns -1.
     */
    private int getIDCategoryFromName(String title, int idMenu)
    {
        for (int i=0;i<subitems.size();i++) {
            if (subitems.get(i).name.equals(title) && subitems.get(i).IDService == idMenu) {
                return subitems.get(i).IDCategory;
            }
        }
        return -1;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Besides inflating the menu, this also loads location data and sets the title from
        // Utility.mem().locationName. It repeats each time the options menu is created.
        CityGram cg = new CityGram();
        cg.loadDataLocation(this);
        getSupportActionBar().setTitle(Utility.mem().locationName);
        final BottomNavigationView bottomView = (BottomNavigationView)findViewById(R.id.menuBottom);
        // The bottom bar's listener is registered here, not in onCreate. Until this runs, taps and
        // firstStart's click do not switch fragments.
        bottomView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Fragment fragment = null;
                        boolean fullLayout = false;
                        HorizontalScrollView sv = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
                        View viewTop = findViewById(R.id.view);
                        Log.i("BRUNO","GOT IT!");
                        // Each known item id shows its own fragment and title. Id 10 keeps the
                        // strip visible, and the other known ids hide it and use the full layout.
                        // Unknown ids change no fragment and leave the strip visible.
                        switch (item.getItemId()) {
                            case 10:
                                getSupportActionBar().setTitle(item.getTitle());
                                sv.setVisibility(View.VISIBLE);
                                viewTop.setVisibility(View.VISIBLE);
                                fragment = new HomeFragment();
                                break;
                            case 15:
                                getSupportActionBar().setTitle(item.getTitle());
                                sv.setVisibility(View.INVISIBLE);
                                viewTop.setVisibility(View.INVISIBLE);
                                fragment = new FullMapFragment();
                                fullLayout = true;
                                break;
                            case 1:
                                getSupportActionBar().setTitle(item.getTitle());

                                sv.setVisibility(View.INVISIBLE);
                                viewTop.setVisibility(View.INVISIBLE);
                                fragment = new CalendarioRaccoltaFragment();
                                fullLayout = true;
                                break;
                            case 8:
                                getSupportActionBar().setTitle(item.getTitle());

                                sv.setVisibility(View.INVISIBLE);
                                viewTop.setVisibility(View.INVISIBLE);
                                fragment = new AreaRiservataFragment();
                                fullLayout = true;
                                break;
                            case 9:
                                getSupportActionBar().setTitle(item.getTitle());

                                sv.setVisibility(View.INVISIBLE);
                                viewTop.setVisibility(View.INVISIBLE);
                                fragment = new NotificationFragment();
                                fullLayout = true;
                                break;
                            default:
                                sv.setVisibility(View.VISIBLE);
                                viewTop.setVisibility(View.VISIBLE);
                                break;
                        }

                        if (fragment != null) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.commit();
                        }
                        FrameLayout frame = (FrameLayout)findViewById(R.id.content_frame);
                        ConstraintLayout constrMain = (ConstraintLayout)findViewById(R.id.constrTotalLayout);
                        // The constraints are cloned from the live layout, edited, and applied
                        // back, so only the top anchor of content_frame changes.
                        ConstraintSet set = new ConstraintSet();
                        set.clone(constrMain);
                        // full layout: the content covers the top stories strip
                        if (fullLayout)
                            set.connect(frame.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                        else
                        {
                            // Anchoring the frame to R.id.view's top places the content below the
                            // strip. In this case the strip is rebuilt and the floating button's
                            // visibility is refreshed.
                            set.connect(frame.getId(), ConstraintSet.TOP, R.id.view, ConstraintSet.TOP, 0);

                            CityGram cg = new CityGram();
                            cg.initTopStories();

                            checkFab();
                        }
                        set.applyTo(constrMain);
                        // Returning true lets the bottom bar mark the tapped item as selected.
                        return true;
                    }
                }
        );

        return true;
    }

    /**
     * The floating button is visible only for a logged user whose role is "angel". INVISIBLE still
     * keeps its space in the layout.
     */
    private void checkFab()
    {
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        if (Utility.mem().getUserLogged() !=null && Utility.mem().getUserLogged().role.equals("angel"))
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.INVISIBLE);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code shared by launchActivity and onRequestPermissionsResult. mClss holds the
     * activity class waiting for that answer.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;
    private Class<?> mClss;
    /**
     * Ignores other request codes. An interrupted request arrives with an empty grantResults, so
     * the length check sends it to the denial toast. A grant starts the stored class if one is
     * set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                if (ZXING_CAMERA_PERMISSION != requestCode) {
                    return;
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mClss != null) {
                        Intent intent = new Intent(this, mClss);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
                }
    }


    /**
     * Handles drawer selections by item id, replacing the fragment and choosing whether the
     * content covers the strip. Entries with ids 4 and 5 pass their category, looked up from
     * subitems, to the fragment.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.i("BRUNO", "PROVO A SELEZIONARE "+item.getItemId());
        int id = item.getItemId();
        Fragment fragment = null;
        boolean fullLayout = false;
        HorizontalScrollView sv = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
        View viewTop = findViewById(R.id.view);
        Log.v("BRUNO", "SELEZIONATO MENU:" +item.getNumericShortcut());
        switch (id) {
            case 7:
                getSupportActionBar().setTitle(item.getTitle());

                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fragment = new MeteoFragment();
                fullLayout = true;
                break;
            case 4:
                getSupportActionBar().setTitle(item.getTitle());
                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                // The category is read from subitems using the entry's title and id, so it is -1
                // when no submenu entry matches.
                fragment = new EventiFragment();
                ((EventiFragment)fragment).idCategory=getIDCategoryFromName(item.getTitle().toString(), id);
                fullLayout = true;
                break;
            case 2:
                getSupportActionBar().setTitle(item.getTitle());

                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fragment = new FarmaciaFragment();
                fullLayout = true;
                break;
            case 11:
                getSupportActionBar().setTitle(item.getTitle());

                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fragment = new POIFragment();
                fullLayout = true;
                break;
            case 1:
                getSupportActionBar().setTitle(item.getTitle());
                // category 4 is the search service, otherwise the collection calendar
                if ((getIDCategoryFromName(item.getTitle().toString(), id))== 4) {
                    fragment = new CercaFragment();
                }
                else {
                    fragment = new CalendarioRaccoltaFragment();
                    fullLayout = true;
                }
                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fullLayout = true;
                break;
            case 5:
                getSupportActionBar().setTitle(item.getTitle());
                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fragment = new AreaCommercialeFragment();
                ((AreaCommercialeFragment)fragment).idCategory=getIDCategoryFromName(item.getTitle().toString(), id);
                fullLayout = true;
                break;
            case 6:
                getSupportActionBar().setTitle(item.getTitle());

                sv.setVisibility(View.INVISIBLE);
                viewTop.setVisibility(View.INVISIBLE);
                fragment = new InfoUtiliFragment();
                fullLayout = true;
                break;
        }
        // Without a logged user, or with an empty token, the content always covers the strip,
        // whatever item was picked.
        if (Utility.mem().getUserLogged()==null || "".equals(Utility.mem().getUserLogged().token))
            fullLayout=true;
        // When no case matched, the current fragment stays, but the layout and drawer are still
        // updated below.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }

        FrameLayout frame = (FrameLayout)findViewById(R.id.content_frame);
        ConstraintLayout constrMain = (ConstraintLayout)findViewById(R.id.constrTotalLayout);
        ConstraintSet set = new ConstraintSet();
        set.clone(constrMain);
        // Same anchoring as in the bottom-bar listener, but here the strip is not rebuilt and the
        // floating button is not refreshed.
        if (fullLayout)
            set.connect(frame.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        else
            set.connect(frame.getId(), ConstraintSet.TOP, R.id.view, ConstraintSet.TOP, 0);

        set.applyTo(constrMain);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer closes after every selection, including ids with no matching case.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets the drawer show the item as selected.
        return true;
    }
}
