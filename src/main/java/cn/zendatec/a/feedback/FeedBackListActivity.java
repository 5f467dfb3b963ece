/*
 * Shows a paged, pull-to-refresh list of feedback items for one registered info id, in either a
 * plain mode that reloads on every resume or a track mode that searches by topic. requestData and
 * requestTrackData both advance the shared page counter and post an AXTRACTLIST request. On a
 * reply, parseResponseData appends decrypted items to feedBackBeanList, and setRefreshView swaps
 * between list and empty view and stops the spinners. The adapter is built over that same list, so
 * each clear or append is paired with a notify. Tapping an item, or the add button in plain mode,
 * opens FeedBackActivity with a status code and the ids this screen received.
 */
package cn.zendatec.a.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.R;
import cn.zendatec.a.ScreenShotActivity;

import com.brileza.android.cryption.ThreeDES;
import com.brileza.android.internet.RequestMessage;
import com.brileza.android.listener.RequestInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.ToastUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackListActivity extends ScreenShotActivity {

  private static String TAG = "Test " + FeedBackListActivity.class.getSimpleName();
  private RelativeLayout rlBack;
  private LinearLayout llEmptyView;
  private RefreshLayout refreshLayout;
  private RecyclerView mRecyclerView;
  private FeedBackAdapter adapter;
  private List<FeedBackBean> feedBackBeanList = new ArrayList<>();
  private String memberId;
  private String agentCode;
  private String issueTypeArray;
  private String infoId;
  private RelativeLayout rlAdd;
  private EditText edtSearch;
  private TextView txtHeadTitle;
  private ImageView imgAdd;
  /**
   * Count of pages already requested: each request increments it before building the body, so 0
   * means none yet and the first request sends startPage 1.
   */
  private int mPageIndex = 0;
  private static final int PAGE_SIZE = 10;// 页面大小
  /**
   * Total item count from the latest reply; load-more stops once mPageIndex * PAGE_SIZE reaches
   * it, e.g. a total of 25 allows pages 1 to 3 (3 * 10 = 30 is not below 25, so no page 4).
   */
  private int mTotalSize = 0;
  /**
   * Set from the launching intent; it picks the header (title or search box), the isTrack flag
   * sent to the server, and whether onResume reloads.
   */
  private boolean isTrackPage =false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback_list);
    Intent intent = getIntent();
    if (intent != null) {
      if (intent.hasExtra("memberId")) {
        memberId = intent.getStringExtra("memberId");
      }
      if (intent.hasExtra("agentCode")) {
        agentCode = intent.getStringExtra("agentCode");
      }
      if (intent.hasExtra("infoId")) {
        infoId = intent.getStringExtra("infoId");
      }
      if (intent.hasExtra("issueTypeArray")) {
        issueTypeArray = intent.getStringExtra("issueTypeArray");
      }
      if (intent.hasExtra("isTrackPage")) {
        isTrackPage = intent.getBooleanExtra("isTrackPage",false);
      }
    }
    initView();
    // Only track mode loads here; plain mode gets its first page from onResume, which always
    // follows onCreate.
    if (isTrackPage){
      requestTrackData();
    }

  }

  private void initView() {
    rlBack = findViewById(R.id.rl_back);
    rlAdd = findViewById(R.id.rl_add);
    llEmptyView = findViewById(R.id.feedback_list_empty);
    mRecyclerView = findViewById(R.id.feedback_recyclerview);
    txtHeadTitle = findViewById(R.id.txt_head_title);
    edtSearch = findViewById(R.id.edit_search);
    imgAdd = findViewById(R.id.img_add);

    // In track mode the header shows a focusable search box instead of the title, and the add
    // button gets a search icon because its click then runs the search.
    if (isTrackPage){
      txtHeadTitle.setText("马上办追踪");
      edtSearch.setVisibility(View.VISIBLE);
      txtHeadTitle.setVisibility(View.GONE);
      imgAdd.setImageResource(R.drawable.ic_feedback_search);
      edtSearch.setFocusable(true);
      edtSearch.setFocusableInTouchMode(true);
    }else{
      txtHeadTitle.setText("马上办");
      edtSearch.setVisibility(View.GONE);
      txtHeadTitle.setVisibility(View.VISIBLE);
      imgAdd.setImageResource(R.drawable.ic_add_item);
    }
    // Runs before the refresh listener is attached, since the listener's callbacks use the adapter
    // this creates.
    initRecyclerView();
    refreshLayout = this.findViewById(R.id.refreshLayout);
    refreshLayout.setRefreshHeader(new ClassicsHeader(this).setSpinnerStyle(SpinnerStyle.Scale));
    refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
    refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshlayout) {
        // More pages exist while the items requested so far are fewer than the reported total; the
        // mode picks which request fetches the next page.
        if ((mPageIndex) * PAGE_SIZE < mTotalSize) {
          if(isTrackPage){
            requestTrackData();
          }else{
            requestData();
          }
        } else {
          LOG.d(TAG, "no more data");
          // Nothing to load, but setRefreshView is still needed to stop the load-more spinner.
          setRefreshView();
        }
      }

      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 0 and clearing the list makes the next request fetch page 1 and have its
        // items replace the old ones rather than append to them.
        mPageIndex = 0;
        if (feedBackBeanList != null) {
          feedBackBeanList.clear();
          adapter.notifyDataSetChanged();
        }
        if(isTrackPage){
          requestTrackData();
        }else{
          requestData();
        }

      }
    });
    rlBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    rlAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submitting a search: hide the keyboard, then restart from page 1 so the new topic filter
        // applies to a fresh list.
        if (isTrackPage){//点击查询
          hideSoftInputWindow(FeedBackListActivity.this,edtSearch);
          edtSearch.setFocusable(true);
          edtSearch.setFocusableInTouchMode(true);
          mPageIndex = 0;
          if (feedBackBeanList != null) {
            feedBackBeanList.clear();
            adapter.notifyDataSetChanged();
          }
          requestTrackData();
        }else {
          // Status "0" with a blank bean, unlike the 1 to 4 codes sent for listed items.
          skipToFeedBackActivity("0", new FeedBackBean());
        }
      }
    });
  }

    /**
     * Fetches the next page of the plain list, sending isTrack "0" and no topic.
     */
    private void requestData() {
        mPageIndex++;
        try {
            JSONObject bizData = new JSONObject();
            bizData.put("registerInfoId",infoId);
            bizData.put("pageSize",String.valueOf(PAGE_SIZE));
            bizData.put("startPage",String.valueOf(mPageIndex));
            bizData.put("isTrack", "0");
            // The request is wrapped with CommonUtil under the AXTRACTLIST code; newlines and
            // every backslash are removed from its JSON text, and that string is used both to
            // build the URL and as the POST body.
            JSONObject paramObject = CommonUtil.formatRequestPackageListJSON("AXTRACTLIST", bizData);
            String endpoint = CommonUtil.getAuthServerURL("interfaceChannel");
            String data = paramObject.toString().replace("\n", "");
            data = data.replace("\\", "");
            String requestUrl = CommonUtil.getPostRequest(endpoint, data);

            RequestMessage.getInstance(getApplicationContext()).doPostRequest(requestUrl, data, new RequestInterface() {
                @Override
                public void callbackSuccess(JSONObject response) {
                    // Items are appended first so setRefreshView sees the new count; the error
                    // path also calls setRefreshView so the spinners always stop.
                    parseResponseData(response);
                    setRefreshView();
                }

                @Override
                public void callbackError(String error) {
                    LOG.e(TAG, "callbackError : " + error);
                    setRefreshView();
                }
            });

        } catch (Exception e) {
            // A failure while building the request still ends the spinners through setRefreshView.
            LOG.d(TAG, e.getMessage());
            setRefreshView();
        }
    }

  /**
   * Same as requestData, but sends isTrack "1" plus the search box text as topic.
   */
  private void requestTrackData() {
    mPageIndex++;
    try {
      JSONObject bizData = new JSONObject();
      bizData.put("registerInfoId",infoId);
      bizData.put("pageSize",String.valueOf(PAGE_SIZE));
      bizData.put("startPage",String.valueOf(mPageIndex));
      bizData.put("isTrack", "1");
      // Sends the search text as topic, or "" when the box is empty.
      bizData.put("topic", TextUtils.isEmpty(edtSearch.getText().toString()) ? "" : edtSearch.getText().toString());
      JSONObject paramObject = CommonUtil.formatRequestPackageListJSON("AXTRACTLIST", bizData);
      String endpoint = CommonUtil.getAuthServerURL("interfaceChannel");
      String data = paramObject.toString().replace("\n", "");
      // Here only escaped slashes are unescaped to "/", so other backslash escapes stay in the
      // body.
      data = data.replace("\\/", "/");
      String requestUrl = CommonUtil.getPostRequest(endpoint, data);

      RequestMessage.getInstance(getApplicationContext()).doPostRequest(requestUrl, data, new RequestInterface() {
        @Override
        public void callbackSuccess(JSONObject response) {
          parseResponseData(response);
          setRefreshView();
        }

        @Override
        public void callbackError(String error) {
          LOG.e(TAG, "callbackError : " + error);
          setRefreshView();
        }
      });

    } catch (Exception e) {
      LOG.d(TAG, e.getMessage());
      setRefreshView();
    }
  }
  /**
   * Shows the list or the empty view depending on whether any items are held, then stops both the
   * refresh and load-more spinners, whichever one started.
   */
  private void setRefreshView(){
    if (feedBackBeanList == null || feedBackBeanList.size() == 0) {
      mRecyclerView.setVisibility(View.GONE);
      llEmptyView.setVisibility(View.VISIBLE);
    } else {
      adapter.notifyDataSetChanged();
      mRecyclerView.setVisibility(View.VISIBLE);
      llEmptyView.setVisibility(View.GONE);
    }
    LOG.d(TAG, "feedback bean size is " + feedBackBeanList.size());
    refreshLayout.finishRefresh();
    refreshLayout.finishLoadMore();
  }
  /**
   * The reply's packageList.packages.response is a ThreeDES string; once decrypted it is JSON
   * holding feedBackList and totalSize. Parsed items are added to the list, never replacing it, so
   * callers clear it first for page 1. An exception is only logged: thrown before the loop it adds
   * nothing, thrown inside it keeps the items added so far.
   */
  private void parseResponseData(JSONObject response){
    try{
      LOG.d(TAG, "callbackSuccess : " + response.toString());
      JSONObject packages = response.getJSONObject("packageList").getJSONObject("packages");
      String result = packages.getString("response");
      String keystr = "REPLACE_WITH_24BYTE_KEY!";
      String decode = ThreeDES.decode(result, keystr);
      LOG.d(TAG, "解密结果：decode" + decode);
      JSONObject json = new JSONObject(decode);
      JSONArray listData = json.getJSONArray("feedBackList");
      // totalSize comes as a string; a non-numeric value throws here, so this page's items are not
      // added.
      mTotalSize=Integer.parseInt(json.getString("totalSize"));

      for (int i = 0; i < listData.length(); i++) {
        JSONObject obj = listData.getJSONObject(i);
        FeedBackBean bean = new FeedBackBean();
        // optString returns "" for an absent key, so missing fields leave empty strings in the
        // bean rather than nulls.
        bean.setFeedbackId(obj.optString("feedbackId"));//反馈id
        bean.setAgentCode(obj.optString("agentcode"));
        bean.setMessageContent(obj.optString("msg"));
        bean.setImageUrl1(obj.optString("imageUrl1"));
        bean.setImageUrl2(obj.optString("imageUrl2"));
        bean.setImageUrl3(obj.optString("imageUrl3"));
        bean.setImageUrl4(obj.optString("imageUrl4"));
        bean.setImageUrl5(obj.optString("imageUrl5"));

        bean.setMessageTitle(obj.optString("topic"));
        bean.setIssueInfoId(obj.optString("registerInfoId"));
        bean.setIssueType(obj.optString("issueType"));
        bean.setIssueName(obj.optString("issuename"));
        bean.setIssueStatusCode(obj.optString("status"));
        bean.setIssueStatusName(obj.optString("statusname"));
        bean.setIssueTime(obj.optString("createtime"));
        bean.setReplyInfoId(obj.optString("replyInfoId"));
        bean.setReplyMessage(obj.optString("replyMsg"));
        bean.setReplyTime(obj.optString("replytime"));
        bean.setReviewInfoId(obj.optString("veviewerInfoId"));
        bean.setReviewMessage(obj.optString("reviewMsg"));
        bean.setReviewTime(obj.optString("reviewtime"));
        bean.setScore1(obj.optString("score01"));
        bean.setScore2(obj.optString("score02"));
        bean.setScore3(obj.optString("score03"));
        bean.setScore4(obj.optString("score04"));
        bean.setScore5(obj.optString("score05"));
        bean.setMobilePhone(obj.optString("mobilePhone"));
        bean.setOrganName(obj.optString("organName"));
        bean.setChannelId(obj.optString("channelId"));
        bean.setChannelName(obj.optString("channelName"));
        bean.setPersonName(obj.optString("personName"));
        bean.setAvatar(obj.optString("avatar"));
        bean.setPersonPosition(obj.optString("personPosition"));
        bean.setMemberType(obj.optString("memberType"));
        bean.setIsAnonymous(obj.optString("isAnonymous"));
        feedBackBeanList.add(bean);
      }
    } catch (Exception e) {
        LOG.e(TAG, e.getMessage());
    }
  }
  /**
   * Hides the keyboard using the given view's window token.
   */
  private void hideSoftInputWindow(Context context, View view) {
    InputMethodManager inputMethodManager = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
  private void initRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(layoutManager);
    adapter = new FeedBackAdapter(this, feedBackBeanList);
    mRecyclerView.setAdapter(adapter);
    adapter.setOnItemClickLitener(new FeedBackAdapter.OnItemClickLitener() {
      @Override
      public void onItemClick(View view, int position) {
        // Ignores a position beyond the list, which can happen if a click lands right after the
        // list is cleared.
        if (position >= feedBackBeanList.size()) {
          return;
        }
        FeedBackBean bean = feedBackBeanList.get(position);
        String status = "";
        // Maps the item's status letter to the code FeedBackActivity receives: N to 1, P to 2, R
        // to 3, C to 4; any other letter shows a toast and does not navigate.
        if (TextUtils.equals(bean.getIssueStatusCode(), "N")) {
          status = "1";
        } else if (TextUtils.equals(bean.getIssueStatusCode(), "P")) {
          status = "2";
        } else if (TextUtils.equals(bean.getIssueStatusCode(), "R")) {
          status = "3";
        } else if (TextUtils.equals(bean.getIssueStatusCode(), "C")) {
          status = "4";
        } else {
          ToastUtils.showLongToast("不支持的状态，暂不能跳转");
          return;
        }
        skipToFeedBackActivity(status, bean);
      }
    });
    // Adds a 10dp light-grey divider between rows.
    mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, CommonUtil.dp2px(this,10f),Color.rgb(242,242,242)));
  }
  /**
   * Forwards the item and this screen's own extras, so FeedBackActivity gets the same ids and mode
   * this list was opened with; a null or empty issueTypeArray is sent as "".
   */
  private void skipToFeedBackActivity(String status, FeedBackBean bean) {
    Intent intent = new Intent(this, FeedBackActivity.class);
    intent.putExtra("status", status);
    intent.putExtra("data", bean);
    intent.putExtra("memberId", memberId);
    intent.putExtra("infoId", infoId);
    intent.putExtra("agentCode", agentCode);
    intent.putExtra("issueTypeArray", TextUtils.isEmpty(issueTypeArray) ? "" : issueTypeArray);
    intent.putExtra("isTrackPage", isTrackPage);
    startActivity(intent);
  }
  @Override
  protected void onResume() {
    super.onResume();
      LOG.d(TAG, "onResume");
    // Plain mode reloads from page 1 on every resume, which covers the first start and each return
    // from FeedBackActivity.
    if(!isTrackPage) {
      mPageIndex = 0;
      if (feedBackBeanList != null) {
        feedBackBeanList.clear();
        adapter.notifyDataSetChanged();
      }
      requestData();
    }
  }
}
