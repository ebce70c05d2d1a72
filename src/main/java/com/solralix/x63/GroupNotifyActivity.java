/*
 * Shows one group notification and lets the user answer it, or reacts and closes at once for
 * notice types that need no answer. onCreate reads the Notice from the launching intent and picks
 * a branch by its type. Invitations and join applications fill the group_notice layout and wire
 * the two buttons to InvitedTask or ApplyTask. Each task shows a waiting dialog, sends the accept
 * or deny request with the current user's id and token, and turns the returned status into a
 * toast. For most statuses it also closes the screen. Both tasks end by broadcasting the status
 * and the notice under DONEINVITED_ACTION or DONEAPPLY_ACTION.
 */
package com.solralix.x63;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.entity.Notice;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupNotifyActivity extends Activity {
	/**
	 * Broadcast actions sent after every invitation or application answer, whatever the status,
	 * carrying the status and the notice as extras.
	 */
	public static final String DONEINVITED_ACTION = "com.solralix.action.invited";
	public static final String DONEAPPLY_ACTION = "com.solralix.action.apply";
	
	private Notice notice;
	private View view;
	/**
	 * Holds whatever executeA returned for the most recent button press; a new press overwrites
	 * it.
	 */
	private AsyncTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.group_notice, null);
		setContentView(view);
		// The intent must carry a Notice under notice with a non-null group notification, since
		// the type is read from it straight away.
		notice = (Notice) getIntent().getSerializableExtra("notice");
		int type = notice.getTuanNotify().getType();
		// Type 2 is answered as an invitation and type 1 as a join application; both keep the
		// activity open until a task closes it.
		if(type == 2){			
			showInvitedDialog();
		}else if(type == 1){
			showJoinDialog();
		}else if(type == 5){
			// Types 5 and 6 only ask local receivers of refreshAction to reload, with the same
			// dining_hall value, then close without showing anything.
			Intent intent = new Intent("refreshAction");
			intent.putExtra("dining_hall", "饭团");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			finish();
		}else if(type == 6){
			Intent intent = new Intent("refreshAction");
			intent.putExtra("dining_hall", "饭团");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			finish();
		}else if(type == 7){
			// Types 7 and 11 open the group chat for the notice's group and close this screen; any
			// other type just closes it.
			Intent intent = new Intent(this, TuanChatActivity.class);
			intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
			startActivity(intent);
			finish();
		}else if(type == 11){
			Intent intent = new Intent(this, TuanChatActivity.class);
			intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
			startActivity(intent);
			finish();
		}else {
			finish();
		}
	
	}
	
	
	public void showInvitedDialog(){
		ImageView icon = (ImageView)findViewById(R.id.image);
		TextView username = (TextView)findViewById(R.id.title);
		TextView time = (TextView)findViewById(R.id.time);
		TextView text = (TextView)findViewById(R.id.text);
		username.setText(notice.getTuanNotify().getUser().getNickname());
		time.setText(TimeUtil.getBeforeTimeStr(notice.getTime()));
		text.setText(notice.getContent());
		Picasso.with(SolraLixDragonApp.app).load(notice.getTuanNotify().getUser().getHeadimage())
				.placeholder(R.drawable.loadingimage).into(icon);
		Button ok = (Button)findViewById(R.id.ok);
		Button deny = (Button)findViewById(R.id.deny);
		ok.setText(R.string.join);
		deny.setText(R.string.deny);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checked against the notice's own group data before any request, so a group
				// already at or above its maximum is refused locally with a toast; denying skips
				// this check.
				if(notice.getTuanNotify().getFtuan().getCurrMember() >= notice.getTuanNotify().getFtuan().getMaxMember()){
					Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
				}else{
					task = new InvitedTask(GroupNotifyActivity.this,true, ""+notice.getTuanNotify().getFtuan().getId()).executeA((Void) null, null);
				}
			}
		});
		
		deny.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				task = new InvitedTask(GroupNotifyActivity.this,false, ""+notice.getTuanNotify().getFtuan().getId()).executeA((Void) null, null);
			}
		});
	}
	
	public class InvitedTask extends com.solralix.x63.http.AsyncTask<Void, Void, Integer>{
		private boolean accept;
		private String ftid;
		private Dialog dialog;
		Context context;

		public InvitedTask(Context context,boolean isAccept,String ftid){
			this.context = context;
			this.accept = isAccept;
			this.ftid = ftid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built on the first onPreExecute and reused if the same task instance
			// shows it again.
			if(dialog == null){
				dialog = DialogMag.buildDialog2(GroupNotifyActivity.this, GroupNotifyActivity.this.getString(R.string.prompt), GroupNotifyActivity.this.getString(R.string.waiting));
			}
			dialog.show();
		}
		
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			HashMap<String, String > paras = new HashMap<String, String>();
			// Only the endpoint differs between accepting and denying; the parameters are the
			// same.
			String accept = Constants.ACCEPTINVITED;
			if (!this.accept) {
				accept = Constants.DENYINVITED;
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid",Constants.PID);
			paras.put("ftid", ftid);
			String url = ServerStub.buildURL(paras,accept);
			JSONObject response = ServerStub.JSONRequest(url,false);
			// -1 means no response at all; a response without a status field gives 0 from optInt,
			// which falls to the default branch with no toast.
			int status = -1;
			if(response != null){
				status = response.optInt("status");
			}
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			switch (result) {
			// 200, 402, 405 and 450 close the activity; -1 and 500 only show a toast and leave the
			// buttons available for another try.
			case 200:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_invite), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;

			case 405:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;

			case 450:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;

			case -1:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
				break;

			case 500:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			// Only an accepted invitation with status 200 opens the group chat, started after
			// finish has already been requested above.
			if(accept && result == 200){
				Intent intent = new Intent(GroupNotifyActivity.this, TuanChatActivity.class);
				intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
				startActivity(intent);
			}
			// Sent through the application context as a global broadcast, not through the local
			// manager used in onCreate, and sent for every result, failures included.
			Intent intent = new Intent(DONEINVITED_ACTION);
			intent.putExtra("status", result);
			intent.putExtra("notice", notice);
			SolraLixDragonApp.app.sendBroadcast(intent);
		
		}
		
	}
	
	public class ApplyTask extends com.solralix.x63.http.AsyncTask<Void, Void, Integer>{
		private boolean accept;
		private String ftid;
		/**
		 * User id of the person whose application is answered, taken from the notice's user.
		 */
		private String fuid;
		private Dialog dialog;
		Context context;

		public ApplyTask(Context context,boolean isAccept,String ftid,String fuid){
			this.context = context;
			this.accept = isAccept;
			this.ftid = ftid;
			this.fuid = fuid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog == null){
				dialog = DialogMag.buildDialog2(GroupNotifyActivity.this, GroupNotifyActivity.this.getString(R.string.prompt), GroupNotifyActivity.this.getString(R.string.waiting));
			}
			dialog.show();
		}
		
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			HashMap<String, String > paras = new HashMap<String, String>();
			// As in InvitedTask, the endpoint is the only thing that changes with the answer; fuid
			// is the extra parameter here.
			String accept = Constants.ACCEPTAPPLY;
			if (!this.accept) {
				accept = Constants.DENYAPPLY;
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid",Constants.PID);
			paras.put("ftid", ftid);
			paras.put("fuid", fuid);
			String url = ServerStub.buildURL(paras,accept);
			JSONObject response = ServerStub.JSONRequest(url,false);
			int status = -1;
			if(response != null){
				status = response.optInt("status");
			}
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			switch (result) {
			case 200:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_apply), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			// 404 is handled only for applications; InvitedTask has no branch for it and shows
			// nothing for that status.
			case 404:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_add), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			case 405:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			case 450:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
				GroupNotifyActivity.this.finish();
				break;
			
			case -1:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
				break;
			case 500:
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			// Unlike InvitedTask, approving opens no chat; only the broadcast follows.
			Intent intent = new Intent(DONEAPPLY_ACTION);
			intent.putExtra("status", result);
			intent.putExtra("notice", notice);
			SolraLixDragonApp.app.sendBroadcast(intent);
		
			
		}
		
	}
	
	
	public void showJoinDialog(){
		ImageView icon = (ImageView)findViewById(R.id.image);
		TextView username = (TextView)findViewById(R.id.title);
		TextView time = (TextView)findViewById(R.id.time);
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(notice.getContent());
		username.setText(notice.getTuanNotify().getUser().getNickname());
		time.setText(TimeUtil.getBeforeTimeStr(notice.getTime()));
		Picasso.with(SolraLixDragonApp.app).load(notice.getTuanNotify().getUser().getHeadimage())
				.placeholder(R.drawable.loadingimage).into(icon);
		Button ok = (Button)findViewById(R.id.ok);
		Button deny = (Button)findViewById(R.id.deny);
		ok.setText(R.string.pass);
		deny.setText(R.string.deny);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Approving is refused locally with a toast when the notice's group is already at
				// or above its maximum; denying skips this check.
				if(notice.getTuanNotify().getFtuan().getCurrMember() >= notice.getTuanNotify().getFtuan().getMaxMember()){
					Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
				}else{
					task = new ApplyTask(GroupNotifyActivity.this, true,
							"" + notice.getTuanNotify().getFtuan().getId(),
							"" + notice.getTuanNotify().getUser().getId())
							.executeA((Void) null, null);
				}
			}
		});
		
		deny.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				task = new ApplyTask(GroupNotifyActivity.this, false,
						"" + notice.getTuanNotify().getFtuan().getId(), ""
								+ notice.getTuanNotify().getUser().getId())
						.executeA((Void) null, null);
			}
		});
	}
}
