package com.selmeza.sinaga2.Utilities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Declared only so it can be named as the scanner activity; it adds no behaviour of its own.
 */
public class CaptureActivityPortrait extends CaptureActivity {
    /*
     * subclass of the CaptureActivity, used to force the scanner layout to portrait
     * */
}
