/*
 * Camera agent built on BaseCameraAgent with the given preview. It adds no behaviour of its own.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

final class CameraAgent extends BaseCameraAgent {
    private BJCAAnySignBjcaSingleInputApiNew api;

    CameraAgent(BJCAAnySignBjcaSingleInputApiNew api, Preview preview) {
        super(preview);
    }
}
