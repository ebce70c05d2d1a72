/*
 * Builds a news post from a title, story, optional audio and video URLs, tags, pictures and a
 * publish time, then creates it on the server or, when a "starpoint" extra was passed, updates
 * that existing post. onCreate wires the views, reads intent extras and may prefill the form from
 * the edited post or from preset tag names. The ok button validates input, converts the story to
 * HTML and calls uploadFiles, which uploads newly picked pictures on a background thread. It then
 * joins their mids with the mids of pictures already on the server and starts PublishTask or
 * UpdataTask on the UI thread. The publishing flag is shared by the ok handler, the upload thread,
 * both tasks and the back-key handler.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.RoundAngleImageView;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.PushNewsTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Form state shared by the dialogs and the background work. taged, avilableTags and tagStrings
 * line up by index; urls backs every picture in the grid, while files holds only the pictures
 * picked in this session, which uploadFiles sends.
 */
public class PublishNewsActivity extends AnalyticBaseActivity {
	private ListView secondLv;
	private EditText titleet, storyet;
	private EditText murlset, vurlset;
	private GridView piclayout;
	private PicAdapter picAdapter;
	private View videoLayout, audioLayout, addpic, progressView;
	/**
	 * Index into starTripStr for the trip-type dialog. It starts at the int default 0, so that
	 * dialog preselects its first entry.
	 */
	private int sencondSingTagPos;
	private TextView tagstv, dateAndTime, progressTextView, pageTitle;
	private CheckBox pushcb, magiccb;
	private View tag_sel;
	private String title = "", story, murls = "", vurls = "", mids, tags;
	private String[] tagStrings;
	private ArrayList<XFile> files = new ArrayList<XFile>();
	private boolean[] taged;
	private ArrayList<WebTab> avilableTags = new ArrayList<WebTab>();
	private ArrayList<PictureDetail> urls = new ArrayList<PictureDetail>();
	/**
	 * Stays -1 until a single tag is chosen; for users without rights 102 or 103 the ok button
	 * refuses to publish while it is -1.
	 */
	int singleTagPos = -1;
	/**
	 * Set true by the ok button and cleared when either task finishes or the user confirms leaving
	 * with back. The upload thread reads it to decide whether to keep waiting and whether to start
	 * a task.
	 */
	public boolean publishing = false;
	private StarPoint starPoint;
	private boolean verify, push, magic;
	private static String[] starTripStr;
	/**
	 * publishTime starts at creation time and is changed by the date pickers, selecTag or the
	 * edited post's date; time is the copy taken at submit, and it is what both tasks send.
	 */
	private long time, publishTime = System.currentTimeMillis();
	/**
	 * Set by fillEditNewsContent when the edited post carries this literal tag name; getTags,
	 * getShowTags and the edit-mode tag text then put that name ahead of the checked tags.
	 */
	private boolean editFtang = false;

	/**
	 * Joins the server names of the checked tags with commas and drops the trailing comma. For
	 * example, taged {true,false,true} over names A,B,C gives "A,C"; nothing checked and no prefix
	 * gives "".
	 */
	private String getTags() {
		StringBuffer tagBuffer = new StringBuffer();
		if (editFtang) {
			tagBuffer.append("饭堂,");
		}
		for (int i = 0; i < taged.length; i++) {
			if (taged[i]) {
				tagBuffer.append(avilableTags.get(i).getName() + ",");
			}
		}

		if (tagBuffer.length() > 0) {
			tagBuffer.deleteCharAt(tagBuffer.length() - 1);
		}
		return tagBuffer.toString();
	}

	/**
	 * Same walk as getTags but uses display names and the ideographic comma, and skips indexes
	 * past the end of avilableTags. For example, display names X and Z checked gives "X、Z".
	 */
	private String getShowTags() {
		StringBuffer tagBuffer = new StringBuffer();
		if (editFtang) {
			tagBuffer.append("饭堂" + "、");
		}
		for (int i = 0; i < taged.length; i++) {
			if (taged[i]) {
				if (avilableTags.size() > i) {
					tagBuffer.append(avilableTags.get(i).getShowName() + "、");
				}
			}
		}

		if (tagBuffer.length() > 0) {
			tagBuffer.deleteCharAt(tagBuffer.length() - 1);
		}
		return tagBuffer.toString();
	}

