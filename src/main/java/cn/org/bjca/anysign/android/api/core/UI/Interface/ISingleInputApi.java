package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;

/**
 * A single-signature pad: shows itself, reports to its confirm listener, and gives the written
 * signature, fitted into the signature box times the given scale.
 */
public interface ISingleInputApi {
    void adjustViewDip();

    void setOnConfirmListener(OnConfirmListener listener);

    void showSignatureDialog() throws Throwable;

    View getMySingleView();

    View getDoodleView();

    boolean isDrawn();

    void clearDrawing();

    void confirm();

    void cancel();

    void dismiss();

    void destroy();

    Bitmap getOrignalSignature() throws Throwable;

    Bitmap scaleSignature(float scale) throws Throwable;

    Bitmap superSignScaleSignature(float scale) throws Throwable;
}
