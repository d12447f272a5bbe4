/*
 * Shows a game points ranking screen. A RecyclerView with a vertical LinearLayoutManager displays
 * rows from GameIntegralRankAdapter, which receives only the context here. The back image closes
 * the screen.
 */
package com.dm.xiche.ui.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.GameIntegralRankAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.widget.StatusBarCompat;

public class GameIntegralRankActivity extends BaseActivity {

    private View viewStatusBar;
    private TextView txtTitle;
    private RecyclerView recyclerView;
    private GameIntegralRankAdapter gameIntegralRankAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_game_integral_rank;
    }

    @Override
    public void initView() {
        viewStatusBar = findViewById(R.id.viewStatusBar);
        // The status bar placeholder gets the full screen width and the status bar height.
        // RelativeLayout params are used here, unlike the LinearLayout params in the other mine
        // screens.
        viewStatusBar.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.txt_game_integral_rank);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This activity passes no list and makes no request, so whatever rows appear come from the
        // adapter itself.
        gameIntegralRankAdapter = new GameIntegralRankAdapter(this);
        recyclerView.setAdapter(gameIntegralRankAdapter);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initEvent() {
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void getData() {

    }
}
