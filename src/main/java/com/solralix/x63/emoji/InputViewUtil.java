/*
 * Builds and drives a comment input panel: an emoji pager with a page indicator, a row of sticker
 * tabs built from Sticker.stickers, image and camera buttons that open UploadImageActivity, and a
 * switcher that opens or closes the panel through LoginHelper.login. The views and the pager
 * adapter live in static fields, so initInputView must run before setMotionChooserItemBack,
 * MHandler or updateMotionChooserItemIcon use them, and each later call points them at the newest
 * panel. A sticker tab click checks StickerProvider for the sticker. A missing or out-of-date
 * sticker shows the download tip. Otherwise the pager gets the shared MotionViewPagerAdapter and
 * an MHandler message passes it the sticker's aid and row count.
 */
package com.solralix.x63.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.service.DownloadMotionThread;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.UploadImageActivity;
import com.solralix.x63.db.StickerConfig;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.provider.StickerProvider;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

public class InputViewUtil {
    /**
     * Shows "current/total" for the pager. It is written here, by onPageSelected, by the emoji tab
     * and by MHandler.
     */
    static TextView indicator;
    static ViewPager vp;
    static ViewGroup motionchooser;
    public static final String SEND_MOTION_ACTION="com.solralix.action.motion.send";

    /**
     * One adapter shared by every sticker tab. MHandler swaps its aid and count rather than
     * building a new adapter per tab.
     */
    static MotionViewPagerAdapter adapter;
    /**
     * Shown in place of the pager and indicator when the chosen sticker is not stored locally or
     * has a different version.
     */
    static View downloadTipLayout;


    /**
     * Same as the four-argument form with canSendImg false, so the image and camera buttons stay
     * hidden.
     */
    public static void initInputView(Activity activity,final View inputView,FragmentManager fm)
    {
        initInputView(activity, inputView, fm, false);
    }

