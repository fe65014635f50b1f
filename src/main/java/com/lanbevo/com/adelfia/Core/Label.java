/*
 * Code-value pair; CityGram.loadLabels fills these from the service's label list.
 */
package com.lanbevo.com.adelfia.Core;

public class Label {
    public String code;
    public String value;
}
