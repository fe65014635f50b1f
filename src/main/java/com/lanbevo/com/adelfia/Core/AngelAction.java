/*
 * Serializable record pairing an id, a type, a name and an int image.
 */
package com.lanbevo.com.adelfia.Core;

import java.io.Serializable;

public class AngelAction implements Serializable {
    public int id;
    public String type;
    public String name;
    public int img;
}
