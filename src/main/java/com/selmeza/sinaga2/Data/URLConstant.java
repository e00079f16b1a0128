/*
 * Holds shared constant strings and codes for the app: preference key names, package names,
 * version-check addresses and REST endpoint URLs. Most endpoint URLs are built once, when the
 * class initializes, by appending a path to one of two base URLs that JVM system properties can
 * override.
 */
package com.selmeza.sinaga2.Data;

public class URLConstant {

    public static final String loginPref = "login";
    public static final String jkPref = "gender";
    public static final String posisiPref = "posisi";
    public static final String waktuSparePref = "waktu";
    public static final String blokpaketPref = "blokpaket";

    public static final String packageOldSinaga = "com.selmeza.sinaga";
    public static final String packageSinagaBaru = "com.selmeza.sinaga2";

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * These two version-check addresses are complete literals, so neither system property below
     * changes them.
     */
    public static final String cekVersiManual = "https://app.example/version_mobile";
    public static final String cekVersiManualTmmk = "https://srv.example/bkd_asigam/version_mobile";

    /**
     * Read once when the class initializes, and the endpoint constants below copy the value at
     * that moment, so setting the property or this field later does not change them. Both bases
     * must end with a slash, because paths are appended directly.
     */
    private static String url_main = System.getProperty("sinaga.url_main", "https://srv.example/mobile1/api/");
    private static String url_main_baru = System.getProperty("sinaga.url_main_baru", "https://srv.example/bkd_asigam/api/");

    /**
     * The NTP host (host or host:port) that TrueTime asks for the time.
     */
    public static final String ntpHost = System.getProperty("sinaga.ntp_host", "time.google.com");

    public static final String login = url_main + "login";
    public static final String profil = url_main + "profil";
    public static final String getKinerja = url_main + "kinerja";
    public static final String getJadwal = url_main + "realtime";
    public static final String getKoordinat = url_main + "koordinat";
    public static final String getKoordinatBaru = url_main + "koordinata";
    public static final String getNotif = url_main + "notification";
    public static final String registerAkun = url_main + "register";
    public static final String resetPassword = url_main + "forgot";
    public static final String ubahPassword = url_main + "password";
    public static final String tapAbsenOnline = url_main + "presensi";
    public static final String allLink = url_main + "link";
    public static final String getSKPDashboard = url_main + "skp";
    public static final String getWaktuBKD = url_main + "gettime";

    //=====BARU===============

    public static final String postDataPresensi = url_main_baru + "data_presensi/add";

    public static final String getBlockPackage = url_main_baru + "block_package/get";

    public static final String getStatusMenu = url_main_baru + "block_package/status_menu";

    public static final String cekDeviceNip = url_main_baru + "perangkat/cek_device_id";

    public static final String validasiDeviceNip = url_main_baru + "perangkat/validasi_nip_device";

    public static final String dataPangkat = url_main_baru + "perangkat/get_pangkat";

    public static final String perangkatLogout = url_main_baru + "perangkat/logout";

    public static final String cekStatusCutiWfh = url_main_baru + "check/status";

    public static final String getKalkulasiPresensi = url_main_baru + "check/presensi";

    /**
     * Unlike the other endpoints, these two are bare path segments with no base prepended.
     */
    public static final String simpanKoordinat = "savekoordinat";

    public static final String saveBlokPaket = "savepaketblok";


}
