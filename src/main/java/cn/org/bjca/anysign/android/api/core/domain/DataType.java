package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Encodings of evidence and data items: images, sounds and videos.
 */
public enum DataType {
    IMAGE_JPEG,
    IMAGE_GIF,
    IMAGE_PNG,
    MEDIA_AU,
    MEDIA_AIFF,
    MEDIA_WAVE,
    MEDIA_MIDI,
    MEDIA_MP4,
    MEDIA_M4V,
    MEDIA_3G2,
    MEDIA_3GP2,
    MEDIA_3GP,
    MEDIA_3GPP
}
