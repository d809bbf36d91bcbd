/*
 * Loads and shows a paged list of comments for one data item. moveToFirst puts dataId, dataType
 * and author into a single reusable COMMENT_LIST request and submits it through mPm. The success
 * callback replaces the items on page 1, appends later pages, and advances currPage. getView binds
 * each row and decides whether to show its reply button and long-press delete icon. onClick
 * handles avatar, reply and delete taps, and setContent and setProgressListener must be called
 * before a reply or delete tap, because those paths dereference mContent and mProgressListener.
 * The author field is shared: a reply tap overwrites it, which changes the value the next
 * moveToFirst sends.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.entry.CommentEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.CommentItem;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.PullToRefreshListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.SpanEditText;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class CommentListAdapter extends PullToRefreshListAdapter<CommentItem> implements View.OnClickListener,View.OnLongClickListener{
    /**
     * Holder of the row most recently bound in getView.
     */
    public listItemView_Comment listItemViewComment = null;
    private Map<Integer,View> map = new HashMap<Integer,View>();
    private CommentEntry mEntry;
    private Long dataId;
    private int dataType;
    private boolean showReply;
    private SpanEditText mContent;
    private String userName;
    private long author;
    private Long replyId;

    /**
     * Reveals the row's delete icon on a long press and returns false, so the event is not
     * consumed and other long-click handling can still run.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ImageView img = (ImageView) view.findViewById(R.id.comment_del);
            img.setVisibility(View.VISIBLE);
            return false;
        }
    };
    private AccountManager mAm;
    private InputMethodManager mInputMethodManager;
    /**
     * One HttpAction is built here and reused for every page request; its listener receives each
     * page in turn.
     */
    public CommentListAdapter(Context context) {
        super(context);
        mAm = getManager(AccountManager.class);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mAction = new HttpAction(MethodType.COMMENT_LIST, mContext);
        mAction.setActionListener(new ActionListener<CommentEntry>() {
            @Override
            public void onSuccess(CommentEntry result, int pageNo) {
                mEntry = result;
                dismissLoading();
                // An empty or null page only dismisses the loader: isEnd and currPage stay
                // unchanged, and on page 1 the old items are not cleared.
                if(result.cList == null || result.cList.size() == 0) return ;
                // Clearing on page 1 makes a refresh replace the list instead of appending to it.
                if (pageNo == 1) clear();
                addItems(result.cList);
                // For example, if PAGE_SIZE is 20 and a page returns 12 comments, isEnd becomes
                // true and no further page is expected.
                isEnd = result.cList.size() < PAGE_SIZE;
                currPage++;
            }

            @Override
            public void onFailure(int resultCode, String error) {
                dismissLoading();
                if (!TextUtils.isEmpty(error)) AppHelper.showToastInfo(mContext, error);
            }
        });
    }

    /**
     * Returns the total from the last received entry, or 0 before any response has arrived.
     */
    public Integer getTotal(){
        return mEntry != null? mEntry.total : 0;
    }

    public void setContent(SpanEditText content){
        this.mContent = content;
    }


    public long getDataId(){
        return dataId;
    }
    public void setDataId(Long dataId){
        this.dataId = dataId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }



    /**
     * Creates the row views and holder when no view is found for this position, then rebinds the
     * row from the CommentItem at that position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentItem item = mList.get(position);
        convertView = map.get(position);
        if(convertView == null){
            listItemViewComment = new listItemView_Comment();
            convertView = inflater.inflate(R.layout.item_comment, null);
            listItemViewComment.comment_iv_icon = (UserImageView) convertView.findViewById(R.id.comment_iv_icon);
            listItemViewComment.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
            listItemViewComment.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
            listItemViewComment.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            listItemViewComment.comment_resend_btn = (TextView) convertView.findViewById(R.id.comment_resend_btn);
            listItemViewComment.comment_del = (ImageView)convertView.findViewById(R.id.comment_del);
            listItemViewComment.comment_del.setTag(item);
            listItemViewComment.comment_del.setOnClickListener(this);
            convertView.setTag(listItemViewComment);
        }else {
            convertView = map.get(position);
            listItemViewComment = (listItemView_Comment) convertView.getTag();
        }
        // The tag is reset on every bind, so an avatar click resolves to the comment currently
        // shown in this row.
        listItemViewComment.comment_iv_icon.setOnClickListener(this);
        listItemViewComment.comment_iv_icon.setTag(item);
        // A missing gender is written back into the item as 1 before the icon is loaded, so the
        // item itself keeps the default.
        if(item.user.gender ==null){
            item.user.gender = 1;
        }
        ImageUtil.loadIcon(listItemViewComment.comment_iv_icon, item.user.picId,item.user.gender);
        listItemViewComment.comment_user_name.setText(item.user.nickName);
        listItemViewComment.comment_date.setText(DateUtil.getTimeFormat1(item.date));
        // A reply is shown as "@nickname:" followed by its content, using the replied user's
        // nickname.
        if(item.repliedUser==null){
            //不是回复别人的信息
            SpanEditText.spanText(listItemViewComment.comment_content,item.content);
        }else{
            SpanEditText.spanText(listItemViewComment.comment_content,"@"+item.repliedUser.nickName+":"+item.content);
        }

        // The reply button appears only when replies are enabled and the comment has a userId that
        // differs from the current account; a null userId hides it.
        if(showReply && item.user.userId != null && item.user.userId.longValue() != mAm.getAccountId().longValue()){
            //可回复且不是当前账户的评论
            listItemViewComment.comment_resend_btn.setVisibility(View.VISIBLE);
            listItemViewComment.comment_resend_btn.setOnClickListener(this);
            listItemViewComment.comment_resend_btn.setTag(item);
        }else{
            listItemViewComment.comment_resend_btn.setVisibility(View.GONE);

        }
        // The long-press delete reveal is attached whenever replies are enabled, and otherwise
        // only to the current account's own comments.
        if(showReply || (!showReply && item.user.userId != null && item.user.userId.longValue() == mAm.getAccountId().longValue())){
            convertView.setOnLongClickListener(longClickListener);
        }
        convertView.setTag(item);
        return convertView;
    }


    public void setShowReply(boolean b) {
        this.showReply = b;
    }

    /**
     * Reloads page 1 and leaves the current items visible until the response arrives.
     */
    @Override
    public void moveToFirst() {
        moveToFirst(false);
    }

    /**
     * Resets paging to page 1 and resubmits with the current dataId, dataType and author. With
     * isClear set, the list empties at once instead of waiting for the page-1 response.
     */
    public void moveToFirst(boolean isClear){
        if(isClear) clear();
        isEnd = false;
        currPage = 1;
        mAction.setPageInfo(1, PAGE_SIZE);
        mAction.putJson("dataId", dataId);
        mAction.putJson("dataType", dataType);
        mAction.putJson("author", author);
        // The loading indicator is shown after submission and dismissed by either callback of the
        // shared action.
        mPm.submit(mAction);
        showLoading();
    }

    public void setAuthor(long author){
        this.author = author;
    }
    public long getAuthor(){
        return author;
    }

    public String getUserName(){
        return userName;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    /**
     * Dispatches by view id; each branch reads the CommentItem stored in the clicked view's tag.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.comment_iv_icon:
                ((BaseActivity)mContext).redirect(UserInfoActivity.class, "uid",((CommentItem)v.getTag()).user.userId,"userName",((CommentItem)v.getTag()).user.nickName);
                break;
            case R.id.comment_resend_btn:
                // A comment without a cid cannot be replied to.
                if(((CommentItem)v.getTag()).cid == null) break;
                if(((CommentItem)v.getTag()).user.userId.longValue() == mAm.getAccountId().longValue()){
                    //不能回复自己
                    break;
                }
                // Records the reply target that getUserName, getAuthor and getReplyId expose, then
                // clears the input and sets an "@name" hint in it.
                userName = ((CommentItem)v.getTag()).user.nickName;
                author = ((CommentItem)v.getTag()).user.userId;
                replyId = ((CommentItem)v.getTag()).cid;
                mContent.setText("");
                mContent.setHint("@" + userName);
                break;
            case R.id.comment_del:
                // Deletion through the icon shows progress through the listener and removes the
                // item from the list only after the server confirms.
                mProgressListener.ProgressShow();
                final CommentItem item = (CommentItem) v.getTag();
                HttpAction action = new HttpAction(MethodType.DELETE_COMMENT, mContext);
                action.putJson("commentId",item.cid);
                action.putJson("dataId", dataId);
                action.putJson("dataType", dataType);
                action.setActionListener(new ActionListener<Void>() {
                    @Override
                    public void onSuccess(Void result, int pageNo) {
                        mProgressListener.ProgressDismiss();
                        removeItem(item);
                        AppHelper.showToastInfo(mContext,mContext.getString(R.string.del_already));
                    }

                    @Override
                    public void onFailure(int resultCode, String error) {
                        mProgressListener.ProgressDismiss();
                        AppHelper.showToastInfo(mContext, error);
                    }
                });
                mPm.submit(action);
                break;
        }
    }

    public Long getReplyId(){
        return replyId;
    }

    /**
     * Offers deletion only for the current account's own comments, behind a confirmation dialog.
     * On success it shows a toast and does not remove the item from the list.
     */
    @Override
    public boolean onLongClick(View view) {
        final CommentItem item = (CommentItem)view.getTag();
        if(mAm.getAccountId().longValue() == item.user.userId.longValue()){
            ((BaseActivity)mContext).showAlterDialog("删除评论", "是否删除评论", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)mContext).dismissAlterDialog();
                    HttpAction action = new HttpAction(MethodType.DELETE_COMMENT, mContext);
                    action.putJson("commentId",item.cid);
                    action.putJson("dataId", dataId);
                    action.putJson("dataType", dataType);
                    action.setActionListener(new ActionListener<Void>() {
                        @Override
                        public void onSuccess(Void result, int pageNo) {
                            AppHelper.showToastInfo(mContext, mContext.getString(R.string.del_already));
                        }

                        @Override
                        public void onFailure(int resultCode, String error) {
                            AppHelper.showToastInfo(mContext, error);
                        }
                    });
                    mPm.submit(action);
                }
            });

        }

        // Always consumes the long press, even when the comment belongs to someone else and no
        // dialog appears.
        return true;
    }

    /**
     * View holder that caches the row's child views so they are looked up only once per created
     * row.
     */
    public class listItemView_Comment {
        private TextView comment_user_name;     //用户名
        private TextView comment_date;          //评论日期
        private TextView comment_resend_btn;    //回复按钮
        private UserImageView comment_iv_icon;  //用户头像
        private TextView comment_content;       //评论内容
        /**
         * Delete icon, made visible by the long-click listener.
         */
        private ImageView comment_del;
    }
    /**
     * Receives show and dismiss calls around the icon-triggered delete request.
     */
    private ProgressListener mProgressListener;
    public void setProgressListener(ProgressListener mProgressListener){
        this.mProgressListener = mProgressListener;
    }
    public interface ProgressListener{
        public void ProgressShow();
        public void ProgressDismiss();
    }

}
