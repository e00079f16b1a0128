/*
 * Immutable row model for one attendance location; all five values stay raw strings, read through
 * getters and parsed only by the adapters.
 */
package com.selmeza.sinaga2.TapPresensi;

public class ListItemTapPresensi {
    private String id;
    private String name;
    /**
     * The text "null" means no coordinate; otherwise it is read as "lat,lng" before any '#'.
     */
    private String koordinat;
    private String radius;
    private String status;

    public ListItemTapPresensi(String id, String name, String koordinat, String radius, String status) {
        this.id = id;
        this.name = name;
        this.koordinat = koordinat;
        this.radius = radius;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKoordinat() {
        return koordinat;
    }

    public String getRadius() {
        return radius;
    }

    public String getStatus() {
        return status;
    }
}
