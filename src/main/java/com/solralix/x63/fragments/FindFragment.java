/*
 * Shows a list of promotional entries (PushAd), each of which opens a screen or action when
 * tapped. Entries come from the data cached in FindModule when it holds any; otherwise a
 * GetAdListTask fetches them, while a progress bar shows. FindAdapter reads the shared ads list
 * directly and uses two row layouts. Picture rows are for type 17, and every other type gets an
 * icon row with title, intro and an optional badge. A switch on the ad type picks the click
 * action, and several actions run only through LoginHelper.login.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.local.UserNotifyTool;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.LockScreenActivity;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.FindModule;
import com.solralix.x63.HotGroupListActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.MoreScoreActivity;
import com.solralix.x63.NotifyBroadcastReceiver;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.data.FindData;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.PushAd;
import com.solralix.x63.http.task.GetAdListTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

/**
 * The fragment owns the ads list, which both requestAds and the adapter read. A plain ListView
 * hosts the rows.
 */
public class FindFragment extends Fragment {
	
	ListView findListView;
	FindAdapter mAdapter;
	List<PushAd> ads = new ArrayList<PushAd>();
	GetAdListTask mTask;
	ProgressBar progressBar;
	ImageView backImageView;
	public FindFragment(Bundle bundle) {
	}
	
