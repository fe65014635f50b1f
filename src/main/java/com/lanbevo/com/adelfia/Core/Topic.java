/*
 * Serializable topic record of strings; CityGram turns id into Firebase topic names such as
 * "topic_7".
 */
package com.lanbevo.com.adelfia.Core;

import java.io.Serializable;

public class Topic implements Serializable {
    public String id = "";
    public String name = "";
    public String isRegistered = "1";

    public String colorBg = "";
    public String colorTxt = "";
    public String img = "";
    public String descr = "";
    public String isAdmin = "1";
}
