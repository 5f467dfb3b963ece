/*
 * Opens a full-screen activity whose content view comes from a CommentPresenter built on a shared
 * memcache, picking the item by the MassIndex extra. It then registers itself with SignPadView and
 * releases the presenter when destroyed.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CommentActivity extends Activity {
   /**
    * Handed over through a static field because the intent carries only the MassIndex; each
    * JumpActivity call replaces it.
    */
   private static AnySignMemcache memcache;
   private CommentPresenter presenter = null;

   public static void JumpActivity(Context applicationContext, int MassIndex, AnySignMemcache memcache) {
      CommentActivity.memcache = memcache;
      Intent intent = new Intent(applicationContext, CommentActivity.class);
      intent.putExtra("MassIndex", MassIndex);
      // A context that is no activity can start one only in a new task.
      if (!(applicationContext instanceof Activity)) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      applicationContext.startActivity(intent);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, which runs further down.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      Intent intent = this.getIntent();
      Bundle bundle = intent.getExtras();
      int MassIndex = bundle.getInt("MassIndex");
      presenter = CommentPresenter.getInstance(memcache);
      presenter.setMassIndex(MassIndex);
      presenter.attach(this);
      int result = presenter.init();
      // On a nonzero init result the code is logged and no content view is set, though the
      // activity still registers below.
      if (result != 0) {
         Log.e("info", result+"");
      } else {
         View view = presenter.getContentView();
         this.setContentView(view);
      }
      SignPadView.registerActivity(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      presenter.release();
   }
}
