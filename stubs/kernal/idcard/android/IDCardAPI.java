// Stand-in for the native ID-document recogniser behind the Kernal ID-card scan screen (a vendor
// .so not to be had). It reads no document, so every image is answered "nothing found".
package kernal.idcard.android;

public class IDCardAPI {
    /**
     * Reads the document of type mainId/subId (flag 1: ID-card front, 2: back) in the picture at
     * fullPath. On success returns 0, appends "label:value,…" to result and writes the cropped
     * document to cropPath and the portrait to headPath; otherwise returns an error code.
     */
    public int RecognizeImage(String fullPath, String cropPath, String headPath, int mainId, int subId, int flag,
                              StringBuilder result) {
        return 1;
    }
}
