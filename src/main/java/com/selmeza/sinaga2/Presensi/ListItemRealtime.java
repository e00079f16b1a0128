/*
 * Holds one day of attendance parsed from a schedule response: year, month, day, check-in,
 * check-out and status, all kept as the strings the server sent.
 */
package com.selmeza.sinaga2.Presensi;

public class ListItemRealtime {
    /**
     * Values are never parsed or validated here; RVPresensi shows them exactly as stored.
     */
    private String tahun, bulan, tanggal, masuk, pulang, status;

    public ListItemRealtime(String tahun, String bulan, String tanggal, String masuk, String pulang, String status) {
        this.tahun = tahun;
        this.bulan = bulan;
        this.tanggal = tanggal;
        this.masuk = masuk;
        this.pulang = pulang;
        this.status = status;
    }

    public String getTahun() {
        return tahun;
    }

    public String getBulan() {
        return bulan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getMasuk() {
        return masuk;
    }

    public String getPulang() {
        return pulang;
    }

    public String getStatus() {
        return status;
    }
}
