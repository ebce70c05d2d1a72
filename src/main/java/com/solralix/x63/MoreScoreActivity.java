/*
 * Shows the screen where the user earns more score: a running total of scores already earned, a
 * tile for installing one companion app, and buttons that open task and recommendation pages.
 * onPostCreate binds the views and starts a server request for the market score count. It then
 * wires the buttons, adds up the installed scoring apps from the shared FindModule.scoreApps list,
 * and reports matching installed packages to the server. hasIntScore collects the local sum and
 * the server count, and the TextView shows the total once the server task finishes. onDestroy
 * cancels whichever background tasks were created.
 */
package com.solralix.x63;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.entity.AppItem;
import com.solralix.x63.fragments.DailyTaskFragment;
import com.solralix.x63.fragments.HasGetScoreFragment;
import com.solralix.x63.fragments.MoreAppRecommendFragment;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.GetAppsTask;
import com.solralix.x63.http.task.InstallAppTask;
import com.solralix.x63.utils.dLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MoreScoreActivity extends AnalyticBaseFragmentActivity{

    /**
     * Tasks are kept as fields so onDestroy can cancel any that were started.
     */
    GetAppsTask mGetAppsTask;
    InstallAppTask installAppTask;
    GetMarketscoresTask getScoresTask;
    
    ListView freeScoreList;
    View freeScoreLayout, intallMilaView;

    private TextView milaView, hasGotScores;

    /**
     * Running total shown in hasGotScores: the scores of scoreApps items with a nonzero install
     * flag, plus the server's "markets" count added in onPostExecute.
     */
    private int hasIntScore = 0;
    

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // requestWindowFeature has to come before setContentView; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.get_more_score);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Views are looked up here rather than in onCreate, after setContentView, and before
        // setButtons and getApps, which both write to milaView.
        intallMilaView = findViewById(R.id.download_mila_layout);
        hasGotScores = (TextView) findViewById(R.id.has_get_score);
        milaView = (TextView) findViewById(R.id.add_mila_score);
        // The score request is started before the local sum is taken, but onPostExecute adds to
        // hasIntScore instead of overwriting it, so both parts end up in the total.
        getScoresTask = new GetMarketscoresTask();
        getScoresTask.executeA(new Void[]{null, null});
        // setButtons runs before getApps, so a nonzero install flag on item 124 in updateView can
        // replace the "+200" label that setButtons wrote.
        setButtons();
        getApps();
    }

    

    private void getApps() {
        setMilaDownloadUrl();
        sendInstalledIds();
    }

    private void setMilaDownloadUrl() {
        // Example: items with scores 50 (install 1) and 30 (install 0) add 50 to hasIntScore; the
        // 30 is left out.
        Iterator<AppItem> iter = FindModule.scoreApps.iterator();
        while(iter.hasNext()) {
            AppItem item = iter.next();
            if(item.getInstall() != 0) {
                hasIntScore += item.getScore();
            }
            // Apart from adding to the sum, the item with id 124 decides how the install tile is
            // labelled.
            if(item.getId() == 124) {
                updateView(item.getInstall());
            }
        }
    }

    private void updateView(int install) {
        // A zero install flag leaves the tile exactly as setButtons set it; only a nonzero flag
        // switches it to the earned, grey style.
        if(milaView != null && install != 0) {
            milaView.setText("已获取\n" + 200 + "分");
            milaView.setBackgroundResource(android.R.color.darker_gray);
        }
    }

    private void sendInstalledIds() {
        // Only packages whose name contains "com.solralix" are considered; the result is only
        // logged, so a failed send changes nothing on screen.
        installAppTask = new InstallAppTask(getSendIds("com.solralix"), new InstallAppTask.InStallListener(){
            @Override
            public void installResult(boolean result) {

                if(result) {
                    dLog.i("score", "send install success!");
                }else {
                    dLog.i("score", "send install fail!");
                }
            }});
        // getSendIds has already run on the calling thread by this point, because it is evaluated
        // as a constructor argument; only the send itself is left to the task.
        installAppTask.executeA(new Void[]{null,null});
    }



    private void setButtons() {

        // Opens RecommendActivity with the score rules URL and the title string resource id.
        findViewById(R.id.level_intro).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreScoreActivity.this, RecommendActivity.class);
                intent.putExtra("url", SolraLixDragonApp.SCOREROLEURL);
                intent.putExtra("title", R.string.score_intrduce);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.user_guide_task).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each task button hands its navigation to LoginHelper.login as a listener, so the
                // page opens only when LoginHelper invokes that listener.
                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // StubActivity gets an empty bundle and the fragment class it should host;
                        // the daily task and free score paths use the same pattern.
                        Intent intent = new Intent(MoreScoreActivity.this, StubActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragmentclass", HasGetScoreFragment.class);
                        startActivity(intent);
                    }
                });
            }
        });
        
        findViewById(R.id.daily_task).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MoreScoreActivity.this, StubActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragmentclass", DailyTaskFragment.class);
                        startActivity(intent);
                    }
                });
            }
        });
        
        findViewById(R.id.getfree_score_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // startRecApp logs its own event as well, so one tap here records two
                        // analytics events.
                        startRecApp();
                        Analytic.onAnalyticEvent("scroepage_downApp");
                    }
                });
            }
        });
        
        // A locally installed "com.solralix.snake" shows the tile as already earned and returns
        // before the click handler is attached, so the tile then does nothing on click.
        boolean hasInstalled = MiLaUtil.hasInstallMiLa(this, "com.solralix.snake");
        if(hasInstalled) {
            milaView.setText("已获取\n" + 200 + "分");
            milaView.setBackgroundResource(android.R.color.darker_gray);
            return;
        }
        milaView.setText("+200分");
        milaView.setBackgroundResource(android.R.color.holo_red_light);
        intallMilaView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Installation is checked again at click time, because the listener is
                        // attached only if the package was missing when setButtons ran; if it has
                        // been installed since then, it is launched instead of opening the store.
                        boolean installed = MiLaUtil.hasInstallMiLa(MoreScoreActivity.this,"com.solralix.snake");
                        if(installed){
                            MiLaUtil.startMiLaActivity(MoreScoreActivity.this, "com.solralix.snake", "");
                        }else{
                            try {
                                // The store is tried through the market scheme first, then through
                                // the store's web page, and a toast is shown only if both fail.
                                MoreScoreActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solralix.snake")));
                            } catch (ActivityNotFoundException anfe) {
                                try{
                                    MoreScoreActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solralix.snake")));
                                }catch(Exception e){
                                    Toast.makeText(SolraLixDragonApp.app, "找不到指定页面", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                });

            }
        });
    }

    
    private void startRecApp() {
        Intent intent = new Intent(this, StubActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragmentclass", MoreAppRecommendFragment.class);
        startActivity(intent);
        Analytic.onAnalyticEvent("scroepage_downApp_ixingji");
    }

    private void hideFreeScoreList() {
         // Callers must ensure freeScoreLayout is not null; onKeyDown checks this before calling.
         freeScoreLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task is cancelled only if it was created; mGetAppsTask stays null unless it is
        // assigned somewhere else.
        if(mGetAppsTask != null) {
            mGetAppsTask.cancel(true);
        }
        if(installAppTask != null) {
            installAppTask.cancel(true);
        }
        
        if(getScoresTask != null) {
            getScoresTask.cancel(true);
        }
    }

    // Builds a comma separated list of "pid" meta-data values of installed
    // packages matching queryName that are not yet marked as installed.
    private String getSendIds(String queryName) {

        AppItem milaItem = null;
        StringBuffer sb = new StringBuffer();
        // Every installed package is listed, and only those whose name contains queryName go on to
        // the meta-data lookup.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.contains(queryName))
            {
                boolean exist = false;

                ApplicationInfo info;

                try {
                    info = getPackageManager().getApplicationInfo(
                            p.packageName,PackageManager.GET_META_DATA);
                    // Packages with no meta-data bundle are skipped entirely and add nothing to
                    // the list.
                    Bundle thisMetaData = info.metaData;
                    if(thisMetaData != null) {
                        String pid = thisMetaData.getString("pid");

                        // The first character of "pid" is dropped, so a value "x57" sends "57"; a
                        // package with meta-data but no "pid" entry is reported as "124".
                        if(pid != null) {
                            pid = pid.substring(1);
                        }else {
                            pid = "124";
                        }

                        // A pid is left out only when some scoreApps item has the same id and an
                        // install flag above zero; otherwise it is appended once for each matching
                        // package.
                        for (int j = 0;j<FindModule.scoreApps.size();j++) {
                            AppItem item = FindModule.scoreApps.get(j);
                            if(item.getId() == Integer.parseInt(pid) && item.getInstall()>0) {
                                exist = true;
                                break;
                            }
                            if(item.getId() == 124 && milaItem == null) {
                                milaItem = item;  
                            }
                        }
                        if(!exist) {
                            sb.append(pid).append(",");
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is listed but cannot be resolved afterwards is logged and
                    // skipped.
                    e.printStackTrace();
                }

            }
        }
        String ids = sb.toString();
        // This removes the trailing comma, so "57,58," becomes "57,58"; when nothing matched, an
        // empty string is logged and returned.
        if(ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        dLog.i("pids", ids);
        return ids;
    }
    
    @Override
    public boolean onKeyDown(int keyCod, KeyEvent event) {
        // Back first closes a visible free score list and consumes the key; in every other case
        // normal back handling runs.
        if(keyCod == KeyEvent.KEYCODE_BACK && freeScoreLayout != null && freeScoreLayout.getVisibility() == View.VISIBLE) {
            hideFreeScoreList();
            return true;
        }
        return super.onKeyDown(keyCod, event);
    }
   
    /**
     * Fetches how many scores the user has already earned through markets, and adds that number to
     * the on-screen total.
     */
    class GetMarketscoresTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            int scores = 0;
            HashMap<String, String> paras = new HashMap<String, String>();
            String url = Constants.GOTAPPSCORES;
            paras.put("uid",SolraLixDragonApp.myuserid);
            paras.put("token", SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            // The request is sent with the user id, token and app id taken from the application
            // and the constants.
            JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
            if(json != null) {
                JSONObject countJson = json.optJSONObject("attachment");

                // The count is used only when the response has status 200 and an "attachment"
                // object; a null response or any other status returns 0, which leaves the total
                // unchanged.
                if(countJson != null && json.optInt("status") == 200) {
                    scores = countJson.optInt("markets");
                }
            }
            return scores;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            hasIntScore += result;
            // The label is rebuilt from the whole accumulated total, not from this result alone.
            hasGotScores.setText("已经免费获取" + hasIntScore + "积分");

        }
    }

}
