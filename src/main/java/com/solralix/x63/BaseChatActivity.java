/*
 * Chat screen base on top of VoiceBaseActivity. genNewChat turns the just-recorded file into a
 * local type-400 letter and shows it at once in the adapter. getUserLetterByFilePath finds entries
 * that are not yet uploaded by their local file path, and the broadcast and comment hooks do
 * nothing here.
 */
package com.solralix.x63;

import android.content.Intent;
import android.os.Bundle;

import com.solralix.x63.adapter.ChatAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;

public class BaseChatActivity extends VoiceBaseActivity {

	ChatAdapter chatAdapter;
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	protected UserLetters newLetter;
	public boolean mainApp=false;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to false when the extra is absent.
		mainApp = getIntent().getBooleanExtra("main_app", false);
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		
	}

	@Override
	public void genNewComment(boolean hasRefer) {
		
	}

	@Override
	public void genNewChat() {
		// The upload starts before the local entry is shown. filename and commentTime come from
		// the superclass.
		upLoadRecordFile();
		Letter letter = new Letter();
		letter.setTime(System.currentTimeMillis() + "");
		letter.setUploaded(false);
		letter.setCtype(400);

		MediaEntity mediaEntity = new MediaEntity();
		ArrayList<XFile> mediaDetails = new ArrayList<XFile>();
		XFile file = new XFile();
		RPicture pic = new RPicture();
		pic.setUrl(Utils.getBaseFilePath() + "/" + filename);
		// The local path is stored under key "400-300", the same key getUserLetterByFilePath
		// matches for type 400.
		file.getMediaInfoHashMap().put("400-300", pic);
		mediaDetails.add(file);
		mediaEntity.setMediaDetails(mediaDetails);
		// Whole seconds since recording began, truncated. For example, 4500 ms elapsed gives 4.
		int times = (int) ((System.currentTimeMillis() - commentTime) / 1000);
		mediaEntity.setTimes(times);
		letter.setMediaEntity(mediaEntity);
		letter.setMe(1);

		ArrayList<Letter> addLetters = new ArrayList<Letter>();
		addLetters.add(letter);

		newLetter = new UserLetters();
		newLetter.setInfo(SolraLixDragonApp.user);
		newLetter.setLetters(addLetters);
		// The entry goes into the adapter's list and the adapter then redraws.
		chatAdapter.getLetters().add(newLetter);
		chatAdapter.notifyDataSetChanged();
	}
	
	protected ArrayList<UserLetters> getUserLetterByFilePath(String filePath) {
		ArrayList<UserLetters> uls = new ArrayList<UserLetters>();
		// Only the first letter of each entry is examined. Uploaded letters are skipped, and types
		// other than 300 and 400 never match.
		for (UserLetters uLetters : letters) {
			Letter letter = uLetters.getLetters().get(0);
			if (letter.isUploaded())
				continue;
			if (letter.getCtype() == 300) {
				// Paths are compared ignoring case. Type 300 uses the "300-550" key and type 400
				// uses "400-300".
				if (letter.getPhotoFile().getPicUrl("300-550")
						.equalsIgnoreCase(filePath)) {
					uls.add(uLetters);
				}
			} else if (letter.getCtype() == 400) {
				if (letter.getMediaEntity().getMediaDetails().get(0)
						.getPicUrl("400-300").equalsIgnoreCase(filePath)) {
					uls.add(uLetters);
				}
			}
		}
		// Returns an empty list, not null, when nothing matches.
		return uls;
	}
}
