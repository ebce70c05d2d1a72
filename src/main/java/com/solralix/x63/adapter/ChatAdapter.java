/*
 * Binds a list of UserLetters to chat rows, drawing each row from only the first Letter of its
 * entry. Rows whose letter has getMe()==1 fill the right-hand widgets and all others fill the
 * left-hand ones, and ctype picks among text, voice, picture and sticker widgets. getView inflates
 * chat_item once per fresh view, caches its widgets in a Holder, and then sets the visibility of
 * each widget the chosen branch uses, so a recycled row does not keep the previous row's content.
 * Voice bubbles on both sides share the played/playedLetter fields and the StreamingMediaPlayer
 * from getInstance, and each tap ends with notifyDataSetChanged so every bubble redraws its play
 * or pause background. Long presses go through openContextMenu, which stores the message id, ctype
 * and row position in public fields before opening the host activity's context menu.
 */
package com.solralix.x63.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gifview.GifViewThreads;
import com.solralix.widget.GIFView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.MainStubActivity;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.MainHomepageFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.LoadGifThumbFromNet;
import com.solralix.x63.utils.MediaUtils;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WidgetUtils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * setLetters keeps the caller's list by reference, so later changes the caller makes to that list
 * show up after the next notifyDataSetChanged.
 */
public class ChatAdapter extends BaseAdapter{

	/**
	 * ArrayList here is the project's own com.solralix.x63.entity.ArrayList, imported in place of
	 * java.util.ArrayList; the picture-browse intents also pass this type as the "files" extra.
	 */
	ArrayList<UserLetters> letters=new ArrayList<UserLetters>();
	
	/**
	 * Held as an Activity rather than a plain Context because openContextMenu calls
	 * registerForContextMenu, openContextMenu and unregisterForContextMenu, which are Activity
	 * methods.
	 */
	Activity context;
	LayoutInflater inflater;
	/**
	 * Compared case-insensitively with each sender's info id to decide whether the admin badge
	 * shows; when null, as after the two-argument constructor, no row shows the badge.
	 */
	String ftAdminId;
	/**
	 * showOtherName turns on the nickname line and the negative top margins of the left-hand
	 * widgets; mainApp picks which stub activity and profile fragment a head tap opens.
	 */
	private boolean showOtherName,mainApp;
	/**
	 * ids, letterType and letterChoose are written together by openContextMenu just before the
	 * menu opens, so they describe the message that was long-pressed most recently.
	 */
	public int ids;

	public int letterType;
	public int letterChoose;
	
	/**
	 * Use this form where admin badges or nicknames on incoming rows are needed.
	 */
	public ChatAdapter(Activity context,String ftAdminId, boolean showOtherName,boolean mainApp) {
		this.context=context;
		audioStreamer=StreamingMediaPlayer.getInstance();
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ftAdminId=ftAdminId;
		this.showOtherName = showOtherName;
		this.mainApp=mainApp;
	}
	
	/**
	 * Leaves ftAdminId null and showOtherName false, so rows get no admin badge and no nickname
	 * until setShowOtherName is called.
	 */
	public ChatAdapter(Activity context,boolean mainApp) {
		this.context=context;
		audioStreamer=StreamingMediaPlayer.getInstance();
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainApp=mainApp;
	}
	
	/**
	 * Only swaps the reference; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setLetters(ArrayList<UserLetters> letters){
		this.letters=letters;
	}
	
	public void setShowOtherName(boolean isShowName){
		showOtherName=isShowName;
	}
	
	public boolean getShowOtherName(){
		return showOtherName;
	}
	
	public ArrayList<UserLetters> getLetters(){
		return letters;
	}
	
	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public UserLetters getItem(int position) {
		return letters.get(position);
	}

	/**
	 * The position is the id, so an id names a slot in the list, not a message, and changes when
	 * rows are inserted above it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Position of the voice row last started; it stays -1 only until the first clip is played,
	 * which is how the click handlers tell a first play apart.
	 */
	public int played=-1;
	/**
	 * Letter whose clip was started last; the click handlers clear its isplayed flag when another
	 * clip starts, even if its row has since moved.
	 */
	private Letter playedLetter;

