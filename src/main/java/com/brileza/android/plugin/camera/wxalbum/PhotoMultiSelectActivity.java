/*
 * Lists every image file path from the MediaStore external images table and shows them in a
 * three-column grid through RecyclerAdapter. The adapter calls back clicked() after each pick or
 * unpick, which enables the OK button and shows the count against selectLimit. Pressing OK returns
 * the adapter's selectedImgPaths under "paths" with RESULT_OK. The back image finishes without
 * setting a result.
 */
package com.brileza.android.plugin.camera.wxalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.R;

import java.util.ArrayList;

public class PhotoMultiSelectActivity extends Activity implements OnItemClickListener {
    private static final String TAG = "Test " + PhotoMultiSelectActivity.class.getSimpleName();

    ImageView imgBack;
    Button btnOK;
    RecyclerView recyclerView;
    ArrayList<String> paths;
    RecyclerAdapter adapter;
    int selectLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselect);
        imgBack = findViewById(R.id.iv_back);
        btnOK = findViewById(R.id.btn_ok);
        recyclerView = findViewById(R.id.recyclerview);
        paths = new ArrayList<>();
        // The list is filled before the adapter is built because the adapter keeps this same list
        // and reads its size for the item count, and nothing notifies it of later changes.
        getImgPaths();

        // The "selectLimit" extra must be a decimal string, for example "9". It caps picks in the
        // adapter and appears in the button label.
        selectLimit = Integer.parseInt(getIntent().getStringExtra("selectLimit"));
        adapter = new RecyclerAdapter(this, this, paths, selectLimit);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The ArrayList goes in as a Serializable extra and keeps the paths in the order
                // they were picked.
                intent.putExtra("paths", adapter.selectedImgPaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The button starts disabled because nothing is picked until clicked() reports a non-empty
        // list.
        btnOK.setEnabled(false);
    }

    private void getImgPaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        while (cursor.moveToNext()) {
            // The DATA column holds a file path, which the adapter later hands to Glide to load
            // each thumbnail.
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            paths.add(path);
        }
        cursor.close();
    }

    @Override
    public void clicked(ArrayList<String> selectedImgPaths) {
        // A null or empty list disables OK and restores the plain label. Otherwise, for example, 2
        // picks with a limit of 9 produce "完成 2/9".
        if (selectedImgPaths == null) {
            btnOK.setEnabled(false);
            btnOK.setText("确定");
        } else {
            int selectedCount = selectedImgPaths.size();
            if (selectedCount == 0) {
                btnOK.setEnabled(false);
                btnOK.setText("确定");
            } else {
                btnOK.setEnabled(true);
                btnOK.setText("完成 " + selectedCount + "/" + selectLimit);
            }
        }
    }
}