	private ListView lv;

	/**
	 * Multi-choice tag dialog for users holding right 102 or 103. Confirming with nothing checked
	 * shows a toast and reopens the dialog. Otherwise the checked rows are copied into taged and
	 * the tag text is refreshed.
	 */
	private void showTagsItems() {
		AlertDialog builder = new AlertDialog.Builder(this)
				.setTitle(
						SolraLixDragonApp.app.getString(R.string.tag))
				.setMultiChoiceItems(tagStrings, taged,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
							}
						})
				.setPositiveButton(
						SolraLixDragonApp.app
								.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// An empty checked-position array means no row was touched in this
								// dialog, so the user cannot confirm without a tag.
								if (lv.getCheckedItemPositions() != null
										&& lv.getCheckedItemPositions().size() <= 0) {
									Toast.makeText(PublishNewsActivity.this,
											getString(R.string.tags_null), Toast.LENGTH_SHORT)
											.show();
									showTagsItems();

								} else {
									// Only sets flags and never clears them, so a tag chosen in an
									// earlier round stays in taged.
									for (int i = 0; i < taged.length; ++i) {
										if (lv.getCheckedItemPositions().get(i)) {
											taged[i] = true;
										}
									}

									String tags = getTags();
									tagstv.setText(getShowTags());
									// The test runs on the comma-joined server names, so any
									// selected tag whose name contains the literal trip text opens
									// the trip-type dialog.
									if (tags.contains("行程")) {
										showSecondTagsItems();
									}
								}
							}
						})
				.setNegativeButton(
						SolraLixDragonApp.app
								.getString(R.string.cancel),
						null).create();
		// lv is taken after create() so the positive handler can read this dialog's list;
		// showSingleTagsItems reuses the same field for its own list.
		lv = builder.getListView();
		builder.show();

	}

	/**
	 * Single-choice dialog over the trip types loaded from resources into starTripStr. On OK, the
	 * chosen type is written into the title as a parenthesised prefix through setTitleText.
	 */
	private void showSecondTagsItems() {
		AlertDialog builder = new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.please_select_trip_type))
				.setSingleChoiceItems(starTripStr, sencondSingTagPos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sencondSingTagPos = which;

							}
						})
				.setPositiveButton(
						SolraLixDragonApp.app
								.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (secondLv.getCheckedItemPositions() != null
										&& secondLv.getCheckedItemPositions()
												.size() <= 0) {
									Toast.makeText(PublishNewsActivity.this,
											getString(R.string.tags_null), Toast.LENGTH_SHORT)
											.show();
									showSecondTagsItems();

								} else {
									setTitleText(starTripStr[sencondSingTagPos]);
								}

							}
						})
				.setNegativeButton(
						SolraLixDragonApp.app
								.getString(R.string.cancel),
						null).create();
		secondLv = builder.getListView();
		builder.show();

	}

	/**
	 * Puts the tag in parentheses at the start of the title, replacing any existing parenthesised
	 * prefix. For example, with tag X: an empty title gives "(X)"; "(Old)Hi" cuts "(Old" before
	 * the first ")" and replaces it with "(X", giving "(X)Hi"; "Hi" gives "(X)Hi".
	 */
	private void setTitleText(String tagName) {
		String titleStr = titleet.getText().toString();
		if (TextUtils.isEmpty(titleStr)) {
			titleStr = "(" + tagName + ")";
		} else {
			if (titleStr.startsWith("(") && titleStr.indexOf(")") >= 0) {
				String newTagStr = "(" + tagName;
				String tagStr = titleStr.substring(0, titleStr.indexOf(")"));
				titleStr = titleStr.replace(tagStr, newTagStr);
			} else {
				titleStr = "(" + tagName + ")" + titleStr;
			}
		}
		titleet.setText(titleStr);
	}

	/**
	 * Single-choice tag dialog for users without rights 102 or 103. Each tap stores its index in
	 * singleTagPos, and OK shows that tag's display name.
	 */
	private void showSingleTagsItems() {
		AlertDialog builder = new AlertDialog.Builder(this)
				.setTitle(
						SolraLixDragonApp.app.getString(R.string.tag))
				.setSingleChoiceItems(tagStrings, singleTagPos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								singleTagPos = which;

							}
						})
				.setPositiveButton(
						SolraLixDragonApp.app
								.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (lv.getCheckedItemPositions() != null
										&& lv.getCheckedItemPositions().size() <= 0) {
									Toast.makeText(PublishNewsActivity.this,
											getString(R.string.tags_null), Toast.LENGTH_SHORT)
											.show();
									showSingleTagsItems();

								} else {

									tagstv.setText(avilableTags.get(
											singleTagPos).getShowName());
								}
								// Compares the server name, not the display name, with the literal
								// trip tag before opening the trip-type dialog.
								if (singleTagPos != -1
										&& avilableTags.get(singleTagPos)
												.getName().equals("行程")) {
									showSecondTagsItems();
								}
							}
						})
				.setNegativeButton(
						SolraLixDragonApp.app
								.getString(R.string.cancel),
						null).create();
		lv = builder.getListView();
		builder.show();

	}

	/**
	 * Keeps every app tab whose type is not one of the six excluded types, appending each kept tab
	 * to avilableTags so that label i and tag i match. Labels are wrapped in parentheses, e.g.
	 * "(Name)". Because it appends, a second call would duplicate the entries in avilableTags.
	 */
	private String[] getShowTagStringArray() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < SolraLixDragonApp.tabs.size(); i++) {
			WebTab wb = SolraLixDragonApp.tabs.get(i);
			int type = wb.getTagtype();
			if (type == 9 || type == 16 || type == 20 || type == 14
					|| type == 13 || type == 21) {
				continue;
			}

			avilableTags.add(wb);
			list.add("(" + wb.getShowName() + ")");
		}
		String[] strs = {};
		return list.toArray(strs);
	}

	/**
	 * Order matters here. tagStrings and taged must exist before fillEditNewsContent and selecTag
	 * index into taged, and urls must be filled before setGridView sizes the grid and before the
	 * picture hint is hidden.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A non-null "starpoint" extra switches the screen to edit mode; "verify" only hides the
		// push checkbox, further down.
		starPoint = (StarPoint) getIntent().getSerializableExtra("starpoint");
		verify = getIntent().getBooleanExtra("verify", false);
		starTripStr = SolraLixDragonApp.app.getResources().getStringArray(
				R.array.startrip_array);

		setContentView(R.layout.publishnews_layout);
		progressView = findViewById(R.id.progress_layout);
		progressTextView = (TextView) findViewById(R.id.progress_text);
		progressView.setVisibility(View.GONE);
		titleet = (EditText) findViewById(R.id.title);
		storyet = (EditText) findViewById(R.id.story);
		murlset = (EditText) findViewById(R.id.audio);
		vurlset = (EditText) findViewById(R.id.video);
		dateAndTime = (TextView) findViewById(R.id.date_and_time);
		dateAndTime.setText(TimeUtil.getTime(publishTime, "yyyy-MM-dd HH:mm:ss"));
		magiccb = (CheckBox) findViewById(R.id.magic);
		piclayout = (GridView) findViewById(R.id.pic_layout);
		tag_sel = findViewById(R.id.tag_sel);
		addpic = findViewById(R.id.addpic);
		tagstv = (TextView) findViewById(R.id.tags);
		pushcb = (CheckBox) findViewById(R.id.push);
		pageTitle = (TextView) findViewById(R.id.page_title);
		videoLayout = findViewById(R.id.video_layout);
		audioLayout = findViewById(R.id.audio_layout);
		tagStrings = getShowTagStringArray();
		// taged has one flag per entry in tagStrings, which is also the size of avilableTags after
		// the call above.
		taged = new boolean[tagStrings.length];
		// Users holding neither right 103 nor 102 lose the magic and push options and get a help
		// link instead; they also pick exactly one tag.
		if (!SolraLixDragonApp.user.getRights().contains(103)
				&& !SolraLixDragonApp.user.getRights().contains(102)) {
			magiccb.setVisibility(View.GONE);
			pushcb.setVisibility(View.GONE);
			findViewById(R.id.help_publish).setVisibility(View.VISIBLE);
			findViewById(R.id.help_publish).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PublishNewsActivity.this,
									RecommendActivity.class);
							intent.putExtra("url", Constants.GUIDEPUB_URL);
							intent.putExtra("title", SolraLixDragonApp.app
									.getString(R.string.publish_help));

							startActivity(intent);

						}
					});

		} else {
			magiccb.setVisibility(View.VISIBLE);
			pushcb.setVisibility(View.VISIBLE);
			findViewById(R.id.help_publish).setVisibility(View.GONE);
		}
		if (verify) {
			pushcb.setVisibility(View.GONE);
		}
		tag_sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (SolraLixDragonApp.user.getRights().contains(103)
						|| SolraLixDragonApp.user.getRights().contains(102)) {

					showTagsItems();
				} else {
					showSingleTagsItems();
				}

			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before validation, so a rejected submit still leaves the flag true.
				publishing = true;
				title = titleet.getText().toString();
				story = storyet.getText().toString();
				if (title.length() == 0) {
					Toast.makeText(SolraLixDragonApp.app, R.string.publish_title,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Users with rights send every checked tag; other users send only the server name
				// of their one chosen tag.
				if (SolraLixDragonApp.user.getRights().contains(103)
						|| SolraLixDragonApp.user.getRights().contains(102)) {
					tags = getTags();
				} else {
					if (singleTagPos == -1) {
						Toast.makeText(SolraLixDragonApp.app,
								R.string.select_tag_hint, Toast.LENGTH_LONG).show();
						return;
					} else {

						tags = avilableTags.get(singleTagPos).getName();

					}
				}
				if (tags == null || tags.trim().length() == 0) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.select_tag_hint, Toast.LENGTH_LONG).show();
					return;
				}
				if (story == null || story.trim().length() <= 0) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.publish_content, Toast.LENGTH_SHORT).show();
					return;
				}
				// The story is turned into HTML. Newlines become breaks, a closing tail is
				// appended, and spaces become &nbsp;. For example, "a b\nc" becomes
				// "a&nbsp;b</br><br>c</br></html>". The appended tail has no spaces, so the last
				// replacement leaves it intact.
				story = story.replaceAll("\n", "</br><br>");
				story = story + "</br></html>";
				story = story.replaceAll(" ", "&nbsp;");
				// All values the tasks send are captured here on the UI thread before the upload
				// thread starts.
				time = publishTime;
				push = pushcb.isChecked();
				murls = murlset.getText().toString();
				vurls = vurlset.getText().toString();
				magic = magiccb.isChecked();
				progressView.setVisibility(View.VISIBLE);
				progressTextView.setText(R.string.publishing);
				uploadFiles();

			}
		});
		addpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishNewsActivity.this,
						PictureSelectActivity.class);
				intent.putExtra("select_mode", 1);
				// Request code 123. onActivityResult checks neither this code nor the result code
				// and relies only on the "picture_list" extra being present.
				startActivityForResult(intent, 123);

			}
		});
		fillEditNewsContent();
		setGridView();
		picAdapter = new PicAdapter();
		piclayout.setAdapter(picAdapter);
		selecTag();
		dateAndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(publishTime);

			}
		});
		if (urls.size() > 0) {
			findViewById(R.id.pichint).setVisibility(View.GONE);
		}

		if (SolraLixDragonApp.internationalVersion) {
			audioLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only in non-international builds. Preselects tags whose server names match the "tags_name"
	 * extra, setting both taged and singleTagPos, so singleTagPos ends on the last name that
	 * matched. The text shows the raw names joined by "、 ".
	 */
	private void selecTag() {
		if (!SolraLixDragonApp.internationalVersion) {
			boolean fromStarTrip = getIntent().getBooleanExtra("startrip",
					false);
			String[] tagsName = getIntent().getStringArrayExtra("tags_name");
			if (tagsName != null && tagsName.length > 0) {
				StringBuffer tagsBuffer = new StringBuffer();
				for (int i = 0; i < tagsName.length; i++) {
					tagsBuffer.append(tagsName[i]);

					if (i != tagsName.length - 1) {
						tagsBuffer.append("、 ");
					}

					for (int j = 0; j < avilableTags.size(); j++) {
						if (avilableTags.get(j).getName().equals(tagsName[i])) {

							taged[j] = true;
							singleTagPos = j;
							break;
						}

					}

				}
				String tagsText = tagsBuffer.toString();
				tagstv.setText(tagsText);

				// From the trip screen, the trip-type dialog opens at once. When "select" is true,
				// publishTime takes the "time" extra; otherwise it is set to midnight on day 01 of
				// the "year" and "month" extras.
				if (fromStarTrip) {
					showSecondTagsItems();
					boolean selectDate = getIntent().getBooleanExtra("select",
							false);
					long time = getIntent().getLongExtra("time",
							System.currentTimeMillis());
					if (selectDate) {
						publishTime = time;
						dateAndTime.setText(TimeUtil.getTime(publishTime,
								"yyyy-MM-dd HH:mm:ss"));
					} else {

						// Integer.parseInt throws NumberFormatException when either extra is
						// missing or non-numeric.
						int year = Integer.parseInt(getIntent()
								.getStringExtra("year"));
						int month = Integer.parseInt(getIntent()
								.getStringExtra("month"));
						String s = year + "-" + month + "-01 00:00:00";
						try {
							publishTime = TimeUtil.stringToLong(s,
									"yyyy-MM-dd HH:mm:ss");
							dateAndTime.setText(TimeUtil.getTime(publishTime,
									"yyyy-MM-dd HH:mm:ss"));
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				}

			}
		}
	}

	/**
	 * Runs only in edit mode. It fills the title through ParseMsgUtil, the story from its HTML,
	 * the grid from the post's photos, the tag selection, the media fields and the publish time.
	 */
	private void fillEditNewsContent() {
		if (starPoint != null) {
			pageTitle.setText(R.string.edit_news);
			magiccb.setVisibility(View.GONE);
			SpannableStringBuilder title = ParseMsgUtil.convetToHtml(
					starPoint.getTitle(), SolraLixDragonApp.app);
			titleet.setText(title, BufferType.SPANNABLE);
			storyet.setText(Html.fromHtml(starPoint.getContent()));
			if (starPoint.getPhotos().size() > 0) {
				for (XFile file : starPoint.getPhotos()) {
					// Only photos that have a "300-250" entry are shown. Each keeps its server
					// mid, so it is not uploaded again and getPmids sends it back.
					RPicture picture = file.getMediaInfoHashMap().get("300-250");
					if (picture == null) {
						continue;
					} else {
						PictureDetail pf = new PictureDetail();
						pf.setPath(picture.getUrl());
						pf.setMid(file.getMid());
						urls.add(pf);
					}

				}
			}

			String[] tagsName = starPoint.getTags();
			if (tagsName != null && tagsName.length != 0) {
				for (int i = 0; i < tagsName.length; i++) {
					for (int j = 0; j < avilableTags.size(); j++) {
						// Because this check sits inside the inner loop, it runs only when
						// avilableTags is non-empty.
						if (tagsName[i].equals("饭堂")) {
							editFtang = true;
						}
						if (avilableTags.get(j).getName().equals(tagsName[i])) {
							taged[j] = true;
							break;
						}

					}

				}

			}
			StringBuffer tagsBuffer = new StringBuffer();
			if (editFtang) {
				tagsBuffer.append("饭堂" + "、");
			}
			for (int i = 0; i < taged.length; i++) {
				if (taged[i]) {
					tagsBuffer.append(avilableTags.get(i).getShowName())
							.append("、");
				}
			}

			if (tagsBuffer.length() > 0) {
				tagsBuffer.deleteCharAt(tagsBuffer.length() - 1);
			}
			String tagsText = tagsBuffer.toString();
			tagstv.setText(tagsText);
			// Only the first video and the first audio source are shown; a media section with no
			// source is hidden.
			if (starPoint.getRefVideos() != null
					&& starPoint.getRefVideos().size() > 0) {
				videoLayout.setVisibility(View.VISIBLE);
				vurlset.setText(starPoint.getRefVideos().get(0).getSource());

			} else {
				videoLayout.setVisibility(View.GONE);
			}
			if (starPoint.getRefMusics() != null
					&& starPoint.getRefMusics().size() > 0) {
				audioLayout.setVisibility(View.VISIBLE);
				murlset.setText(starPoint.getRefMusics().get(0).getSource());

			} else {
				audioLayout.setVisibility(View.GONE);
			}
			// spDate is read as epoch milliseconds; a non-numeric value throws
			// NumberFormatException.
			publishTime = Long.parseLong(starPoint.getSpDate());
			dateAndTime.setText(TimeUtil
					.getTime(publishTime, "yyyy-MM-dd HH:mm:ss"));

		}

	}

	/**
	 * Submits every file in files to the app executor at once, then waits for them in order. A
	 * failed upload is logged and left out. After each wait the publishing flag is checked, and
	 * once it is cleared the loop stops waiting and no task is started; futures not yet waited for
	 * are not cancelled here.
	 */
	private void uploadFiles() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Future<XFile>> futures = new ArrayList<Future<XFile>>();
				ArrayList<XFile> uploaded = new ArrayList<XFile>();
				for (XFile file : files) {
					Future<XFile> future = SolraLixDragonApp.app.executorService
							.submit(new UploadFileThread(file, null));
					futures.add(future);
				}
				for (Future<XFile> future : futures) {
					try {
						uploaded.add(future.get());
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					if (!publishing) {
						break;
					}
				}
				// Example: uploaded mids 11 and 12 plus getPmids "5," build "11,12,5,", and the
				// final comma is removed to give "11,12,5". Every piece ends in a comma, so the
				// removed character is always a comma; with no mids the result is "".
				StringBuffer sb = new StringBuffer();
				if (publishing) {
					for (XFile file : uploaded) {
						if (!TextUtils.isEmpty(file.getMid())) {
							sb.append(file.getMid());
							sb.append(",");
						}
					}
					sb.append(getPmids());
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					mids = sb.toString();
					// The task must be started on the UI thread, because its completion code
					// touches views and finishes the activity.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (starPoint == null) {
								new PublishTask().executeA(null, null);
							} else {

								new UpdataTask().executeA(null, null);
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Collects the mid of each grid picture, skipping empty mids and "0", with a comma after each;
	 * for example, mids "5", "" and "0" give "5,".
	 */
	private String getPmids() {
		StringBuffer midBuffer = new StringBuffer();
		for (PictureDetail pf : urls) {
			String mid = pf.getMid();
			if (!TextUtils.isEmpty(mid) && !mid.equals("0")) {
				midBuffer.append(mid).append(",");
			}
		}
		return midBuffer.toString();
	}

	/**
	 * A picture with no mid was picked locally, so its pending upload is removed from files by
	 * matching the path. A picture with a mid is only dropped from urls, which leaves it out of
	 * getPmids.
	 */
	private void delete(int position) {
		PictureDetail pf = urls.get(position);
		if (TextUtils.isEmpty(pf.getMid())) {
			for (XFile file : files) {
				if (file.getFilePath().equals(pf.getPath())) {
					files.remove(file);
					break;
				}
			}
			urls.remove(position);
			picAdapter.notifyDataSetChanged();
			return;
		}
		urls.remove(position);
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * Lays the grid out as one row of 150-pixel columns with 10 pixels of spacing. For example, 3
	 * pictures give a 480-pixel width and 3 columns; with no pictures the width and the column
	 * count are 0.
	 */
	private void setGridView() {
		int allWidth = urls.size() * 160;
		int itemWidth = 150;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LayoutParams.WRAP_CONTENT);
		piclayout.setLayoutParams(params);
		piclayout.setColumnWidth(itemWidth);
		piclayout.setHorizontalSpacing(10);
		piclayout.setStretchMode(GridView.NO_STRETCH);
		piclayout.setNumColumns(urls.size());
	}

	/**
	 * Appends the picked pictures to the grid and queues them for upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null
				|| data.getSerializableExtra("picture_list") == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		ArrayList<PictureDetail> pics = (ArrayList<PictureDetail>) data
				.getSerializableExtra("picture_list");

		findViewById(R.id.pichint).setVisibility(View.GONE);
		this.files.addAll(getUploadFiles(pics));

		if (pics != null) {
			urls.addAll(pics);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps each picked picture in an XFile carrying its mid and local path, which is what
	 * UploadFileThread receives.
	 */
	public ArrayList<XFile> getUploadFiles(ArrayList<PictureDetail> localFiles) {
		ArrayList<XFile> tmpFiles = new ArrayList<XFile>();
		for (PictureDetail pd : localFiles) {
			XFile xfile = new XFile();
			xfile.setMid(pd.getMid());
			xfile.setFullPath(pd.getPath());
			tmpFiles.add(xfile);

		}
		return tmpFiles;
	}

	/**
	 * Opens a date picker preset to the given time. DatePickerDialog months are zero-based, so 1
	 * is subtracted here and added back in onDateSet; for example, month "3" shows as index 2 and
	 * returns as "3". If any date part is null, fixed fallback values are used.
	 */
	private void showDatePicker(final long date) {
		OnDateSetListener onDateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// If a time picker is already showing, this date callback is ignored, so a
				// repeated callback cannot open a second time dialog.
				if (timerPickerDialog != null && timerPickerDialog.isShowing()) {
					return;
				}
				String dateStr = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				showTimerPicker(dateStr, date);
			}
		};
		String year = TimeUtil.getYear(date);
		String month = TimeUtil.getMonth(date);
		String day = TimeUtil.getDay(date);
		DatePickerDialog datePickerDialog;
		if (year == null || month == null || day == null) {
			datePickerDialog = new DatePickerDialog(this, onDateSetListener,
					1970, 1, 1);
			datePickerDialog.show();
		} else {
			datePickerDialog = new DatePickerDialog(this, onDateSetListener,
					Integer.parseInt(year), Integer.parseInt(month) - 1,
					Integer.parseInt(day));
			datePickerDialog.show();
		}

	}

	TimePickerDialog timerPickerDialog;

	/**
	 * Presets a 24-hour time picker from the "HH:mm" form of date; for example, "09:05" gives hour
	 * 9 and minute 5. On confirm, the date and time are joined as "dateStr H:M:00" and parsed; a
	 * parse failure is logged and leaves publishTime unchanged.
	 */
	private void showTimerPicker(final String dateStr, long date) {
		OnTimeSetListener onTimerSetListener = new OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String timeStr = hourOfDay + ":" + minute + ":00";
				String extraTimeStr = dateStr + " " + timeStr;
				try {
					publishTime = TimeUtil.stringToLong(extraTimeStr,
							"yyyy-MM-dd HH:mm:ss");
					dateAndTime.setText(TimeUtil.getTime(publishTime,
							"yyyy-MM-dd HH:mm:ss"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
		String timeStr = TimeUtil.getTime(date, "HH:mm");
		timerPickerDialog = new TimePickerDialog(this, onTimerSetListener,
				Integer.parseInt(timeStr.substring(0, 2)),
				Integer.parseInt(timeStr.substring(3)), true);
		timerPickerDialog.show();
	}

	/**
	 * Sends the edits for starPoint to the update endpoint, and returns true only when the JSON
	 * status is 200. The title is read straight from titleet rather than from the title field
	 * captured at submit.
	 */
	public class UpdataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.UPDATESP;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("sid", Constants.SID);
			paras.put("spid", starPoint.getId());
			paras.put("title", titleet.getText().toString());
			paras.put("story", story);
			paras.put("tags", tags);
			paras.put("time", String.valueOf(time));
			// Only the first media item of the first voice is sent; when there are no voices the
			// field is left out.
			if (starPoint.getMyVoices().size() > 0) {
				paras.put("mvmids", String.valueOf(starPoint.getMyVoices()
						.get(0).getMediaDetails().get(0).getMid()));
			}
			paras.put("vurls", vurls);
			paras.put("murls", murls);
			paras.put("pmids", mids);
			JSONObject json = ServerStub.postJSON(url,
					ServerStub.buildParams(paras));
			if (json != null) {
				int status = json.optInt("status");
				if (status == 200) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Clears publishing and hides the progress view. On success it may start a push on the
		 * platform's thread pool, sets result code 200 and finishes; on failure it stays open so
		 * the user can submit again.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			publishing = false;
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (result) {
				if (push) {
					new PushNewsTask(starPoint.getId()).executeOnExecutor(
							android.os.AsyncTask.THREAD_POOL_EXECUTOR, null, null);
				}
				Toast.makeText(SolraLixDragonApp.app, R.string.publish_success,
						Toast.LENGTH_SHORT).show();
				setResult(200);
				PublishNewsActivity.this.finish();
			} else {
				Toast.makeText(SolraLixDragonApp.app, R.string.publish_fail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}


	/**
	 * Creates a new post and returns the server status, or 0 when no JSON came back. Users with
	 * right 102 or 103 post to the admin endpoint, with magic and push sent as "1" or "0"; other
	 * users post to the plain endpoint without those two fields.
	 */
	private class PublishTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... voids) {
			int status = 0;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.PUBLISHNEWS;
			if (SolraLixDragonApp.user.getRights().contains(103)
					|| SolraLixDragonApp.user.getRights().contains(102)) {
				url = Constants.ADMIN_PUBLISHNEWS;
				if (magic) {
					paras.put("magic", "1");

				} else {
					paras.put("magic", "0");

				}
				if (push) {
					paras.put("push", "1");

				} else {
					paras.put("push", "0");

				}
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("sid", Constants.SID);
			paras.put("title", title);
			paras.put("story", story);
			paras.put("time", String.valueOf(time));
			paras.put("type", "0");
			paras.put("pmids", mids);
			paras.put("murls", murls);
			paras.put("vurls", vurls);
			paras.put("tags", tags);
			JSONObject json = ServerStub.postJSON(url,
					ServerStub.buildParams(paras));

			if (json != null) {
				status = json.optInt("status");
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer rslt) {
			super.onPostExecute(rslt);
			publishing = false;
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			// Both success paths finish the activity; only the toast differs, depending on rcode
			// 1999 or right 102.
			if (rslt == 200) {
				if (SolraLixDragonApp.user.getRcode() == 1999 || SolraLixDragonApp.user.getRights().contains(102)) {
					Toast.makeText(SolraLixDragonApp.app, R.string.publishok, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(SolraLixDragonApp.app, R.string.wait_checked,
							Toast.LENGTH_LONG).show();
				}
				finish();
			} else {
				Toast.makeText(SolraLixDragonApp.app, R.string.publisherr, Toast.LENGTH_LONG)
						.show();

			}

		}
	}

	/**
	 * While publishing, back opens a confirm dialog and the key is consumed. Confirming clears
	 * publishing, which stops the upload thread from starting a task, then finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && publishing) {
			Resources res = SolraLixDragonApp.app.getResources();
			DialogMag.buildOKButtonDialog(PublishNewsActivity.this,
					res.getString(R.string.prompt),
					res.getString(R.string.quit_interrupt_hint),
					new DialogInterface.OnClickListener() {// 退出按钮点击事件

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (progressView != null) {
								progressView.setVisibility(View.GONE);

							}
							publishing = false;
							finish();
						}

					});
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Adapter over urls; getItem and getItemId both return the position.
	 */
	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return urls.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			RoundAngleImageView imageView;
			if (convertView == null) {
				imageView = new RoundAngleImageView(PublishNewsActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (RoundAngleImageView) convertView;
			}

			String url = urls.get(position).getPath();
			// Paths starting with "http:" load as URLs; any other path loads as a local file.
			if (url.startsWith("http:")) {
				Picasso.with(SolraLixDragonApp.app).load(url)
						.placeholder(R.drawable.loadingimage).into(imageView);
			} else {
				Picasso.with(SolraLixDragonApp.app).load(new File(url))
						.placeholder(R.drawable.loadingimage).into(imageView);
			}
			// The listener is set again on every bind, so a recycled view deletes the picture at
			// its current position.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogMag.build2ButtonDialog(
							PublishNewsActivity.this,
							SolraLixDragonApp.app
									.getString(R.string.prompt),
							SolraLixDragonApp.app
									.getString(R.string.delete_hint),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delete(position);
								}

							}).show();

				}
			});
			return imageView;
		}

		/**
		 * setGridView runs before the base notification, so the grid's width and column count
		 * already match urls when it redraws.
		 */
		@Override
		public void notifyDataSetChanged() {
			setGridView();
			super.notifyDataSetChanged();
		}
	}
}
