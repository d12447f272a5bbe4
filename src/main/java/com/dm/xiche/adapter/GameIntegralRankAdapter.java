/*
 * Drives a RecyclerView of the game points ranking and fetches its own rows: the constructor sends
 * a request with code 1046 and the stored user id, and the callback rebuilds the list and notifies
 * the view. Until that reply arrives, getItemCount returns 0, so the list starts empty.
 * onCreateViewHolder inflates a row and caches its three TextViews in ViewHolder, and
 * onBindViewHolder copies rank, nickname and points into them.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.PointBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game points ranking. It loads its own rows (code 1046) when created: rank, nickname and
 * points of each player.
 */
public class GameIntegralRankAdapter extends RecyclerView.Adapter<GameIntegralRankAdapter.ViewHolder> {
    /**
     * Used both to inflate rows and to read the stored user id.
     */
    private Context mContext;
    /**
     * Rows in the order the reply lists them; starts empty and is replaced as a whole on each
     * successful reply.
     */
    private ArrayList<PointBean> list = new ArrayList<>();

    public GameIntegralRankAdapter(Context context) {
        this.mContext = context;
        loadData();
    }

    private void loadData() {
        // The user id comes from the USER preferences; if none was saved, an empty string is sent.
        String userId = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", "");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(true, mContext, "https://app.carwash.example/index.php/Api/Index/Index", "1046", object.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        // Any result code other than "1" leaves the current rows as they are.
                        if (!"1".equals(common.getResCode())) {
                            return;
                        }
                        try {
                            JSONArray array = new JSONArray(common.getResData());
                            // Clearing before the loop makes a later reply replace the old rows,
                            // not append to them.
                            list.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                PointBean bean = new PointBean();
                                bean.setNickname(obj.optString("nickname"));
                                bean.setPic(obj.optString("pic"));
                                bean.setIntegral(obj.optString("integral"));
                                // optInt gives 0 when order is missing or not a number, so such a
                                // row shows rank 0.
                                bean.setOrder(obj.optInt("order"));
                                list.add(bean);
                            }
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_game_integral_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointBean bean = list.get(position);
        // The rank shown is the server's order value, not the row's position in the list.
        holder.txtRank.setText(String.valueOf(bean.getOrder()));
        holder.txtNickname.setText(bean.getNickname());
        holder.txtIntegral.setText(bean.getIntegral() + " 分");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtRank, txtNickname, txtIntegral;

        ViewHolder(View itemView) {
            super(itemView);
            txtRank = (TextView) itemView.findViewById(R.id.txtRank);
            txtNickname = (TextView) itemView.findViewById(R.id.txtNickname);
            txtIntegral = (TextView) itemView.findViewById(R.id.txtIntegral);
        }
    }
}
