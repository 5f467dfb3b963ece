/*
 * Binds a BaseCameraAgent built on the given Preview to its owning SignatureDialog, which stays
 * reachable through the owner field.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

/**
 * Takes SignatureDialog's photo from its preview.
 */
class PreviewCameraAgent extends BaseCameraAgent {
    final SignatureDialog owner;

    PreviewCameraAgent(SignatureDialog owner, Preview preview) {
        super(preview);
        this.owner = owner;
    }
}
