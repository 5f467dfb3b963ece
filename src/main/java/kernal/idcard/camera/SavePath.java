package kernal.idcard.camera;

/**
 * Where the ID-card scan screen writes its pictures.
 */
public interface SavePath {
    String getFullPicPath();

    String getCropPicPath();

    String getHeadPicPath();

    String getThaiCodePath();
}
