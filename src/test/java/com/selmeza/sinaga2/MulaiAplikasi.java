package com.selmeza.sinaga2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmeza.sinaga2.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README, not a test: starts the stub server, launches the app's launcher
 * under Robolectric against it and prints the texts the screen shows (a field's hint in brackets).
 */
@RunWith(RobolectricTestRunner.class)
public class MulaiAplikasi {

    @Test
    public void mulai() throws Exception {
        Uji.jalankanServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        tampilkan(activity.getWindow().getDecorView());
    }

    private static void tampilkan(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView teks = (TextView) view;
            System.out.println(teks.length() > 0 ? teks.getText() : "[" + teks.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tampilkan(((ViewGroup) view).getChildAt(i));
        }
    }
}