	public FindFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment, null);
		findListView = (ListView) view.findViewById(R.id.find_list);
		backImageView = (ImageView) view.findViewById(R.id.back_img);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		// The adapter is attached before requestAds runs, so the notifyDataSetChanged calls made
		// there and in the task callback always have a list to redraw.
		mAdapter = new FindAdapter();
		findListView.setAdapter(mAdapter);
		requestAds();
		
		return view;
	}
	
	private void requestAds(){
		// Ads already cached in FindModule are shown at once with their background picture;
		// otherwise a load task fetches them and hides the spinner when it answers.
		if (FindModule.findData!=null&&FindModule.findData.getAds().size()>0) {
			progressBar.setVisibility(View.GONE);
			// Ads are replaced, not appended, so a second call on the same instance lists them
			// once.
			ads.clear();
			ads.addAll(FindModule.findData.getAds());
			Picasso.with(SolraLixDragonApp.app)
			.load(MiLaUtil.getFrontCoverUrl("jpg", FindModule.findData.getBackpic()+"", 400 , 2 , 70))
			.into(backImageView);
			mAdapter.notifyDataSetChanged();
		}else {
			progressBar.setVisibility(View.VISIBLE);
			// When the task answers with a non-empty list, it replaces the current ads. A null or
			// empty answer and onNoData only hide the spinner and leave the list as it was. Only
			// the cached branch loads the background picture.
			mTask = new GetAdListTask(new GetAdListTask.AdListListener() {
				
				@Override
				public void onPostAdListData(FindData data) {
					progressBar.setVisibility(View.GONE);
					if (data!=null&&data.getAds().size()>0) {
						ads.clear();
						ads.addAll(data.getAds());
						mAdapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onNoData() {
					progressBar.setVisibility(View.GONE);
				}
			});
			
			mTask.executeA(null, null);
		}
	}
	
	/**
	 * Rows are built from the outer ads list, so changes there show after notifyDataSetChanged.
	 * Row ids are simply positions.
	 */
	class FindAdapter extends BaseAdapter{
		LayoutInflater inflater = LayoutInflater.from(SolraLixDragonApp.app);
		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		// type 17 ads are shown as a single picture, everything else as an icon row
		@Override
		public int getItemViewType(int position) {
			return ads.get(position).getType()==17 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// The two view types match the 0 and 1 returned by getItemViewType. ListView hands
			// back a convertView only of the same type, so the tag casts below always find the
			// matching holder class.
			return 2;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Exactly one of the two holders ends up non-null. pHolder is set for type-0 picture
			// rows and adHolder for icon rows.
			Holder adHolder = null;
			PictureHolder pHolder = null;
			int type = getItemViewType(position);
			if(convertView==null){
				if (type == 0) {
					pHolder = new PictureHolder();
					convertView = inflater.inflate(R.layout.find_list_item_2, null);
					pHolder.adPicture = (ImageView) convertView.findViewById(R.id.ad_picture);
					convertView.setTag(pHolder);
				}else {
					adHolder = new Holder();
					convertView = inflater.inflate(R.layout.find_list_item_1, null);
					adHolder.icon = (ImageView)convertView.findViewById(R.id.ad_icon);
					adHolder.adTitle = (TextView)convertView.findViewById(R.id.ad_title);
					adHolder.adIntro = (TextView)convertView.findViewById(R.id.ad_intro);
					adHolder.tips = (TextView)convertView.findViewById(R.id.find_new_tips);
					convertView.setTag(adHolder);
				}
			}else {
				if (type == 0) {
					pHolder = (PictureHolder) convertView.getTag();
				}else {
					adHolder = (Holder)convertView.getTag();
				}
			}
			final PushAd ad = ads.get(position);
			// Picks the tap action from the ad type. Types without a case get no listener set
			// here, but their icon rows are still filled in below.
			switch (ad.getType()) {
			case 0:
				String url = ad.getUrl();
				// Type 0 opens RecommendActivity with the ad's name and URL, and does so only when
				// the URL is non-empty. The title and intro are set again for all icon rows
				// further down.
				if (!TextUtils.isEmpty(url)) {
					adHolder.adTitle.setText(ad.getName());
					adHolder.adIntro.setText(ad.getIntro());
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(getActivity(),RecommendActivity.class);
							it.putExtra("title", ad.getName());
							it.putExtra("url", ad.getUrl());
							startActivity(it);
							Analytic.onAnalyticEvent("detailContentAd");
						}
					});
				}
				
				break;
			case	4:
				// Type 4 carries in params the id passed as guid to HomepageFragment. It becomes
				// clickable only when params is non-null and non-empty.
				String groupId = ad.getParams();
				if (groupId!=null&&groupId.length()>0) {
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(),StubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("guid", groupId);
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", HomepageFragment.class);
							startActivity(intent);
						}
					});
				}
				break;
			case	2:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The VIP page is opened from the callback handed to LoginHelper.login,
						// not directly from the tap.
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", AboutVipFragment.class);
								Analytic.onAnalyticEvent("detailContentAd");
								startActivity(intent);
							}
						});
						
					}
				});
				break;
			case	3:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", PaySelectFragment.class);
								startActivity(intent);
								Analytic.onAnalyticEvent("detailContentAd");
							}
						});
						
					}
				});
				break;
			case	9:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PhotoPKFragment.class);
						startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;
				
			case	10:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),StubActivity.class);
								Bundle bundle=new Bundle();
								// Opens the signed-in user's own home page, so
								// SolraLixDragonApp.user must be set when the callback runs.
								bundle.putString("guid", SolraLixDragonApp.user.getId());
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", HomepageFragment.class);
								startActivity(intent);
							}
						});
						
					}
				});
				break;
			case	6:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),StubActivity.class);
								Bundle bundle=new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", BuyVipFragment.class);
								startActivity(intent);
								
							}
						});
						
					}
				});
				
				break;
			case	7:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),RecommendActivity.class);
						it.putExtra("title", ad.getName());
						it.putExtra("url", ad.getUrl());
						it.putExtra("no_title", true);
						startActivity(it);
					}
				});
				break;
			case	17:
				// Type 17 is the picture row: the icon id is turned into a cover URL and loaded
				// into the single picture. The row becomes clickable only when the ad has a URL.
				Picasso.with(SolraLixDragonApp.app)
				.load(MiLaUtil.getFrontCoverUrl("jpg", ad.getIcon()+"", 300 , 1 , 50))
				.placeholder(R.drawable.loadingimage)
				.placeholder(R.drawable.loadingimage).into(pHolder.adPicture);
				if (!TextUtils.isEmpty(ad.getUrl())) {
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(getActivity(),RecommendActivity.class);
							it.putExtra("title", ad.getName());
							it.putExtra("url", ad.getUrl());
							startActivity(it);
						}
					});
				}
				break;
			case	13:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The shared notice map is cleared before MessageActivity opens.
						NotifyBroadcastReceiver.noticesMap.clear();
						Intent it = new Intent(getActivity(),MessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				break;
			case	14:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),UserListAcitvity.class);
						intent.putExtra("from", "fans_list");
						startActivity(intent);
					}
				});
				
				break;
			case	15: 
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", InviteFriendFragment.class);
						startActivity(intent);
					}
				});
				break;
			case	16: 
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The feedback agent syncs before it opens its feedback screen.
						FeedbackAgent fb = new FeedbackAgent(getActivity());
				        fb.sync();
				        fb.startFeedbackActivity();
					}
				});
				break;
			case	1: 
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),MoreScoreActivity.class);
								startActivity(intent);
								Analytic.onAnalyticEvent("scroepage_from_newsAD");
								// The unread count is reset before the list is redrawn, so getView
								// reads the new count and hides the badge on this row.
								UserNotifyTool.resetUnreadAppsNum();
								FindAdapter.this.notifyDataSetChanged();
							}
						});
						
					}
				});
				break;
			case 12:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), HotGroupListActivity.class);
						startActivity(intent);
					}
				});
				
				break;
			case 21:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), LockScreenActivity.class);
								intent.putExtra("editor", true);
								startActivity(intent);
							}
						});						
					}
				});
				break;
			case 19:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", StickerStoreFragment.class);
								startActivity(intent);
							}
						});
						
					}
				});
				break;
			case 22:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", AlarmListFragment.class);
						startActivity(intent);
						
					}
				});
				break;
			}
			// Icon rows get their title, intro and icon here, whatever their type. The icon passes
			// through a Picasso transformation that rounds its corners.
			if (type!=0) {
				if (adHolder!=null) {
					adHolder.adIntro.setText(ad.getIntro());
					adHolder.adTitle.setText(ad.getName());
					Picasso.with(SolraLixDragonApp.app)
							.load(MiLaUtil.getOrigImageUrl(ad.getIcon()))
							.placeholder(SolralixBitmapDisplayer.getPlaceDrawable(R.drawable.loadingimage))
							.transform(new Transformation() {

								@Override
								public Bitmap transform(Bitmap source) {
									Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
									// Picasso's Transformation contract requires the source to be
									// recycled when a new bitmap is returned. Recycling it when
									// the same bitmap comes back would free the bitmap being
									// displayed.
									if (bmp != source) {
										source.recycle();
									}
									return bmp;
								}

								@Override
								public String key() {
									// Picasso adds this key to its cache key, so the rounded
									// result is cached apart from the plain image.
									return "circle bitmap";
								}
							})
							.into(adHolder.icon);
				}

			}
			
			// Rows alternate between two light ARGB colours with alpha 0xe0 (224 of 255), which
			// leaves them slightly translucent. For example, position 0 gets 0xe0fefefe and
			// position 1 gets 0xe0eeeeee.
			if (position%2==0) {
				convertView.setBackgroundColor(0xe0fefefe);
			}else {
				convertView.setBackgroundColor(0xe0eeeeee);
			}

			// Type-1 rows show the unread app count as a badge: a count of 5 shows "5", and 0
			// hides it. Other icon rows always hide the badge, so a recycled row cannot keep one.
			if(ad.getType() == 1) {
				int unreadNum = UserNotifyTool.getNewAppCount();
				if (unreadNum > 0) {
					adHolder.tips.setVisibility(View.VISIBLE);
					adHolder.tips.setText(String.valueOf(unreadNum));
				} else {
					adHolder.tips.setVisibility(View.GONE);
				}
			} else {
				if(adHolder != null)
					adHolder.tips.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	/**
	 * Caches the views of an icon row in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder{
		ImageView icon;
		TextView adTitle;
		TextView adIntro;
		TextView tips;
	}
	/**
	 * Caches the single image of a type-17 picture row.
	 */
	class PictureHolder{
		ImageView adPicture;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
