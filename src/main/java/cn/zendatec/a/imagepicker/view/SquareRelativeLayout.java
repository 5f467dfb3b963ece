/*
 * Relative layout kept square by measuring both dimensions with the width measure spec; all
 * constructors chain to the one that takes a style.
 */
package cn.zendatec.a.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 保持图片始终为正方形
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context){
        this(context,null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width spec of 200px the height is measured against the same 200px, so
        // children are laid out in a 200x200 box.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
