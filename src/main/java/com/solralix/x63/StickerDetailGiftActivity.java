/*
 * Shows a gift summary for a sticker pack and a list of friends, both taken from the intent.
 * onCreate appends one empty OptionalUser to the friend list so the inner grid adapter draws an
 * add-member cell last. For that reason the total price and the friend count both use the list
 * size minus one. Each friend cell shows a head image and opens that friend's homepage in
 * StubActivity, while the buy button only shows a toast.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.data.OptionalUser;
import com.solralix.x63.data.ShowCommodityDetail;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.utils.TextViewUitils;
import com.solralix.x63.utils.Utility;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StickerDetailGiftActivity extends AnalyticBaseFragmentActivity{
	
	
	private TextView stickerName;
	private TextView totalMoney;
	private TextView deadline;
	private TextView friendsCount;
	private EditText giftWords;
	private StickerAdapter adapter;
	private GridView giftMembers;
	private ImageView frontCover;
	private ShowCommodityDetail scdetail;
	/**
	 * Raw list shared with the inner adapter; after onCreate its last element is the placeholder
	 * user.
	 */
	private List users=new ArrayList();
	private TextView buy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sticker_detail_gift);
		
		// The friend list from the intent replaces the initial empty list and is then extended in
		// place with the placeholder.
		users=(ArrayList) getIntent().getSerializableExtra("friends");
		// placeholder entry for the trailing "add member" cell
		users.add(new OptionalUser());
		scdetail=(ShowCommodityDetail) getIntent().getSerializableExtra("commodity");
		
		findViews();
		
		fillData();
		
	}
	
	private void findViews() {
		
		stickerName=(TextView) findViewById(R.id.sticker_name);
		totalMoney=(TextView) findViewById(R.id.total_money);
		deadline=(TextView) findViewById(R.id.deadline);
		friendsCount=(TextView) findViewById(R.id.count);
		frontCover=(ImageView) findViewById(R.id.front_cover);
		giftWords=(EditText) findViewById(R.id.gift_words);
		
		giftMembers=(GridView) findViewById(R.id.gift_members);
		adapter =new StickerAdapter();
		giftMembers.setAdapter(adapter);
		// The grid height is set from its children after the adapter is attached; the 8 is passed
		// as given.
		Utility.setGridViewHeightBasedOnChildren(giftMembers, 8);
		
		buy=(TextView) findViewById(R.id.buy);
		
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.available), Toast.LENGTH_SHORT).show();
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.title)).setText(R.string.sticker_deatil);
		findViewById(R.id.ok).setVisibility(View.GONE);
		
	}
	
	/**
	 * Fills the name, total, period, friend count and cover from the commodity detail, then
	 * redraws the grid.
	 */
	private void fillData() {
		
		stickerName.setText(scdetail.getName());

		DecimalFormat df = new DecimalFormat("#0.00");		
		if (users.size() < 1) {
			totalMoney.setText("￥0.00");
		}else {
			// Example: three friends plus the placeholder give size 4, so 3 × price 600 / 100
			// formats as ￥18.00.
			totalMoney.setText("￥"+df.format((users.size()-1)*scdetail.getPrice()/100.0f));
		}
		deadline.setText(SolraLixDragonApp.app.getString(R.string.use_period) + scdetail.getTryDays());
		
		// The count sits inside a red font tag that replaces $var in the resource string before
		// Html.fromHtml renders it.
		String html = " <html><font size='30' color='#eb0900'>"
	            + (users.size()-1) + "</font></html> ";
	    friendsCount.setText(Html.fromHtml(SolraLixDragonApp.app.getString(R.string.gift_friends_count).replace("$var", html)));
	    TextViewUitils.setBoldText(friendsCount);
	    
	    Picasso.with(SolraLixDragonApp.app).load(scdetail.getFrontCover()).placeholder(R.drawable.loadingimage).into(frontCover);
		adapter.notifyDataSetChanged();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid whenever the screen resumes.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Inner grid adapter over the outer users list; getItem and getItemId both return the position
	 * itself.
	 */
	class StickerAdapter extends BaseAdapter{

		public StickerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return users.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A layout is inflated only when the grid has no view to recycle, and the click
			// listener is set again for every position.
			if (convertView==null) {
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_member_item_main, null);
			}
			
			ImageView image=(ImageView) convertView.findViewById(R.id.member_item);
			// Each cell image is sized to one ninth of the screen width, in both directions.
			image.getLayoutParams().width=SolraLixDragonApp.screenwidth/9;
			image.getLayoutParams().height=SolraLixDragonApp.screenwidth/9;
			
			// The last position is the placeholder: it shows the add-member icon, and tapping it
			// closes this screen.
			if (position==users.size()-1) {
				image.setImageResource(R.drawable.group_add_member);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent addMembers=new Intent();
						finish();
					}
				});
				
			}else {
				
				final OptionalUser user = (OptionalUser) users.get(position);
				
				// The head image loads only when the friend has a non-empty image URL.
				if (!TextUtils.isEmpty(user.getUser().getHeadimage())) {
					Picasso.with(SolraLixDragonApp.app).load(user.getUser().getHeadimage()).into(image);
				}
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StickerDetailGiftActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						// Passes the friend's id as guid. CLEAR_TOP makes an existing StubActivity
						// in the task come forward and finishes the activities above it.
						bundle.putString("guid", user.getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
	}

}
