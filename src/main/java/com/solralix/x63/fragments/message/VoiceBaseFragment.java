/*
 * Connects the fragment lifecycle to a VoiceBaseUtil that does the voice-comment work, and
 * forwards the helper's callbacks to abstract methods of the subclass. The helper is made in
 * onCreate. In onResume it receives the subclass's mic-status, level and time-left views, and it
 * is paused and destroyed along with the fragment. After a recording, the helper's file name and
 * time are copied into filename and commentTime before genNewComment or genNewChat runs.
 */
package com.solralix.x63.fragments.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.utils.VoiceBaseUtil;

/**
 * Fragment form of VoiceBaseActivity: hold comment to record a voice clip, hand it to the subclass
 * to send or upload. The recording, countdown, mic overlay and receivers are VoiceBaseUtil's; the
 * subclass sets the views before onResume.
 */
public abstract class VoiceBaseFragment extends Fragment implements VoiceBaseUtil.CallBack {
	/**
	 * Static, so one value is shared by every instance of every subclass.
	 */
	public static int commentMid;

	public ImageButton comment;
	public EditText commentText;
	public TextView sendButton;
	public TextView showSelected;
	public TextView commentUpcount;
	public TextView timeLeft;
	public View selectedView;
	public View clearView;
	public View micStatus;
	public ImageView vu;
	public boolean isShowNew;
	protected String filename;
	long commentTime;

	private VoiceBaseUtil voiceUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		voiceUtil = new VoiceBaseUtil(getActivity(), this);
		voiceUtil.onCreateUse();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The views are read here, not in onCreate, so a subclass must assign micStatus, vu and
		// timeLeft before onResume. Any view left unset reaches the helper as null.
		voiceUtil.mMicStatus = micStatus;
		voiceUtil.mVu = vu;
		voiceUtil.mTimeLeft = timeLeft;
		voiceUtil.onResumeUse();
	}

	@Override
	public void onPause() {
		super.onPause();
		voiceUtil.onPauseUse();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fragment's current filename is handed back first, so onDestroyUse sees the
		// subclass's latest value.
		voiceUtil.mFileName = filename;
		voiceUtil.onDestroyUse();
	}

	public void initCommentButton(int commentType) {
		voiceUtil.initCommentButton(comment, commentType);
	}

	protected void upLoadRecordFile() {
		// Copies filename into the helper first, so the upload uses the file the subclass
		// currently holds.
		voiceUtil.mFileName = filename;
		voiceUtil.upLoadRecordFile();
	}

	public abstract void onReceiveSendCast(Intent intent);

	public abstract void onReceiveStateCast(Intent intent);

	public abstract void genNewComment(boolean isShowNew);

	public abstract void genNewChat();

	@Override
	public void callBackGenNewComment(boolean show) {
		// The helper's recording results are copied before the subclass runs, so genNewComment
		// reads this recording's file name and length.
		filename = voiceUtil.mFileName;
		commentTime = voiceUtil.mCommentTime;
		genNewComment(isShowNew);
	}

	@Override
	public void callBackGenNewChat() {
		// Same copy as for comments, done before the chat message is built.
		filename = voiceUtil.mFileName;
		commentTime = voiceUtil.mCommentTime;
		genNewChat();
	}

	@Override
	public void callBackOnReceiveStateCast(Intent intent) {
		onReceiveStateCast(intent);
	}

	@Override
	public void callBackOnReceiveSendCast(Intent intent) {
		onReceiveSendCast(intent);
	}
}
