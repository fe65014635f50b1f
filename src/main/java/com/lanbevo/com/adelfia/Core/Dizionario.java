/*
 * Serializable holder of four strings, all empty by default, without methods.
 */
package com.lanbevo.com.adelfia.Core;

import java.io.Serializable;

public class Dizionario implements Serializable {
    public String nome = "";
    public String colore = "";
    public String rifiuto = "";
    public String quantoTempo = "";
}
