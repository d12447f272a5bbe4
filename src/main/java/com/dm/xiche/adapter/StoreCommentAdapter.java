/*
 * Lists store reviews and lets the user report one. getView fills each row from the CommentBean at
 * its position, and a long press opens a confirmation dialog. Confirming calls report, which posts
 * the stored user id and the comment's id to the server and toasts the reply message. mData backs
 * both the rows and the report lookup, so the position must still index the same comment when the
 * dialog is confirmed.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.bean.CommentBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.util.Glided;
import com.dm.xiche.util.MakeToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

    public class StoreCommentAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<CommentBean> mData;
        public StoreCommentAdapter(Context context, ArrayList<CommentBean> mData) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            StoreCommentAdapter.ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_store_comment, null);
                // The holder tags the view with itself, so the getTag below works for both fresh
                // and recycled rows.
                holder = new StoreCommentAdapter.ViewHolder(view);

            }
            holder = (StoreCommentAdapter.ViewHolder) view.getTag();
            // grade arrives as text and is parsed with Integer.valueOf, so a non-integer grade
            // throws NumberFormatException.
            holder.rating.setRating(Integer.valueOf(mData.get(position).getGrade()));
            holder.tv_title.setText(mData.get(position).getNickname()+" : "+ mData.get(position).getPhone());
            holder.comment.setText(mData.get(position).getContent());
            // The reply line, prefixed with the shop manager label, appears only for a non-empty
            // reply. The else branch hides it so a recycled row drops an earlier reply.
            if(!mData.get(position).getReply().equals("")) {
                holder.Reply.setVisibility(View.VISIBLE);
                holder.Reply.setText("店长回复："+mData.get(position).getReply());
            }else{
                holder.Reply.setVisibility(View.GONE);
            }
                holder.time.setText(mData.get(position).getCreatetime());
                Glided.MakeRImage(mContext,mData.get(position).getPic(),holder.iv_head);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShowDialog(position);
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
            return view;
        }

    /**
     * Asks the user to confirm reporting this comment. report runs only from okClick, so
     * dismissing the dialog sends nothing.
     */
    private void ShowDialog(final int pos) {
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(mContext, "确定要举报这条评论吗？", "举报");
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                report(pos);
            }
        });
    }
    private void report(final int i){
        JSONObject object = new JSONObject();
        // The user id comes from the "USER" preferences; if none is stored, an empty string is
        // sent.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "");
        try {
            object.put("userId", userId);
            object.put("comId", mData.get(i).getId());
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }
        new OKHttpCommons(true,mContext,"https://app.service.example/index.php/Api/Index/Index","1034",object.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common commons) {
                // The server's message is toasted on every completion, whatever it says.
                MakeToast.showToast(mContext,commons.getResMsg());
            }
        });
    }
        class ViewHolder {
        ImageView iv_head;
        TextView tv_title,comment,Reply,time;
        RatingBar rating;
        public ViewHolder(View view) {
            rating = (RatingBar) view.findViewById(R.id.rating);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            Reply = (TextView) view.findViewById(R.id.Reply);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            comment = (TextView) view.findViewById(R.id.comment_content);
            time = (TextView) view.findViewById(R.id.comment_time);
            view.setTag(this);
        }
    }
    }
