/*
 * Reads every setting from the shared ImagePicker instance, so that instance, imageLoader
 * included, must be configured before start(). Once PermissionUtil.checkPermission passes,
 * loadItems fills items from MediaStore and attaches the adapter; each cell tap goes through
 * toggle, which edits selected and refreshes that cell and the button count. Results leave only
 * through answer(), with either the whole selection or one camera photo.
 */
package cn.zendatec.a.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.R;
import cn.zendatec.a.camera.CameraPreviewActivity;
import cn.zendatec.a.imagepicker.utils.PermissionUtil;

import com.brileza.android.constants.Permissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The picker screen: a grid of the device's pictures (and videos, when asked), newest first.
 * Taps choose up to ImagePicker's maxCount; "确定" answers RESULT_OK with the chosen paths in
 * pick order, back answers RESULT_CANCELED. With showCamera, "拍照" answers the one new photo.
 */
public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Every path shown, image rows first and then video rows, each block sorted by DATE_ADDED
     * descending.
     */
    private final ArrayList<String> items = new ArrayList<>();
    /**
     * Paths that came from the video query; toggle uses them to tell videos from pictures.
     */
    private final HashSet<String> videos = new HashSet<>();
    /**
     * Chosen paths in tap order; this is a copy, so edits never reach the caller's imagePaths
     * list.
     */
    private ArrayList<String> selected;
    private ImagePicker picker;
    private Button btnOk;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselect);
        picker = ImagePicker.getInstance();
        selected = picker.imagePaths == null ? new ArrayList<>() : new ArrayList<>(picker.imagePaths);
        ((TextView) findViewById(R.id.tv_title)).setText(picker.title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> answer(selected));
        View camera = findViewById(R.id.tv_camera);
        camera.setVisibility(picker.showCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(v -> takePhoto());
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Runs before the items load, so the label is right even while permission is pending.
        showCount();
        if (PermissionUtil.checkPermission(this)) {
            loadItems();
        } else {
            // The permission set depends on API level 33; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is ignored and the permission is checked again; a refusal finishes
        // without setResult, so the caller sees RESULT_CANCELED.
        if (PermissionUtil.checkPermission(this)) {
            loadItems();
        } else {
            Toast.makeText(this, "没有相册权限，无法选择照片", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadItems() {
        if (picker.showImage) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        }
        if (picker.showVideo) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        // The adapter is attached only after both queries, so it never sees a half-filled list.
        recyclerView.setAdapter(new Adapter());
    }

    private void query(Uri uri, boolean video) {
        // Only the DATA column, the file path, is read; a null cursor adds nothing, and
        // try-with-resources closes it.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(cursor.getString(0));
                if (video) {
                    videos.add(cursor.getString(0));
                }
            }
        }
    }

    private void toggle(String path, int position) {
        // Unselecting is checked first, so it works even at the limit; the count limit comes next,
        // then the mixed-type rule. With maxCount 3 and 3 chosen, tapping a chosen cell frees a
        // slot, while tapping a new one only shows the toast.
        if (selected.remove(path)) {
            recyclerView.getAdapter().notifyItemChanged(position);
        } else if (selected.size() >= picker.maxCount) {
            Toast.makeText(this, "最多只能选择" + picker.maxCount + "个文件", Toast.LENGTH_SHORT).show();
        } else if (picker.singleType && !selected.isEmpty() && videos.contains(selected.get(0)) != videos.contains(path)) {
            Toast.makeText(this, "图片和视频不能同时选择", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        showCount();
    }

    private void showCount() {
        // Example: 2 chosen of maxCount 9 reads 确定(2/9); an empty selection shows the plain label.
        btnOk.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + "/" + picker.maxCount + ")");
    }

    private void takePhoto() {
        // Each photo gets a new cache file named by the current time in milliseconds.
        File file = new File(getExternalCacheDir(), "picker_" + System.currentTimeMillis() + ".jpg");
        startActivityForResult(new Intent(this, CameraPreviewActivity.class).putExtra("filePath", file.getPath()), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or the camera's error code 1 leaves the picker open; success answers only the
        // new photo, not the grid selection.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ArrayList<String> photo = new ArrayList<>();
            photo.add(data.getStringExtra("filePath"));
            answer(photo);
        }
    }

    private void answer(ArrayList<String> paths) {
        // setResult must come before finish() for the caller to receive the list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the loader's memory cache, freeing the thumbnails this grid loaded.
        picker.imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imagelist, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            String path = items.get(position);
            // Loading on every bind makes a recycled cell show its new path.
            picker.imageLoader.loadImage(holder.image, path);
            boolean chosen = selected.contains(path);
            holder.check.setChecked(chosen);
            holder.mask.setVisibility(chosen ? View.VISIBLE : View.GONE);
            // The position is read when the click happens, so notifyItemChanged targets the cell
            // that was tapped.
            holder.image.setOnClickListener(v -> toggle(path, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static holder that keeps the three views found once per inflated row.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;
        final View mask;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_item);
            check = view.findViewById(R.id.cb_item);
            mask = view.findViewById(R.id.mask);
        }
    }
}
