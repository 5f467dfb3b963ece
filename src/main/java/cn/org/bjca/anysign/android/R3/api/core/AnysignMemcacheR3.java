package cn.org.bjca.anysign.android.R3.api.core;

/**
 * The carrier of a batch request: SignatureCore.getBatchUploadDataGram sends one request per
 * document of the session on its behalf.
 */
public class AnysignMemcacheR3 {
}