    /**
     * canSendImg sets whether the image and camera buttons are visible and which view the switcher
     * shows first when it opens the panel.
     */
    public static void initInputView(final Activity activity,final View inputView,final FragmentManager fm,final boolean canSendImg)
    {
        vp=(ViewPager) inputView.findViewById(R.id.emoji_pager);
        downloadTipLayout=inputView.findViewById(R.id.download_tip_layout);

        // The emoji pages are the starting content; the emojimood tab reinstalls this adapter
        // later.
        vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView.getContext()));
        indicator=(TextView) inputView.findViewById(R.id.indicator);
        final ImageView switcher=(ImageView) inputView.findViewById(R.id.emoji_switcher);

        final EditText comment_text = (EditText) inputView.findViewById(R.id.comment_text);
        InputMethodManager imm=(InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed at setup so it does not cover the panel.
        imm.hideSoftInputFromWindow(comment_text.getWindowToken(), 0);
        final View emojichooser=inputView.findViewById(R.id.emoji_chooser);

        final View inputsel=inputView.findViewById(R.id.input_sel);
        final View imagechooser=inputView.findViewById(R.id.image_chooser);
        final View shootchooser=inputView.findViewById(R.id.shoot_chooser);

        final View motionlayout=inputView.findViewById(R.id.motion_layout);

        motionchooser=(ViewGroup) inputView.findViewById(R.id.motion_chooser);
        final View inputcontainer=inputView.findViewById(R.id.input_container);
        // Both chooser buttons are shown or hidden together from the single canSendImg flag.
        if(canSendImg)
        {
            imagechooser.setVisibility(View.VISIBLE);
            shootchooser.setVisibility(View.VISIBLE);
        }else {
            imagechooser.setVisibility(View.GONE);
            shootchooser.setVisibility(View.GONE);
        }
        inputView.findViewById(R.id.comment_text).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                motionlayout.setVisibility(View.GONE);
            }
        });
        // Tapping the text field hides the whole panel container.
        comment_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputcontainer.setVisibility(View.GONE);
            }
        });

        // Moves from the input_sel menu to the emoji and sticker layout inside the open panel.
        emojichooser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputsel.setVisibility(View.GONE);
                motionlayout.setVisibility(View.VISIBLE);
            }
        });
        imagechooser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开图库选择图片
                Intent intent=new Intent(SolraLixDragonApp.app,UploadImageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // The "from" extra tells UploadImageActivity how it was opened: 1 here for the
                // gallery button, 0 for the camera button below. Both start from the application
                // context, which is why FLAG_ACTIVITY_NEW_TASK is set.
                intent.putExtra("from", 1);
                SolraLixDragonApp.app.startActivity(intent);
            }
        });

        shootchooser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启相机
                Intent intent=new Intent(SolraLixDragonApp.app,UploadImageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("from", 0);
                SolraLixDragonApp.app.startActivity(intent);
            }
        });

        switcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v1) {
                // The open and close logic runs in the listener handed to LoginHelper.login, not
                // directly in the switcher's own click.
                LoginHelper.login(activity, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closed panel: open it, showing input_sel first when images are allowed
                        // and the emoji layout otherwise. Open panel: close it and reset to the
                        // emoji layout, so the next opening starts from a known state.
                        if(inputcontainer.getVisibility()!=View.VISIBLE)
                        {
                            if(canSendImg)
                            {
                                inputsel.setVisibility(View.VISIBLE);
                                motionlayout.setVisibility(View.GONE);
                            }else{
                                inputsel.setVisibility(View.GONE);
                                motionlayout.setVisibility(View.VISIBLE);
                            }

                            inputcontainer.setVisibility(View.VISIBLE);
                            // Each opening queues a DownloadMotionThread on the app's shared
                            // executor.
                            SolraLixDragonApp.app.executorService.submit(new DownloadMotionThread());
                            InputMethodManager imm=(InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputView.findViewById(R.id.comment_text).getWindowToken(), 0);
                        }else {
                            inputcontainer.setVisibility(View.GONE);
                            inputsel.setVisibility(View.GONE);
                            motionlayout.setVisibility(View.VISIBLE);
                            InputMethodManager imm=(InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputView.findViewById(R.id.comment_text).getWindowToken(), 0);

                        }
                    }
                });
            }
        });
        // Pages count from one, so a five-page adapter starts at "1/5".
        indicator.setText("1/"+vp.getAdapter().getCount());
        vp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based: selecting position 2 of 5 shows "3/5".
                indicator.setText(String.valueOf(position+1)+"/"+vp.getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        final View emojimood=inputView.findViewById(R.id.emojimood);
        emojimood.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true tag marks this view as the one setMotionChooserItemBack paints as
                // selected.
                v.setTag(true);
                setMotionChooserItemBack();
                // A new emoji adapter replaces any sticker adapter, and the indicator restarts at
                // page one.
                vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView.getContext()));
                indicator.setText("1/"+vp.getAdapter().getCount());
            }
        });
        final TextView downloadMotion=(TextView) inputView.findViewById(R.id.download_sticker_btn);

        //添加motionItem

        LayoutInflater inflater = (LayoutInflater)inputView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adds one tab to motionchooser for each sticker in Sticker.stickers, in list order.
        for(final Sticker sticker:Sticker.stickers)
        {
            View motionView = inflater.inflate(R.layout.mood_icon, null);
            try{
                // The tab's view id holds the numeric aid so updateMotionChooserItemIcon can read
                // it back with String.valueOf(id). A non-numeric aid throws, the exception is
                // swallowed, and the tab keeps the id it was inflated with.
                motionView.setId(Integer.parseInt(sticker.getAid()));
            }catch (Exception e){}
            // Each pass replaces the static adapter, so after the loop every tab's listener uses
            // the adapter made on the last pass.
            adapter=new MotionViewPagerAdapter(fm, inputView.getContext());
            motionView.setBackgroundResource(R.drawable.bottom_line);
            motionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this tab before the repaint so that it, and no other tab, gets the
                    // selected background.
                    v.setTag(true);
                    setMotionChooserItemBack();
                    int size=0;
                    // Looks up the locally stored rows for this sticker's aid. The result decides
                    // between the download tip, the update tip and showing the pager.
                    Cursor cursor=SolraLixDragonApp.app.getContentResolver().query(StickerProvider.CONTENT_URI, StickerConfig.STICKER_PROJECTION, "aid=?", new String[]{sticker.getAid()}, null);
                    try{
                        // No local rows means the sticker was never fetched. The button opens
                        // StickerDetailActivity with the aid and version, and adds vip_sticker
                        // when Sticker.isItemVip is true.
                        if(cursor==null||cursor.getCount()==0)
                        {
                            //需要到电子商店下载
                            downloadTipLayout.setVisibility(View.VISIBLE);
                            vp.setVisibility(View.GONE);
                            indicator.setVisibility(View.GONE);
                            downloadMotion.setText("下载");
                            downloadMotion.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(activity,StickerDetailActivity.class);
                                    intent.putExtra("aid", sticker.getAid());
                                    intent.putExtra("aid_version", sticker.getAid_version());
                                    if(Sticker.isItemVip(sticker.getAid()))
                                    {
                                        intent.putExtra("vip_sticker", true);
                                    }
                                    activity.startActivity(intent);
                                    inputcontainer.setVisibility(View.GONE);
                                    // After StickerDetailActivity starts, the panel closes, and a
                                    // simulated click on the emoji tab puts the emoji adapter back
                                    // and clears the tab highlight.
                                    emojimood.performClick();
                                }
                            });
                            // This return leaves the click handler without sending a handler
                            // message. The finally block still closes the cursor.
                            return ;
                        }
                        cursor.moveToFirst();
                        long localVersion=cursor.getLong(cursor.getColumnIndexOrThrow("aid_version"));
                        // Any difference between the stored aid_version and the sticker's
                        // aid_version counts as outdated, whether it is higher or lower. The
                        // button then opens the same detail screen.
                        if(localVersion!=sticker.getAid_version())
                        {
                            //需要更新
                            downloadTipLayout.setVisibility(View.VISIBLE);
                            vp.setVisibility(View.GONE);
                            indicator.setVisibility(View.GONE);
                            downloadMotion.setText(R.string.update_word);
                            downloadMotion.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(activity,StickerDetailActivity.class);
                                    intent.putExtra("aid", sticker.getAid());
                                    intent.putExtra("aid_version", sticker.getAid_version());
                                    if(Sticker.isItemVip(sticker.getAid()))
                                    {
                                        intent.putExtra("vip_sticker", true);
                                    }
                                    activity.startActivity(intent);
                                    inputcontainer.setVisibility(View.GONE);
                                    emojimood.performClick();
                                }
                            });
                            return ;
                        }
                        // The number of stored rows for this aid becomes the page count passed to
                        // the adapter. For example, 12 rows sends count 12. If anything above
                        // throws, size stays 0 and the message is still sent.
                        size=cursor.getCount();
                        downloadTipLayout.setVisibility(View.GONE);
                        indicator.setVisibility(View.VISIBLE);
                        vp.setVisibility(View.VISIBLE);
                    }catch (Exception e) {
                    }finally{
                        if(cursor!=null)
                        {
                            cursor.close();
                        }
                    }
                    // The shared adapter is installed only when leaving the emoji pages. Moving
                    // between sticker tabs keeps it, and only its data changes.
                    if(!(vp.getAdapter()instanceof MotionViewPagerAdapter))
                    {
                        vp.setAdapter(adapter);
                    }
                    // A Handler made with no Looper argument binds to the current thread's Looper,
                    // so handleMessage runs later on this UI thread, after the click returns.
                    MHandler handler=new MHandler();
                    Message message =new Message();
                    Bundle data = new Bundle();
                    data.putInt("count", size);
                    data.putString("aid", sticker.getAid());
                    message.setData(data);
                    handler.sendMessage(message);
                }
            });

            final ImageView motionMoney=(ImageView) motionView.findViewById(R.id.icon_money);

            final ImageView motionIcon=(ImageView) motionView.findViewById(R.id.icon);

            //判断有无限制
            if(Sticker.isItemAvailable(sticker.getAid()))
            {
                //为vip专属就判断是否vip
                if(sticker.getVip()!=0)
                {
                    motionMoney.setVisibility(View.VISIBLE);
                    motionMoney.setImageResource(R.drawable.icon_need_vip);

                }
                else{
                    motionMoney.setVisibility(View.GONE);
                }
            }
            else{
                motionMoney.setVisibility(View.VISIBLE);
            }
            // The cover image at size key "300-350" loads into the tab, with a placeholder until
            // it arrives.
            Picasso.with(SolraLixDragonApp.app).load(sticker.getCoverItem().getPicture().getPicUrl("300-350")).placeholder(R.drawable.loadingimage).into(motionIcon);
            // Each tab is 55dp by 42dp, converted to pixels for this device.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(Utils.dip2px(SolraLixDragonApp.app, 55f), Utils.dip2px(SolraLixDragonApp.app, 42f));
            motionchooser.addView(motionView,lp);
        }
    }
    /**
     * Runs on the thread that created it. It reads "count" and "aid" from the message bundle and
     * applies them to the shared static adapter and indicator.
     */
    static class MHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count=msg.getData().getInt("count");
            String aid=msg.getData().getString("aid");
            adapter.setTotalCount(count);
            adapter.setAid(aid);
            try{
                // Exceptions from refreshing the adapter or resetting to page 0 are swallowed, so
                // the indicator is still updated.
                adapter.notifyDataSetChanged();
                vp.setCurrentItem(0);
            }catch (Exception e) {
            }
            // The indicator shows the adapter's own getCount, not the raw row count sent in the
            // message.
            indicator.setText("1/"+adapter.getCount());
        }
    }
    /**
     * Hides only the view's input_container; the other panel views keep their visibility.
     */
    public static void hide(Activity activity,View view,FragmentManager fm)
    {
        View inputcontainer=view.findViewById(R.id.input_container);
        inputcontainer.setVisibility(View.GONE);
    }
    /**
     * The panel counts as shown only when input_container is VISIBLE; INVISIBLE and GONE both
     * return false.
     */
    public static boolean isShow(Activity activity,View view,FragmentManager fm)
    {
        View inputcontainer=view.findViewById(R.id.input_container);
        return inputcontainer.getVisibility()==View.VISIBLE;
    }

    /**
     * Paints each tab: a tab tagged TRUE gets bottom_selected and its tag is cleared, all others
     * get bottom_line. The == test works because setTag(true) autoboxes to Boolean.TRUE.
     */
    private static void setMotionChooserItemBack()
    {
        for(int i=0;i<motionchooser.getChildCount();i++)
        {
            if(motionchooser.getChildAt(i).getTag()==Boolean.TRUE)
            {
                motionchooser.getChildAt(i).setBackgroundResource(R.drawable.bottom_selected);
                motionchooser.getChildAt(i).setTag(false);
            }
            else{
                motionchooser.getChildAt(i).setBackgroundResource(R.drawable.bottom_line);
            }
            // The first pass also shows the pager and hides the download tip. With no tabs at all,
            // this reset does not happen.
            if(i==0)
            {
                vp.setVisibility(View.VISIBLE);
                downloadTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reapplies the money icon rules to existing tabs, for example after VIP or availability state
     * changes. It does nothing before initInputView has set motionchooser.
     */
    public static void updateMotionChooserItemIcon()
    {
        if(motionchooser!=null)
        {
            for(int i=0;i<motionchooser.getChildCount();i++)
            {
                View view=motionchooser.getChildAt(i);
                if(view!=null)
                {
                    int id=view.getId();
                    // Turns the view id back into the aid set in initInputView. A tab whose aid
                    // did not parse yields its layout id instead.
                    String aid=String.valueOf(id);
                    View moneyIcon=view.findViewById(R.id.icon_money);
                    if(moneyIcon!=null)
                    {
                        //判断有无限制
                        if(Sticker.isItemAvailable(aid))
                        {
                            //为vip专属就判断是否vip
                            if(Sticker.isItemVip(aid))
                            {
                                moneyIcon.setVisibility(View.VISIBLE);
                                ((ImageView)moneyIcon).setImageResource(R.drawable.icon_need_vip);

                            }
                            else{
                                moneyIcon.setVisibility(View.GONE);
                            }
                        }
                        else{
                            moneyIcon.setVisibility(View.VISIBLE);
                        }                    }
                }
            }
        }
    }
}
