/*
 * User data as strings, all empty by default; doLogin fills them, and a non-empty token marks a
 * logged user. initData sets every field in one call, and registrati hands this user and the
 * password to a new CityGram's registraUtente.
 */
package com.lanbevo.com.adelfia.Core;

import android.view.View;

public class User {
    public String id = "";
    public String email = "";
    public String nome = "";
    public String cognome = "";
    public String phone = "";
    public String token = "";
    public String role = "";

    public void initData(String id, String nome, String email, String token, String role, String phone, String cognome) {
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.token = token;
        this.role = role;
        this.phone = phone;
        this.cognome = cognome;
    }
    public void registrati(String pwd, View v) {
        CityGram c = new CityGram();
        c.registraUtente(this, pwd, v);
    }
}
