/*
 * Wraps the chat and group-message HTTP calls. One-shot AsyncTask subclasses each build a
 * parameter map with the current user id and token, call ServerStub.JSONRequest on a Constants
 * endpoint, and hand the parsed reply to a listener interface. Most tasks treat a reply with
 * status 200 as success and take its "attachment" object; a missing reply yields null or false.
 * Two Thread subclasses poll every 15 seconds while a static running flag on a service class stays
 * true, merge new conversations into static maps held by fragment classes, and broadcast Intents.
 * Their cancel method clears that flag and wakes the waiting loop.
 */
package com.solralix.x63.http.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.service.FanTuanService;
import com.solralix.service.PrivateLetterService;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Fmessage;
import com.solralix.x63.entity.FtuanNewsConversation;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.fragments.GroupListFragment;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTask {

	

	/**
	 * Sends one private message to touid. The reply status goes to onResult, and, when the reply
	 * carries an attachment, the echoed letter goes to onSend.
	 */
	public static class SendTask extends AsyncTask<Void, Integer,UserLetters>{
		public String touid;
		public int ctype;
		public String content;
		public onSendListener listener;
		/**
		 * The caller's letters are passed back as the second argument of both listener calls. The
		 * same-named local in doInBackground shadows this field and never replaces it.
		 */
		private UserLetters userLetters; 

		public SendTask(String toUid, int ctype, String content,UserLetters userLetters, onSendListener listener) {
			super();
			this.touid = toUid;
			this.ctype = ctype;
			this.content = content;
			this.userLetters = userLetters;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserLetters doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.SEND;

			// uid and token are read from static fields on the app class when the task runs, so
			// they must be set before execution.
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("touid", touid);
			paras.put("ctype", ctype+"");
			// Type 0 content is passed through ParseMsgUtil.convertToString before sending; every
			// other ctype goes out exactly as given.
			if (ctype == 0) {
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}else {
				paras.put("content", content);
				
			}


			// This stays null when the request fails or the reply lacks an attachment, which makes
			// onPostExecute skip onSend.
			UserLetters userLetters = null;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				// The status is published before the attachment is checked, so onResult fires for
				// any reply that arrived, including error statuses with no letter. A missing
				// status key reads as 0.
				publishProgress(jsonObject.optInt("status"));
				jsonObject = jsonObject.optJSONObject("attachment");
				if (jsonObject != null) {
					// The attachment describes a single letter, which is wrapped in a one-element
					// list so the result has the shape of a conversation.
					userLetters = new UserLetters();
					Letter letter = new Letter();
					letter.fillOne(jsonObject);
					ArrayList<Letter>letters = new ArrayList<Letter>();
					letters.add(letter);
					userLetters.setLetters(letters);

				}
			}
			return userLetters;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values!=null) {
				listener.onResult(values[0], userLetters);
			}
		}

		@Override
		protected void onPostExecute(UserLetters result) {
			super.onPostExecute(result);
			// onSend runs only for a parsed letter, while the analytics event below is logged on
			// every completion, failed or not.
			if (result != null) {
				listener.onSend(result, userLetters);
			}
			//统计点————发送私信
			Analytic.onAnalyticEvent("action_privatemessage");	
		}



	}
	
	
	/**
	 * Group counterpart of SendTask: it posts to ftid instead of a user and parses the attachment
	 * as an Fmessage. It reuses onSendListener and passes the caller's UserLetters to both
	 * callbacks.
	 */
	public static class TuanSendTask extends AsyncTask<Void, Integer,Fmessage>{
		public String ftid;
		public int ctype;
		public String content;
		public onSendListener listener;
		private UserLetters userLetters; 

		public TuanSendTask(String ftid, int ctype, String content,UserLetters userLetters, onSendListener listener) {
			super();
			this.ftid = ftid;
			this.ctype = ctype;
			this.content = content;
			this.userLetters = userLetters;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Fmessage doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.SENDTUANMSG;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("ctype", ctype+"");
			// These format parameters are fixed strings sent with every group message; the pad
			// branch below adds a third vmtfs entry and an imagetype parameter.
			paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300");
			paras.put("mvmtfs", "400-300");
			if (SolraLixDragonApp.ispad) {
				paras.put("vmtfs", "200-100,300-150,200-110");	
				paras.put("imagetype", "100");	
			}else {
				paras.put("vmtfs", "200-100,300-150");	
			}


			if (ctype == 0) {
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}else {
				paras.put("content", content);
			}
			Fmessage fmessage = null;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				// As in SendTask, the status is published for any reply, before the attachment is
				// known to exist.
				publishProgress(jsonObject.optInt("status"));
				jsonObject = jsonObject.optJSONObject("attachment");
				if (jsonObject != null) {
					fmessage = new Fmessage();
					fmessage.fillThis(jsonObject);
				}
			}
			return fmessage;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values!=null) {
				listener.onResult(values[0], userLetters);
			}
		}

		@Override
		protected void onPostExecute(Fmessage result) {
			super.onPostExecute(result);
			// onSend needs both a listener and a parsed message; the analytics event is logged
			// regardless of either.
			if (listener!=null&&result != null) {
				listener.onSend(result, userLetters);
			}
			//统计点————发送私信
			Analytic.onAnalyticEvent("action_privatemessage");	
		}



	}

	/**
	 * Callback pair for both send tasks. onResult receives the reply status (0 if absent) with the
	 * caller's letters; onSend receives the sent item followed by those same caller letters.
	 */
	public interface onSendListener{
		public void onResult(int statuscode, UserLetters jsonObject);
		public void onSend(UserLetters jsonObjectsend, UserLetters jsonObject);

	}

	/**
	 * Background poller for new private letters: start it as a Thread and stop it with cancel. The
	 * loop reads the static PrivateLetterService.running, so it exits only once that flag is false
	 * and the thread is awake to check it.
	 */
	public  static class GetNewsTask extends Thread{
		public Context context;
		public onNewsListener listener;
		public GetNewsTask(Context context) {
			super();
			this.context = context;
		}



		@Override
		public void run() {
			// Two nulls arrive as a two-element array; this loop ignores its params.
			doInBackground(null, null);
		}

		/**
		 * Clearing the shared flag must come first: notifyAll then cuts the 15-second wait short,
		 * and the loop re-reads the flag and exits. The flag is static, so this also ends the loop
		 * of any other instance. An interrupt instead lands in the catch block, after which the
		 * flag is checked the same way.
		 */
		public void cancel(boolean shouldInterrupt){
			PrivateLetterService.running = false;
			if (shouldInterrupt) {
				interrupt();
			}
			// notifyAll needs this object's monitor, the same one the loop waits on.
			synchronized (this) {
				notifyAll();	
			}
		}
		protected Void doInBackground(Void... params) {
			// Each pass makes one request with the fixed format parameters, merges any new
			// conversations, then waits.
			while (PrivateLetterService.running) {
				HashMap<String, String>paras = new HashMap<String, String>();
				String url = Constants.GETNEWS_LETTER;

				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("pmtfs", "300-550,300-0,300-0");
				paras.put("mmtfs", "400-300");

				JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
				if (jsonObject != null) {
					int errcode = jsonObject.optInt("status");	        	      	        	
					if (errcode == 200) {
						jsonObject = jsonObject.optJSONObject("attachment");
						// Assumes that a 200 reply always carries an attachment; a missing
						// "conversations" array reads as no letters.
						JSONArray array = jsonObject.optJSONArray("conversations");
						if (array != null && array.length() > 0) {
							for (int index = 0; index < array.length(); index++) {
								// Each conversation becomes a list keyed in letterMap by the id of
								// its first entry's info. An existing key gets the new batch
								// prepended at index 0; otherwise the list is stored as is.
								// Example: a stored list of 5 plus a batch of 2 becomes 7, with
								// the 2 first.
								ArrayList<UserLetters> letters = UserLetters.fillList(array.optJSONObject(index));

								if (PrivateLetterFragment.letterMap.containsKey(letters.get(0).getInfo().getId())) {
									PrivateLetterFragment.letterMap.get(letters.get(0).getInfo().getId()).addAll(0, letters);
								}else {
									PrivateLetterFragment.letterMap.put(letters.get(0).getInfo().getId(), letters);
								}
							}
							// One broadcast is sent per poll, and only when at least one
							// conversation arrived. It goes through the given context, not
							// LocalBroadcastManager.
							Intent aintent = new Intent("privateletternew");
							context.sendBroadcast(aintent);
						}

					}

				}
				// A timed wait rather than sleep lets cancel wake the thread through notifyAll. An
				// interrupt is only logged, so the loop keeps polling if the flag is still true.
				try {
					// poll again after 15 seconds unless cancelled
					synchronized (this) {
						wait(15000L);	
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}
	
	/**
	 * Poller for new group messages, controlled by the static FanTuanService.running flag the same
	 * way GetNewsTask uses its flag. The optional ftid narrows the query, and mainApp selects the
	 * endpoint and URL builder.
	 */
	public  static class GetFTNewsTask extends Thread{
		public Context context;
		public onNewsListener listener;
		public String ftid = null;
		private boolean mainApp = false;
		public GetFTNewsTask(Context context,String ftid,boolean mainApp) {
			super();
			this.context = context;
			this.ftid = ftid;
			this.mainApp = mainApp;
		}



		@Override
		public void run() {
			// ftid becomes params[0]; when it is null the ftid parameter is left out of the
			// request.
			doInBackground(ftid,null);
		}

		public void cancel(boolean shouldInterrupt){
			FanTuanService.running = false;
			if (shouldInterrupt) {
				interrupt();
			}
			synchronized (this) {
				notifyAll();	
			}
		}
		protected Void doInBackground(String... params) {
			while (FanTuanService.running) {
				HashMap<String, String>paras = new HashMap<String, String>();
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("pmtfs", "300-550,300-150,300-0");
				paras.put("mmtfs", "400-300");
				if (params!=null&&params[0]!=null) {
					paras.put("ftid", params[0]);
				}
				String url = "";
				// mainApp requests GET_ALL_NEWFTUAN_MSG through buildSpecialURL; otherwise
				// GETNEWFMESSAGES goes through the regular buildURL.
				if (mainApp) {
					url = ServerStub.buildSpecialURL(paras, Constants.GET_ALL_NEWFTUAN_MSG);
				}else {
					url =  ServerStub.buildURL(paras, Constants.GETNEWFMESSAGES);
				}
				JSONObject jsonObject = ServerStub.JSONRequest(url,true,false);
				
				if (jsonObject != null) {
					int errcode = jsonObject.optInt("status");	        	      	        	
					if (errcode == 200) {
						jsonObject = jsonObject.optJSONObject("attachment");
						JSONArray array = jsonObject.optJSONArray("list");
						if (array.length() > 0) {
							for (int index = 0; index < array.length(); index++) {
								FtuanNewsConversation converse = new FtuanNewsConversation();
								converse.fillThis(array.optJSONObject(index));
								// Only conversations with at least one message are kept. put
								// replaces any stored conversation with the same ftid rather than
								// merging into it, unlike letterMap above.
								if (converse.getMessages().size() > 0) {
									GroupListFragment.ftuanMap.put(converse.getFtid(), converse);
								}
							}
							// The unread total covers every conversation in ftuanMap, not just
							// this batch. Example: stored entries with 3 and 4 unread give 7, even
							// if only one of them changed in this poll.
							int unread_new = 0;
							Iterator<String> iterator = GroupListFragment.ftuanMap.keySet().iterator();
							while (iterator.hasNext()) {
								FtuanNewsConversation item = GroupListFragment.ftuanMap.get(iterator.next());
								unread_new+=item.getUnreadCount();
							}
							
							// The total is stored under a fixed key and then announced twice: a
							// global broadcast whose action ends with the package name, and a
							// local "fantuannew" broadcast. Both happen only when the list was
							// non-empty.
							SolraLixDragonApp.unreadNewsCount.put("饭团", unread_new);
							Intent aintent = new Intent("newnum.refresh"+SolraLixDragonApp.app.getPackageName());
							SolraLixDragonApp.app.sendBroadcast(aintent);
							Intent intent = new Intent("fantuannew");
							LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						}

					}

				}
				// Same wake-up rule as GetNewsTask: cancel's notifyAll ends the wait early, and an
				// interrupt is logged without leaving the loop.
				try {
					// poll again after 15 seconds unless cancelled
					synchronized (this) {
						wait(15000L);	
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}
	
	public interface onNewsListener{
		public void onNews(JSONObject jsonObject);
	}

	/**
	 * Fetches one page of 30 recent conversations from the given start value. The listener gets
	 * the attachment on status 200 and null otherwise; it is called unconditionally, so it must be
	 * set.
	 */
	public static class GetLatelyTask extends AsyncTask<Void, Void, JSONObject>{
		public int start;
		public onLatelyListener listener;
		public GetLatelyTask(int start, onLatelyListener listener) {
			super();
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.GETRECENTS;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("start", start+"");
			paras.put("size", "30");
			paras.put("pmtfs", "300-550,300-0,300-150");
			paras.put("mmtfs", "400-300");

			JSONObject result = null;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = jsonObject.optJSONObject("attachment");
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			listener.onLately(result);
		}



	}

	public interface onLatelyListener{
		public void onLately(JSONObject jsonObject);
	}

	/**
	 * Deletes the whole conversation with toUid; the listener is told true only when the reply
	 * status is 200.
	 */
	public static class DelAllLetterTask extends AsyncTask<Void, Void, Boolean>{
		public String toUid;
		public onDelAllListener listener;



		public DelAllLetterTask(String toUid, onDelAllListener listener) {
			super();
			this.toUid = toUid;
			this.listener = listener;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(
				Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.DELALL;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("touid", toUid);
			

			// A missing reply leaves this false, so the listener always receives a value, never
			// null.
			boolean result = false;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = true;
				}else {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelAll(result);
		}


	}

	public interface onDelAllListener{
		public void onDelAll(boolean success);
	}

	/**
	 * Deletes the messages named by ids, a single string sent unchanged. Success is reported the
	 * same way as in DelAllLetterTask.
	 */
	public static class DelLetterTask extends AsyncTask<Void, Void, Boolean>{
		public String ids;
		public onDelLetterListener listener;

		public DelLetterTask(String ids, onDelLetterListener listener) {
			super();
			this.ids = ids;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.DELS;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ids", ids);

			boolean result = false;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = true;
				}else {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelLetter(result);
		}

	}
	
	/**
	 * Deletes group messages: ids go out as ftmids together with ftid, and the 200-or-not result
	 * reaches onDelLetterListener.
	 */
	public static class DelFtuanTask extends AsyncTask<Void, Void, Boolean>{
		public String ids;
		public onDelLetterListener listener;
		public String ftid;

		public DelFtuanTask(String ids,String ftid, onDelLetterListener listener) {
			super();
			this.ids = ids;
			this.listener = listener;
			this.ftid = ftid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.DELMESSAGE;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftmids", ids);
			paras.put("ftid", ftid);

			boolean result = false;
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = true;
				}else {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelLetter(result);
		}

	}

	public interface onDelLetterListener{
		public void onDelLetter(Boolean success);
	}
	
	/**
	 * Loads a page of 30 group messages for ftid, keyed by the given id. The listener gets the
	 * attachment on status 200 or null otherwise, and is always called.
	 */
	public static class GetFTNoteTask extends AsyncTask<Void, Void, JSONObject>{
		public int id;
		public onGetNoteListener listener;
		public String ftid;
		private int appId = 0;
		public GetFTNoteTask(int id, onGetNoteListener listener, String ftid, int appId) {
			super();
			this.id = id;
			this.listener = listener;
			this.ftid = ftid;
			this.appId = appId;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.GETMESSAGES;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("size", 30+"");
			paras.put("id", id+"");
			paras.put("pmtfs", "300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			

			JSONObject jsonObject = null;
			// A nonzero appId routes the request through buildAppIdURL with that id as a string;
			// 0, the default, uses the plain buildURL.
			if (appId != 0) {
				jsonObject = ServerStub.JSONRequest(ServerStub.buildAppIdURL(paras, url,String.valueOf(appId)), true,false);
			}else {
				jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			}
			JSONObject result = null;
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = jsonObject.optJSONObject("attachment");
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			listener.onGetNote(result);
		}


	}
	
	/**
	 * Private-letter counterpart of GetFTNoteTask for the conversation with touid, with the same
	 * page size and format parameters.
	 */
	public static class GetNoteTask extends AsyncTask<Void, Void, JSONObject>{
		public int id;
		public onGetNoteListener listener;
		public String touid;
		public GetNoteTask(int id,String touid, onGetNoteListener listener) {
			super();
			this.id = id;
			this.touid = touid;
			this.listener = listener;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String>paras = new HashMap<String, String>();
			String url = Constants.NOTE_GETS;

			paras.put("touid", touid);
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("id", id+"");
			paras.put("size", 30+"");
			paras.put("pmtfs", "300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			

			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
			JSONObject result = null;
			if (jsonObject != null) {
				int errcode = jsonObject.optInt("status");
				if (errcode == 200) {
					result = jsonObject.optJSONObject("attachment");
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Unlike GetFTNoteTask, a failed or non-200 request calls nothing, so the caller hears
			// only about successes.
			if (result != null) {
				listener.onGetNote(result);
			}
			
		}

	}
	
	/**
	 * Shared by both note tasks; a listener used with GetFTNoteTask must accept null.
	 */
	public interface onGetNoteListener{
		public void onGetNote(JSONObject jsonObject);
	}

}
