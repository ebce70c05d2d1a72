/*
 * Turns a parsed FtuanConversationsEntity into two display sections. convertData builds a
 * RELATE_ME_GROUP section from mines, tops and joins, in that order, and a HOT_GROUP section from
 * hots, each as a list of GroupItem. setGroup copies one conversation's group fields and unread
 * count into an item. From the first letter of the conversation's Fmessage it builds a preview
 * whose form depends on the letter's ctype. Descriptions and text previews go through
 * ParseMsgUtil.convetToHtml using SolraLixDragonApp.app.
 */
package com.solralix.x63.entity;

import android.text.SpannableStringBuilder;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.ParseMsgUtil;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable{
	
	public static final int RELATE_ME_GROUP=0;
	public static final int HOT_GROUP=1;
	
	private static final long serialVersionUID = -6330664182537393040L;
	/**
	 * Only the hot section gets a total, from getHotTotal; the relate-me section keeps 0.
	 */
	private int total;
	private int type;
	private List<GroupItem> groups;
	/**
	 * Defaults to true; convertData clears it only on the relate-me section and only when mines is
	 * non-empty, so the hot section always keeps true.
	 */
	private boolean createGroupRight=true;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<GroupItem> getGroups() {
		if(null==groups) groups=new java.util.ArrayList<GroupItem>();
		return groups;
	}
	public void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}
	public boolean isCreateGroupRight() {
		return createGroupRight;
	}
	public void setCreateGroupRight(boolean createGroupRight) {
		this.createGroupRight = createGroupRight;
	}
	public static List<Group> convertData(FtuanConversationsEntity entity)
	{
		List<Group> groups=new java.util.ArrayList<Group>();
		// Index 0 becomes RELATE_ME_GROUP and index 1 becomes HOT_GROUP, so the result is always
		// [relate-me, hot], with size 2.
		for (int i = 0; i < 2; i++) {
			Group group=new Group();
			List<GroupItem> items=new java.util.ArrayList<GroupItem>();
			group.setType(i==0?RELATE_ME_GROUP:HOT_GROUP);
			if(group.getType()==RELATE_ME_GROUP)
			{
				// Having at least one group in mines marks the section as having no create-group
				// right.
				if(entity.getMines().size()>0)
				{
					group.setCreateGroupRight(false);
					for (int j = 0; j < entity.getMines().size(); j++) {
						GroupItem item=new GroupItem();
						item.setGroupType(GroupItem.MY_GROUP);
						setGroup(item, entity.getMines().get(j));
						items.add(item);
					}
				}
				// Items follow the order mines, then tops, then joins. For example, 1 mine, 2 tops
				// and 0 joins give item types [MY_GROUP, TOP_GROUP, TOP_GROUP].
				if(entity.getTops().size()>0)
				{
					for (int j = 0; j < entity.getTops().size(); j++) {
						GroupItem item=new GroupItem();
						item.setGroupType(GroupItem.TOP_GROUP);
						setGroup(item, entity.getTops().get(j));
						items.add(item);
					}
				}
				
				if(entity.getJoins().size()>0)
				{
					for (int j = 0; j < entity.getJoins().size(); j++) {
						GroupItem item=new GroupItem();
						item.setGroupType(GroupItem.MY_ADD_GROUP);
						setGroup(item, entity.getJoins().get(j));
						items.add(item);
					}
				}
				group.setGroups(items);
			}else {
				group.setType(HOT_GROUP);
				// Hot items are copied straight from Ftuan instead of through setGroup, so
				// msgCount, pushMessage, ctype and lastContent keep their defaults.
				for (int j = 0; j < entity.getHots().size(); j++) {
					GroupItem groupItem=new GroupItem();
					groupItem.setTop(entity.getHots().get(j).getTop());
					groupItem.setMaxMemberCount(entity.getHots().get(j).getMaxMember());
					groupItem.setId(entity.getHots().get(j).getId());
					groupItem.setBackground(entity.getHots().get(j).getBackground());
					groupItem.setGroupType(GroupItem.HOT_GROUP);
					groupItem.setCreater(entity.getHots().get(j).getUserInfo());
					groupItem.setDate(entity.getHots().get(j).getCreateDate());
					groupItem.setGroupAvatar(entity.getHots().get(j).getHeadface());
					groupItem.setGroupName(entity.getHots().get(j).getName());
					SpannableStringBuilder contentHtml=ParseMsgUtil.convetToHtml(entity.getHots().get(j).getDescrp(), SolraLixDragonApp.app);
					groupItem.setIntr(contentHtml);
					groupItem.setMemberCount(entity.getHots().get(j).getCurrMember());
					groupItem.setRank(entity.getHots().get(j).getRank());
					groupItem.setGroupCard(entity.getHots().get(j).getCard());
					items.add(groupItem);
				}
				group.setGroups(items);
				group.setTotal(entity.getHotTotal());
			}
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Copies one conversation into an item and derives its last-message preview; used for mines,
	 * tops and joins.
	 */
	private static void setGroup(GroupItem item,FtuanConversation ftc)
	{
		// getFtuan creates an empty Ftuan when none is set, so the copy still runs and yields id
		// 24, zero counts and "" strings.
		item.setTop(ftc.getFtuan().getTop());
		item.setMaxMemberCount(ftc.getFtuan().getMaxMember());
		item.setCreater(ftc.getFtuan().getUserInfo());
		item.setGroupAvatar(ftc.getFtuan().getHeadface());
		item.setDate(ftc.getFtuan().getCreateDate());
		item.setGroupName(ftc.getFtuan().getName());
		item.setRank(ftc.getFtuan().getRank());
		item.setMemberCount(ftc.getFtuan().getCurrMember());
		item.setMsgCount(ftc.getUnreadCount());
		SpannableStringBuilder contentHtml=ParseMsgUtil.convetToHtml(ftc.getFtuan().getDescrp(), SolraLixDragonApp.app);
		item.setIntr(contentHtml);
		item.setId(ftc.getFtuan().getId());
		item.setBackground(ftc.getFtuan().getBackground());
		item.setGroupCard(ftc.getFtuan().getCard());
		item.setPushMessage(ftc.getFtuan().getPushMessage());
		// Only the first letter drives the preview. With no letters, ctype stays 0 and lastContent
		// stays unset, which GroupItem.getLastContent turns into an empty builder.
		if(null!=ftc.getFmessage()&&null!=ftc.getFmessage().getLetters()&&ftc.getFmessage().getLetters().size()>0)
		{
			item.setCtype(ftc.getFmessage().getLetters().get(0).getCtype());
			// ctype 0 converts the text content. 400 and 200 show the audio or video label with
			// the media times, e.g. "[label:5 \"]" when getTimes gives 5. 11000 shows the emoji
			// label, 300 passes the pic label through convetToHtml, and any other value leaves
			// lastContent unset.
			switch (ftc.getFmessage().getLetters().get(0).getCtype()) {
			case 0:
				SpannableStringBuilder lastHtml=ParseMsgUtil.convetToHtml(ftc.getFmessage().getLetters().get(0).getContent(), SolraLixDragonApp.app);
				item.setLastContent(lastHtml);
				break;
			case 400:
				SpannableStringBuilder ssb=new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.audio)+":"+ftc.getFmessage().getLetters().get(0).getMediaEntity().getTimes()+" \"]");
				item.setLastContent(ssb);
				break;
			case 200:
				item.setLastContent(new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.video)+":"+ftc.getFmessage().getLetters().get(0).getMediaEntity().getTimes()+" \"]"));
				break;
			case 11000:
				item.setLastContent(new SpannableStringBuilder("["+SolraLixDragonApp.app.getString(R.string.emoji)+"]"));
				break;
			case 300:
				item.setLastContent(ParseMsgUtil.convetToHtml("["+SolraLixDragonApp.app.getString(R.string.pic)+"]", SolraLixDragonApp.app));
				break;
			default:
				break;
			}
		}
	}

}