	/**
	 * Set in both constructors from StreamingMediaPlayer.getInstance(); the voice click handlers
	 * start, stop and query it.
	 */
	StreamingMediaPlayer audioStreamer;
	GifViewThreads gifViewThreads=new GifViewThreads();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// One list entry per row; the branches below draw only getLetters().get(0), so any later
		// letters in the entry are not shown.
		final UserLetters letter=letters.get(position);

		Holder holder;

		// Views are found once per inflated layout and kept in the Holder tag; a recycled view
		// reuses them and must have each visibility reset below.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.chat_item, null);
			holder=new Holder();
			holder.leftHead=(ImageView)convertView.findViewById(R.id.opposite);
			holder.rightHead=(ImageView)convertView.findViewById(R.id.me_side);
			holder.leftWords=(TextView)convertView.findViewById(R.id.opposite_words);
			holder.rightWords=(TextView)convertView.findViewById(R.id.my_words);
			holder.leftVoice=(TextView)convertView.findViewById(R.id.opposite_voice);
			holder.rightVoice=(TextView)convertView.findViewById(R.id.my_voice);
			holder.rightBar=(ProgressBar)convertView.findViewById(R.id.my_uploading);
			holder.timeView=(TextView)convertView.findViewById(R.id.chat_time);  
			holder.leftWordFail=(ImageView)convertView.findViewById(R.id.opposite_word_fail);
			holder.leftVoiceFail=(ImageView)convertView.findViewById(R.id.opposite_voice_fail);
			holder.rightVoiceFail=(ImageView)convertView.findViewById(R.id.my_voice_fail);
			holder.rightWordFail=(ImageView)convertView.findViewById(R.id.my_word_fail);
			holder.rightWordBar=(ProgressBar)convertView.findViewById(R.id.my_word_sending);
			holder.leftPic=(ImageView)convertView.findViewById(R.id.opposite_pic);
			holder.rightPic=(ImageView)convertView.findViewById(R.id.my_pic);  
			holder.leftAdminView=(ImageView)convertView.findViewById(R.id.opposite_admin);
			holder.rightAdminView=(ImageView)convertView.findViewById(R.id.my_admin);
			holder.leftPicLayout=convertView.findViewById(R.id.opposite_pic_layout);
			holder.rightPicLayout=convertView.findViewById(R.id.my_pic_layout);
			holder.othernickname=(TextView)convertView.findViewById(R.id.other_nickname);
			holder.mygiftag=convertView.findViewById(R.id.my_gif_tag);  
			holder.othergiftag=convertView.findViewById(R.id.opp_gif_tag);  
			holder.leftGifImage=(ImageView)convertView.findViewById(R.id.opposite_gif_img);  
			holder.leftGifView=(GIFView)convertView.findViewById(R.id.opposite_gif);
			holder.rightGifImage=(ImageView)convertView.findViewById(R.id.my_gif_img);
			holder.rightGifView=(GIFView)convertView.findViewById(R.id.my_gif);
			holder.leftGifLayout=convertView.findViewById(R.id.opposite_gif_layout);
			holder.rightGifLayout=convertView.findViewById(R.id.my_gif_layout);
			holder.leftBar=(ProgressBar)convertView.findViewById(R.id.opposite_uploading);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		// Both gif tags and the nickname start hidden on every bind; only the picture and incoming
		// branches turn them back on.
		holder.mygiftag.setVisibility(View.GONE);
		holder.othergiftag.setVisibility(View.GONE);

