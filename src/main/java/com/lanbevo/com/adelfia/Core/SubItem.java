/*
 * Holds a name, empty by default, plus integer IDService and IDCategory values.
 */
package com.lanbevo.com.adelfia.Core;

public class SubItem {
    public String name = "";
    public int IDService;
    public int IDCategory;
}
