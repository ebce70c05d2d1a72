/*
 * Turns StarPoint items into ViewData rows appended to a caller-supplied list. groupData walks the
 * items in order and hands each one, with its index, to setListItemData. That method copies
 * counts, dates and location into the row and sets its side by index parity. It fills user fields
 * only for one tag value. It takes a "300-250" thumbnail from the first photo, video or music
 * entry, depending on mtype.
 */
package com.solralix.x63.utils;

import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.ViewData;
import com.solralix.x63.entity.XFile;

import java.util.List;

public class TimeLineUtil {
	public final static String TAG="TimeLineUtil";
	public final static int TIME_STYLE1_POINT_OFFSET=10;
	public final static int TIME_STYLE2_POINT_OFFSET=30;

	
	/**
	 * Ids are positions in datas, not in viewDatas. Rows are appended after any existing ones, so
	 * a second call starts ids at 0 again.
	 */
	public static void groupData(List<StarPoint> datas,ArrayList<ViewData> viewDatas,String tag){
		for(int i=0;i<datas.size();i++){
			setListItemData(i,datas.get(i),viewDatas,tag);
		}
	}
	
	
	
	private static void setListItemData(int i,StarPoint file,ArrayList<ViewData> vDatas,String tag){
		ViewData vd=new ViewData();
		vd.setId(i);
		vd.setTitle(file.getTitle());
        vd.setSeeCount(file.getViewCount());
        vd.setReplyCount(file.getCommentCount());
        // Long.parseLong throws NumberFormatException for a null or non-numeric date, which stops
        // groupData for the remaining items.
        vd.setReplyTime(Long.parseLong(file.getSpDate()));
        vd.setSdDate(file.getSdDate());
        vd.setmType(file.getMtype());
        vd.setViewCount(file.getViewCount());
        vd.setLocation(file.getLocation());
        vd.setCommentCount(file.getCommentCount());
        vd.setUpCount(file.getUpCount());
        // Even indexes go to side 0 and odd ones to side 1; e.g. i=3 gives 1.
        if(i%2==0){
        	vd.setLeftOrRight(0);
        }else{
        	vd.setLeftOrRight(1);
        }
        // A null tag or missing user leaves nickname, head image and uid unset.
        if(tag!=null&&tag.equals("饭堂")&&file.getUser()!=null){
           vd.setNickName(file.getUser().getNickname());
           vd.setHeadFace(file.getUser().getHeadimage());
           vd.setUid(file.getUser().getId());
        }
        // Types 300 and 1300 follow identical steps. A null or empty URL leaves the image fields
        // unset, but the row is still added.
        if(file.getMtype()==300){
        	List<XFile> files=file.getPhotos();
	        if(files!=null&&files.size()>0){
		        XFile starFile=files.get(0);
		        String url=starFile.getPicUrl("300-250");
			    if(url!=null&&!url.equals("")){
					vd.setImgUrl(url);
			        vd.setMid(starFile.getId());
			        vd.setDomain(starFile.getDomain());
			    }
	        }
	        vDatas.add(vd);
        }else if(file.getMtype()==200){
	        // Play time is set from the first video even when it has no media details.
	        List<MediaEntity> files=file.getVideos();
	        if(files!=null&&files.size()>0){
	        	MediaEntity me=files.get(0);
	        	if(me!=null){
	        		vd.setPlayTime(me.getTimes());
			        List<XFile> vFiles=me.getMediaDetails();
			        if(vFiles!=null&&vFiles.size()>0){
			        	String url=vFiles.get(0).getPicUrl("300-250");
			        	if(url!=null&&!url.equals("")){
					        vd.setImgUrl(url);
			        	    vd.setMid(vFiles.get(0).getId());
			        	    vd.setDomain(vFiles.get(0).getDomain());
			        	}
			        }
	        	}
	        }
	        // Only video rows add to the list's running height, using whatever height vd holds at
	        // this point.
	        vDatas.setHeight(vDatas.getHeight()+vd.getHeight());
	        vDatas.add(vd);
        }else if(file.getMtype()==1300){
        	List<XFile> files=file.getPhotos();
	        if(files!=null&&files.size()>0){
		        XFile starFile=files.get(0);
		        String url=starFile.getPicUrl("300-250");
			    if(url!=null&&!url.equals("")){
					vd.setImgUrl(url);
			        vd.setMid(starFile.getId());
			        vd.setDomain(starFile.getDomain());
			    }
	        }
	        vDatas.add(vd);
        }else if(file.getMtype()==400){
        	// Music rows take the thumbnail from the first music entry's first detail and set no
        	// play time.
        	List<MediaEntity> files=file.getMusics();
	        if(files!=null&&files.size()>0){
	        	MediaEntity me=files.get(0);
	        	if(me!=null){
			        List<XFile> mFile=me.getMediaDetails();
			        if(mFile!=null&&mFile.size()>0){
			        	String url=mFile.get(0).getPicUrl("300-250");
			        	if(url!=null&&!url.equals("")){
					        vd.setImgUrl(url);
			        	    vd.setMid(mFile.get(0).getId());
			        	    vd.setDomain(mFile.get(0).getDomain());
			        	}
			        }
	        	}
	        }
	        vDatas.add(vd);
        }else{
        	// Any other mtype is added with only the common fields filled.
        	vDatas.add(vd);
        }
	}
}
