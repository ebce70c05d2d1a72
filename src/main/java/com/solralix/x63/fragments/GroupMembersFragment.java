/*
 * Shows the members of one group (the Ftuan passed in the arguments) in a ListView backed by the
 * shared visitors list. The list is filled by GetFTMembersTask, which runs in onCreate, in
 * onResume and whenever a sort order is picked from the dialog opened by tapping the image. Each
 * callback goes through showData, which needs the list view, footer and adapter created in
 * onCreateView, and which moves the group owner to the front. The field mode records the chosen
 * order so that onResume reloads with it, and the group owner gets an extra dialog entry that
 * opens DelGroupMemActivity.
 */
package com.solralix.x63.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.DelGroupMemActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.MainStubActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.adapter.GroupMembersAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FanTuanMemberTask.GetFTMembersTask;
import com.solralix.x63.http.task.FanTuanMemberTask.onGetMemberListener;
import com.solralix.x63.utils.dLog;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GroupMembersFragment extends UserListFragment{
	/**
	 * Backing list shared with the adapter: showData refills it in place rather than replacing it,
	 * so the adapter keeps seeing the same object.
	 */
	private ArrayList<UserInfo> visitors = new ArrayList<UserInfo>();
	private ImageView imageView;
	private String guid;
	private boolean mainApp;
    View footerView;
    private ListView gourpMemberList;
	private GroupMembersAdapter adapter;
	private Ftuan mFtuan;
    private GetFTMembersTask task;
    private int totalMemberCount = 0;
    private int mode=0;//0代表根据入团顺序，1代表根据发言时间
    
    /**
     * Dialog labels whose indexes are the which values handled below: join-time order,
     * speaking-time order, cancel.
     */
    private String[] items = new String[]{"按入团时间排序", "按发言时间排序","取消"};
    /**
     * Owner's variant, which inserts a delete-member entry at index 2, so cancel moves to index 3
     * and falls to the default branch.
     */
    private String[] delect=new String[]{"按入团时间排序", "按发言时间排序","删除成员","取消"};
    /**
     * Picks the label set by comparing the logged-in user's id with the group owner's id. Each
     * sort choice starts a new task whose last argument is the order (0 or 1), and its callback
     * sets the adapter state (true for join order, false for speaking order) and mode before
     * showData.
     */
    private OnClickListener listener = new OnClickListener() {
         public void onClick(View v) {  
              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
              if(SolraLixDragonApp.user.getId().equals(mFtuan.getUserInfo().getId())) {
					builder.setItems(delect, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {  
				             switch (which) {  
				             case 0: 
				            	 task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){

										@Override
										public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
											adapter.setWhichState(true);
											mode=0;
											showData(users, memberCount);
										}
				             		}, 0);
				            		task.execute(null,null); 

				                 break;  
				             case 1:
				            	 task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){
										@Override
										public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
											adapter.setWhichState(false);
											mode=1;
											showData(users, memberCount);
										}
				             	}, 1);
				            		task.execute(null,null); 

				                 break;
				             case 2:
				            	 //删除

				            	 Intent intent=new Intent(getActivity(),DelGroupMemActivity.class);
				            	 // The delete screen receives the current order under the key
				            	 // "moder", the currently shown member list and the group.
				            	 intent.putExtra("moder", mode);
				            	 intent.putExtra("list", visitors);
				            	 intent.putExtra("ftuan", mFtuan);
				            	 startActivity(intent);
				                 break;  
				             
				             default:  
				                 break;  
				             }  
				         }  
				    });
              }else{
              		    builder.setItems(items, new DialogInterface.OnClickListener() {  
		             public void onClick(DialogInterface dialog, int which) {  
		            	 switch (which) {  
			             case 0: 
			            	 task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){

									@Override
									public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
										adapter.setWhichState(true);
										mode=0;
										showData(users, memberCount);
									}
			             		}, 0);
			            		task.execute(null,null); 
			
			                 break;  
			             case 1:
			            	 task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){
									@Override
									public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
										adapter.setWhichState(false);
										mode=1;
										showData(users, memberCount);
									}
			             	}, 1);
			            		task.execute(null,null); 
			                 break;  
			             default:  
			                 break;  
			             }  
		             }  
		         });
              		
              }
              builder.show();  

         }  

    }; 
	public GroupMembersFragment(){

		
	}
	/**
	 * Reads "guid", "ftid" (a serialized Ftuan) and "main_app", and also stores the bundle as
	 * arguments for onCreate.
	 */
	public GroupMembersFragment(Bundle bundle){
		super();
		setArguments(bundle);
		this.guid=bundle.getString("guid");
		this.mFtuan = (Ftuan) bundle.getSerializable("ftid");
		this.mainApp = bundle.getBoolean("main_app");
					
		
	}
	
	/**
	 * Reads the same bundle keys as the Bundle constructor, and keeps the bundle as the arguments,
	 * from which onCreate reads them again after a system restore.
	 */
	public static GroupMembersFragment newInstance(Bundle bundle)
	{
		GroupMembersFragment groupMembersFragment = new GroupMembersFragment();
		groupMembersFragment.guid = bundle.getString("guid");
		groupMembersFragment.mFtuan = (Ftuan) bundle.getSerializable("ftid");
		groupMembersFragment.mainApp = bundle.getBoolean("main_app");
		groupMembersFragment.setArguments(bundle);
		return groupMembersFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are re-read from the arguments, so they are set even when the fragment was
		// rebuilt through the no-argument constructor.
		guid = getArguments().getString("guid");
		mFtuan = (Ftuan) getArguments().getSerializable("ftid");
		mainApp = getArguments().getBoolean("main_app");
		// Initial load in order 0; unlike the other callbacks it leaves the adapter state
		// untouched.
		task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){

			@Override
			public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
				showData(users, memberCount);
			}
			
		}, 0);
		task.execute(null,null);
	}
	
	/**
	 * Stores the total, then with memberCount 0 only swaps the footer text to the no-member
	 * message, leaving the footer and the old list in place.
	 */
	private void showData(ArrayList<UserInfo> users,int memberCount){
		totalMemberCount = memberCount;
		if(memberCount == 0){
			((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.no_group_member));
		}else{
            // The footer is removed only once members exist, so it shows the loading message until
            // the first non-empty result.
            gourpMemberList.removeFooterView(footerView);
            visitors.clear();
            visitors.addAll(users);
            if(visitors.size()>0){
            // Moves the first entry whose id matches the owner's id to index 0, for example [A, B,
            // Owner, C] becomes [Owner, A, B, C]. The loop breaks right after the removal and
            // insertion because the indexes have shifted.
            for (int i=0;i<visitors.size();i++) {
    	    	if(mFtuan.getUserInfo().getId().equals(visitors.get(i).getId())){
    	    		UserInfo fuser=visitors.get(i);
    	    		visitors.remove(i);
    	    		visitors.add(0, fuser);
    	    		break;
    	    	}
    		}
            }
            adapter.notifyDataSetChanged();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.groupmemberfragment, null);
        gourpMemberList = (ListView) mView.findViewById(R.id.vistor_list);
		imageView =(ImageView) mView.findViewById(R.id.groupmember_image);
		gourpMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row also reaches this listener and opens nothing.
				if(view==footerView){
					return;
				}

				Intent intent;
				Bundle bundle;
				dLog.e("TAGTAG", mainApp+"");
				// Maps list positions to members: any position above 2 opens visitors.get(position
				// - 2), so position 3 opens index 1, and position 1 opens index 0, the owner after
				// showData. Positions 0 and 2 do nothing. mainApp chooses between MainStubActivity
				// with MainHomepageFragment and StubActivity with HomepageFragment.
				if(position>2){
					if(mainApp){
						intent = new Intent(getActivity(), MainStubActivity.class);
						bundle = new Bundle();
						bundle.putString("guid", visitors.get(position-2).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						startActivity(intent);
					}else{
						intent = new Intent(getActivity(), StubActivity.class);
						bundle = new Bundle();
						bundle.putString("guid",visitors.get(position-2).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
					}
				}else if(position==1){
					if(mainApp){
						// In this branch both cases start StubActivity; only the fragment class
						// differs with mainApp.
						intent = new Intent(getActivity(), StubActivity.class);
						bundle = new Bundle();
						bundle.putString("guid", visitors.get(0).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						startActivity(intent);
					}else{
						intent = new Intent(getActivity(), StubActivity.class);
						bundle = new Bundle();
						bundle.putString("guid", visitors.get(0).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
					}
				}

			}
		});
		imageView.setOnClickListener(listener);
		// The footer is added before setAdapter and shows the loading message until showData
		// changes or removes it.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.loading_group_member));
		gourpMemberList.addFooterView(footerView);
		// Adapter shares visitors, so notifyDataSetChanged in showData is enough to redraw it.
		adapter = new GroupMembersAdapter(visitors, getActivity(), guid,true);
		gourpMemberList.setAdapter(adapter);
				
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads with the stored mode and sets the adapter state to match it, so after returning,
		// for example from the delete screen, the list is fetched again in the last chosen order.
		task=new GetFTMembersTask(getActivity(), Long.toString(mFtuan.getId()),"0", new onGetMemberListener(){

			@Override
			public void onGetMembers(ArrayList<UserInfo> users,int memberCount) {
				if(mode==0){
					adapter.setWhichState(true);
				}else{
					adapter.setWhichState(false);
				}
				showData(users, memberCount);
			}
			
		}, mode);
		task.execute(null,null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

}
