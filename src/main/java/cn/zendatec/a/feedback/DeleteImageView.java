/*
 * A custom view that pairs an image with a delete button, both from a layout inflated into itself.
 * Callers set the picture, show or hide the button, and attach the button's click handler.
 */
package cn.zendatec.a.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zendatec.a.R;

/**
 * 自定义imageView删除按钮
 */

public class DeleteImageView extends RelativeLayout {
    public DeleteImageView(Context context) {
        this(context, null);
    }

    public DeleteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ImageView mImg;
    private ImageView mIv_delete;

    public DeleteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout as children and returns this, so
        // the lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.delete_image_view, this);
        mImg = view.findViewById(R.id.iv_img);
        mIv_delete = view.findViewById(R.id.iv_delete);
    }

    /**
     * 设置图片
     * @param drawableResource
     */
    public void setImageResource(int drawableResource) {
        mImg.setImageResource(drawableResource);
    }

    /**
     * 设置是否显示删除按钮
     * @param visibility
     */
    public void setDeleteImageVisible(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        mIv_delete.setVisibility(visibility);
    }

    /**
     * 设置删除按钮点击监听器
     * @param clickListener
     */
    public void setDeleteListener(OnClickListener clickListener) {
        mIv_delete.setOnClickListener(clickListener);
    }
}
