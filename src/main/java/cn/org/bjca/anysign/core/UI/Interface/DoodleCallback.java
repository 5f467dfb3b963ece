package cn.org.bjca.anysign.core.UI.Interface;

/**
 * A pad that may animate its appearance.
 */
public interface DoodleCallback {
    void setAnimation(int animCode);
}
