/*
 * Binds a list of feedback entries to RecyclerView cards. onCreateViewHolder inflates a card and
 * caches its views in FeedBackBeanViewHolder. onBindViewHolder fills them from the FeedBackBean at
 * that position: the avatar through Glide, then name, phone and organisation line (masked when the
 * entry is anonymous), times, type, title and a colour-coded status. Card taps go to the listener
 * set with setOnItemClickLitener, which receives the card view and its current position.
 */
package cn.zendatec.a.feedback;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Test FeedBackAdapter";
    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's later edits show up on the next bind;
     * getItemCount reports its size.
     */
    private List<FeedBackBean> mFeedBackList;
    private OnItemClickLitener mOnItemClickLitener;

    public FeedBackAdapter(Context context, List<FeedBackBean> mFeedBackList) {
        this.mContext = context;
        this.mFeedBackList = mFeedBackList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the RecyclerView with attach set to false: the parent supplies the
        // layout params, and RecyclerView attaches the card itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.feedback_item_view, viewGroup, false);
        return new FeedBackBeanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A position at or past the list size leaves the card untouched instead of throwing from
        // get().
        if (position >= mFeedBackList.size()) {
            return;
        }

        final FeedBackBean feedBackBean = mFeedBackList.get(position);
        // Anonymous entries are flagged with isAnonymous "1". Clearing first cancels any Glide
        // load still running for this reused ImageView, so a late avatar from an earlier entry
        // cannot replace the placeholder.
        if(TextUtils.equals(feedBackBean.getIsAnonymous(), "1")){
            Glide.with(mContext).clear(((FeedBackBeanViewHolder) holder).imgAvatar);
            ((FeedBackBeanViewHolder) holder).imgAvatar.setImageResource(R.drawable.anonymous_avatar);
        }else {
            // Each diskCacheStrategy call overwrites the previous one, so RESOURCE is the setting
            // in effect. skipMemoryCache(true) keeps avatars out of the memory cache, and
            // circleCrop gives round avatars.
            RequestOptions options = new RequestOptions().fitCenter().centerCrop()
                    .circleCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // asBitmap decodes the avatar as a still image, and the request is tied to mContext's
            // lifecycle.
            Glide.with(mContext)
                    .asBitmap()
                    .load(feedBackBean.getAvatar())
                    .apply(options)
                    .into(((FeedBackBeanViewHolder) holder).imgAvatar);
        }
        
        // An empty name hides the view. A non-empty name shows it again (the card may be reused),
        // masked as "***" for anonymous entries.
        if (TextUtils.isEmpty(feedBackBean.getPersonName())) {
            ((FeedBackBeanViewHolder) holder).txtPersonName.setVisibility(View.GONE);
        } else {
            ((FeedBackBeanViewHolder) holder).txtPersonName.setVisibility(View.VISIBLE);
        	if(TextUtils.equals(feedBackBean.getIsAnonymous(), "1")){
            	((FeedBackBeanViewHolder) holder).txtPersonName.setText("***");
            }else{
            	((FeedBackBeanViewHolder) holder).txtPersonName.setText(feedBackBean.getPersonName());
            }
        }

        // Same rule as for the name: hidden when empty and shown again otherwise, with eleven
        // asterisks in place of the number for anonymous entries.
        if (TextUtils.isEmpty(feedBackBean.getMobilePhone())) {
            ((FeedBackBeanViewHolder) holder).txtPersonMobile.setVisibility(View.GONE);
        } else {
            ((FeedBackBeanViewHolder) holder).txtPersonMobile.setVisibility(View.VISIBLE);
        	if(TextUtils.equals(feedBackBean.getIsAnonymous(), "1")){
            	((FeedBackBeanViewHolder) holder).txtPersonMobile.setText("***********");
            }else{
            	((FeedBackBeanViewHolder) holder).txtPersonMobile.setText(feedBackBean.getMobilePhone());
            }
        }

        // Joins organisation, channel and position with "-", skipping empty parts. The dash goes
        // before channel and position even when earlier parts are empty, so an empty organisation,
        // channel "Sales" and position "Lead" give "-Sales-Lead".
        StringBuilder personInfo = new StringBuilder();
        if (!TextUtils.isEmpty(feedBackBean.getOrganName())) {
            personInfo.append(feedBackBean.getOrganName());
        }
        if (!TextUtils.isEmpty(feedBackBean.getChannelName())) {
            personInfo.append("-").append(feedBackBean.getChannelName());
        }
        if (!TextUtils.isEmpty(feedBackBean.getPersonPosition())) {
            personInfo.append("-").append(feedBackBean.getPersonPosition());
        }
        String strPersonInfo = personInfo.toString();
        // Hidden only when all three parts are empty; anonymous entries show "****" instead.
        if (TextUtils.isEmpty(strPersonInfo)) {
            ((FeedBackBeanViewHolder) holder).txtPersonOrgan.setVisibility(View.GONE);
        } else {
            ((FeedBackBeanViewHolder) holder).txtPersonOrgan.setVisibility(View.VISIBLE);
        	if(TextUtils.equals(feedBackBean.getIsAnonymous(), "1")){
            	((FeedBackBeanViewHolder) holder).txtPersonOrgan.setText("****");
            }else{
            	((FeedBackBeanViewHolder) holder).txtPersonOrgan.setText(strPersonInfo);
            }
        }
        
        ((FeedBackBeanViewHolder) holder).txtFeedbackCreateTime.setText(TextUtils.isEmpty(feedBackBean.getIssueTime()) ? "": String.format("创建：%s", feedBackBean.getIssueTime()));
        ((FeedBackBeanViewHolder) holder).txtFeedbackType.setText(TextUtils.isEmpty(feedBackBean.getIssueName()) ? "": feedBackBean.getIssueName());
        ((FeedBackBeanViewHolder) holder).txtFeedbackStatus.setText(TextUtils.isEmpty(feedBackBean.getIssueStatusName()) ? "": feedBackBean.getIssueStatusName());
        ((FeedBackBeanViewHolder) holder).txtFeedbackReplyTime.setText(TextUtils.isEmpty(feedBackBean.getReplyTime()) ? "": String.format("回复：%s", feedBackBean.getReplyTime()));
        ((FeedBackBeanViewHolder) holder).txtFeedbackMessage.setText(TextUtils.isEmpty(feedBackBean.getMessageTitle()) ? "" : feedBackBean.getMessageTitle());

        ((FeedBackBeanViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while no listener is set. The position is read at tap time
                // instead of using the bound position, so the listener gets the card's current
                // place even after items have moved.
                if (mOnItemClickLitener != null) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            }
        });

        // Status codes N, P, R and C each get their own text colour. Any other code leaves the
        // colour the view already has, which on a reused card may come from an earlier entry.
        if (TextUtils.equals(feedBackBean.getIssueStatusCode(), "N")) {
        	((FeedBackBeanViewHolder) holder).txtFeedbackStatus.setTextColor(Color.rgb(74, 196, 163));
        } else if (TextUtils.equals(feedBackBean.getIssueStatusCode(), "P")) {
        	((FeedBackBeanViewHolder) holder).txtFeedbackStatus.setTextColor(Color.rgb(219, 171, 94));
        } else if (TextUtils.equals(feedBackBean.getIssueStatusCode(), "R")) {
        	((FeedBackBeanViewHolder) holder).txtFeedbackStatus.setTextColor(Color.rgb(232, 84, 30));
        } else if (TextUtils.equals(feedBackBean.getIssueStatusCode(), "C")) {
        	((FeedBackBeanViewHolder) holder).txtFeedbackStatus.setTextColor(Color.rgb(153, 153, 153));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFeedBackList == null ? 0 : mFeedBackList.size();
    }

    /**
     * Receives the tapped card view and its layout position at tap time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Looks up the card's views once per inflated card, so binding avoids repeated findViewById
     * calls.
     */
    private class FeedBackBeanViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llPerson;
        private ImageView imgAvatar;
        private TextView txtPersonName;
        private TextView txtPersonMobile;
        private TextView txtPersonOrgan;
        private View bottomLine;
        private TextView txtFeedbackType;
        private TextView txtFeedbackMessage;
        private TextView txtFeedbackStatus;
        private TextView txtFeedbackCreateTime;
        private TextView txtFeedbackReplyTime;
        private TextView txtGotoDetail;
        private RelativeLayout rlGotoDetail;

        public FeedBackBeanViewHolder(View itemView) {
            super(itemView);
            llPerson = (LinearLayout) itemView.findViewById(R.id.ll_person);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            txtPersonName = (TextView) itemView.findViewById(R.id.txt_person_name);
            txtPersonMobile = (TextView) itemView.findViewById(R.id.txt_person_mobile);
            txtPersonOrgan = (TextView) itemView.findViewById(R.id.txt_organ);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            txtFeedbackType = (TextView) itemView.findViewById(R.id.txt_feedback_type);
            txtFeedbackMessage = (TextView) itemView.findViewById(R.id.txt_feedback_content);
            txtFeedbackStatus = (TextView) itemView.findViewById(R.id.txt_feedback_status);
            txtFeedbackCreateTime = (TextView) itemView.findViewById(R.id.txt_createtime);
            txtFeedbackReplyTime = (TextView) itemView.findViewById(R.id.txt_replaytime);
            rlGotoDetail = (RelativeLayout) itemView.findViewById(R.id.rl_goto_detail);
            
            // Starts every text empty, so a new card shows nothing before its first bind fills it.
            txtPersonName.setText("");
            txtPersonMobile.setText("");
            txtPersonOrgan.setText("");
            txtFeedbackType.setText("");
            txtFeedbackMessage.setText("");
            txtFeedbackStatus.setText("");
            txtFeedbackCreateTime.setText("");
            txtFeedbackReplyTime.setText("");
        }
    }
    
}
