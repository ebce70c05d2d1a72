/*
 * Shows one picture or GIF from an XFile in a zoomable page and offers like, report, splash,
 * wallpaper, save, paid download and share actions on it. newInstance fills the fields;
 * onCreateView wires the buttons and calls loadThumbFromNet. That method reads a cached thumbnail,
 * or starts loadBmpFromNetTask, whose callback calls it again with downloaded set. Saving either
 * goes straight to Utils.saveImageToLocalDir or, for albums with an spid, through the download
 * choice panel, then checkBalance, buy and download, which queues the file with DownloadManager.
 * Liking runs DoactionTask, which flips isliked and broadcasts the new count.
 */
package com.solralix.x63.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gifview.GifView;
import com.solralix.widget.ImageZoomView;
import com.solralix.widget.SimpleZoomListener;
import com.solralix.widget.ZoomState;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.ShareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.data.AlbumsData;
import com.solralix.x63.download.DownloadItem;
import com.solralix.x63.download.DownloadManager;
import com.solralix.x63.download.DownloadUtil;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.BasePayTask;
import com.solralix.x63.http.task.PayOrderTask;
import com.solralix.x63.http.task.loadBmpFromNetTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.MediaUtils;
import com.solralix.x63.utils.OfflineUtil;
import com.solralix.x63.utils.PictureActionUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WeixinShareUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class MediaFragment extends Fragment implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Broadcast action that DoactionTask sends after a like or unlike, with the picture's mid and
	 * its new collectCount as extras.
	 */
	public static final String  PHOTO_LIKE_SUCCESS_STRING = "photo_like_success_string";

	/**
	 * Callback that the zoom listener of a static image fires on a tap; the listener field below
	 * uses it to show or hide the save container.
	 */
	public interface ShowInteractListener{
		void onShowInteract();
	}

	XFile mediaData;
	ImageZoomView img;
	GifView gifView;
	View wrapperPreview;
	ProgressBar progressBar;
	TextView progressText;
	View likeLayout,report,setSplash,shareLayout;
	View save;
	LinearLayout saveContanier;
	ImageView wallpaperImage;
	private TextView likeStatus;
	boolean showLike,islike;
	PictureActionUtil pictureAction;
	StarPoint starPoint;
	
	private int index;
	/**
	 * Sets the fields directly on a new instance. mediaData may be null, and then onCreateView
	 * stops after the basic view lookups.
	 */
	public static MediaFragment newInstance(XFile mediaData,Activity context,boolean showLike,boolean islike,StarPoint starPoint,int index) {
		MediaFragment f = new MediaFragment();
		f.mediaData = mediaData;
		f.showLike = showLike;
		f.islike = islike;
		f.starPoint = starPoint;
		f.index = index;
		return f;
	}



	View v;
	boolean viewAlive = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v =  inflater.inflate(R.layout.xthread_page_item, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressText = (TextView) v.findViewById(R.id.progresstxt);
		img = (ImageZoomView) v.findViewById(R.id.image);
		gifView = (GifView) v.findViewById(R.id.image_gif);
		shareLayout = v.findViewById(R.id.share_layout);
		// The share button is shown and wired only when a StarPoint was passed in.
		if(starPoint != null){
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In the international build, or when loginTypeCondition holds, plain text
					// goes to the system chooser: the recommend string plus, when starPoint is
					// set, ':' and NEWS_SHARE_URL + id + '/' + PID + '/s.html'. Otherwise the
					// share menu opens.
					if(SolraLixDragonApp.internationalVersion||SolraLixDragonApp.loginTypeCondition()){
	            		Intent intent=new Intent(Intent.ACTION_SEND);  
	            		intent.setType("text/plain");  
	            		String msg = SolraLixDragonApp.app.getString(R.string.news_recommend);
	                	if(starPoint!=null){
	                		String weburl = Constants.NEWS_SHARE_URL + starPoint.getId() + "/"+Constants.PID+"/s.html";
	                		msg += ":" + weburl;
	                	}
	            		intent.putExtra(Intent.EXTRA_TEXT, msg);  
	            		startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));  
	            	}else{
	            		// Registering, opening and then unregistering shows the context menu for
	            		// this click only; once unregistered, a long press on the share button
	            		// does not open it.
	            		registerForContextMenu(shareLayout);
	    				getActivity().openContextMenu(shareLayout);
	    				unregisterForContextMenu(shareLayout);
	            	}
					
				}
			});
		}
		
		likeLayout = v.findViewById(R.id.like_layout);
		likeStatus = (TextView) v.findViewById(R.id.like_status);
		if(mediaData != null){
			// isliked starts from the server's like flag, so DoactionTask's first request is an
			// unlike when the picture is already liked.
			if(mediaData.isLike()){
				isliked = true;
			}
			likeStatus.setText(getString(R.string.like_common)+mediaData.getLikeCount());
		}
		setSplash = v.findViewById(R.id.set_splash);
		report = v.findViewById(R.id.report_layout);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		gifView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		saveContanier = (LinearLayout) v.findViewById(R.id.download_container);
		save = v.findViewById(R.id.download);
		// Without media data the page keeps only the views above; loading, like, report and
		// download buttons stay unwired.
		if(mediaData==null){
			return v;
		}
		// Starts with no bitmap and downloaded false, so the cache is checked first and the
		// network task runs only on a miss.
		loadThumbFromNet(null, false,mediaData.getSuffix());
		wrapperPreview = v.findViewById(R.id.set_srceen_layout);
		// The wallpaper action reads img's bitmap, which the GIF path never sets, so the control
		// is hidden for GIFs.
		if(mediaData.getSuffix().equalsIgnoreCase("gif")) {
			wrapperPreview.setVisibility(View.GONE);
			
		} else {
			wrapperPreview.setVisibility(View.VISIBLE);
		}
		
		wrapperPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// PictureActionUtil is created on first use and shared by the wallpaper, report
				// and splash handlers.
				if(pictureAction==null){
					pictureAction = new PictureActionUtil(getActivity(), uiInterface);
				}
				pictureAction.setScreenWall(MediaFragment.this.v,img.getImage());
			}
		});
		
		
		likeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DoactionTask is started from LoginHelper's callback rather than directly.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new DoactionTask(getActivity()).executeA(null,null);
					}
				});
			}
		});
		if(showLike){
			likeLayout.setVisibility(View.VISIBLE);
		}else{
			likeLayout.setVisibility(View.GONE);
		}
		
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pictureAction==null){
					pictureAction = new PictureActionUtil(getActivity(), uiInterface);
				}
				pictureAction.report(mediaData.getMid(), 30);
			}
		});
		if(mediaData.getLikeCount()!=0){
		}
		
		
		// Users whose rights include 300 get the splash action in place of report; everyone else
		// sees only report.
		if(SolraLixDragonApp.user.getRights().contains(300)){
			setSplash.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
		}else{
			setSplash.setVisibility(View.GONE);
			report.setVisibility(View.VISIBLE);
		}

		// The download choice panel offers a free thumbnail, a paid original and a VIP original;
		// each choice hides the panel before acting.
		downloadLayout = v.findViewById(R.id.download_layout);
		freeDownload = (TextView) v.findViewById(R.id.thumbs_download);
		unFreeDownload = (TextView) v.findViewById(R.id.orig_download);
		vipDownload = (TextView) v.findViewById(R.id.vip_download);
		cancelDownload = (TextView) v.findViewById(R.id.cancel);
		
		
		freeDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				downloadFreePicture();
			}

		});

		unFreeDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				downloadPicture();
			}
		});
		
		vipDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				// Members go straight to downloadPicture, and when DownloadUtil.check returns 4,
				// checkBalance charges them the member price. Others get a dialog that opens
				// BuyVipFragment in StubActivity.
				if(SolraLixDragonApp.user.getVip() == 1){
					downloadPicture();
				}else{
					DialogMag.build2ButtonDialog(getActivity(), "提示", "您还不是会员,想要成为会员吗?", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Analytic.onAnalyticEvent("VIP_from_imagedownload");
							Intent intent=new Intent(getActivity(), StubActivity.class);
							Bundle bundle=new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", BuyVipFragment.class);
							startActivity(intent);
						}
					}).show();
				}
			}
		});

		cancelDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadLayout.setVisibility(View.GONE);
			}
		});
		
		return v;
		
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Animation is resumed or paused only while the GIF view is showing, which
	    // loadThumbFromNet sets once a GIF is read from cache.
	    if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
	        gifView.resumeAnimation();
	    }
	}
	
	/**
	 * Restarts GIF decoding from outside the fragment; it does nothing before the view has been
	 * created, because gifView is still null.
	 */
	public void onShow() {
	    if (gifView != null) {
	        gifView.startDecodeAndShow();
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	    if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
	        gifView.pauseAnimation();
	    }
	}
	
	/**
	 * Picks a thumbnail URL by size key and shows it, from cache when present, otherwise by
	 * starting loadBmpFromNetTask. GIFs use '300-0' and fall back to '300-150'; other files use
	 * only '300-150'. On a cache miss with downloaded false the task starts, and its callback
	 * calls this method again with downloaded true. A second miss then shows the failure text
	 * instead of starting another task.
	 */
	void loadThumbFromNet(final Bitmap bmp,boolean downloaded,String suffix){
		String thumbUrl = null;
		
		String thumbSize = "300-150";
		String gifSize = "300-0";
		if(suffix.equalsIgnoreCase("gif")) {
			if(mediaData.getMediaInfoHashMap().get(gifSize)!=null){
				thumbUrl = mediaData.getPicUrl(gifSize);
			}
			else if(mediaData.getMediaInfoHashMap().get(thumbSize)!=null){
				thumbUrl = mediaData.getPicUrl(thumbSize);
			}
		}
		else if(mediaData.getMediaInfoHashMap().get(thumbSize)!=null){
			thumbUrl = mediaData.getPicUrl(thumbSize);
		}
		// A file with no usable size entry, e.g. a JPEG with only '300-0', stops here with the
		// failure text and no task.
		if(thumbUrl==null||thumbUrl.length()==0){
			progressBar.setVisibility(View.INVISIBLE);
			progressText.setText(getActivity().getString(R.string.loadfail));
			return;
		}
		boolean isLoaded = false;
		boolean isLocal = false;
		// remote urls are read from their local cache path; the task still gets the original url
		String imageUrl = thumbUrl;
		// URLs starting with 'http' are read from the path OfflineUtil maps them to; anything else
		// is taken as a local file path and used as is.
		if(thumbUrl.startsWith("http")){
			imageUrl = OfflineUtil.makeCacheBitmapPath(thumbUrl);
		}else{
			isLocal = true;
		}
		// One ZoomState is shared by the view and its touch listener, so gestures change what the
		// view draws.
		ZoomState mZoomState = new ZoomState();
		// The cache check and the save button setup run only when no bitmap was handed in; with a
		// bitmap, isLoaded stays false and the branch at the end decides between failure and a new
		// task.
		if(bmp==null){
			if(suffix.equalsIgnoreCase("gif")){
				File gifCache = new File(imageUrl);
				gifView.setZoomState(mZoomState);
				// Only an existing cached GIF file is shown; img is hidden so the GIF view fills
				// the page.
				if(gifCache.exists()){
					isLoaded = true;
					mediaData.setLoaded(true);
					gifView.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
					if(gifView!=null){
						gifView.setGifFile(imageUrl);
						gifView.startDecodeAndShow();
						gifView.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Each finger lift toggles the save container; returning false
								// leaves the event to the GIF view's own handling.
								if (event.getAction() == MotionEvent.ACTION_UP) {
									if (saveContanier.getVisibility() == View.GONE) {
										saveContanier.setVisibility(View.VISIBLE);
									} else {
										saveContanier.setVisibility(View.GONE);
									}
								}
								return false;
							}
						});
					}
				}
				// For GIFs the splash button only shows the failure toast.
				setSplash.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}
			else{
				gifView.setVisibility(View.GONE);
				Bitmap bitmap = null;
				if(isLocal){
					bitmap = MediaUtils.loadLocalBitmap(imageUrl);
				}else{
					bitmap = MediaUtils.loadLocalBitmap(imageUrl);
				}
				if(bitmap!=null){
					try { 
						// Scales to fill the screen along the longer side and keeps the aspect
						// ratio. With screenwidth 1080, a 600x400 bitmap becomes 1080x720; with
						// screenheight 1920, a 400x800 bitmap becomes 960x1920. A square bitmap
						// takes the width branch.
						if(bitmap.getWidth() >= bitmap.getHeight()) {
							bitmap = Bitmap.createScaledBitmap(bitmap, SolraLixDragonApp.screenwidth, (int)(SolraLixDragonApp.screenwidth*1.0f/bitmap.getWidth()*bitmap.getHeight()), true);
						} else {
							bitmap = Bitmap.createScaledBitmap(bitmap, (int)(SolraLixDragonApp.screenheight*1.0f/bitmap.getHeight()*bitmap.getWidth()), SolraLixDragonApp.screenheight, true);
						}
					} catch(Error e) {
					} 
					isLoaded = true;
					mediaData.setLoaded(true);
					if(img!=null){
						img.setImage(bitmap);
						// Taps on the zoomable image reach the fragment's listener, which toggles
						// the save container just as the GIF touch handler does.
						SimpleZoomListener listener = new SimpleZoomListener(this.listener);
						listener.setZoomState(mZoomState);
						img.setOnTouchListener(listener);
						img.setZoomState(mZoomState);
						if(bitmap==null){
							return;
						}
					// The size is taken after scaling, so the splash request gets the displayed
					// size, not the source file's.
					final	int bmpWidth = bitmap.getWidth();
					final	int bmpHeight = bitmap.getHeight();
						setSplash.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(pictureAction==null){
								pictureAction = new PictureActionUtil(getActivity(), uiInterface);
								}
								pictureAction.setSplash(mediaData.getMid(), bmpWidth, bmpHeight);
							}
						});
					}
				}
			}
			
			save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saving needs a login; the chosen path runs in LoginHelper's callback.
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Analytic.onAnalyticEvent("Image_Save_ToLocal");
							// An album with an spid whose '300-0' picture passes isValidatePic
							// goes through the paid choice panel, except in the international
							// build; every other case saves the thumbnail.
							if(spid != null && !spid.isEmpty() && isValidatePic() && !SolraLixDragonApp.internationalVersion){//付费图集
								// A tap while the panel is already showing does nothing. Prices
								// come from store entry 403, the same key that checkBalance and
								// download use.
								if(downloadLayout != null && downloadLayout.getVisibility() != View.VISIBLE){
									downloadLayout.setVisibility(View.VISIBLE);
									StorePrice sp = SolraLixDragonApp.storePriceMap.get(403);
									
									// Members see only the free and VIP choices.
									if(SolraLixDragonApp.user.getVip() == 1){
										unFreeDownload.setVisibility(View.GONE);
									}

									if(sp != null && unFreeDownload != null && vipDownload != null){
										unFreeDownload.setText("原图下载(" + sp.getPrice() + ")米");
										vipDownload.setText("会员原图下载(" + sp.getvPrice() + ")米");
									}
								}
							}else{//免费图集
								// The thumbnail is saved only once it has been shown; before that
								// the tap does nothing. GIFs save the '300-0' entry, others the
								// '300-150' entry.
								if(mediaData.isLoaded()){
									String thumbSize;
									if(!suffix.equalsIgnoreCase("gif")) {
										thumbSize = "300-150";
									}
									else {
										thumbSize = "300-0";
									}
									String thumbUrl = null;
									if(mediaData.getMediaInfoHashMap().get(thumbSize)!=null){
										thumbUrl = mediaData.getPicUrl(thumbSize);
									}
									Utils.saveImageToLocalDir(getActivity().getApplicationContext(), thumbUrl, suffix);
								}
								
							}
						}
					});
				}
			});
		}
		if(!isLoaded){
			if(downloaded){
				progressBar.setVisibility(View.INVISIBLE);
				progressText.setText(getActivity().getString(R.string.loadfail));
			}else{
				
				   // The task gets the original thumbUrl, not the cache path, and calls this
				   // method again when it finishes.
				   loadtask = new loadBmpFromNetTask(
				        		viewAlive, progressBar, progressText, getActivity(), suffix,
				        		new loadBmpFromNetTask.FromNetListener() {
									
									@Override
									public void fromNet(Movie movie, Bitmap bitmap, boolean downloaded, String suffix) {
										loadThumbFromNet(bitmap, downloaded, suffix);
									}
								});
				   loadtask.execute(thumbUrl,null);
			}
		}else{
			// The cached image is on screen, so the progress views are removed.
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True when a '300-0' picture exists and its width or height is at least 800. A 1000x600
	 * picture passes; a 700x700 picture fails, as does a missing entry.
	 */
	private boolean isValidatePic(){
		RPicture picture = mediaData.getMediaInfoHashMap().get("300-0");
		if( picture == null ||  (picture.getHeight() < 800 && picture.getWidth() < 800)){//原图大小小于800px廋
			return false;
		}
		
		return true;
	}
	
	/**
	 * Saves the '300-150' thumbnail once the page is loaded. GIFs get a toast instead, and an
	 * unloaded page gets the failure toast.
	 */
	private void downloadFreePicture(){
		String suffix = mediaData.getSuffix();
			
			if(mediaData.isLoaded()){
				if(suffix.equalsIgnoreCase("gif")) {
					Toast.makeText(SolraLixDragonApp.app, "GIF图不提供免费下载", Toast.LENGTH_SHORT).show();
				} 
				else {
					String	thumbSize = "300-150";
					String thumbUrl = null;
					if(mediaData.getMediaInfoHashMap().get(thumbSize)!=null){
						thumbUrl = mediaData.getPicUrl(thumbSize);
					}
					Utils.saveImageToLocalDir(getActivity().getApplicationContext(), thumbUrl, suffix);
				}
			}else{
				Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Checks the '300-0' original against the download folder with DownloadUtil.check. Result 1
	 * means the file is already there, 2 opens the download list in StubActivity, and 4 starts the
	 * balance check with store key 403; other results do nothing. The file is named mid plus the
	 * URL's suffix, and a missing '300-0' entry means nothing happens.
	 */
	private void downloadPicture(){
				RPicture rPicture = mediaData.getRPicture("300-0");
				if(rPicture != null){
					String url = rPicture.getUrl();
					String path = Utils.getDownloadMediaPath();
					long size = rPicture.getSize();
					String name = mediaData.getName();
					String fileName = mediaData.getMid()+DownloadUtil.getSuffix(url);
					int result =  DownloadUtil.check(url, path, name, size, fileName);
					switch (result) {
					case 1:

						Toast.makeText(SolraLixDragonApp.app, Utils.getDownloadMediaPath()+"目录下以有此文件,无需重新下载!", Toast.LENGTH_SHORT).show();
						break;

					case 2:
					
						Intent	intent=new Intent(getActivity(), StubActivity.class);
								Bundle	bundle=new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", DownloadParentFragment.class);
								startActivity(intent);
						break;
						case 4:
							checkBalance(403);
							break;
						default:
							break;
						}
				}
	}
	
	/**
	 * Looks up the store price for key: members pay vPrice, others pay price. Only a price above
	 * the remaining coins is refused, with a dialog that opens PaySelectFragment; otherwise a
	 * confirm dialog leads to buy with the entry's type. Example: price 5 with 3 coins left shows
	 * the recharge dialog, while 5 coins left shows the confirm dialog.
	 */
	private void checkBalance(int key){
		final StorePrice sp = SolraLixDragonApp.storePriceMap.get(key);
		
		if(sp == null){
			Toast.makeText(SolraLixDragonApp.app, "获取商品信息失败!", Toast.LENGTH_LONG).show();
			return;
		}
		
		final int price;
		if(SolraLixDragonApp.user.getVip() == 1){
			price = sp.getvPrice();
		}else{
			price = sp.getPrice();
		}
		
		if(price > SolraLixDragonApp.user.getXcoinRest()){
			DialogMag.build2ButtonDialog(getActivity(), "余额不足提示", "余额不足,去充值", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass",PaySelectFragment.class);
					startActivity(intent);
					Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
				
				}
			}).show();
		}else{
			String msg = "确定要下载图片吗,将会花费您"+price+"米!";
			DialogMag.build2ButtonDialog(getActivity(), "下载图片", msg, new DialogInterface.OnClickListener() {
				
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					buy(sp.getType());
				}
			}).show();
		}
	}
	
	/**
	 * Sends a PayOrderTask for this picture's mid and the album spid; when it reports back,
	 * download queues the original.
	 */
	private void buy(int xpType){
		Analytic.onAnalyticEvent("buy_photo");
		mPayTask = new PayOrderTask(xpType, Constants.DOWNLOAD_MEDIA, null, mediaData.getMid(), spid,new BasePayTask.PayResult() {

			@Override
			public void onPostPayResult(Xpurchase xpurchas, int payResult) {
				download();
			}
		});
		mPayTask.executeA(null,null);
	}
	/**
	 * Builds a DownloadItem for the '300-0' original, with status 0, type 403, mid plus the URL
	 * suffix as its mid, and the '300-250' picture as its thumbnail when present. It then hands
	 * the item to DownloadManager and opens the download list. It expects the '300-0' entry that
	 * downloadPicture already found.
	 */
	private void	download(){
		RPicture rPicture = mediaData.getRPicture("300-0");
		String url = rPicture.getUrl();
		String name = mediaData.getName();
		String fileName = mediaData.getMid()+DownloadUtil.getSuffix(url);
		DownloadItem item = new DownloadItem();
		item.setDownloadStatus(0);
		item.setLength(rPicture.getSize());
		item.setName(name);
		item.setMid(fileName);
		item.setPath(Utils.getDownloadMediaPath());
		item.setSuffix("");
		item.setTime(System.currentTimeMillis());
		item.setType(403);
		item.setUrl(rPicture.getUrl());
		RPicture thumbsPicture = mediaData.getRPicture("300-250");
		if(thumbsPicture != null){
			item.setThumbs(thumbsPicture.getUrl());
		}
		DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(item);
		Intent	intent=new Intent(getActivity(), StubActivity.class);
		Bundle	bundle=new Bundle();
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", DownloadParentFragment.class);
		startActivity(intent);
	}
	
	/**
	 * Copies fromFile to toFile in 1024-byte chunks and creates toFile's folders first. A missing
	 * or non-file source returns quietly; an existing target shows the downloaded toast and is
	 * left as it is. After copying it shows the folder path in place of $var, sends a media scan
	 * broadcast and registers the file through Utils.addImageAsApplication.
	 */
	public static void copyfile(Context context,File fromFile, File toFile,
			Boolean rewrite) {
		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists()) {
			Toast.makeText(context, context.getString(R.string.downloaded),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
			String dic = SolraLixDragonApp.app.getString(R.string.pic_dic);
			Toast.makeText(context, dic.replace("$var",toFile.getParent()), Toast.LENGTH_SHORT).show();
			SolraLixDragonApp.app.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			Utils.addImageAsApplication(context.getContentResolver(),	toFile);

		} catch (Exception e) {

		}

	}
	/**
	 * Tap handler passed to SimpleZoomListener; it switches saveContanier between shown and gone.
	 */
	ShowInteractListener listener = new ShowInteractListener() {
		
		@Override
		public void onShowInteract() {
			if(saveContanier.getVisibility()==View.GONE){
				saveContanier.setVisibility(View.VISIBLE);
			}else{
				saveContanier.setVisibility(View.GONE);
			}
			
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap held by img is recycled when the view goes away, so it cannot be drawn again
		// afterwards.
		if(img!=null&&img.getImage()!=null){
			img.getImage().recycle();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Album id: when non-empty it is sent with like and pay requests, and it lets the save button
	 * offer the paid download path.
	 */
	String spid;
	private View downloadLayout;
	private TextView freeDownload;
	private TextView unFreeDownload;
	private TextView vipDownload;
	private TextView cancelDownload;
	loadBmpFromNetTask	loadtask;
	PayOrderTask mPayTask = null;
	/**
	 * Current like state; DoactionTask reads it to choose the request and flips it on success.
	 */
	boolean	isliked = false;
	/**
	 * Sends a like or unlike for the picture and applies the returned count. doInBackground
	 * returns -1 when there is no reply or no 'attachment' object. Otherwise it returns the
	 * attachment's collectCount, which optInt gives as 0 when the key is absent.
	 */
	public class DoactionTask extends AsyncTask<Void, Void, Integer> {

	    String typeString;
	    Context context;

	    public DoactionTask(Context context) {
	        this.context = context;

	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        // Any result but -1 counts as success: the like state flips, mediaData and the count
	        // label update, and the new count is broadcast under PHOTO_LIKE_SUCCESS_STRING.
	        if (result != -1) {
	        Analytic.onAnalyticEvent("Image_like");
	            if (isliked) {
	                isliked = false;
	                Toast.makeText(context,
	                        SolraLixDragonApp.app.getString(R.string.cancel_fav_success),
	                        Toast.LENGTH_SHORT).show();
	                // An unlike also notifies the host activity through a cast to
	                // PictureBrowseActivity, so this fragment expects that host.
	                if(getActivity()!=null){
	                	((PictureBrowseActivity)getActivity()).sendUnFaveBroastCast();
	                }
	            } else {
	                isliked = true;
	                Toast.makeText(context,
	                        SolraLixDragonApp.app.getString(R.string.fav_success),
	                        Toast.LENGTH_SHORT).show();

	            }
	            mediaData.setLikeCount(result);
	            likeStatus.setText(getString(R.string.like_common)+result);
	            Intent	likeSuccessIntent = new Intent(PHOTO_LIKE_SUCCESS_STRING);
	            likeSuccessIntent.putExtra("mid", mediaData.getMid());
	            likeSuccessIntent.putExtra("collectCount", mediaData.getLikeCount());
	            SolraLixDragonApp.app.sendBroadcast(likeSuccessIntent);
	        } else {
	            Toast.makeText(context, SolraLixDragonApp.app.getString(R.string.publish_fail),
	                    Toast.LENGTH_SHORT).show();
	        }
	    }

	    @Override
	    protected Integer doInBackground(Void... params) {

	        HashMap<String, String> paras = new HashMap<String, String>();
	        // The endpoint follows the state before the toggle: a liked picture gets UNLIKE, any
	        // other picture gets LIKEACT.
	        String url = isliked ? Constants.UNLIKE : Constants.LIKEACT;
	        paras.put("uid", SolraLixDragonApp.myuserid);
	        paras.put("token", SolraLixDragonApp.token);
	        paras.put("mid", "" + mediaData.getMid());
	        paras.put("appid", Constants.PID);
	        if (spid != null && !spid.equals("")) {
	        	paras.put("spid", spid);
	        }
	        JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
	                false);
	        if (json != null) {
	            json = json.optJSONObject("attachment");
	        }
	        if (json == null) {
	            return -1;
	        }
	        return json.optInt("collectCount");
	    }
	}
/**
 * Callbacks for PictureActionUtil; both are empty, so its like and delete results do not change
 * this page.
 */
PictureActionUtil.PictureActionUIInterface uiInterface = new PictureActionUtil.PictureActionUIInterface() {
		
		@Override
		public void likeAction(int likeCount, boolean isLike) {
		}
		
		@Override
		public void deleteAction(AlbumsData albumsInfo) {
		}
	};
	
	
	/**
	 * Builds the share menu that the share button opens. The ids are not in display order: 1, 2,
	 * 5, 3, 4, 6 and 8 are added in that sequence.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.sharetosina);
		menu.add(0, 2, 0, R.string.sharetoqqspace);
		menu.add(0, 5, 0, R.string.sharetoqqweibo);
		menu.add(0, 3, 0, R.string.sharetorenren);
		menu.add(0, 4, 0, R.string.sharetoweixin);
		menu.add(0, 6, 0, R.string.sharetoweixinquan);
		menu.add(0, 8, 0, R.string.sys_share);

		super.onCreateContextMenu(menu, v, menuInfo);	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
		// Ids 1, 2, 5 and 3 log in and open ShareActivity with the star point, the index and an
		// snsid: 1 gives 0, 2 gives 5, 5 gives 2 and 3 gives 1, the same number passed to
		// LoginHelper. Ids 4 and 6 call the share utility directly with 0 and 1, and 8 sends the
		// same plain text as the share button's system path.
		switch (item.getItemId()) {

		case 1:
			LoginHelper.login(getActivity(), 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent	intent = new Intent(getActivity(), ShareActivity.class);
							intent.putExtra("starpoint", starPoint);
							intent.putExtra("index", index);
							intent.putExtra("snsid", 0);
							startActivity(intent);
						}
					});
			Analytic.onAnalyticEvent("share_with_weibo");
			break;
		case 2:
			LoginHelper.login(getActivity(), 5,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent	intent = new Intent(getActivity(), ShareActivity.class);
							intent.putExtra("starpoint", starPoint);
							intent.putExtra("index", index);
							intent.putExtra("snsid", 5);
							startActivity(intent);
						}
					});
			Analytic.onAnalyticEvent("share_with_qzone");
			break;
		case 5:
			LoginHelper.login(getActivity(), 2,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent	intent = new Intent(getActivity(), ShareActivity.class);
							intent.putExtra("starpoint", starPoint);
							intent.putExtra("index", index);
							intent.putExtra("snsid", 2);
							startActivity(intent);
						}
					});
			Analytic.onAnalyticEvent("share_with_qqweibo");
			break;
		case 3:
			LoginHelper.login(getActivity(), 1,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent	intent = new Intent(getActivity(),ShareActivity.class);
							intent.putExtra("starpoint", starPoint);
							intent.putExtra("index", index);
							intent.putExtra("snsid", 1);
							startActivity(intent);
						}
					});
			Analytic.onAnalyticEvent("share_with_renren");
			break;
		case 4:
			WeixinShareUtil.shareAppData(getActivity(), SolraLixDragonApp.api, starPoint, null, 0);
			Analytic.onAnalyticEvent("share_with_weixin");
			break;

		case 6:
			WeixinShareUtil.sendToCircle(getActivity(), SolraLixDragonApp.api, starPoint, null, 1);
			Analytic.onAnalyticEvent("share_with_weixinpengyou");
			break;
		case 8:
		     Intent intent=new Intent(Intent.ACTION_SEND);  
     		intent.setType("text/plain");  
     		String msg = SolraLixDragonApp.app.getString(R.string.news_recommend);
         	if(starPoint!=null){
         		String weburl = Constants.NEWS_SHARE_URL + starPoint.getId() + "/"+Constants.PID+"/s.html";
         		msg += ":" + weburl;
         	}
     		
     		intent.putExtra(Intent.EXTRA_TEXT, msg);  
     		startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));
		break;
		}
		}catch(Throwable th){}
		return super.onContextItemSelected(item);
	}
}
