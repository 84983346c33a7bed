/*
 * Shows a user's profile as a list of label and value rows inside a linear layout, which inflates
 * a layout holding a list view. Each setContent method rebuilds the parallel title and content
 * lists, and sometimes the hint map. It sets type to 1 for display rows or 2 for editable rows,
 * then creates or refreshes the adapter and hides the widget when no rows were added. The
 * adapter's getView reads the shared fields (type, job, vip, head, lianlianList, channelInfo and
 * liveState) and styles each row by matching its title string. setChannelInfo must be called
 * before setContentVip for the channel row to appear.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

public class UserBasicListview extends LinearLayout {
	private Context context;
	private MyListview my_listview;
	private MyinfoAdapter myinfoAdapter;
	/**
	 * titleList and contentList are parallel: index i of each forms one row. getCount uses
	 * titleList's size and getView reads both lists at the same position, so every setter adds to
	 * both in step. lianlianList holds the image URLs for the 恋恋说 row.
	 */
	private List<String> titleList, contentList,lianlianList;
	/**
	 * Maps a row title to the placeholder text shown in edit mode when that row's content is
	 * empty. Only the edit setters create it.
	 */
	private HashMap<String, String> hintMap;
	/**
	 * 1 selects the display branch of getView and 2 selects the edit branch. Each setter sets it
	 * before the adapter is refreshed.
	 */
	private int type;
	/**
	 * Kept so getView can draw the badge of the 会员 row without access to the UserInfo.
	 */
	private int vip;
	private int job;
	private ImageLoader imageLoader;
	int marryLevel;
	int treeLevel;
	/**
	 * Defaults used when the marry info is absent or unparsable. setContentOther resets these and
	 * head on each call, so one user's values never carry over to the next.
	 */
	int marryDay = -1;
	int singleDay = 0;
	private Resources resources;
	/**
	 * URL of the partner avatar loaded into the 小爱情 row by getView.
	 */
	String head = "";

	public UserBasicListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = context.getResources();
		init(context);
	}

	public UserBasicListview(Context context) {
		super(context);
		resources = context.getResources();
		init(context);
	}

	/**
	 * Inflates the layout into this view so that findViewById can find my_listview. It must run
	 * before any setter, because every setter hands the adapter to my_listview.
	 */
	private void init(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.include_basicinfo_listview, this);
		my_listview = (MyListview) findViewById(R.id.my_listview);
		
	}
	

	@SuppressWarnings("deprecation")
	public void setContentOther(UserInfo userInfo) {
		type = 1;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();
		
		marryLevel = userInfo.getMarryLevel();
		treeLevel=userInfo.getTreeLevel();
		head="";
		marryDay=-1;
		singleDay=0;
		if (Commtool.stringValid(userInfo.getMarryInfo())) {
			try {
				JSONObject jsonObject=new JSONObject(userInfo.getMarryInfo());
				head=jsonObject.optString("marryHead","");
				marryDay=jsonObject.optInt("marryDays",-1);
				singleDay=jsonObject.optInt("singleDays",0);
			} catch (Exception e) {
			}
		}
		// Example: a marryDays of -1 (missing) or 0 gives "在一起1天", and 30 gives "在一起30天". The day
		// count never shows below 1.
		if (marryLevel > 0) {
			titleList.add("小爱情");
			StringBuffer sb = new StringBuffer();
			sb.append("在一起");
			sb.append(marryDay<1?1:marryDay);
			sb.append("天");
			contentList.add(sb.toString());
		} else if (marryLevel == 0) {
			// Only an explicit marryDays of 0 matches here, because the -1 default does not. Any
			// other value falls through to the tree row.
			if (marryDay==0) {
				titleList.add("小爱情");
				contentList.add("婚礼进行中");
			}else{
				if (userInfo.getTreeLevel()>0) {
					titleList.add("爱情树");
					StringBuffer sb = new StringBuffer();
					sb.append("Lv.");
					sb.append(userInfo.getTreeLevel());
					sb.append(Commtool.getTreeLevelTitle(userInfo
							.getTreeLevel()));
					contentList.add(sb.toString());
				}
			}
		} else {
			if (userInfo.getTreeLevel()>0) {
				titleList.add("爱情树");
				StringBuffer sb = new StringBuffer();
				sb.append("Lv.");
				sb.append(userInfo.getTreeLevel());
				sb.append(" ");
				sb.append(Commtool.getTreeLevelTitle(userInfo.getTreeLevel()));
				contentList.add(sb.toString());
			}
		}
		// Both a positive teacher level and at least one student are needed before the row is
		// added.
		if (userInfo.getTeacherLevel() > 0 && userInfo.getStudentNum() > 0) {
			titleList.add("徒弟");
			contentList.add(userInfo.getStudentNum() + "个徒弟");
		}

		// The adapter is created on the first call only. Later calls just notify it, which works
		// because getCount and getView read the fields at draw time and each setter has swapped in
		// new lists.
		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void setContentMF(UserInfo userInfo) {
		type = 1;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();

		if (userInfo.getHeight() != 0) {
			titleList.add("身高");
			contentList.add(userInfo.getHeight() + "CM");
		}
		if (userInfo.getEducation() != 0) {
			titleList.add("学历");
			contentList.add(Commtool.getEducation(userInfo.getEducation()));
		}


		job = userInfo.getJob();
		if (userInfo.getJob() != 0) {
			titleList.add("职业");
			contentList.add(Commtool.getJob(userInfo.getJob()));
		}
		if (Commtool.stringValid(userInfo.getExplanation())) {
			titleList.add("关于我");
			contentList.add(userInfo.getExplanation());
		}
		if (Commtool.stringValid(userInfo.getLike())) {
			titleList.add("我喜欢");
			contentList.add(userInfo.getLike());
		}
		if (Commtool.stringValid(userInfo.getWish())) {
			titleList.add("希望你");
			contentList.add(userInfo.getWish());
		}


		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	private ChannelInfo channelInfo;

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	/**
	 * Only 0 makes the 头衔显示 row show the arrow and the selectable background.
	 */
	private int liveState = 0;
	/**
	 * lianlianList is replaced with an empty list first, so a user without talk info gets no
	 * images from the previous user. The 恋恋号 and 头衔显示 rows are added unconditionally, which means
	 * this method always leaves the widget visible.
	 */
	public void setContentVip(UserInfo userInfo, int liveState) {
		lianlianList = new ArrayList<>();
		type = 1;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();

		this.liveState = liveState;

		if (Commtool.stringValid(userInfo.getAbout())) {
			titleList.add("个性签名");
			contentList.add(userInfo.getAbout());
		}
		titleList.add("恋恋号");
		contentList.add(userInfo.getUid());
		if (channelInfo != null) {
			titleList.add("频道");
			String channelName = channelInfo.getName();
			if (channelName == null) {
				channelName = "";
			} else {
				// Names longer than 9 characters become their first 7 characters plus "...". A
				// 12-character name becomes 10 characters, while names of 8 or 9 characters are
				// kept whole.
				if (channelName.length() > 9) {
					channelName = channelName.substring(0, 7) + "...";
				}
			}
			contentList.add(channelName);
		}
		vip = userInfo.getVipLevel();
		// Only these three VIP level values add the 会员 row.
		if (vip == 14037 || vip == 14041 || vip == 14045) {
			titleList.add("会员");
			contentList.add(Commtool.getVipText(userInfo.getVipLevel()));
		}
		titleList.add("头衔显示");
		String title = userInfo.getTitle();
		if (!StringUtils.isEmpty(title) && title.indexOf(";") >= 0) {
			// The title is cut at its first ';'. A non-empty title with no ';' is kept whole.
			title = userInfo.getTitle().substring(0,
					title.indexOf(";"));
		}
		// The row content packs the frame id, title text and title type joined by ';', which
		// setTouXianView splits back apart. For example, abox 3, title "A" and type 1 give
		// "3;A;1".
		int url = userInfo.getAbox();
		contentList.add((url + ";" + title + ";" + userInfo.getTitleType()));
		// The 恋恋说 row's content is empty because its images come from lianlianList. If the talk
		// info parses as a JSON object, the list stays empty. Otherwise a non-numeric value is
		// split on ';' into URLs (e.g. "a.jpg;b.jpg" gives two), and a numeric one gives an empty
		// list.
		if (Commtool.stringValid(userInfo.getTalkInfo())) {
			titleList.add("恋恋说");
			contentList.add("");
			try {
				JSONObject jsonObject=new JSONObject(userInfo.getTalkInfo());
			}catch (Exception e){
				if (!Commtool.isNumeric(userInfo.getTalkInfo())){
					String[] images=userInfo.getTalkInfo().split(";");
					lianlianList= Arrays.asList(images);
				}else{
					lianlianList= new ArrayList<>();
				}
			}
		}
		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * getView tags each row view with its title under R.string.app_name, so click listeners can
	 * tell rows apart without positions.
	 */
	public void setOnitemClick(AdapterView.OnItemClickListener onItemClickListener) {
		my_listview.setOnItemClickListener(onItemClickListener);
	}




	public void setonitemLongClick(AdapterView.OnItemLongClickListener onItemLongClickListener){
		my_listview.setOnItemLongClickListener(onItemLongClickListener);
	}


	/**
	 * Counts the distinct titles that currently have a hint. It is 0 before any edit setter has
	 * run.
	 */
	public int getSize() {
		return hintMap != null ? hintMap.size() : 0;
	}

	@SuppressWarnings("deprecation")
	public void setContentEdit(UserInfo userInfo) {
		type = 2;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();
		hintMap = new HashMap<String, String>();

		titleList.add("昵称");
		contentList.add(userInfo.getName());

		titleList.add("年龄星座");
		contentList.add(userInfo.getAge() + "岁，"
				+ Commtool.getConstellation(userInfo.getConstellation()));


		titleList.add("身高");
		// A height of 0 stores an empty string, so getView falls back to the 设置身高 hint drawn in
		// the auxiliary color.
		contentList.add((userInfo.getHeight() == 0) ? "" : userInfo.getHeight()
				+ "CM");
		if (userInfo.getHeight() == 0) {
			hintMap.put("身高", "设置身高");
		}

		titleList.add("个性签名");
		contentList.add(Commtool.stringValid(userInfo.getAbout()) ? userInfo
				.getAbout() : "");
		if (!Commtool.stringValid(userInfo.getAbout())) {
			hintMap.put("个性签名", "设置签名");
		}

		
		titleList.add("职业");
		job=userInfo.getJob();
		contentList.add((userInfo.getJob() == 0) ? "" : Commtool.getJob(userInfo
				.getJob()));
		if (userInfo.getJob() == 0) {
			hintMap.put("职业", "你的职业是什么？");
		}

		titleList.add("学历");
		contentList.add((userInfo.getEducation() == 0) ? "" : Commtool
				.getEducation(userInfo.getEducation()));
		if (userInfo.getEducation() == 0) {
			hintMap.put("学历", "你的学历是什么");
		}

		if (userInfo.getEducation() == 0) {
			hintMap.put("学历", "你的学历是什么？");
		}

		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void setContentEditMF(UserInfo userInfo) {
		type = 2;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();
		hintMap = new HashMap<String, String>();

		titleList.add("关于我");
		contentList.add(userInfo.getExplanation());
		if (StringUtils.isEmpty(userInfo.getExplanation())) {
			hintMap.put("关于我", "说说你是怎样的一个人...");
		}

		titleList.add("我喜欢");
		contentList.add(userInfo.getLike());
		if (StringUtils.isEmpty(userInfo.getLike())) {
			hintMap.put("我喜欢", "说说你的兴趣爱好...");
		}

		titleList.add("希望你");
		contentList.add(userInfo.getWish());
		if (StringUtils.isEmpty(userInfo.getWish())) {
			hintMap.put("希望你", "说说你希望结识怎样的人...");
		}

		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void setContentEditOther(UserInfo userInfo) {
		type = 2;
		contentList = new ArrayList<String>();
		titleList = new ArrayList<String>();
		hintMap = new HashMap<String, String>();

		titleList.add("语音介绍");
		// voice 格式为 "地址;时长"
		if (Commtool.stringValid(userInfo.getVoice())) {
			String[] voice = userInfo.getVoice().split(";");
			// Example: "x;15" shows as 15''. A value that splits into any other number of parts
			// shows empty with the add-voice hint.
			if (voice.length == 2) {
				contentList.add(voice[1] + "''");
			} else {
				contentList.add("");
				hintMap.put("语音介绍", "添加语音介绍");
			}
		} else {
			contentList.add("");
			hintMap.put("语音介绍", "添加语音介绍");
		}

		titleList.add("视频认证");
		// isAuth > 0 已认证，-1 审核中
		if (userInfo.getIsAuth()>0) {
			contentList.add("已认证");
		}else if (userInfo.getIsAuth()==-1) {
			contentList.add("审核中");
		}else {
			contentList.add("");
			hintMap.put("视频认证", "头像真实性认证");
		}

		if (myinfoAdapter == null) {
			myinfoAdapter = new MyinfoAdapter();
			my_listview.setAdapter(myinfoAdapter);
		} else {
			myinfoAdapter.notifyDataSetChanged();
		}
		if (titleList.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
	


	/**
	 * Reads the outer fields directly rather than holding its own copies. getItem and getItemId
	 * both just return the position.
	 */
	class MyinfoAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;

		public MyinfoAdapter() {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titleList.size();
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
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		/**
		 * Reuses recycled row views through the ViewHolder stored as the view's plain tag. Because
		 * a recycled view may keep the previous row's state, optional parts such as the content
		 * icon are reset before the per-title checks turn them back on.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_basicinfo,
						null);
				holder = new ViewHolder();
				holder.img_content_icon = (ImageView) convertView
						.findViewById(R.id.img_content_icon);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.ic_next = (ImageView) convertView
						.findViewById(R.id.ic_next);
				holder.line_view = convertView.findViewById(R.id.line_view);
				holder.head_ll = (LinearLayout) convertView.findViewById(R.id.head_ll);
				holder.head_img1 = (ImageView) convertView.findViewById(R.id.head_img1);
				holder.head_img2 = (ImageView) convertView.findViewById(R.id.head_img2);
				holder.head_img3 = (ImageView) convertView.findViewById(R.id.head_img3);
				holder.useinfo_ll = (LinearLayout) convertView.findViewById(R.id.useinfo_ll);
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);

				holder.heat_value_ll = (LinearLayout) convertView.findViewById(R.id.heat_value_ll);
				holder.heat_value_tv = (TextView) convertView.findViewById(R.id.heat_value_tv);

				holder.ll_head_frame = (LinearLayout) convertView.findViewById(R.id.ll_head_frame);
				holder.tv_touxian_grade = (TextView)convertView.findViewById(R.id.tv_touxian_grade) ;
				holder.iv_head_frame = (ImageView)convertView.findViewById(R.id.iv_head_frame);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String title = titleList.get(position);
			String content = contentList.get(position);
			holder.title_tv.setText(title);
			holder.img_content_icon.setVisibility(View.GONE);

			if (type == 1) {// 用戶信息
				holder.content_tv.setVisibility(View.VISIBLE);
				holder.content_tv.setText(Commtool.stringValid(content) ? content : "");

				holder.head_img.setVisibility(View.GONE);
				holder.head_ll.setVisibility(View.GONE);


				// Titles that lead to another screen get the arrow and the pressable background.
				// The other titles get the flat list color and no arrow.
				if (title.equals("会员") || title.equals("恋恋说")|| title.equals("小爱情") || title.equals("爱情树")
						|| title.equals("徒弟") || title.equals("频道")
						|| (title.equals("头衔显示") && liveState == 0)) {
					holder.ic_next.setVisibility(View.VISIBLE);
					holder.useinfo_ll
							.setBackgroundResource(R.drawable.bg_listitem_selector_comm);
				} else {
					holder.ic_next.setVisibility(View.GONE);
					holder.useinfo_ll
							.setBackgroundColor(resources
									.getColor(R.color.bg_listview_color));
				}
				// 职业 shows the icon for the cached job, and 会员 draws the VIP badge through
				// Commtool.setVipBg.
				if (title.equals("职业") || title.equals("会员")) {
					holder.img_content_icon.setVisibility(View.VISIBLE);
					if (title.equals("职业")) {//职业
						holder.img_content_icon.setImageResource(Commtool
								.getJobType(job));
					} else {//會員
						
						
						holder.content_tv.setVisibility(View.GONE);
						Commtool.setVipBg(vip, holder.img_content_icon);
					}
				}
				
				// Only the 头衔显示 row shows the frame and grade views, filled from the packed
				// content. Every other row shows the text view again and hides the frame.
				if (title.equals("头衔显示")) {
					holder.content_tv.setVisibility(View.GONE);
					holder.ll_head_frame.setVisibility(View.VISIBLE);
					setTouXianView(content,holder.iv_head_frame,holder.tv_touxian_grade);
				}else{
					holder.content_tv.setVisibility(View.VISIBLE);
					holder.ll_head_frame.setVisibility(View.GONE);
				}

				// For the two relationship rows, wedding and together content loads the partner
				// avatar from head and tags the view with that content under R.string.about. Any
				// other content shows the tree icon.
				if (title.equals("小爱情") || title.equals("爱情树")) {

					holder.head_img.setVisibility(View.VISIBLE);
					if (content.equals("婚礼进行中")||content.startsWith("在一起")) {
						imageLoader.download(head, holder.head_img, R.drawable.commhead);
						convertView.setTag(R.string.about, content);
					}else{
						holder.head_img.setImageResource(R.drawable.ic_tree_64);
					}
				}
				// Swaps the text for up to three thumbnails from lianlianList.
				if (title.endsWith("恋恋说")){
					holder.head_ll.setVisibility(View.VISIBLE);
					holder.content_tv.setVisibility(View.GONE);
					setImage(lianlianList,holder.head_img1,holder.head_img2,holder.head_img3,R.drawable.commhead);

				}

				// The heat value is only set when channelInfo is present. Every other title hides
				// the heat layout so recycled views don't show it.
				if (title.equals("频道")) {
					if (channelInfo != null) {
						String heat_Value = String.valueOf(channelInfo.getHotValue());
						holder.heat_value_ll.setVisibility(View.VISIBLE);
						holder.heat_value_tv.setText(heat_Value);

					}
				} else {
					holder.heat_value_ll.setVisibility(View.GONE);
				}

				// Free-text titles may wrap onto several lines, and all other rows stay on one
				// line.
				if (title.equals("个人说明")||title.equals("个性签名") || title.equals("我喜欢") || title.equals("不喜欢")
						|| title.equals("希望你") || title.equals("关于我")) {
					holder.content_tv.setSingleLine(false);
				} else {
					holder.content_tv.setSingleLine(true);
				}
			} else {// 自己信息
				// Every edit row is pressable. Real content is drawn in the main text color,
				// otherwise the hint for the title (or an empty string) is drawn in the auxiliary
				// color.
				holder.ic_next.setVisibility(View.VISIBLE);
				holder.useinfo_ll
						.setBackgroundResource(R.drawable.bg_listitem_selector_comm);
				if (Commtool.stringValid(contentList.get(position))) {
					holder.content_tv.setText(contentList.get(position));
					holder.content_tv
							.setTextColor(resources.getColor(R.color.main_text_color));
				} else {
					String hint = hintMap.get(titleList.get(position));
					if (hint != null) {
						holder.content_tv.setText(hint);
					} else {
						holder.content_tv.setText("");
					}
					holder.content_tv.setTextColor(resources
							.getColor(R.color.auxi_text_color));
				}
				// Filled 视频认证, 语音介绍 and 职业 rows get an icon. An empty row keeps the icon hidden
				// from the earlier reset.
				if (titleList.get(position).equals("视频认证")
						&& Commtool.stringValid(contentList.get(position))) {
					holder.img_content_icon.setVisibility(View.VISIBLE);
					holder.img_content_icon
							.setImageResource(R.drawable.ic_basicinfo_video);
				} else if (titleList.get(position).equals("语音介绍")
						&& Commtool.stringValid(contentList.get(position))) {
					holder.img_content_icon.setImageResource(R.drawable.ic_basicinfo_voice);
					holder.img_content_icon.setVisibility(View.VISIBLE);
				}else if(titleList.get(position).equals("职业")&& Commtool.stringValid(contentList.get(position))){
					holder.img_content_icon.setVisibility(View.VISIBLE);
					holder.img_content_icon.setImageResource(Commtool.getJobType(job));
				}
				if (title.equals("个人说明") || title.equals("个性签名") || title.equals("我喜欢") || title.equals("不喜欢")
						|| title.equals("希望你") || title.equals("关于我")) {
					holder.content_tv.setSingleLine(false);
				} else {
					holder.content_tv.setSingleLine(true);
				}
			}
			// The divider is hidden under the last row only.
			if (position==titleList.size()-1) {
				holder.line_view.setVisibility(View.GONE);
			}else {
				holder.line_view.setVisibility(View.VISIBLE);
			}
			convertView.setTag(R.string.app_name, titleList.get(position));
			return convertView;
		}
		/**
		 * Expects content of the form built in setContentVip, "frame;text;type", e.g. "3;A;1". The
		 * local type 1 picks the rich background and any other value picks the charm background.
		 * It then hands the frame id to Commtool.setChannelHeadFrame.
		 */
		private void setTouXianView(String content,ImageView iv_head_frame,TextView tv_touxian_grade) {
			if (content!=null) {
				String[] s=content.split(";");
				int url=Integer.valueOf(s[0]);
				String text = s[1];
				int type=Integer.parseInt(s[2]);
				tv_touxian_grade.setText(text);
				if (type==1) {
					tv_touxian_grade
					.setBackgroundResource(R.drawable.bg_touxian_rich);
				}else {
					tv_touxian_grade
					.setBackgroundResource(R.drawable.bg_touxian_charm);
				}
				Commtool.setChannelHeadFrame(url, context, iv_head_frame);
			}
		}
		
		/**
		 * img2 and img3 are hidden first so a recycled row with fewer URLs does not show stale
		 * pictures. URLs after the third are ignored. For example, two URLs show img1 and img2,
		 * and img3 stays hidden.
		 */
		private void setImage(List<String> list, ImageView img1,ImageView img2,ImageView img3, int default_img) {
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);

			if (list == null || list.size() == 0) {
				return;
			}
			imageLoader.download(list.get(0), img1, default_img);
			if (list.size() > 1) {
				img2.setVisibility(View.VISIBLE);
				imageLoader.download(list.get(1), img2, default_img);
			}
			if (list.size() > 2) {
				img3.setVisibility(View.VISIBLE);
				imageLoader.download(list.get(2), img3, default_img);
			}
		}

	}

	/**
	 * Caches the child view lookups for one row view. It is stored as the view's untagged tag,
	 * separate from the keyed tags set in getView.
	 */
	final static class ViewHolder {
		ImageView img_content_icon,ic_next;
		TextView title_tv;
		TextView content_tv;
		View line_view;
		LinearLayout head_ll;
		LinearLayout useinfo_ll,heat_value_ll;
		ImageView head_img;
		ImageView head_img1,head_img2,head_img3;
		TextView heat_value_tv;//频道热度值
		TextView tv_touxian_grade;//头衔等级
		ImageView iv_head_frame;//头像边框
		LinearLayout ll_head_frame;//显示头像边框
	}
	
}
