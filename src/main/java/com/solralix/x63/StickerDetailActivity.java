/*
 * Shows one sticker pack's detail screen. On each resume it fetches the commodity detail for the
 * pack id from the intent, then fills the header with name, cover, price and validity period and
 * loads the pack's pictures into the list through the shared adapter. Which of the buy, VIP-buy,
 * become-VIP and download controls are shown depends on the VIP flag from the intent, the user's
 * VIP status and the item's free and available flags. Purchases read the store price entry under
 * key 200 and the user's coin balance before starting the buy task. Both a successful buy and a
 * free or owned item end in showDownload, which compares the locally stored version with the
 * intent's version.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.DownloadMotion;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.adapter.StickerAdapter;
import com.solralix.x63.data.ShowCommodityDetail;
import com.solralix.x63.db.StickerConfig;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.fragments.AboutVipFragment;
import com.solralix.x63.fragments.BuyVipFragment;
import com.solralix.x63.fragments.PaySelectFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.BuyEmojiTask;
import com.solralix.x63.http.task.StickerDetailTask;
import com.solralix.x63.provider.StickerProvider;
import com.solralix.x63.utils.DialogMag;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StickerDetailActivity extends AnalyticBaseFragmentActivity{

	private ListView stickerList;
	/**
	 * Backing list handed to the adapter; update clears and refills this same list, so the adapter
	 * sees the new pictures after notifyDataSetChanged.
	 */
	private ArrayList<MotionItem> stickers = new ArrayList<MotionItem>();
	private StickerAdapter adapter;
	private View header;
	private TextView buy;
	private TextView vipBuy;
	private TextView price;
	private TextView deadline;
	private ImageView stickerHeadface;
	private TextView downloadView;
	private TextView becomeVip;
	private StickerDetailTask task;
	private BuyEmojiTask buyEmojiTask;
	private TextView stickerName;
	
	TextView footerView;
	
	/**
	 * Pack id and version from the intent: aid goes to the detail task, the buy task and the local
	 * download query, and aidVersion is compared with the stored version.
	 */
	private String aid = "0";
	private long aidVersion = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sticker_detail);

		// These extras must be read before findViews, because findViews and findHeaderViews branch
		// on isVipSticker.
		aid = getIntent().getStringExtra("aid");
		aidVersion = getIntent().getLongExtra("aid_version", 0);
		isVipSticker = getIntent().getBooleanExtra("vip_sticker", false);
		findViews();
		
	}
	/**
	 * Set from the intent in onCreate before the views are bound; it decides whether the
	 * become-VIP button or the two header buy buttons are visible.
	 */
	private boolean isVipSticker = false;
	private void findViews()
	{
		becomeVip = (TextView) findViewById(R.id.become_vip);
		// The label follows the current VIP status: VIP users get the recharge text, others the
		// become-VIP text.
		if(SolraLixDragonApp.user.getVip() == 1)
			becomeVip.setText(R.string.vip_recharge);
		else
		becomeVip.setText(R.string.become_vip);
		if(isVipSticker)
			becomeVip.setVisibility(View.VISIBLE);
		else
			becomeVip.setVisibility(View.GONE);

		((TextView)findViewById(R.id.title)).setText(R.string.detail);
		// The header is inflated with the application context and no parent, and it is added to
		// the list before setAdapter, which older ListView versions require.
		header = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.sticker_detail_header, null);
		findHeaderViews();
		stickerList = (ListView) findViewById(R.id.sticker_list);
		stickerList.addHeaderView(header);
		footerView = new TextView(SolraLixDragonApp.app);
		footerView.setWidth(SolraLixDragonApp.screenwidth);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setGravity(Gravity.CENTER);
		footerView.setText("Copyright");
		footerView.setTextColor(0xff888888);
		// The footer is added with no data object and as not selectable, so taps on it are not
		// treated as item clicks.
		stickerList.addFooterView(footerView, null, false);
		adapter = new StickerAdapter(stickers,4,this);
		stickerList.setAdapter(adapter);
	}

	/**
	 * Binds the header views and sets the starting button state. For VIP-only packs both buy
	 * buttons are hidden, and the become-VIP button, which lives in the activity layout rather
	 * than the header, opens StubActivity with an empty bundle. It uses BuyVipFragment for VIP
	 * users and AboutVipFragment for everyone else.
	 */
	private void findHeaderViews()
	{
		downloadView = (TextView) header.findViewById(R.id.download);
		stickerHeadface = (ImageView) header.findViewById(R.id.front_cover);
		vipBuy = (TextView) header.findViewById(R.id.vip_pay);
		buy = (TextView) header.findViewById(R.id.pay);
		stickerName = (TextView) header.findViewById(R.id.sticker_name);
		price = (TextView) header.findViewById(R.id.price);
		deadline = (TextView) header.findViewById(R.id.deadline);
		if (isVipSticker) {		
			vipBuy.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);
			findViewById(R.id.become_vip).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StickerDetailActivity.this, StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					if(SolraLixDragonApp.user.getVip() == 1)
						intent.putExtra("fragmentclass", BuyVipFragment.class);
					else
					intent.putExtra("fragmentclass", AboutVipFragment.class);
					startActivity(intent);
				}
			});
		} else {
			vipBuy.setVisibility(View.VISIBLE);
			buy.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the detail fetch for aid, and the callback hands the result to update. It runs from
	 * onResume, so the task field is replaced every time the screen comes back.
	 */
	private void request(){
		task = new StickerDetailTask(this, aid,
				new StickerDetailTask.GetCommodityDetailCallback() {

					@Override
					public void onPostCommodityDetail(
							ShowCommodityDetail commodityDetail) {
						update(commodityDetail);
					}
				});
		task.executeA(null, null);
	}

	/**
	 * Fills the header from the fetched detail. The price branches are tried in order: VIP-only
	 * pack, then free item, then already available item, and last a priced item from the store
	 * entry under key 200. If none match, the price text stays as it was.
	 */
	private void update(ShowCommodityDetail commodityDetail){
		stickerName.setText(commodityDetail.getName());
		footerView.setText("Copyright @ "+commodityDetail.getDesigner().getNickname());
		// The same key 200 is read again in buy(); when it is missing, a paid, unowned item keeps
		// its old price text.
		final StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);

		if (isVipSticker) {
			price.setText(R.string.sticker_vip_free);
			// A VIP pack gets a download control only when the user is already VIP.
			if(SolraLixDragonApp.user.getVip() == 1)
				showDownload();
		} else if (commodityDetail.getFree() == 1) {
			price.setText(R.string.sticker_free);
			vipBuy.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);
			showDownload();
		} else if (commodityDetail.getAvailable() == 1) {
			price.setText(R.string.sticker_had_pay);
		} else if (sp != null) {
			int priceInt;
			// The shown price is the VIP price for VIP users and the normal price for everyone
			// else.
			if (SolraLixDragonApp.user.getVip() == 1) {
				priceInt = sp.getvPrice();
			} else {
				priceInt = sp.getPrice();
			}
			// VIP discount expressed on a scale of 10, rounded to a whole number
			double discount = (double) sp.getvPrice() / sp.getPrice() * 10;
			// Example: vPrice 80 and price 100 give 8.0, which shows as 8. vPrice 85 gives 8.5,
			// which HALF_UP rounds to 9.
			double f2 = new BigDecimal(discount).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			price.setText(priceInt + SolraLixDragonApp.app.getString(R.string.app_rice));
			vipBuy.setText(SolraLixDragonApp.app.getString(R.string.sticker_vip_price)
					+ (int) f2
					+ SolraLixDragonApp.app.getString(R.string.sticker_discount));
		}
		// The try-days value follows a space here, unlike the gift screen.
		deadline.setText(SolraLixDragonApp.app.getString(R.string.use_period) + " " + commodityDetail.getTryDays());
		// Runs after the price branch and overrides its button visibility for every non-free,
		// non-VIP item, so a purchased item ends with both buy buttons hidden and the download
		// control shown.
		if (commodityDetail.getFree() == 0 && !isVipSticker) {
			vipBuy.setVisibility(View.VISIBLE);
			buy.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.GONE);
			if (commodityDetail.getAvailable() == 1) {
				buy.setClickable(false);
				buy.setText(SolraLixDragonApp.app.getString(R.string.purchased));
				buy.setVisibility(View.GONE);
				vipBuy.setVisibility(View.GONE);
				showDownload();
			}
		}

		// Listeners are set again on each update and replace those from the previous resume.
		// Non-VIP users get a prompt and, on confirm, StubActivity with BuyVipFragment; VIP users
		// go straight to buy().
		vipBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SolraLixDragonApp.user.getVip() != 1) {
					DialogMag.build2ButtonDialog(
							StickerDetailActivity.this,
							SolraLixDragonApp.app.getString(R.string.prompt),
							SolraLixDragonApp.app
									.getString(R.string.becomevip_hint),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Analytic.onAnalyticEvent("VIP_from_Eomji");
									Intent intent = new Intent(
											StickerDetailActivity.this,
											StubActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.putExtra("fragmentclass",
											BuyVipFragment.class);
									startActivity(intent);
								}
							}).show();
				} else {
					buy();
				}
			}

		});

		// The plain buy button always calls buy(), which picks the VIP or normal price itself.
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buy();
			}
		});

		// The cover loads asynchronously, and the placeholder stays until it arrives.
		Picasso.with(SolraLixDragonApp.app)
		.load(commodityDetail.getFrontCover())
		.placeholder(R.drawable.loadingimage)
		.into(stickerHeadface);

		// The list is refilled in place rather than replaced, since the adapter holds a reference
		// to this same list.
		stickers.clear();
		stickers.addAll(commodityDetail.getPictures());
		adapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched again on every resume, so coming back from the VIP or payment
		// screens refreshes the price and button state.
		request();
	}
	/**
	 * One callback serves both download and update. On success it reruns showDownload and then
	 * forces the control to unclickable with the downloaded or updated text. On failure it only
	 * shows a toast.
	 */
	DownloadMotion.MotionCallback downloadCallBack = new DownloadMotion.MotionCallback() {
		public void onDownload(boolean success) {
			if (success) {
				showDownload();
				downloadView.setClickable(false);
				downloadView.setText(R.string.hasdownload);
			}else{
				Toast.makeText(SolraLixDragonApp.app, R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
		};
		
		@Override
		public void onUpdate(boolean success) {
			if (success) {
				showDownload();
				downloadView.setClickable(false);
				downloadView.setText(R.string.hasupdate);
			}else{
				Toast.makeText(SolraLixDragonApp.app, R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Makes the download control visible and sets it from the local sticker store. With no row for
	 * this pack it becomes a clickable Download that calls DownloadMotion.download. With a row
	 * whose aid_version differs it becomes a clickable Update that calls updateMotion; for
	 * example, stored 3 against intent 4 gives Update. A matching version leaves it unclickable
	 * with the downloaded text.
	 */
	private void showDownload()
	{
		downloadView.setVisibility(View.VISIBLE);
		Cursor cursor = SolraLixDragonApp.app.getContentResolver().query(StickerProvider.CONTENT_URI,
				StickerConfig.STICKER_PROJECTION, "aid=?",
				new String[]{aid, String.valueOf(0), String.valueOf(8)}, null);
				if (cursor != null && cursor.getCount() == 0) {
					downloadView.setClickable(true);
					downloadView.setText(R.string.download);
					
					downloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DownloadMotion(StickerDetailActivity.this, aid, Constants.PID, aidVersion, downloadCallBack).download();
						}
					});
					// The cursor is closed separately in each branch once its data has been read.
					cursor.close();
				}else {
					cursor.moveToFirst();
					// aid_version must be among the STICKER_PROJECTION columns, or
					// getColumnIndexOrThrow throws IllegalArgumentException.
					long version = cursor.getLong(cursor.getColumnIndexOrThrow("aid_version"));
					if (version != aidVersion) {
					downloadView.setClickable(true);
					downloadView.setText(R.string.update_word);
					downloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DownloadMotion(StickerDetailActivity.this, aid, Constants.PID, aidVersion,
									downloadCallBack).updateMotion();
						}
					});
					cursor.close();
					}else {
						downloadView.setClickable(false);
						downloadView.setText(R.string.hasdownload);
						cursor.close();
					}
			}
	}
	/**
	 * Confirms a purchase at the price from the key-200 store entry, shown in the confirm dialog.
	 * On confirm the price is worked out again and compared with the user's remaining coins. Too
	 * few coins opens a second dialog leading to PaySelectFragment; otherwise BuyEmojiTask runs
	 * for aid. With no price entry, only an error toast appears.
	 */
	private void buy() {
		final StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);
		if (sp != null) {
			int priceInt;
			if (SolraLixDragonApp.user.getVip() == 1) {
				priceInt = sp.getvPrice();
			} else {
				priceInt = sp.getPrice();
			}
			Dialog dialog = DialogMag.build2ButtonDialog(StickerDetailActivity.this, "购买提示", "消费"
					+ priceInt + "米", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Worked out again at confirm time, so a VIP status change while the dialog is
					// open is picked up.
					int priceInt;
					if (SolraLixDragonApp.user.getVip() == 1) {
						priceInt = sp.getvPrice();
					} else {
						priceInt = sp.getPrice();
					}
					// Example: a balance of 50 against a price of 80 opens the recharge prompt. A
					// balance of 80 against 80 proceeds, because the check is strictly less-than.
					if (SolraLixDragonApp.user.getXcoinRest() < priceInt) {
						DialogMag.build2ButtonDialog(StickerDetailActivity.this,
								"充值提示", "确定要去充值吗?", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(StickerDetailActivity.this,
												StubActivity.class);
										Bundle bundle = new Bundle();
										intent.putExtra("bundle", bundle);
										intent.putExtra("fragmentclass", PaySelectFragment.class);
										startActivity(intent);
									}
								}).show();
					} else {
						Analytic.onAnalyticEvent("buy_emoji");
						buyEmojiTask = new BuyEmojiTask(200,
								Constants.BUY_EMOJI, aid, new BuyEmojiTask.PayResult() {

									@Override
									public void onPostPayResult(Xpurchase xpurchas, int code) {
										// Only code 200 counts as success. It refreshes the
										// input-view chooser icons, hides both buy buttons and
										// shows the download control without fetching the detail
										// again.
										if (code == 200) {
											Toast.makeText(SolraLixDragonApp.app, "购买成功!",
													Toast.LENGTH_LONG).show();
											InputViewUtil.updateMotionChooserItemIcon();
											buy.setText(SolraLixDragonApp.app
													.getString(R.string.purchased));
											buy.setVisibility(View.GONE);
											vipBuy.setVisibility(View.GONE);
											showDownload();
										} else {
											Toast.makeText(SolraLixDragonApp.app, "购买失败!",
													Toast.LENGTH_LONG).show();
										}
									}
								});
						buyEmojiTask.executeA(null, null);
					}
				}
			});
			dialog.show();
		} else {
			Toast.makeText(SolraLixDragonApp.app, "获取商品价格信息失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

    	// Only a task still RUNNING is cancelled with interrupt; pending or finished tasks are
    	// left alone.
    	if (task != null 
    			&& task.getStatus() == AsyncTask.Status.RUNNING) {
    		task.cancel(true);
    		task = null;
    	}
    	// The buy task follows the same rule, so a finished purchase's result handling is not
    	// affected.
    	if (buyEmojiTask != null 
    			&& buyEmojiTask.getStatus() == AsyncTask.Status.RUNNING) {
    		buyEmojiTask.cancel(true);
    		buyEmojiTask = null;
    	}
    }

	
	
}
