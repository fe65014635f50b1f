/*
 * A serializable pair of an image URL and its title.
 */
package com.lanbevo.com.adelfia.Service.Dettaglio;

import java.io.Serializable;

public class ItemImage implements Serializable {
    public String url="";
    public String title="";
}
