/*
 * Hosts the two download tabs and swaps a child fragment into download_container:
 * DownloadingListFragment for the downloading tab, DownloadHistoryFragment for the history tab.
 * action records the active tab (0 downloading, 1 history). onCreateView picks the first tab from
 * it, and downloadFragment and historyFragment only replace the child when action differs, so
 * tapping the active tab does nothing. The history child gets callback, which moves back to the
 * downloading tab after it queues an item. downloadCtrl pauses or resumes DownloadManager
 * depending on its current state.
 */
package com.solralix.x63.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.download.DownloadManager;

public class DownloadParentFragment extends Fragment{

	private TextView downloadingFragmentTab;
	private TextView historyFragmentTab;
	public DownloadParentFragment() {
	}
	int action = 0;
	/**
	 * Reads the starting tab from the "action" int; a missing key yields 0, the downloading tab.
	 * The Bundle must not be null.
	 */
	public DownloadParentFragment(Bundle bundle){
		action = bundle.getInt("action");
	}
	private TextView downloadCtrl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.download_parentfragment, null);
		 downloadingFragmentTab = (TextView)view.findViewById(R.id.downing_tab);
		 historyFragmentTab = (TextView)view.findViewById(R.id.history_tab);
		 downloadCtrl = (TextView) view.findViewById(R.id.download_ctrl);
		 FragmentManager fm = getFragmentManager();
		 FragmentTransaction ft = fm.beginTransaction();
		 if(action==0){
			 downloadingFragmentTab.setTextColor(Color.BLACK);
			 downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab_on);
			 historyFragmentTab.setTextColor(Color.WHITE);
			 historyFragmentTab.setBackgroundResource(R.drawable.task_tab);
			 ft.replace(R.id.download_container, DownloadingListFragment.newInstance());
			 downloadCtrl.setVisibility(View.GONE);
		 }
		 else{
			 downloadingFragmentTab.setTextColor(Color.WHITE);
			 downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab);
			 historyFragmentTab.setTextColor(Color.BLACK);
			 historyFragmentTab.setBackgroundResource(R.drawable.task_tab_on);
			 ft.replace(R.id.download_container, DownloadHistoryFragment.newInstance(callback));
			 downloadCtrl.setVisibility(View.GONE);
			 // Any non-zero action is normalised to 1 so the later action != 1 check treats this
			 // tab as active.
			 action = 1;
		 }
		 // Allowing state loss lets the swap go through even after the host's state is saved,
		 // though the transaction may then be lost on restore.
		 ft.commitAllowingStateLoss();
		 downloadingFragmentTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadFragment();
			}
		});
		 historyFragmentTab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					historyFragment();
				}
			});
		 // The label shows what a tap would do: pause while downloading, continue otherwise.
		 if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).isDownloading()){
			 downloadCtrl.setText(R.string.pause);
		 }
		 else{
			 downloadCtrl.setText(R.string.goon);
		 }
		 downloadCtrl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With an empty queue nothing is toggled and only a toast is shown.
					if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).getDownloadItems().size()==0){
						Toast.makeText(SolraLixDragonApp.app, R.string.download_queue_empty, Toast.LENGTH_SHORT).show();
						return;
					}
					if(DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).isDownloading()){
						DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).stopDownload();
						downloadCtrl.setText(R.string.goon);
					}
					else{
						DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).restart();
						downloadCtrl.setText(R.string.pause);
					}
				}
			});
		return view;
	}
	private void downloadFragment(){
		 if(action!=0){
			 downloadingFragmentTab.setTextColor(Color.BLACK);
			 downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab_on);
			 historyFragmentTab.setTextColor(Color.WHITE);
			 historyFragmentTab.setBackgroundResource(R.drawable.task_tab);
			 FragmentManager fm = getFragmentManager();
			 FragmentTransaction ft = fm.beginTransaction();
			 ft.replace(R.id.download_container, DownloadingListFragment.newInstance());
			 ft.commitAllowingStateLoss();
			 action = 0;
			 downloadCtrl.setVisibility(View.GONE);
		 }
	}
	private void historyFragment(){
		 if(action!=1){
			 downloadingFragmentTab.setTextColor(Color.WHITE);
			 downloadingFragmentTab.setBackgroundResource(R.drawable.notify_tab);
			 historyFragmentTab.setTextColor(Color.BLACK);
			 historyFragmentTab.setBackgroundResource(R.drawable.task_tab_on);
			 FragmentManager fm = getFragmentManager();
			 FragmentTransaction ft = fm.beginTransaction();
			 ft.replace(R.id.download_container, DownloadHistoryFragment.newInstance(callback));
			 ft.commitAllowingStateLoss();
			 action = 1;
			 downloadCtrl.setVisibility(View.GONE);
		 }
	}
	/**
	 * Passed to each new history child; calling it runs downloadFragment, which does nothing if
	 * the downloading tab is already active.
	 */
	CallLoadingFragment callback = new CallLoadingFragment() {
		
		@Override
		public void call() {
			downloadFragment();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Builds markup that Html.fromHtml renders as a red bracketed type followed by the file name
	 * in dark grey; type "T" and name "a.mp4" give "<html><font color = 'red'>[T]</font><font
	 * color='#313131'>a.mp4</font><html>". fileName is inserted as is, so any markup in it is
	 * rendered too.
	 */
	public static String getFormatString(String type,String fileName){

		return "<html><font color = 'red'>[" + type+"]</font>"+"<font color='#313131'>"+fileName+"</font><html>";

	}
	public interface CallLoadingFragment{
		public void call();
	}
}
