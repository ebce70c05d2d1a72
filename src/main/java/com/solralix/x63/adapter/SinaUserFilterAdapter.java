/*
 * Shows user rows, each with a screen name, an avatar and a tappable check image, and keeps the
 * picked screen names in selectedList. The row list (curentList) and the context come from the
 * base adapter. Each getView call does two things with selectedList: it resets the check image
 * from the list, and it attaches a listener that adds or removes that row's name. getSelectedList
 * hands the same list out to callers.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.widget.StatusImageView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.SinaUserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SinaUserFilterAdapter extends ContactFilterBaseAdapter {

    /**
     * Keyed by screen name rather than row index, so a recycled row looks up its state by the name
     * it now shows. Rows that share a screen name therefore show the same check state.
     */
    private List<String> selectedList = new ArrayList<String>();

    public SinaUserFilterAdapter(Context ctx,ArrayList<SinaUserInfo> contacts) {
        super(ctx, contacts);
    }

    @Override
    public View getView(final int position, View mView, ViewGroup mGroup) {
        // A fresh row is inflated only when there is no recycled view to reuse.
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(R.layout.friend_list_item, null);
        }

        TextView mTextView = (TextView) mView.findViewById(R.id.nick_name);
        mTextView.setText(curentList.get(position).getScreenName());
        final StatusImageView checkbox = (StatusImageView) mView.findViewById(R.id.check_box);
        // A new listener replaces the old one on every bind. It captures this call's position, so
        // a tap always acts on the row currently shown.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked box becomes checked and its name is recorded. A checked box is
                // cleared only if its name is still in selectedList.
                if(!checkbox.isChecked()){
                    checkbox.setChecked(!checkbox.isChecked());
                    checkbox.setImageResource(R.drawable.inspect_checkbox_checked);
                    selectedList.add(curentList.get(position).getScreenName());

                }else{
                    if(selectedList.contains(curentList.get(position).getScreenName())){
                        selectedList.remove(curentList.get(position).getScreenName());
                        checkbox.setChecked(checkbox.isChecked()?false:true);
                        checkbox.setImageResource(R.drawable.inspect_checkbox_uncheck);
                    }
                }

            }
        });

        // Recycled views still carry the previous row's check state, so it is set again from
        // selectedList on every bind.
        if (!selectedList.contains(curentList.get(position).getScreenName())) {
            checkbox.setChecked(false);
            checkbox.setImageResource(R.drawable.inspect_checkbox_uncheck);
        } else {
            checkbox.setChecked(true);
            checkbox.setImageResource(R.drawable.inspect_checkbox_checked);
        }
        ImageView img = (ImageView) mView.findViewById(R.id.img);
        // Picasso shows the loading placeholder until the avatar URL resolves, then swaps in the
        // image.
        Picasso.with(SolraLixDragonApp.app).load(curentList.get(position)
                .getProfileImageUrl()).placeholder(R.drawable.loadingimage).into(img);
        return mView;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller also change what
     * rows show as checked.
     */
    public List<String> getSelectedList() {
        return selectedList;
    }

}
