/*
 * Plain holder of a typed name, two string values and an icon.
 */
package com.lanbevo.com.adelfia.Core;

import android.graphics.drawable.Drawable;

public class ActionUser {
    public String type = "";
    public String name = "";
    public String valueString = "";
    public String value = "";
    public Drawable icon;
}
