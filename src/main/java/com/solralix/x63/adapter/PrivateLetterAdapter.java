/*
 * Fills a list of private-letter threads, each row showing the other user's rounded avatar,
 * emoji-parsed nickname, a preview of the first letter, its relative time and a new-message
 * marker. The marker and the preview colour depend on whether PrivateLetterFragment.letterMap
 * holds the user's id. A tap removes that id from the map, opens ChatActivity with the user info
 * and the mainApp flag, then sends a local broadcast with update key 102. A long press stores the
 * chosen user and position in PrivateLetterFragment's static fields and opens the fragment's
 * context menu for the row.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.ChatActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.TimeUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PrivateLetterAdapter extends BaseAdapter{

	@SuppressWarnings("unchecked")
	private ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	LayoutInflater inflater ;
	Fragment activity;
	/**
	 * Passed to ChatActivity as the "main_app" extra.
	 */
	private boolean mainApp;
	
	public boolean isMainApp() {
		return mainApp;
	}
	public void setMainApp(boolean mainApp) {
		this.mainApp = mainApp;
	}
	@SuppressWarnings("unchecked")
	public PrivateLetterAdapter(Fragment	
			activity)
	{
		// The fragment must already be attached to an activity, because that activity supplies the
		// inflater.
		inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	public void setLetters(ArrayList<UserLetters> letters) {
		this.letters = letters;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<UserLetters> getLetters() {
		return letters;
	}
	
	@Override
	public int getCount() {
		
		return letters.size();
	}

	@Override
	public Object getItem(int arg0) {
		return letters.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		final UserLetters letter = letters.get(position);
		Holder holder;
		if(arg1 == null)
		{
			arg1 = inflater.inflate(R.layout.private_letter_item, null);
			holder = new Holder();
			holder.headImage = (ImageView) arg1.findViewById(R.id.head_image);
			holder.name = (TextView) arg1.findViewById(R.id.name);
			holder.content = (TextView) arg1.findViewById(R.id.content);
			holder.time = (TextView) arg1.findViewById(R.id.time);
			holder.letterNew = (ImageView) arg1.findViewById(R.id.letter_new);
			arg1.setTag(holder);
		}
		else
		{
			holder = (Holder) arg1.getTag();
		}
		// Both listeners are set again on every bind so that they capture the position this row
		// now shows.
		arg1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				PrivateLetterFragment.selectUserInfo = letters.get(position).getInfo();
				PrivateLetterFragment.selectItem = position;
				// The row is registered only for the length of this call, so the menu opens from
				// here without leaving the view registered for later long presses.
				activity.registerForContextMenu(v);
				activity.getActivity().openContextMenu(v);
				activity.unregisterForContextMenu(v);
				return true;
			}
		});
		arg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getActivity(),ChatActivity.class);
				intent.putExtra("main_app", mainApp);
				intent.putExtra("userinfo", letters.get(position).getInfo());
				// Removing the user's id means the new-message marker is hidden the next time this
				// row is drawn.
				PrivateLetterFragment.letterMap.remove(letters.get(position).getInfo().getId());
				activity.getActivity().startActivity(intent);
				
				Intent intent11 = new Intent("com.solralix.x63.updatebubble.action");
                intent11.putExtra("update_key", 102);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent11);
			}
		});
		Picasso.with(SolraLixDragonApp.app)
		.load(letter.getInfo().getHeadimage())
		.placeholder(R.drawable.default_circle_user_img)
		.transform(new Transformation() {
			
			@Override
			public Bitmap transform(Bitmap source) {
				// A rounded copy is made and then the source is recycled, so only the copy is
				// returned to Picasso.
				Bitmap bmp =  SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
				if (source != null) {
					source.recycle();
				}
				return bmp;
			}
			
			@Override
			public String key() {
				return "";
			}
		})
		.into(holder.headImage);
		
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(),activity.getActivity() );
		holder.name.setText(html, TextView.BufferType.SPANNABLE);
		 // The preview reads only the first letter, so every thread needs at least one letter.
		 // Type 0 is parsed text, 300 is a picture tag, 400 is a voice tag and 11000 is an emoji
		 // tag, and any other type sets no text.
		 if(letter.getLetters().get(0).getCtype() == 0){
         	html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(),activity.getActivity() );
     		holder.content.setText(html, TextView.BufferType.SPANNABLE);
         }else if(letter.getLetters().get(0).getCtype() == 300){//图片类型
         	holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.pic)+"]" );
     		
         }
         else if(letter.getLetters().get(0).getCtype() == 400){//语音类型
         	holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.voice)+"]" );
         }
         else if(letter.getLetters().get(0).getCtype() == 11000)
         {
         	holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.emoji)+"]" );
         }
		// The stored time is a string that must parse as a long, and a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(letter.getLetters().get(0).getTime())));
		
		// Both branches set the marker and the colour because recycled rows keep their previous
		// state.
		if(PrivateLetterFragment.letterMap.containsKey(letter.getInfo().getId()))
		{
			holder.letterNew.setVisibility(View.VISIBLE);
			holder.content.setTextColor(0xffeb4b3f);
		}
		else
		{
			holder.letterNew.setVisibility(View.GONE);
			holder.content.setTextColor(Color.parseColor("#848381"));
		}
		
		return arg1;
	}
	
	/**
	 * Caches the row's child views, filled once when the row is inflated.
	 */
	class Holder
	{
		ImageView headImage;
		TextView name;
		TextView content;
		TextView time;
		ImageView letterNew;
	}

}
