/*
 * Serializable collection-day record whose fields all start empty, so unset values are never null.
 */
package com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata;

import java.io.Serializable;

public class GiornoRaccolta implements Serializable {
    public String giorno = "";
    public String colore = "";
    public String colore2 = "";
    public String testo = "";
    public String rifiuto = "";
    public String giornoDescr = "";
}
