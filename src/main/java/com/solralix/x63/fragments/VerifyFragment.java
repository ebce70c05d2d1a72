/*
 * Shows a pull-to-refresh list of StarPoint entries loaded from the server a page at a time, with
 * an optional header that holds cover images, a fan count and a sign-in control. GetVerifyTask
 * fetches a page in the background and merges it into datas, the list the adapter also reads. A
 * reload with cursor "0" replaces the list, and scrolling to the bottom appends a page keyed by
 * the last item's id. Three receivers, registered in onCreate and unregistered in onDestroy, keep
 * the list and header in step with broadcasts: one removes an entry by id, one redraws the fan
 * count and one redraws the sign-in state. The header exists only when showTitle is false;
 * otherwise the title bar and a progress view are shown instead.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.adapter.VertifyAdapter;
import com.solralix.x63.data.Sign;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.SignTask;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class VerifyFragment extends Fragment {
    public static String TAG = "VerifyFragment";

    public static final String SIGN_ACTION = "com.solralix.x63.signaction";

    private ArrayList<StarPoint> datas = new ArrayList<StarPoint>();

    GetVerifyTask task;

    private ListView listView;

    private PullToRefreshListView refreshListView;

    private VertifyAdapter adapter;


    private ImageView titleBgImage;
    private ImageView titleCircleImage;


    private String circleImageUrl;
    private String titleImageUrl;
    private TextView fansNum;

    private View sign;
    private TextView signTxt;
    private TextView signStatus;


    private TextView signRank;

    private int onActivityIndex;

    private boolean showTitle;
    
    private View headerView;
    
    private View progressView;

    public VerifyFragment() {
    }

    /**
     * The title flag picks the layout mode. The image URLs and the bubble index matter only in
     * header mode, so they are read only when the flag is false.
     */
    public VerifyFragment(Bundle bundle) {
        showTitle = bundle.getBoolean("title");
        if (!showTitle) {
            circleImageUrl = bundle.getString("circleImageUrl");
            titleImageUrl = bundle.getString("titleImageUrl");
            onActivityIndex = bundle.getInt("index");
        }
    }

    public static VerifyFragment newInstance(Bundle bundle) {
        VerifyFragment fragment = new VerifyFragment(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two image URLs, showTitle and onActivityIndex come back from saved state when the
        // system recreates the fragment through the empty constructor.
        if (savedInstanceState != null) {
            circleImageUrl = savedInstanceState.getString("circleImageUrl");
            titleImageUrl = savedInstanceState.getString("titleImageUrl");
            showTitle = savedInstanceState.getBoolean("title");
            onActivityIndex = savedInstanceState.getInt("index");
        }

        IntentFilter vFilter = new IntentFilter();
        vFilter.addAction("com.solralix.xingji.vertify.finish");
        getActivity().registerReceiver(verifyReceiver, vFilter);
        getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
        getActivity().registerReceiver(signReceiver, new IntentFilter(SIGN_ACTION));

        // The first page is requested before any view exists. onPostExecute and updateUI check
        // their views for null, so an early result only fills datas.
        task = new GetVerifyTask("", "0",true);
        task.executeA(null, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Header mode and title mode are exclusive, so header fields stay null in title mode and
        // progressView stays null in header mode.
        View view = inflater.inflate(R.layout.board_frag, null);
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.timeline_listview);
        listView = refreshListView.getRefreshableView();

        if (!showTitle) {
            headerView = inflater.inflate(
                    R.layout.time_line_header, null);
            // The header is added here, before initListViewStyle sets the adapter. Older ListView
            // versions accept addHeaderView only before setAdapter.
            initHeader();
        }else{
            view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            progressView = view.findViewById(R.id.progress);
        }

        initListViewStyle();
        return view;
    }

    private void initHeader() {
        listView.setHeaderDividersEnabled(true);
        listView.addHeaderView(headerView);

        titleBgImage = (ImageView) headerView
                .findViewById(R.id.star_title_image);
        titleCircleImage = (ImageView) headerView
                .findViewById(R.id.center_img);
        fansNum = (TextView) headerView.findViewById(R.id.fans_num);
        sign = headerView.findViewById(R.id.go_sign);
        signTxt = (TextView) headerView.findViewById(R.id.sign_text);
        signStatus = (TextView) headerView.findViewById(R.id.sign_status);
        signRank = (TextView) headerView.findViewById(R.id.sign_num);


        // The inner listener is passed to LoginHelper.login. When it runs, a user who has already
        // signed in is sent to the sign web page, with app id, user id, token and package name in
        // the query string. Otherwise a SignTask is started, and its outcome arrives in
        // signResult.
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.login(getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (SolraLixDragonApp.user.isLoved()) {
                            Intent intent = new Intent(getActivity(), RecommendActivity.class);
                            intent.putExtra("url", Constants.SIGN_WEB_URL + "?appid=" + Constants.PID + "&uid=" + SolraLixDragonApp.user.getId() + "&token=" + SolraLixDragonApp.token + "&pname=" + Constants.PACKAGENAME);
                            intent.putExtra("title", SolraLixDragonApp.app.getString(R.string.re_signin));
                            startActivity(intent);

                        } else {
                            mTask = new SignTask(getActivity(), signResult);
                            mTask.executeA(null, null);
                        }
                    }
                });

            }
        });
        setSign();


        // The circle image opens the user list with from=app_admins and slides the new screen in
        // from the right.
        titleCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(getActivity(), UserListAcitvity.class);
                it.putExtra("from","app_admins");
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
                System.gc();
            }
        });

        // The fans_num string holds a ":$var" placeholder. A count below 1 removes it, and a count
        // of 12 replaces it with ":12".
        if (SolraLixDragonApp.fansNum < 1) {
            fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ""));
        }else {
            fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ":" +SolraLixDragonApp.fansNum));
        }

        // Each image is loaded only when its URL is non-empty, and a placeholder shows until the
        // load finishes.
        if (!TextUtils.isEmpty(circleImageUrl)) {
            Picasso.with(SolraLixDragonApp.app).load(circleImageUrl).placeholder(R.drawable.default_user).into(titleCircleImage);
        }

        if (!TextUtils.isEmpty(titleImageUrl)) {
            Picasso.with(SolraLixDragonApp.app).load(titleImageUrl).placeholder(R.drawable.loadingimage).into(titleBgImage);
        }

    }

    /**
     * Holds the most recent SignTask started from the sign button.
     */
    SignTask mTask;
    /**
     * Status 200 means the sign-in succeeded. setSign runs before the user's signed flag, day
     * count and rank are updated, so the header shows the new values only when the SIGN_ACTION
     * broadcast reaches signReceiver, here and in any other registered screen.
     */
    SignTask.SignResult signResult = new SignTask.SignResult() {

        @Override
        public void signResult(Sign sign) {
            if (sign.getSignStatus() == 200) {
                setSign();
                SolraLixDragonApp.user.setLoved(true);
                SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
                SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
                SolraLixDragonApp.app.sendBroadcast(new Intent(SIGN_ACTION));
            }

        }
    };

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    private void initListViewStyle() {

        // The adapter is given the same datas list that GetVerifyTask and verifyReceiver modify,
        // so each change needs only notifyDataSetChanged.
        adapter = new VertifyAdapter(datas, getActivity(),true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from cursor "0" with reload true, which replaces the list. In
                // header mode it also sends a local "refreshAction" broadcast carrying this
                // fragment's index and a flag to clear its top bubble.
                task = new GetVerifyTask("", "0",true);
                task.executeA(null, null);
                if (!showTitle) {
                    Intent intent = new Intent("refreshAction");
                    intent.putExtra("clear.top.bubble.index", onActivityIndex);
                    intent.putExtra("clear_top_bubble_key", true);
                    LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops. getCount includes header rows, so
                // the test compares against the last row of the whole list.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int pos = listView.getLastVisiblePosition();
                    int total=  listView.getCount();
                    int first = listView.getFirstVisiblePosition();
                    // The next page loads only when the last row is visible and the list is
                    // scrolled past its first rows (first visible position above 1).
                    if(first>1&&pos == total - 1) {
                        // A running task blocks a new one, so one page request is in flight at a
                        // time. The cursor is the id of the last loaded entry.
                        if(task.getStatus()!= AsyncTask.Status.RUNNING) {
                            task= new GetVerifyTask("", datas.get(datas.size()-1).getId(),false);
                            task.executeA(null, null);}
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate and in the Bundle constructor.
        outState.putString("circleImageUrl", circleImageUrl);
        outState.putString("titleImageUrl", titleImageUrl);
        outState.putBoolean("title", showTitle);
        outState.putInt("index", onActivityIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("clr");
        // Unregistering goes through the same activity that registered the receivers in onCreate.
        getActivity().unregisterReceiver(verifyReceiver);
        getActivity().unregisterReceiver(fansNumReceiver);
        getActivity().unregisterReceiver(signReceiver);
    }


    private BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with "flag" set remove anything. Removal goes through the iterator,
            // so the list can shrink during the loop without a ConcurrentModificationException,
            // and updateUI runs once per removed entry.
            if (intent.getBooleanExtra("flag", false)) {
                String spid = intent.getStringExtra("spid");
                Iterator<StarPoint> iter = datas.iterator();
                while (iter.hasNext()) {
                    if (iter.next().getId().equals(spid)) {
                        iter.remove();
                        updateUI();
                    }
                }
            }
        }
    };

    private BroadcastReceiver fansNumReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // fansNum is null in title mode because the header was never built, so the broadcast
            // is ignored there.
            if (fansNum != null) {
                if (SolraLixDragonApp.fansNum < 1) {
                    fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ""));
                }else {
                    fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ":" +SolraLixDragonApp.fansNum));
                }
            }
        }
    };

    private BroadcastReceiver signReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            setSign();
        }
    };

    /**
     * Safe to call before views exist. It redraws rows from datas and ends any pull-to-refresh
     * animation.
     */
    private void updateUI() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
        if(refreshListView!=null){
            refreshListView.onRefreshComplete();
        }

    }

    /**
     * Does nothing in title mode, where the sign views are null. Both branches show the day count
     * and the rank with the rank symbol in front; only the label differs between signed and
     * unsigned.
     */
    private void setSign() {
        if (signTxt != null && signStatus != null) {
            if (SolraLixDragonApp.user.isLoved()) {
                signTxt.setText(R.string.had_signin);
                signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
                signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.user.getLoveRank());
            } else {
                signTxt.setText(R.string.signin);
                signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
                signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.user.getLoveRank());
            }

        }

    }

    /**
     * spid is the paging cursor: "0" for the first page, otherwise the id of the last loaded
     * entry. reload decides whether the result replaces datas or is appended. The tag argument is
     * not kept.
     */
    class GetVerifyTask extends
            com.solralix.x63.http.AsyncTask<Void, ArrayList<StarPoint>, ArrayList<StarPoint>> {
        private String spid;
        private boolean reload;

        GetVerifyTask(String tag,String spid,boolean reload) {
            this.reload = reload;
            this.spid = spid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ArrayList<StarPoint> result) {
            super.onPostExecute(result);

            // Only title mode has a progress view; it is hidden after the first result, whether or
            // not the load succeeded.
            if(!isDetached()&&progressView!=null){
                progressView.setVisibility(View.GONE);
            }
            // A failed load keeps the old rows. A reload the server answered replaces the list,
            // even with an empty queue; otherwise the page is appended.
            if (result.size() > 0 || reload && result.getStatus() == 200) {
                if(reload){
                    datas.clear();
                }
                datas.addAll(result);

            }
            // updateUI also runs when nothing was merged, so a failed pull still stops its refresh
            // animation.
            if (datas != null) {
                updateUI();

            }

            if(refreshListView!=null){
                refreshListView.onRefreshComplete();
            }


        }

        @Override
        protected ArrayList<StarPoint> doInBackground(Void... params) {
            // The request carries the user id, token, app id and sid, the cursor spid, a page size
            // of 30 and image type 1. It also sends three size lists of "300-250,300-150" and
            // three counts of "1".
            HashMap<String, String> paras = new HashMap<String, String>();
            String url = Constants.GETMSPS;

            paras.put("uid", SolraLixDragonApp.myuserid);
            paras.put("token", SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            paras.put("type", String.valueOf(0));
            paras.put("status", String.valueOf(0));
            paras.put("pmtfs", "300-250,300-150");
            paras.put("mmtfs", "300-250,300-150");
            paras.put("vmtfs", "300-250,300-150");
            paras.put("psize", "1");
            paras.put("msize", "1");
            paras.put("vsize", "1");
            paras.put("tag", "");
            paras.put("sid", Constants.SID);
            paras.put("spid",spid);
            paras.put("size","30");
            paras.put("imagetype",   "1");

            JSONObject json = ServerStub.JSONRequest(
                    ServerStub.buildURL(paras, url), true, false);
            ArrayList<StarPoint> starpoints = new ArrayList<StarPoint>();
            // The empty list is discarded. onPostExecute uses the parsed list's size and its
            // status (200 on success).
            starpoints = StarPoint.parseJSON(json);
            return starpoints;
        }

    }




}
