/*
 * Holds one notification record built from the server's JSON: its id, nip, judul and detail
 * strings are set once in the constructor and read through getters by the notification list
 * adapter.
 */
package com.selmeza.sinaga2.Notif;

//Memproses nilai yang masuk dari backend
public class ListItemNotif {
    private String id;
    private String nip;
    private String judul;
    private String detail;

    public ListItemNotif(String id, String nip, String judul, String detail) {
        this.id = id;
        this.nip = nip;
        this.judul = judul;
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    public String getNip() {
        return nip;
    }

    public String getJudul() {
        return judul;
    }

    public String getDetail() {
        return detail;
    }
}
