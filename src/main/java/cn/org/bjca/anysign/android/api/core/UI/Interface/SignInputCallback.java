package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Marks a pad that takes signature input in this component's own dialogs.
 */
public interface SignInputCallback {
}
