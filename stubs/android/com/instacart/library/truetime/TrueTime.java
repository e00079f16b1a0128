/*
 * Stand-in for the TrueTime library (com.instacart.library.truetime), which no registry here
 * serves. initialize() asks the NTP host (host or host:port) for the time through commons-net's
 * SNTP client and keeps it together with the device's elapsed time at that moment; now() adds the
 * time elapsed since, and throws IllegalStateException until initialize() has succeeded.
 */
package com.instacart.library.truetime;

import android.os.SystemClock;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();
    private static long waktuNtp, elapsedSaatNtp;
    private static boolean initialized = false;

    private String ntpHost = "time.google.com";

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public void initialize() throws IOException {
        String[] hostPort = ntpHost.split(":");
        int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 123;
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(5000);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(hostPort[0]), port);
            info.computeDetails();
            long offset = info.getOffset() == null ? 0 : info.getOffset();
            synchronized (TrueTime.class) {
                waktuNtp = System.currentTimeMillis() + offset;
                elapsedSaatNtp = SystemClock.elapsedRealtime();
                initialized = true;
            }
        } finally {
            client.close();
        }
    }

    public static synchronized Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date(waktuNtp + SystemClock.elapsedRealtime() - elapsedSaatNtp);
    }
}
