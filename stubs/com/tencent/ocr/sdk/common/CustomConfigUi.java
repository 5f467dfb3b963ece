// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
package com.tencent.ocr.sdk.common;

/** Look of the capture screen. The stand-in shows no screen, so it only keeps these values. */
public class CustomConfigUi {
    boolean landscape;
    boolean removeAlbum;
    boolean showTitleBar;
    String titleBarText;
    int titleColor;
    String remindDialogText;

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setRemoveAlbum(boolean removeAlbum) {
        this.removeAlbum = removeAlbum;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public void setTitleBarText(String titleBarText) {
        this.titleBarText = titleBarText;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setRemindDialogText(String remindDialogText) {
        this.remindDialogText = remindDialogText;
    }
}
