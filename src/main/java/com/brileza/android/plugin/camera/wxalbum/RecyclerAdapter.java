/*
 * Binds image paths to square grid cells a third of the screen wide, loads each thumbnail with
 * Glide, and toggles selection when the image is tapped. Each tap updates the checkbox, the mask,
 * selectedImgPaths and checkedStates together, then reports the list to the listener. The activity
 * reads selectedImgPaths directly when it returns its result. Once selectLimit picks are held, a
 * further pick shows a toast and changes nothing.
 */
package com.brileza.android.plugin.camera.wxalbum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid adapter that tracks picks both by path (selectedImgPaths, in pick order) and by position
 * (checkedStates), so recycled cells redraw their checked state.
 */
class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mActivity;
    private ArrayList<String> imgPaths;
    private int paramWidth;
    OnItemClickListener listener;
    /**
     * These state codes are stored in checkedStates. A position that was never tapped has no entry
     * at all.
     */
    private int ITEM_UNCHECKED = 0;
    private int ITEM_CHECKED = 1;
    /**
     * The activity reads this field directly to build its result.
     */
    ArrayList<String> selectedImgPaths;
    private int selectLimit;
    /**
     * Maps an adapter position to ITEM_CHECKED or ITEM_UNCHECKED.
     */
    HashMap<Integer, Integer> checkedStates;

    RecyclerAdapter(Activity activity, OnItemClickListener listener, ArrayList<String> imgPaths, int selectLimit) {
        mActivity = activity;
        this.imgPaths = imgPaths;
        // The width is computed once here and reused as every cell's height.
        paramWidth = getItemWidth(activity);
        this.listener = listener;
        this.selectLimit = selectLimit;
        checkedStates = new HashMap<>();
        selectedImgPaths = new ArrayList<>();
    }

    /**
     * 实现3等分填充父控件，2个dp的间隔
     *
     * @param activity 活动
     * @return 每个item的宽度
     */
    private int getItemWidth(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int gap = (int) (activity.getResources().getDisplayMetrics().density * 2);
        // Two gaps separate three columns. For example, a width of 1080 px at density 3 gives gap
        // 6 and (1080 - 12) / 3 = 356 px.
        return (width - gap * 2) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_imagelist, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String item = imgPaths.get(position);
        MyViewHolder holder1 = (MyViewHolder) holder;
        // The tap handler is rebound on every bind because a recycled holder now shows a different
        // position.
        holder1.bindView(position);

        int isChecked;
        try {
            // A position with no entry returns null, and unboxing it throws. The catch turns that
            // into unchecked.
            isChecked = checkedStates.get(position);
        } catch (Exception e) {
            isChecked = ITEM_UNCHECKED;
        }
        // Both states are set explicitly because a recycled holder may still show the previous
        // cell's checkbox and mask.
        if (isChecked == ITEM_CHECKED) {
            holder1.checkBox.setChecked(true);
            holder1.mask.setVisibility(View.VISIBLE);
        } else if (isChecked == ITEM_UNCHECKED) {
            holder1.checkBox.setChecked(false);
            holder1.mask.setVisibility(View.GONE);
        }

        Glide.with(mActivity).load(item).into(holder1.imageView);
    }

    @Override
    public int getItemCount() {
        return imgPaths.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        View mask;

        private MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
            checkBox = itemView.findViewById(R.id.cb_item);
            mask = itemView.findViewById(R.id.mask);
            //动态设置布局参数，高度与item宽度一致
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paramWidth));

            // The box changes only through the image tap handler below, which keeps it in step
            // with both selection records.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        void bindView(final int position) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read from the checkbox, which onBindViewHolder set from
                    // checkedStates.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedImgPaths.remove(imgPaths.get(position));
                        checkedStates.put(position, ITEM_UNCHECKED);
                        // The listener gets the remaining list even when it is empty, so the
                        // activity can disable OK.
                        listener.clicked(selectedImgPaths);
                        mask.setVisibility(View.GONE);
                    } else {
                        // For example, with a limit of 9 and 9 paths already picked, only the
                        // toast appears.
                        if (selectedImgPaths.size() < selectLimit) {
                            checkBox.setChecked(true);
                            selectedImgPaths.add(imgPaths.get(position));
                            checkedStates.put(position, ITEM_CHECKED);
                            mask.setVisibility(View.VISIBLE);
                            listener.clicked(selectedImgPaths);
                        } else {
                            Toast.makeText(mActivity, "最多只能选择" + selectLimit + "张图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
