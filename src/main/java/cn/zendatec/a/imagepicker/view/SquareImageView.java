/*
 * Image view that makes its height follow its width by giving the width measure spec to the base
 * measurement for both dimensions; all constructors chain to the one that takes a style.
 */
package cn.zendatec.a.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 保持图片始终为正方形
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context){
        this(context,null);
    }

    public SquareImageView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width spec of 300px, both dimensions are measured against 300px, so the
        // view comes out 300x300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
