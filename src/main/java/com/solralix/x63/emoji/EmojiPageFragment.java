/*
 * Shows one page of emoji codes in a grid and edits the activity's comment box when a cell is
 * tapped, storing each emoji in the text as an [e]code[/e] tag. The codes arrive in the arguments
 * bundle read in onCreate, which runs before onCreateView passes them to the adapter. The code
 * 9999 is the delete key.
 */
package com.solralix.x63.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solralix.x63.R;

import java.util.ArrayList;

public class EmojiPageFragment extends Fragment {

	private ArrayList<String> emos = new ArrayList<String>();

	public static EmojiPageFragment newInstance(Bundle bundle) {
		EmojiPageFragment f = new EmojiPageFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.emoji_grid, null);
		GridView gv = (GridView) v.findViewById(R.id.emoji_gridview);
		gv.setAdapter(new EmojiAdapter(getActivity(), emos));
		// The EditText is looked up in the host activity, so the activity must contain a view with
		// the id comment_text.
		final EditText et = (EditText)getActivity().findViewById(R.id.comment_text);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = (String)parent.getItemAtPosition(position);
				if (code.equalsIgnoreCase("9999")) {
					int index = et.getSelectionEnd();
					String beforeContent = et.getEditableText().toString();
					StringBuffer contentBuffer = new StringBuffer(beforeContent);
					int endIndex = contentBuffer.lastIndexOf("[/e]",index+1);
					// When the caret sits right after a [/e], the whole tag is deleted. For
					// hi[e]12[/e] with the caret at 11, endIndex is 7, 7+4 equals 11, startIndex
					// is 2, and the text becomes hi with the caret at 2.
					if (endIndex!=-1&&(endIndex+4) == index&&contentBuffer.lastIndexOf("[e]",endIndex)!=-1) {
						int startIndex = contentBuffer.lastIndexOf("[e]",endIndex);
						contentBuffer.replace(startIndex, endIndex+4, "");
						SpannableStringBuilder afterContent = ParseMsgUtil.convetToHtml(contentBuffer.toString(),getActivity());
						et.setText(afterContent, TextView.BufferType.SPANNABLE);
						et.setSelection(startIndex);
					}else if (index>0) {
						contentBuffer.deleteCharAt(index-1);
						SpannableStringBuilder afterContent = ParseMsgUtil.convetToHtml(contentBuffer.toString(),getActivity());
						if (afterContent.length()<=700) {
							et.setText(afterContent, TextView.BufferType.SPANNABLE);
							et.setSelection(index-1);
						}
					}
				}else{
					int index = et.getSelectionEnd();
					Editable edit = et.getEditableText();//获取EditText的文字  
					String beforeContent = edit.toString();
					StringBuffer contentBuffer = new StringBuffer(beforeContent);
					contentBuffer.insert(index, "[e]"+code+"[/e]");
					SpannableStringBuilder afterContent = ParseMsgUtil.convetToHtml(contentBuffer.toString(),getActivity());
					// The insert is applied only if the converted text stays within 700
					// characters, so once the box is full further taps are ignored.
					if (afterContent.length()<=700) {
						et.setText(afterContent, TextView.BufferType.SPANNABLE);
						et.setSelection(index+("[e]"+code+"[/e]").length());
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emos = (ArrayList<String>) getArguments().getSerializable("emos");
	}
}