		holder.othernickname.setVisibility(View.GONE);
		// For an entry with no letters everything up to the VIP font calls is skipped, so apart
		// from the gif tags and nickname the recycled row keeps what the previous row set.
		if (letter.getLetters().size()>0) {
			// A time header shows on the first row and wherever this row's first-letter time falls
			// in a different 180000 ms (3 minute) bucket from the row above. Example: 1079000 /
			// 180000 = 5 and 1081000 / 180000 = 6, so two messages two seconds apart still get a
			// header, while 900000 and 1079000 both give 5 and share one.
			if (position==0) {
				holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
				holder.timeView.setVisibility(View.VISIBLE);
			}else if(Long.parseLong(letter.getLetters().get(0).getTime())/(3*60*1000)!=Long.parseLong(letters.get(position-1).getLetters().get(0).getTime())/(3*60*1000)){
				holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
				holder.timeView.setVisibility(View.VISIBLE);
			}else {
				holder.timeView.setVisibility(View.GONE);
			}
			// Outgoing message: all left-hand widgets are hidden, the left head INVISIBLE rather
			// than GONE so it keeps its space in the layout.
			if (letter.getLetters().get(0).getMe()==1) {
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.leftWords.setVisibility(View.GONE);
				holder.leftVoice.setVisibility(View.GONE);
				holder.leftPicLayout.setVisibility(View.GONE);
				holder.leftAdminView.setVisibility(View.GONE);
				holder.leftGifLayout.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.VISIBLE);
				// The badge shows only when an admin id was given and it matches the sender's id,
				// ignoring case.
				if (ftAdminId!=null&&ftAdminId.equalsIgnoreCase(letter.getInfo().getId())) {
					holder.rightAdminView.setVisibility(View.VISIBLE);
				}else {
					holder.rightAdminView.setVisibility(View.GONE);
				}
				// Any exception while starting the head-image load is swallowed and the rest of
				// the row is still bound.
				try {
					Picasso.with(SolraLixDragonApp.app).load(letter.getInfo().getHeadimage()).transform(new Transformation() {
						
						@Override
						public Bitmap transform(Bitmap arg0) {
							// The rounded bitmap is a new image, so the source is recycled
							// afterwards, as Picasso expects when a transform returns a different
							// bitmap.
							Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
							if (arg0!=null) {
								arg0.recycle();
							}
							return bmp;
						}
						
						@Override
						public String key() {
							return "";
						}
					}).placeholder(R.drawable.default_circle_user_img).into(holder.rightHead);
				} catch (Exception e) {
				}

				// ctype 0: text message
				if (letter.getLetters().get(0).getCtype()==0) {
					// Text row: every non-text right widget is hidden because this recycled row
					// may last have shown a voice clip, picture or sticker.
					holder.rightBar.setVisibility(View.GONE);
					holder.rightVoice.setVisibility(View.GONE);
					holder.rightPicLayout.setVisibility(View.GONE);
					holder.rightWords.setVisibility(View.VISIBLE);
					holder.rightVoiceFail.setVisibility(View.GONE);
					holder.rightGifLayout.setVisibility(View.GONE);
					// Send state 0 shows neither marker, 1 the failure icon and 2 the sending bar;
					// any other value leaves both as the recycled row had them.
					switch (letter.getSendState()) {
					case 0:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case 1:
						holder.rightWordFail.setVisibility(View.VISIBLE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case 2:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

					// The raw content goes through ParseMsgUtil.convetToHtml and is set as
					// SPANNABLE so the spans it returns are kept.
					SpannableStringBuilder html=ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(),context);
					holder.rightWords.setText(html, TextView.BufferType.SPANNABLE);
					// The listener is replaced on every bind so it captures this row's letter and
					// position, not those of the row the view last showed.
					holder.rightWords.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				}else {
					// Non-text rows only handle states 0 and 1 for the failure icon; the sending
					// bar is not used here, and the upload state below drives the progress bar
					// instead.
					switch (letter.getSendState()) {
					case 0:
						holder.rightVoiceFail.setVisibility(View.GONE);
						break;
					case 1:
						holder.rightVoiceFail.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					// Once uploaded, the right progress bar hides and ctype picks the widget;
					// before upload the else branch below shows the bar.
					if (letter.getLetters().get(0).isUploaded()) {
						holder.rightBar.setVisibility(View.GONE);
						// ctype 400: voice message
						if (letter.getLetters().get(0).getCtype()==400) { 
							holder.rightVoice.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							// The duration from the media entity is shown followed by a
							// double-quote mark.
							holder.rightVoice.setText(letter.getLetters().get(0).getMediaEntity().getTimes()+" \"");
							holder.rightVoice.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});
							// The background follows the letter's isplayed flag, which the click
							// handler flips and then redraws through notifyDataSetChanged.
							if (letter.getLetters().get(0).isIsplayed()) {
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right_pause);
							}else {
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right);
							}
							holder.rightVoice.setOnClickListener(new View.OnClickListener() {

								@Override 
								public void onClick(View v) {
									// Four cases: nothing played yet starts this clip; a different
									// letter than the last started one marks this one played,
									// clears the old one and starts this; the same letter while
									// playing or preparing stops it; the same letter while idle
									// restarts it. Example: tap A on row 3 starts A with played=3;
									// tap B on row 5 clears A and starts B; tap B again stops B.
									if(played==-1){
										played=position;
										playedLetter=letter.getLetters().get(0);
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
									}else if (playedLetter!=letter.getLetters().get(0)&&played!=-1) {
										letter.getLetters().get(0).setIsplayed(true);
										// The previous clip is cleared through its stored letter,
										// so a reordered or shrunk list still clears the right
										// one.
										playedLetter.setIsplayed(false);
										played=position;
										playedLetter=letter.getLetters().get(0);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
									}else if (audioStreamer.isPlaying()||audioStreamer.isPreparing()) {
										audioStreamer.stopPlaying();
										letter.getLetters().get(0).setIsplayed(false);
									}else {
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
									}
									// Redraws every row so all voice bubbles pick up their changed
									// isplayed flags, including the one just cleared.
									notifyDataSetChanged();
								}
							});

						// ctype 300: picture message
						}else if (letter.getLetters().get(0).getCtype()==300) {
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							holder.rightPic.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});
							// Any failure while reading the photo file, its suffix or its URL is
							// swallowed, leaving the tag and image as they were.
							try {
								XFile picfile=letter.getLetters().get(0).getPhotoFile();
								String suffix=picfile.getSuffix();
								// The gif tag marks a picture whose file suffix is gif, compared
								// ignoring case.
								if (suffix.equalsIgnoreCase("gif")) {
									holder.mygiftag.setVisibility(View.VISIBLE);
								}else {
									holder.mygiftag.setVisibility(View.GONE);
								}
								String imgurl=picfile.getPicUrl("300-550");
								// URLs starting with http are fetched through Picasso; any other
								// value is treated as a local path and its thumbnail is made by a
								// direct call inside getView.
								if (imgurl.startsWith("http")) {
									Picasso.with(SolraLixDragonApp.app).load(imgurl).placeholder(R.drawable.loadingimage).into(holder.rightPic);
								}else {
									Bitmap bitmap=MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightPic.setImageBitmap(bitmap);
								}
							} catch (Exception e) {
							}
							// Opens the picture browser on a one-item list holding only this
							// message's photo, starting at index 0.
							holder.rightPic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<XFile> files=new ArrayList<XFile>();
									files.add(letter.getLetters().get(0).getPhotoFile());
									Intent intent=new Intent(context,PictureBrowseActivity.class);
									intent.putExtra("files", files);
									intent.putExtra("index", 0);
									context.startActivity(intent);
								}
							});
						// ctype 11000: sticker message
						}else if (letter.getLetters().get(0).getCtype()==11000) {
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightWords.setVisibility(View.GONE);
							// Sticker row: the sticker's picture suffix chooses between the
							// animated GIFView, loaded with rightBar as its progress bar, and a
							// static ImageView.
							final MotionItem item=letter.getLetters().get(0).getItem();
							if (item.getPicture().getSuffix().equalsIgnoreCase("gif")) {
								holder.rightGifImage.setVisibility(View.GONE);
								// Tapping the animated sticker checks its version first: 0 shows
								// the fetch-failure toast; a VIP sticker when the user's vip is 0
								// opens the detail screen with vip_sticker set; a non-VIP sticker
								// that is not available opens the detail screen without that flag.
								// This handler has no free-sticker check and no gotoBigPic call.
								LoadGifThumbFromNet.loadThumbFromNet(context,false,holder.rightGifView,null, item.getPicture(), holder.rightBar, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
            	                    	// A version of 0 is taken as failure to get the sticker's
            	                    	// data, and only the toast is shown.
            	                    	long version = Sticker.getItemVersion(item.getAid());
            	                    	if (version != 0) {
            	                    		if (Sticker.isItemVip(item.getAid())) {
            	                    			if (SolraLixDragonApp.user.getVip() == 0) {
            	                    				Intent intent = new Intent(context, StickerDetailActivity.class);
            	                    				intent.putExtra("aid", item.getAid());
            	                    				intent.putExtra("vip_sticker", true);
            	                    				intent.putExtra("aid_version", version);
            	                    				context.startActivity(intent);
            	                    				return;
            	                    			}
            	                    		} else if (!Sticker.isItemAvailable(item.getAid())) {
            	                    			Intent intent = new Intent(context, StickerDetailActivity.class);
            	                    			intent.putExtra("aid", item.getAid());
            	                    			intent.putExtra("aid_version", version);
            	                    			context.startActivity(intent);
            	                    			return;
            	                    		}
            	                    	}else {
            	                    		Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
		                                	return;
            	                    	}
									}
								});
								holder.rightGifView.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v, position);
										return true;
									}
								});
							}else {
								// A static sticker hides the GIFView and loads the picture from
								// the network when the URL starts with http, otherwise from a
								// local thumbnail.
								holder.rightGifImage.setVisibility(View.VISIBLE);
								holder.rightGifView.setVisibility(View.GONE);
								String imgurl=item.getPicture().getPicUrl("300-0");
								if (imgurl.startsWith("http")) {
									try {
										Picasso.with(SolraLixDragonApp.app).load(imgurl).placeholder(R.drawable.loadingimage).into(holder.rightGifImage);
									} catch (Exception e) {
									}
								}else {
									Bitmap bitmap=MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightGifImage.setImageBitmap(bitmap);
								}
								holder.rightGifImage.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Free stickers open straight to the large view; all
										// others go through the same version, VIP and availability
										// checks as the animated sticker.
										if (Sticker.isItemFree(item.getAid())) {
											item.gotoBigPic(context);
										}else {
											long version = Sticker.getItemVersion(item.getAid());
	            	                    	if (version != 0) {
	            	                    		if (Sticker.isItemVip(item.getAid())) {
	            	                    			if (SolraLixDragonApp.user.getVip() == 0) {
	            	                    				Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                    				intent.putExtra("aid", item.getAid());
	            	                    				intent.putExtra("vip_sticker", true);
	            	                    				intent.putExtra("aid_version", version);
	            	                    				context.startActivity(intent);
	            	                    				return;
	            	                    			}
	            	                    		} else if (!Sticker.isItemAvailable(item.getAid())) {
	            	                    			Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                    			intent.putExtra("aid", item.getAid());
	            	                    			intent.putExtra("aid_version", version);
	            	                    			context.startActivity(intent);
	            	                    			return;
	            	                    		}
	            	                    	}else {
	            	                    		Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
			                                	return;
	            	                    	}
										}
									}
								});
								holder.rightGifImage.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v, position);
										return true;
									}
								});
							}

						}
					}else {
						// Not yet uploaded: the right bar works as upload progress, and only
						// pictures get a preview while uploading.
						holder.rightBar.setVisibility(View.VISIBLE);
						switch (letter.getLetters().get(0).getCtype()) {
						// The picture preview is bound the same way as an uploaded picture, from
						// the network or from a local thumbnail.
						case 300:
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							holder.rightPic.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});
							try {
								XFile picfile=letter.getLetters().get(0).getPhotoFile();
								String suffix=picfile.getSuffix();
								if (suffix.equalsIgnoreCase("gif")) {
									holder.mygiftag.setVisibility(View.VISIBLE);
								}else {
									holder.mygiftag.setVisibility(View.GONE);
								}
								String imgurl=picfile.getPicUrl("300-550");
								if (imgurl.startsWith("http")) {
									try {
										Picasso.with(SolraLixDragonApp.app).load(imgurl).placeholder(R.drawable.loadingimage).into(holder.rightPic);
									} catch (Exception e) {
									}
								}else {
									Bitmap bitmap=MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightPic.setImageBitmap(bitmap);
								}
								holder.rightPic.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
							holder.rightPic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<XFile> files=new ArrayList<XFile>();
									files.add(letter.getLetters().get(0).getPhotoFile());
									Intent intent=new Intent(context,PictureBrowseActivity.class);
									intent.putExtra("files", files);
									intent.putExtra("index", 0);
									context.startActivity(intent);
								}
							});

							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightGifLayout.setVisibility(View.GONE);
							break;


						// Any other ctype shows only the progress bar while uploading; the text
						// widgets are hidden just after this switch.
						default:
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							break;
						}
					}
					// Every non-text outgoing row hides the text bubble and its markers, since the
					// recycled view may last have held a text message.
					holder.rightWords.setVisibility(View.GONE);
					holder.rightWordFail.setVisibility(View.GONE);
					holder.rightWordBar.setVisibility(View.GONE);
				}

			}else {
				// With nicknames on, a negative 18 dp top margin lifts the left bar, picture,
				// voice, text and sticker widgets toward the nickname line.
				if (showOtherName) {
					holder.othernickname.setVisibility(View.VISIBLE);
					// The nickname goes through the same ParseMsgUtil conversion as message text,
					// with the application as context.
					SpannableStringBuilder html=ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(),SolraLixDragonApp.app);
					holder.othernickname.setText(html, TextView.BufferType.SPANNABLE);
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.leftBar.getLayoutParams();
					params.topMargin=Utils.dip2px(SolraLixDragonApp.app, -18);
					params=(LinearLayout.LayoutParams)holder.leftPicLayout.getLayoutParams();
					params.topMargin=Utils.dip2px(SolraLixDragonApp.app, -18);
					params=(LinearLayout.LayoutParams)holder.leftVoice.getLayoutParams();
					params.topMargin=Utils.dip2px(SolraLixDragonApp.app, -18);
					params=(LinearLayout.LayoutParams)holder.leftWords.getLayoutParams();
					params.topMargin=Utils.dip2px(SolraLixDragonApp.app, -18);
					params=(LinearLayout.LayoutParams)holder.leftGifLayout.getLayoutParams();
					params.topMargin=Utils.dip2px(SolraLixDragonApp.app, -18);
				}else {
					holder.othernickname.setVisibility(View.GONE);
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.leftBar.getLayoutParams();
					params.topMargin=10;
					params=(LinearLayout.LayoutParams)holder.leftPicLayout.getLayoutParams();
					params.topMargin=10;
					params=(LinearLayout.LayoutParams)holder.leftVoice.getLayoutParams();
					params.topMargin=10;
					params=(LinearLayout.LayoutParams)holder.leftWords.getLayoutParams();
					params.topMargin=10;
					params=(LinearLayout.LayoutParams)holder.leftGifLayout.getLayoutParams();
					params.topMargin=10;
				}
				// Incoming message: every right-hand widget is hidden and the right head made
				// INVISIBLE so it keeps its space.
				holder.rightBar.setVisibility(View.GONE);
				holder.rightVoice.setVisibility(View.GONE);
				holder.rightWords.setVisibility(View.GONE);
				holder.rightGifLayout.setVisibility(View.GONE);
				holder.rightPicLayout.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.rightAdminView.setVisibility(View.GONE);
				// Same admin check as on the outgoing side, but the badge goes on the left.
				if (ftAdminId!=null&&ftAdminId.equalsIgnoreCase(letter.getInfo().getId())) {
					holder.leftAdminView.setVisibility(View.VISIBLE);
				}
				else {
					holder.leftAdminView.setVisibility(View.GONE);
				}
				holder.leftHead.setVisibility(View.VISIBLE);
				
				try {
					// Same rounded-corner transform as the outgoing head, with the source bitmap
					// recycled once the rounded copy exists.
					Picasso.with(SolraLixDragonApp.app).load(letter.getInfo().getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
						
						@Override
						public Bitmap transform(Bitmap arg0) {
							Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
							if (arg0!=null) {
								arg0.recycle();
							}
							return bmp;
						}
						
						@Override
						public String key() {
							return "";
						}
					}).into(holder.leftHead);
				} catch (Exception e) {
				}

				// Incoming ctypes 0, 11000, 300 and 400 are handled; any other value leaves the
				// left content widgets as the recycled row had them.
				if (letter.getLetters().get(0).getCtype()==0) {
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.VISIBLE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);
					// Text bubbles use the Activity context here, while the nickname above uses
					// the application.
					SpannableStringBuilder html=ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(), context);
					holder.leftWords.setText(html,TextView.BufferType.SPANNABLE);
					holder.leftWords.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				}else if (letter.getLetters().get(0).getCtype()==11000) {
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.VISIBLE);
					final MotionItem item=letter.getLetters().get(0).getItem();
					if (item.getPicture().getSuffix().equalsIgnoreCase("gif")) {
						holder.leftGifImage.setVisibility(View.GONE);
						// Unlike the outgoing animated sticker, this handler checks for a free
						// sticker first and opens the large view for it.
						LoadGifThumbFromNet.loadThumbFromNet(context,false,holder.leftGifView,null, item.getPicture(), holder.leftBar, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Sticker.isItemFree(item.getAid())) {
									item.gotoBigPic(context);
								}else {
									long version = Sticker.getItemVersion(item.getAid());
	            	                if (version != 0) {
	            	                	if (Sticker.isItemVip(item.getAid())) {
	            	                		if (SolraLixDragonApp.user.getVip() == 0) {
	            	                			Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                			intent.putExtra("aid", item.getAid());
	            	                			intent.putExtra("vip_sticker", true);
	            	                			intent.putExtra("aid_version", version);
	            	                			context.startActivity(intent);
	            	                			return;
	            	                		}
	            	                	} else if (!Sticker.isItemAvailable(item.getAid())) {
	            	                		Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                		intent.putExtra("aid", item.getAid());
	            	                		intent.putExtra("aid_version", version);
	            	                		context.startActivity(intent);
	            	                		return;
	            	                	}
	            	                }else {
	            	                	Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
		                                return;
	            	                }
								}
							}
						});
						holder.leftGifView.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v, position);
								return true;
							}
						});
					}else {
						holder.leftGifView.setVisibility(View.GONE);
						holder.leftGifImage.setVisibility(View.VISIBLE);
						try {
							// The incoming static sticker always goes through Picasso; there is no
							// local-path branch as on the outgoing side.
							Picasso.with(SolraLixDragonApp.app).load(item.getPicture().getPicUrl("300-0")).placeholder(R.drawable.loadingimage).into(holder.leftGifImage);
						} catch (Exception e) {
						}
						holder.leftGifImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Sticker.isItemFree(item.getAid())) {
									item.gotoBigPic(context);
								}else {
									long version = Sticker.getItemVersion(item.getAid());
	            	                if (version != 0) {
	            	                	if (Sticker.isItemVip(item.getAid())) {
	            	                		if (SolraLixDragonApp.user.getVip() == 0) {
	            	                			Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                			intent.putExtra("aid", item.getAid());
	            	                			intent.putExtra("vip_sticker", true);
	            	                			intent.putExtra("aid_version", version);
	            	                			context.startActivity(intent);
	            	                			return;
	            	                		}
	            	                	} else if (!Sticker.isItemAvailable(item.getAid())) {
	            	                		Intent intent = new Intent(context, StickerDetailActivity.class);
	            	                		intent.putExtra("aid", item.getAid());
	            	                		intent.putExtra("aid_version", version);
	            	                		context.startActivity(intent);
	            	                		return;
	            	                	}
	            	                }else {
	            	                	Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
		                                return;
	            	                }
								}
							}
						});
						holder.leftGifImage.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v, position);
								return true;
							}
						});
					}
				}else if (letter.getLetters().get(0).getCtype()==300) {
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);
					holder.leftPic.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
					// The outer block catches Throwable, so a failure reading the photo file or
					// its suffix skips the gif tag and image load but the click listeners below
					// are still set.
					try {
						XFile picfile=letter.getLetters().get(0).getPhotoFile();
						String suffix=picfile.getSuffix();
						if (suffix.equalsIgnoreCase("gif")) {
							holder.othergiftag.setVisibility(View.VISIBLE);
						}else {
							holder.othergiftag.setVisibility(View.GONE);
						}
						try {
							Picasso.with(SolraLixDragonApp.app).load(picfile.getPicUrl("300-550")).placeholder(R.drawable.loadingimage).into(holder.leftPic);
						} catch (Exception e) {
						}
					} catch (Throwable e) {
					}
					holder.leftPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ArrayList<XFile> files=new ArrayList<XFile>();
							files.add(letter.getLetters().get(0).getPhotoFile());
							Intent intent=new Intent(context,PictureBrowseActivity.class);
							intent.putExtra("files", files);
							intent.putExtra("index", 0);
							context.startActivity(intent);
						}
					});
				}else if (letter.getLetters().get(0).getCtype()==400) {
					holder.leftVoice.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);
					// Incoming voice uses the same play logic and the same played/playedLetter
					// fields as outgoing voice, so starting a clip on one side clears the other
					// side's pause background.
					holder.leftVoice.setText(letter.getLetters().get(0).getMediaEntity().getTimes()+" \"");
					if (letter.getLetters().get(0).isIsplayed()) {
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left_pause);
					}else {
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left);
					}
					holder.leftVoice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(played==-1){
								played=position;
								playedLetter=letter.getLetters().get(0);
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
							}else if (playedLetter!=letter.getLetters().get(0)&&played!=-1) {
								letter.getLetters().get(0).setIsplayed(true);
								playedLetter.setIsplayed(false);
								played=position;
								playedLetter=letter.getLetters().get(0);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
							}else if (audioStreamer.isPlaying()||audioStreamer.isPreparing()) {
								audioStreamer.stopPlaying();
								letter.getLetters().get(0).setIsplayed(false);
							}else {
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"),false,R.id.content_voice);
							}
							notifyDataSetChanged();
						}
					});
					holder.leftVoice.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				}
			}
			// Both heads get profile listeners on every non-empty row; each opens the profile of
			// this row's sender id, passed as "guid" in a bundle.
			holder.leftHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mainApp picks MainStubActivity with MainHomepageFragment; otherwise
					// StubActivity with HomepageFragment, each named by the "fragmentclass" extra.
					if (mainApp) {
						Intent intent=new Intent(context,MainStubActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("guid", letter.getInfo().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						context.startActivity(intent);
					}else {
						Intent intent=new Intent(context,StubActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("guid", letter.getInfo().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						context.startActivity(intent);
					}
				}
			});
			holder.rightHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mainApp) {
						Intent intent=new Intent(context,MainStubActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("guid", letter.getInfo().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						context.startActivity(intent);
					}else {
						Intent intent=new Intent(context,StubActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("guid", letter.getInfo().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						context.startActivity(intent);
					}
				}
			});

		}
		
		// The VIP font is applied on every bind, empty rows included, using the sender's vip value
		// for the nickname and incoming text.
		WidgetUtils.setVipRedFont(holder.othernickname, letter.getInfo().getVip());
		WidgetUtils.setVipRedFont(holder.leftWords, letter.getInfo().getVip());
		
		return convertView;
	}

	/**
	 * Left-hand widgets belong to the other party and right-hand ones to the current user; fields
	 * are filled once when a layout is inflated and reused by later binds.
	 */
	class Holder{
		ImageView leftHead;
		ImageView rightHead;
		ImageView leftAdminView,rightAdminView;
		TextView leftWords;
		TextView rightWords;
		TextView leftVoice;
		TextView rightVoice;
		TextView timeView;
		ImageView rightVoiceFail;
		ProgressBar rightBar;
		ProgressBar leftBar;
		ProgressBar rightWordBar;
		ImageView rightWordFail;
		ImageView leftWordFail;
		ImageView leftVoiceFail;
		ImageView leftPic;
		ImageView rightPic;
		View leftPicLayout;
		View rightPicLayout;
		TextView othernickname;
		View othergiftag;
		View mygiftag;
		ImageView leftGifImage;
		GIFView leftGifView;
		ImageView rightGifImage;
		GIFView rightGifView;
		View leftGifLayout;
		View rightGifLayout;
	}

	/**
	 * Delegates to GifViewThreads.destory when the helper exists.
	 */
	public void destory(){
		if(gifViewThreads!=null){
			gifViewThreads.destory();
		}
	}
  
	/**
	 * Id of the message last long-pressed, set by openContextMenu.
	 */
	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	} 

	/**
	 * ctype of the message last long-pressed: 0 text, 300 picture, 400 voice or 11000 sticker
	 * among those this adapter draws.
	 */
	public int getLetterType() {
		return letterType;
	}

	public void setLetterType(int letterType) {
		this.letterType = letterType;
	}

	/**
	 * Row position of the message last long-pressed; like getItemId it names a list slot and can
	 * drift if the list changes before it is read.
	 */
	public int getLetterChoose(){
		return letterChoose;
	}

	public void setLetterChoose(int letterChoose) {
		this.letterChoose = letterChoose;
	}

	/**
	 * The three fields are set first so they are ready when the activity's menu callbacks run. The
	 * view is registered, opened and unregistered in one call, so it is menu-registered only for
	 * this one opening and later long presses go back to the adapter's own listeners.
	 */
	public void openContextMenu(Letter letter,View v,int position){
		ids=letter.getId(); 
		letterType=letter.getCtype();
		letterChoose=position;
		context.registerForContextMenu(v);
		context.openContextMenu(v);
		context.unregisterForContextMenu(v);
	}
}
