/*
 * Shows a horizontal strip of pictures and videos from a list of XFile items, each sized to a
 * fixed height of two fifths of the screen height with a width scaled to the picture's aspect
 * ratio, and loads an image URL built for that size. Items of type 200 are handled as MediaEntity
 * videos, take their picture from the first media detail and show a video icon. When the list
 * holds exactly one file, notifyDataSetChanged also sets the HorizontalListView's width to fit
 * that item.
 */
package com.solralix.x63.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gifview.GifView;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.HorizontalListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContentPicAdapter extends BaseAdapter{
	private ArrayList<XFile> files=null;
	/**
	 * The image view of the row last bound at position 0, returned by getfImage.
	 */
	private ImageView fImageView;
	private HorizontalListView hListView;

	public ContentPicAdapter(ArrayList<XFile> files, HorizontalListView hListView) {
		super();
		this.files = files;
		this.hListView = hListView;
	}

	public ImageView getfImage() {
		return fImageView;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;

		if (convertView==null) {

			holder=new Holder();
			convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.content_pic_item, null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.content_pic_item);
			holder.videoIcon=(ImageView) convertView.findViewById(R.id.video_icon);
			holder.gifView = (GifView) convertView.findViewById(R.id.image_gif);

			convertView.setTag(holder);
		}
		else {
			holder=(Holder) convertView.getTag();
		}
		XFile file=files.get(position);
		if (file.getmType()==200) {
			holder.gifView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.videoIcon.setVisibility(View.VISIBLE);
			MediaEntity ve=(MediaEntity) file;
			RPicture picture = ve.getMediaDetails().get(0).getMediaInfoHashMap().get("300-150");
			setImageSize(picture, holder.imageView,ve.getMediaDetails().get(0).getMid());
		}
		else {

			holder.videoIcon.setVisibility(View.GONE);
			holder.gifView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			RPicture picture = file.getRPicture("300-150");
			setImageSize(picture, holder.imageView,file.getMid());
		}
		if (position==0) {
			fImageView=holder.imageView;
		}
		return convertView;
	}

	private void setImageSize(RPicture picture,ImageView imageView,String mid){

		if (picture!=null) {
			int pHeight,pWidth,vHeight,vWidth;
			pHeight=picture.getHeight();
			pWidth=picture.getWidth();
			// Integer division runs first: a screen height of 1000 gives 1000/5*2 = 400, and both
			// sizes start from that value.
			vHeight=SolraLixDragonApp.screenheight/5*2;
			vWidth=SolraLixDragonApp.screenheight/5*2;

			// scale the width so the picture fits the fixed view height
			float postScale = (pHeight*1.0f)/vHeight;
			// Example: a 600 by 300 picture with vHeight 400 gives postScale 0.75 and width 800; a
			// width above the screen width less 26dp is clamped to that cap while the height stays
			// 400.
			vWidth= (int) (pWidth/postScale);
			if (vWidth>(SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 26f))) {
				vWidth = SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 26f);
			}

			imageView.getLayoutParams().width=vWidth;
			imageView.getLayoutParams().height=vHeight;

			// The mid string must parse as a long, or Long.parseLong throws NumberFormatException.
			String pictureUrl = MiLaUtil.getPictureUrl(Long.parseLong(mid), vWidth, vHeight, 2, 80, "jpg");
			Picasso.with(SolraLixDragonApp.app).load(pictureUrl).into(imageView);
		}

	}

	/**
	 * Same sizing as setImageSize for the first file, plus 6dp; when that exceeds the screen width
	 * less 6dp the list takes the full screen width.
	 */
	private void setHListWidthSize(){
		XFile file=files.get(0);
		RPicture picture=null;
		if (file.getmType()==200) {
			MediaEntity ve=(MediaEntity) file;
			picture = ve.getMediaDetails().get(0).getMediaInfoHashMap().get("300-150");
		}
		else {
			picture = file.getRPicture("300-150");
		}
		if (picture!=null) {
			int pHeight,pWidth,vHeight,vWidth;
			pHeight=picture.getHeight();
			pWidth=picture.getWidth();
			vHeight=SolraLixDragonApp.screenheight/5*2;
			vWidth=SolraLixDragonApp.screenheight/5*2;

			float postScale = (pHeight*1.0f)/vHeight;
			vWidth= (int) (pWidth/postScale)+Utils.dip2px(SolraLixDragonApp.app, 6f);
			if (vWidth>(SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 6f))) {
				vWidth = SolraLixDragonApp.screenwidth;
			}
			hListView.getLayoutParams().width=vWidth;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The width is set before the superclass notifies observers, so the relayout that follows
		// uses it; with any other file count the list width is left as it is.
		if (files!=null&&files.size()==1&&hListView!=null) {
			setHListWidthSize();
		}
		super.notifyDataSetChanged();
	}

	class Holder{
		ImageView imageView;
		ImageView videoIcon;
		GifView gifView;
	}
}
