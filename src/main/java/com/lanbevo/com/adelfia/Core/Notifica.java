/*
 * Notification fields stored as strings, plus an initially empty list of related Topic objects.
 */
package com.lanbevo.com.adelfia.Core;

import java.util.ArrayList;
import java.util.List;

public class Notifica {
    public String id;
    public String title;
    public String description;
    public String image;
    public String dataOra;
    public String colorBg;
    public List<Topic> topicObj =new ArrayList<Topic>();
}
