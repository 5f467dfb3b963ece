/*
 * Shows three intro images in a ViewPager with a row of dots marking the current page, then asks
 * for privacy consent. The skip button records that the welcome was seen and opens the privacy
 * dialog. The answer goes back to the starting activity as RESULT_OK or RESULT_CANCELED, and
 * consent is also saved in shared preferences. The dots are built from viewList, so initViewPager
 * must run before initPoint.
 */
package cn.zendatec.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.zendatec.a.widget.PrivacyAlertDialog;
import cn.zendatec.a.widget.WelcomePageAdapter;

import com.brileza.android.util.ShareReferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "Test WelcomeActivity";

    private ViewPager vp; // 定义一个ViewPager对象
    private List<View> viewList; // 引导页的视图列表
    private int[] imageIdArray; // 用于循环加载
    private ImageView[] ivPointArray; // 定义一个数据用于切换图片切换时的小圆点
    private ViewGroup vg; // 小圆点的容器
    private ImageView iv_point; // 用于显示图片切换的小圆点
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.welcome_activity); // 设置该界面的显示视图

        startButton = findViewById(R.id.skip_button);
        // isShowWelcomeView is saved before consent, so a user who refuses skips these pages on
        // the next launch and sees the privacy dialog directly.
        startButton.setOnClickListener(v -> {
            ShareReferenceUtil.save(getApplicationContext(), "isShowWelcomeView", "1");
            showPrivacy();
        });
        // 调用两个方法
        initViewPager(); // 初始化ViewPager的方法，其中包含对图片的装载切换
        initPoint(); // 初始化小圆点
    }

    // 用于显示图片切换的小圆点
    private void initPoint() {
        // One dot per page: the first starts selected and every later dot gets a 20-pixel left
        // margin, so three pages give three 15 by 15 pixel dots.
        vg = findViewById(R.id.guide_ll_point);
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0, len = viewList.size(); i < len; i++) // 表示小圆点的数量和图片的数量一样多
        {
            iv_point = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15); // 设置图片的尺寸是15*15
            ivPointArray[i] = iv_point;
            if (i == 0) {
                iv_point.setBackgroundResource(R.drawable.dot_selected); // 当i等于0的时候会呈现一张被选中的图片
            } else {
                lp.leftMargin = 20; // 表示小圆点左边和左边的图片的差距
                iv_point.setBackgroundResource(R.drawable.dot_unselected); // 当i不为0的时候会呈现一张未被选中的图片
            }
            iv_point.setLayoutParams(lp); // 应用更改
            vg.addView(ivPointArray[i]); // 添加一个子View
        }
    }

    // 初始化Viewpager的方法
    private void initViewPager() {
        vp = findViewById(R.id.viewpager);
        // 将资源ID一一存放到Int数据变量中
        imageIdArray = new int[]{R.drawable.pic_intro_1, R.drawable.pic_intro_2, R.drawable.pic_intro_3};
        viewList = new ArrayList<View>(); // 实例化list对象链表

        // 装载图片
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Each drawable becomes the background of a full-size ImageView, and the adapter pages
        // through viewList in array order.
        for (int x : imageIdArray) {
            ImageView iv = new ImageView(this); // 利用Android的图片服务组件ImageView将播放的图片放进去
            iv.setLayoutParams(mParams); // 调用属性设置函数
            iv.setBackgroundResource(x); // 设置播放图片的资源
            viewList.add(iv); // 将ImageView添加到viewList中
        }

        vp.setAdapter(new WelcomePageAdapter(viewList)); // 设置图片的组件中的适配器内容
        vp.addOnPageChangeListener(this); // 监听页面切换
    }

    /**
     * Both buttons finish the activity with a result, which SplashActivity reads for request code
     * 400; only agreeing stores isAgreeWithPrivacy.
     */
    private void showPrivacy() {
        PrivacyAlertDialog privacyAlertDialog = new PrivacyAlertDialog(this);
        privacyAlertDialog.builder().setTitle("温馨提示").setMsg("").setPrivacy(true)
                .setPositiveButton("我同意", v -> {
                    ShareReferenceUtil.save(WelcomeActivity.this,"isAgreeWithPrivacy","1");
                    setResult(RESULT_OK);
                    finish();
                }).setNegativeButton("不同意", v -> {
                    setResult(RESULT_CANCELED);
                    finish();

        });
        privacyAlertDialog.show();
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int arg0) {
        // Marks the selected dot and clears all the others. For page 1 of three, dot 1 is selected
        // and dots 0 and 2 are unselected. The loop bound uses imageIdArray, which has the same
        // length as ivPointArray.
        for (int i = 0, len = imageIdArray.length; i < len; i++) {
            ivPointArray[arg0].setBackgroundResource(R.drawable.dot_selected); // 选中当前页对应的小点
            if (arg0 != i) {
                // 其余小点设为未选中
                ivPointArray[i].setBackgroundResource(R.drawable.dot_unselected);
            }
        }
    }

}
