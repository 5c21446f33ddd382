// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (the "barcodescanner" library, not
// served by any registry): a plain View with no camera and no decoding, so QrScanActivity runs.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;

import com.google.zxing.Result;

public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Empty here, unlike the library, which opens the camera.
     */
    public void startCamera() {
    }

    public void stopCamera() {
    }
}
