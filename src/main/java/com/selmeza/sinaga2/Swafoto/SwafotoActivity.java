package com.selmeza.sinaga2.Swafoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selmeza.sinaga2.PictureSwa.PicturswaActivity;

/**
 * Takes the selfie with the device's camera and hands it to PicturswaActivity through the static
 * bitmap, together with the location extras this screen was opened with.
 */
public class SwafotoActivity extends AppCompatActivity {

    public static Bitmap bitmap;
    private static final int REQUEST_KAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_KAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_KAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
            Intent intent = new Intent(this, PicturswaActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }
}
