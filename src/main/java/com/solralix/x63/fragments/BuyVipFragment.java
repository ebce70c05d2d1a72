/*
 * Shows the VIP price list under a header about the current user, and lets a logged-in user buy or
 * renew VIP at a chosen price. onCreateView builds the header and list, then request loads prices
 * through GetVipPriceListTask; update copies them into vipPrices, which the adapter reads, and
 * fills the header. Tapping a row's price goes through login, a confirm dialog and a balance check
 * before buy starts a PayOrderTask. When that task reports back it sends the update action, and
 * the receiver registered in onCreate reloads the list, so the balance and header are fetched
 * again after each purchase.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.data.VipPriceListEntity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.VipPrice;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.BasePayTask;
import com.solralix.x63.http.task.GetVipPriceListTask;
import com.solralix.x63.http.task.PayOrderTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyVipFragment extends Fragment {

	private ListView vipPriceList;
	private ProgressBar progressBar;
	/**
	 * Shared with VipPriceAdapter; update clears and refills this same list object rather than
	 * replacing it, so the adapter keeps reading the current contents.
	 */
	private List<VipPrice> vipPrices = new ArrayList<VipPrice>();
	private VipPriceAdapter adapter;
	View header;
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView nick,rcoin;
	private TextView vipIntro;
	/**
	 * Last price list that loaded successfully; a failed load leaves it unchanged.
	 */
	VipPriceListEntity mEntity;
	private GetVipPriceListTask task;
	private TextView title,ok;
	
	/**
	 * The bundle is not read, so this behaves the same as the no-argument constructor.
	 */
	public BuyVipFragment(Bundle bundle) {
		
	}
	
	public BuyVipFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered locally here and unregistered in onDestroy, so the two calls must stay
		// paired. Every broadcast it receives reloads the price list.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateUserInfo, new IntentFilter("com.solralix.update.action"));
	}
	
	private void request(){
		// The spinner stays visible until the callback runs, and it is hidden whether or not an
		// entity came back.
		progressBar.setVisibility(View.VISIBLE);
		task = new GetVipPriceListTask(new GetVipPriceListTask.GetPriceListListener() {
			
			@Override
			public void onPostPriceList(VipPriceListEntity entity) {
				progressBar.setVisibility(View.GONE);
				update(entity);
			}
		});
		task.executeA(null,null);
	}
	
	private void update(VipPriceListEntity entity){
		// A null entity counts as a failed load: only a toast is shown, and the old prices, header
		// and mEntity are kept.
		if (entity==null) {
			Toast.makeText(SolraLixDragonApp.app, "获取会员价格列表失败!", Toast.LENGTH_SHORT).show();
		}else {
			mEntity = entity;
			updateHeader(entity);
			vipPrices.clear();
			vipPrices.addAll(entity.getVips());
			// The list contents changed in place, so the ListView must be told before it redraws
			// its rows.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.buy_store_list, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		title = (TextView) view.findViewById(R.id.title);
		ok = (TextView) view.findViewById(R.id.ok);
		title.setText("成为会员");
		// Users whose getHasRegist() is 0 get no top-up button; its text and listener are still
		// set, and only its visibility differs.
		if (SolraLixDragonApp.user.getHasRegist() == 0) {
			ok.setVisibility(View.GONE);
		}
		ok.setText("充值");
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),StubActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtra("bundle", bundle);
				// Opens StubActivity with PaySelectFragment.class under "fragmentclass" and an
				// empty bundle under "bundle"; the low-balance dialog below builds the same
				// intent.
				intent.putExtra("fragmentclass", PaySelectFragment.class);
				startActivity(intent);
			}
		});
		vipPriceList = (ListView) view.findViewById(R.id.buy_store_list);
		vipPriceList.setHeaderDividersEnabled(false);
		header = LayoutInflater.from(getActivity()).inflate(R.layout.buy_vip_header, null);
		initHeader(header);
		// The header is added before setAdapter, which older ListView versions require.
		vipPriceList.addHeaderView(header);
		adapter = new VipPriceAdapter();
		vipPriceList.setAdapter(adapter);
		// The load starts only after the header views and the adapter exist, because update and
		// updateHeader write to them.
		request();
		return view;
	}
	
	private void initHeader(View view){
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		nick = (TextView) view.findViewById(R.id.nick_name);
		rcoin = (TextView) view.findViewById(R.id.my_rest);
		vipIntro = (TextView) view.findViewById(R.id.vip_intro);
	}
	
	private void updateHeader(VipPriceListEntity entity){
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).placeholder(R.drawable.default_user).into(userImage);
		WidgetUtils.setEmojiText(nick, SolraLixDragonApp.user.getNickname());
		WidgetUtils.setUserGenderIcon(nick, SolraLixDragonApp.user.getGender());
		// Built as HTML so that Html.fromHtml can colour both labels grey and the amount from
		// entity.getRest() red; a rest of 120 shows a red 120 between the two grey labels.
		String coinStr = "<html><font color=\'#acacac\'>剩余</font><font color='#d9372c'>"+entity.getRest()+"</font>"+"<font color=\'#acacac\'>个米币</font></html>";
		rcoin.setText(Html.fromHtml(coinStr));
		// Membership is read from the global user, not from the entity; only a value of 1 takes
		// the member branch.
		if (SolraLixDragonApp.user.getVip()==1) {
			vipIcon.setVisibility(View.VISIBLE);
			vipIntro.setText("您已经是会员，可以为会员续费哦");
		}else {
			vipIcon.setVisibility(View.GONE);
			vipIntro.setText("您还不是会员，还不能享受会员特权");
		}
	}
	
	/**
	 * Switches the header to the member state at once, without waiting for the reload that the
	 * broadcast starts.
	 */
	private void buySuccessUpdate(){
		vipIcon.setVisibility(View.VISIBLE);
		vipIntro.setText("您已经是会员，可以为会员续费哦");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the rows whenever the fragment comes back into view, for example on return from
		// the top-up screen.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mPayTask stays null until buy has run once.
		if (mPayTask!=null) {
			mPayTask.cancel(true);
		}
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateUserInfo);
	}
	
	/**
	 * The most recent purchase task, kept so onDestroy can cancel it; each call to buy replaces
	 * it.
	 */
	PayOrderTask mPayTask=null;
	/**
	 * xpType is the chosen price's Xptype and goes to PayOrderTask along with Constants.BUY_VIP;
	 * type is the user's VIP flag when the purchase starts and only selects the toast: 1 gives the
	 * renewal message and any other value gives the new-member message.
	 */
	private void buy(int xpType,final int type) {
		Analytic.onAnalyticEvent("buy_vip");
		mPayTask=new PayOrderTask(xpType,Constants.BUY_VIP,"","","",new BasePayTask.PayResult() {
			
			@Override
			public void onPostPayResult(Xpurchase xpurchase, int errCode) {
				// This reaches this fragment's own receiver and any other listener for the action,
				// and the receiver's request reloads prices, balance and header.
				Intent intent = new Intent("com.solralix.update.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				if (type==1) {
					Toast.makeText(SolraLixDragonApp.app, "会员续费成功。", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(SolraLixDragonApp.app, "恭喜您已经成为会员。", Toast.LENGTH_LONG).show();
				}
				buySuccessUpdate();
			}
		});
		mPayTask.executeA(null, null);
	}
	
	/**
	 * Caches one row's three text views and is stored as that row's tag.
	 */
	class Holder{
		TextView intro;
		TextView title;
		TextView price;
	}
	
	class VipPriceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return vipPrices.size();
		}

		@Override
		public Object getItem(int position) {
			return vipPrices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when the ListView has no view to recycle; a recycled row gets
			// its holder back from its tag.
			if (convertView==null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.buy_vip_listitem, null);
				holder.intro = (TextView) convertView.findViewById(R.id.buy_vip_discount);
				holder.title = (TextView) convertView.findViewById(R.id.buy_vip_alloted_time);
				holder.price = (TextView) convertView.findViewById(R.id.buy_vip_price);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			final VipPrice price = vipPrices.get(position);
			holder.title.setText(price.getTitle());
			holder.intro.setText(price.getIntro());
			holder.price.setText(price.getPrice()+"米");
			// The listener is set again on every bind, so a recycled row buys the price now at its
			// position, captured as the final price.
			holder.price.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					// The confirm, balance and purchase steps all run inside the callback given to
					// LoginHelper.login.
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String message = "确定购买会员吗,需要花费"+price.getPrice()+"米。";
							// The renewal wording replaces the purchase wording for members; a
							// price of 30 gives a prompt naming 30 in either case.
							if (SolraLixDragonApp.user.getVip()==1) {
								message = "确定会员续费吗,需要花费"+price.getPrice()+"米。";
							}
							DialogMag.build2ButtonDialog(getActivity(), "购买会员", message, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The balance is checked only after the user confirms, using a
									// strict less-than: a rest of 20 against a price of 30 opens
									// the top-up prompt, while a rest of 30 against 30 goes on to
									// buy.
									if (SolraLixDragonApp.user.getXcoinRest()<price.getPrice()) {
										DialogMag.build2ButtonDialog(getActivity(), "提示", "余额不足,要去充值吗?", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface chargeDialog, int chargeWhich) {
												Intent intent=new Intent(getActivity(),StubActivity.class);
												Bundle bundle=new Bundle();
												intent.putExtra("bundle", bundle);
												intent.putExtra("fragmentclass", PaySelectFragment.class);
												startActivity(intent);
											}
										}).show();
									}else {
										buy(price.getXptype(), SolraLixDragonApp.user.getVip());
									}
								}
							}).show();
						}
					});
				}
			});
			return convertView;
		}
		
	}
	
	BroadcastReceiver updateUserInfo=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every update broadcast reloads prices and header, including the one this fragment
			// sends after a payment.
			request();
		}
	};
}
