/*
 * A serializable action of an item: DetailActivity switches on type and uses subtitle as a phone
 * number, an email address or a URL.
 */
package com.lanbevo.com.adelfia.Service.Dettaglio;

import java.io.Serializable;

public class ActionTimeline implements Serializable {
    public String type="";
    public String title="";
    public String subtitle="";
    public String target="";
    public int icon;
    public String data="";
    public String bgColor="#000000";
    public String fontColor="#FFFFFF";

}
