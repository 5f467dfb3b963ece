package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.core.bean.Evidence;
import cn.org.bjca.anysign.android.api.core.domain.BioType;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Biometric data of one signature: the handwriting track (Script) and photo, sound and video
 * evidence.
 */
public class BioFeature {
    /**
     * The handwriting track: pen colour, canvas size, point count and the encoded points.
     */
    public static class Script {
        @Expose
        public String Color;
        @Expose
        public int Width;
        @Expose
        public int Height;
        @Expose
        public int Count;
        @Expose
        public String Data;
    }

    @Expose
    public Script Script;
    @Expose
    public ArrayList<Evidence> Photos = new ArrayList<>();
    @Expose
    public ArrayList<Evidence> Sounds = new ArrayList<>();
    @Expose
    public ArrayList<Evidence> Videos = new ArrayList<>();

    public void addPhotoEvidence(int id, String content, BioType type, String mimeType) {
        Photos.add(new Evidence(id, type.name(), mimeType, content));
    }

    public void addSoundEvidence(int id, String content, BioType type, String mimeType) {
        Sounds.add(new Evidence(id, type.name(), mimeType, content));
    }

    public void addVideoEvidence(int id, String content, BioType type, String mimeType) {
        Videos.add(new Evidence(id, type.name(), mimeType, content));
    }
}
