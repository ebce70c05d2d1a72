/*
 * Shows one group's profile, passed in as the "ftuan" Intent extra, and lets the user apply to
 * join it or pay to raise its member limit. onCreate reads the extras, initViews wires the
 * buttons, fillViews fills the text and avatar, then the member list and the expand option are set
 * up. A join tap goes through LoginHelper.login into requestApply, which runs an ApplyTask and
 * turns each result code into a toast, a refresh broadcast or a jump to the group chat. An expand
 * tap opens a price dialog, buyHint checks the balance, and buy sends a PayOrderTask.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.fragments.BuyVipFragment;
import com.solralix.x63.fragments.PaySelectFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.ApplyTask;
import com.solralix.x63.http.task.BasePayTask;
import com.solralix.x63.http.task.PayOrderTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class GroupDataActivity extends GroupMemberMainActivity{

	/**
	 * The group passed in the Intent; fillViews, requestApply and buy all read its id, limits and
	 * display data.
	 */
	private Ftuan ftuan;
	private ImageView groupAvatar;
	private Button apply;
	private TextView groupName;
	private TextView rank;
	private TextView groupIntr;
	private TextView createTime;
	/**
	 * Latest join request, kept so onDestroy can cancel it while it is still running.
	 */
	private ApplyTask task;
	/**
	 * Read from the "main_app" extra (default false); when true, extendGroup hides the expand
	 * option.
	 */
	boolean mainApp;
	/**
	 * The dialog currently shown by extendGroup, held so its cancel item can dismiss it.
	 */
	AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.group_basic_data);
		mainApp = getIntent().getBooleanExtra("main_app", false);
		ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");

		// initViews must run before fillViews, because fillViews writes into the views looked up
		// there.
		initViews();
		fillViews(ftuan);
		getGroupMembers(ftuan);
		extendGroup();
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		groupAvatar = (ImageView) findViewById(R.id.group_icon);
		apply = (Button) findViewById(R.id.group_add_apply);
		apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// requestApply is handed to LoginHelper.login as its callback rather than called
				// directly here.
				if(SolraLixDragonApp.user.getHasRegist() == 0){
					LoginHelper.login(GroupDataActivity.this, new OnClickListener() {
						@Override
						public void onClick(View v) {
							requestApply();
						}
					});
				}else{
					LoginHelper.login(GroupDataActivity.this, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							requestApply();
						}
					});
				}
			}
		});
		groupName = (TextView) findViewById(R.id.group_name);
		rank = (TextView) findViewById(R.id.group_rank);
		groupIntr = (TextView) findViewById(R.id.group_intr);
		createTime = (TextView) findViewById(R.id.group_create_time);
	}
	private void requestApply(){
		// Checks capacity against the snapshot from the Intent: with 50 current and 50 max
		// members, it shows a toast and sends nothing. The server can still answer 405 if the
		// group filled up later.
		if(ftuan.getCurrMember() >= ftuan.getMaxMember()){
			Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
			return;
		}
		task = new ApplyTask(this, String.valueOf(ftuan.getId()), new ApplyTask.ApplyListener() {

			@Override
			public void onResult(int result) {
				// Result codes: -1 means network failure, 500 a server error, 450 no permission,
				// 200 an application sent, 404 already a member, 405 group full, 406 joined
				// directly; any other value is ignored.
				switch (result) {
				case -1:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
					break;
				case 500:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
					break;
				case 450:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();

					finish();

					break;
				case 200:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.apply_success), Toast.LENGTH_LONG).show();
					// notify group lists to refresh
					Intent intent = new Intent("com.solralix.group.update.action");
					// Sent through LocalBroadcastManager, so only receivers registered with that
					// manager see it.
					LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
					finish();
					break;
				case 404:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_add), Toast.LENGTH_LONG).show();
					// Already a member: opens the group chat with the same Ftuan before this
					// screen closes.
					Intent tuanchatIntent = new Intent(GroupDataActivity.this, TuanChatActivity.class);
					tuanchatIntent.putExtra("ftuan", ftuan);
					startActivity(tuanchatIntent);
					Intent intentList = new Intent("com.solralix.group.update.action");
					// Uses Context.sendBroadcast, so receivers registered only with
					// LocalBroadcastManager do not get this one.
					sendBroadcast(intentList);
					finish();
					break;		
				case 405:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
					finish();
					break;	
				case 406:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.invite_access), Toast.LENGTH_LONG).show();
					Intent tuanchatIntent1 = new Intent(GroupDataActivity.this, TuanChatActivity.class);
					tuanchatIntent1.putExtra("ftuan", ftuan);
					startActivity(tuanchatIntent1);
					Intent intentList1 = new Intent("com.solralix.group.update.action");
					sendBroadcast(intentList1);
					finish();
					break;
				default:
					break;
				}
			}
		});
		// Starts the task with two null parameters; the request data comes from the constructor.
		task.execute(null, null);
	}
	private void fillViews(Ftuan ftuan){
		ParseMsgUtil.setTextViewEmoji(ftuan.getName(), groupName);
		rank.setText(SolraLixDragonApp.app.getString(R.string.curr_rank) + ftuan.getRank());
		ParseMsgUtil.setTextViewEmoji(ftuan.getDescrp(), groupIntr);
		// getCreateDate is read as epoch milliseconds by new Date(long) and shown as a
		// year-month-day string.
		createTime.setText(TimeUtil.getTime(new Date(ftuan.getCreateDate()), "yyyy-MM-dd"));
		// Shows the loading drawable until Picasso has fetched the avatar.
		Picasso.with(SolraLixDragonApp.app).load(ftuan.getHeadface())
		.placeholder(R.drawable.loadingimage).into(groupAvatar);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only while RUNNING; cancel(true) may interrupt the worker thread, so no result
		// callback runs against a destroyed activity.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
			task = null;
		}
	}
	PayOrderTask mPayTask = null;
	private void extendGroup(){
		final TextView extendView = (TextView) findViewById(R.id.extend_group);
		// Label is the ftuan_ext text followed by "+" and the number of places a purchase adds.
		extendView.setText(getString(R.string.ftuan_ext)+"+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM);
		// Looks up the store price entry keyed 300; with no entry there is no price to offer.
		final StorePrice storePrice = SolraLixDragonApp.storePriceMap.get(300);
		// Hidden when there is no price, in the international build, or when opened with main_app.
		if(storePrice == null || SolraLixDragonApp.internationalVersion || mainApp){
			extendView.setVisibility(View.GONE);
		}else{
			extendView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// VIP users get three items: 0 opens MoreScoreActivity, 1 buys at the member
					// price, and 2 dismisses.
					if(SolraLixDragonApp.user.getVip() == 1){
						alertDialog = new AlertDialog.Builder(GroupDataActivity.this)
						.setTitle("提示")
						.setItems(new String[]{"获取更多积分,饭团增容","饭团增容,"+storePrice.getvPrice()+"米"+"+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人（会员价）",getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(GroupDataActivity.this, MoreScoreActivity.class);
									startActivity(intent);
									break;
								case 1:
									buyHint(storePrice);
									break;
								case 2:
									alertDialog.dismiss();
									break;

								default:
									break;
								}
							};
						}).create();
						alertDialog.show();
						// Returns so the four-item dialog for non-VIP users is not also built.
						return;
					}
					// Non-VIP users get four items: earn points, buy at the normal price, a
					// member-price item that offers VIP first, and cancel.
					alertDialog = new AlertDialog.Builder(GroupDataActivity.this)
					.setTitle(R.string.prompt)
					.setItems(new String[]{"获取更多积分,饭团增容","饭团增容,"+storePrice.getPrice()+"米"+"+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人", "饭团增容,"+storePrice.getvPrice()+"米"+"+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人（会员价）",getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(GroupDataActivity.this, MoreScoreActivity.class);
								startActivity(intent);
								break;
							case 1:
								buyHint(storePrice);
								break;
							case 2:
								// Confirming opens StubActivity hosting BuyVipFragment with an
								// empty bundle.
								DialogMag.build2ButtonDialog(GroupDataActivity.this, "提示", "会员才能享受折扣,确定要成为会员吗?", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(GroupDataActivity.this,StubActivity.class);
										Bundle bundle = new Bundle();
										intent.putExtra("bundle", bundle);
										intent.putExtra("fragmentclass", BuyVipFragment.class);
										startActivity(intent);
									}
								}).show();
								break;
							case 3:
								alertDialog.dismiss();
								break;

							default:
								break;
							}
						};
					}).create();
					alertDialog.show();
				}
			});
		}
	}
	private void buyHint(final StorePrice storePrice){

		// VIP users pay vPrice and others pay price. Example: price 100, vPrice 80, balance 90; a
		// VIP user pays 80 and goes on, a non-VIP user needs 100 and is sent to top up.
		int price = SolraLixDragonApp.user.getVip() == 1 ? storePrice.getvPrice() : storePrice.getPrice();
		// The test is strictly greater, so a balance equal to the price goes on to the
		// confirmation.
		if(price > SolraLixDragonApp.user.getXcoinRest()){
			// Opens the payment selection screen in StubActivity, then tells the user the balance
			// is too low.
			Intent intent = new Intent(this,StubActivity.class);
			Bundle data = new Bundle();
			intent.putExtra("bundle", data);
			intent.putExtra("fragmentclass", PaySelectFragment.class);
			startActivity(intent);
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			return;
		}

		String message = "确定要扩容饭团吗,将会花费您"+price+"米!";
		DialogMag.build2ButtonDialog(this, "饭团扩容", message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the store entry's type as the purchase type, not the price.
				buy(storePrice.getType());
			}
		}).show();
	}
	private void buy(int xpType){
		// Logs the analytics event before the request is built.
		Analytic.onAnalyticEvent("buy_groupmember");
		// Sends the group id as the target of the purchase, with two empty strings for the
		// remaining arguments.
		mPayTask = new PayOrderTask(xpType, Constants.EXTEND_GROUP_URL, String.valueOf(ftuan.getId()), "", "",  new BasePayTask.PayResult() {

			@Override
			public void onPostPayResult(Xpurchase xpurchase, int status) {
				Toast.makeText(SolraLixDragonApp.app, "饭团扩容成功!", Toast.LENGTH_LONG).show();

			}
		});
		mPayTask.executeA(null,null);
	}
}
