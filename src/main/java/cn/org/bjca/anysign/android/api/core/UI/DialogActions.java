package cn.org.bjca.anysign.android.api.core.UI;

/**
 * What pad dialogs tell their pads.
 */
public interface DialogActions {
    /** The dialog has closed. */
    interface DialogCloseListener {
        void onTriggered();
    }
}
