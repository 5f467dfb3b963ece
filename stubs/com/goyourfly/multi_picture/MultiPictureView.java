package com.goyourfly.multi_picture;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the MultiPictureView library (com.goyourfly:multi_picture_view, not served here):
 * a grid of picture thumbnails, four to a row, with an "add" tile and a delete mark on each
 * picture while it is editable. Pictures are loaded by the static ImageLoader.
 */
public class MultiPictureView extends GridLayout {
    private static ImageLoader imageLoader;
    private final ArrayList<Uri> list = new ArrayList<>();
    private boolean editable;
    private AddClickCallback addClickCallback;
    private DeleteClickCallback deleteClickCallback;

    public interface AddClickCallback {
        void onAddClick(View view);
    }

    public interface DeleteClickCallback {
        void onDeleted(View view, int index);
    }

    public MultiPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        refresh();
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setAddClickCallback(AddClickCallback callback) {
        addClickCallback = callback;
    }

    public void setDeleteClickCallback(DeleteClickCallback callback) {
        deleteClickCallback = callback;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    public void addItem(Uri uri) {
        addItem(uri, false);
    }

    public void addItem(Uri uri, boolean refresh) {
        list.add(uri);
        if (refresh) {
            refresh();
        }
    }

    public void removeItem(int index, boolean refresh) {
        list.remove(index);
        if (refresh) {
            refresh();
        }
    }

    public int getCount() {
        return list.size();
    }

    public ArrayList<Uri> getList() {
        return new ArrayList<>(list);
    }

    /** Rebuilds the tiles from the list. */
    public void refresh() {
        removeAllViews();
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            FrameLayout tile = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(image, new FrameLayout.LayoutParams(size, size));
            if (imageLoader != null) {
                imageLoader.loadImage(image, list.get(i));
            }
            if (editable) {
                final int index = i;
                TextView delete = tile(getContext(), "×", Color.rgb(232, 84, 30), Color.WHITE);
                tile.addView(delete, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP | Gravity.END));
                delete.setOnClickListener(v -> {
                    if (deleteClickCallback != null) {
                        deleteClickCallback.onDeleted(v, index);
                    }
                });
            }
            addView(tile, params(size));
        }
        if (editable) {
            TextView add = tile(getContext(), "+", Color.rgb(230, 230, 230), Color.rgb(102, 102, 102));
            add.setOnClickListener(v -> {
                if (addClickCallback != null) {
                    addClickCallback.onAddClick(v);
                }
            });
            addView(add, params(size));
        }
    }

    private static TextView tile(Context context, String text, int background, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        return view;
    }

    private static LayoutParams params(int size) {
        LayoutParams params = new LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(0, 0, size / 12, size / 12);
        return params;
    }
}
