/*
 * Shows a message, a progress bar and a percent label in a dialog. newInstance stores the message
 * and theme in the arguments, and onCreateDialog builds the dialog from them. Progress and the
 * cancel flag are kept in fields so they can be set before the dialog exists; progress is replayed
 * at build time, while the cancel flag is read only then.
 */
package cn.zendatec.a.widget.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendatec.a.R;

/**
 * A progress dialog with a message and a percentage.
 */
public class VideoWorkProgressFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_THEME = "theme";

    private ProgressBar progressBar;
    private TextView txtProgress;
    private TextView txtMessage;
    private boolean canCancel = true;
    private int progress;

    public static VideoWorkProgressFragment newInstance(String message, int themeResId) {
        VideoWorkProgressFragment fragment = new VideoWorkProgressFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_THEME, themeResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments from newInstance; a fragment made with the bare constructor has none
        // and fails here.
        Dialog dialog = new Dialog(getActivity(), getArguments().getInt(KEY_THEME));
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_work_progress, null);
        txtMessage = view.findViewById(R.id.txt_message);
        txtMessage.setText(getArguments().getString(KEY_MESSAGE));
        progressBar = view.findViewById(R.id.progress_bar);
        txtProgress = view.findViewById(R.id.txt_progress);
        dialog.setContentView(view);
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);
        // The fragment copies its own flag onto the dialog after creation, so it must be set too
        // or it would undo the two lines above.
        setCancelable(canCancel);
        setProgress(progress);
        return dialog;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setMessage(String message) {
        // Also stored in the arguments, so a dialog rebuilt later shows the latest message.
        getArguments().putString(KEY_MESSAGE, message);
        if (txtMessage != null) {
            txtMessage.setText(message);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            txtProgress.setText(progress + "%");
        }
    }

    /** Closes the dialog even when its state was already saved. */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
