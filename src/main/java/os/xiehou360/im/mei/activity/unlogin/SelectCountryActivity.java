/*
 * Shows a searchable list of country dialing codes and returns the tapped entry to the caller.
 * onCreate reads a string-array resource, and InitDataTask parses each entry into a
 * CountryCodeInfo off the UI thread. It groups the entries into sections by the uppercased first
 * letter of their pinyin: the first three entries go into "*" and entries without a letter go into
 * "#". It also records the row where each section starts. CountryAdapter maps rows back to
 * sections through getSectionForPosition and getPositionForSection. Typing in the header search
 * box switches the adapter to a flat, filtered list.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyLetterListView;

public class SelectCountryActivity extends BaseActivity {
	ListView listview;
	MyLetterListView country_letter;

	View head;
	MyEditText search_edittext;
	LinearLayout select_ll;

	String[] country;
	
	CountryAdapter countryAdapter;

	/**
	 * Section keys in order of first appearance; a key's index here is its section number.
	 */
	List<String> firstName = new ArrayList<String>();
	List<CountryCodeInfo> countryCodeInfos = new ArrayList<CountryCodeInfo>();
	public Map<String, List<CountryCodeInfo>> countryGroupByFirstName = new HashMap<String, List<CountryCodeInfo>>();
	/**
	 * Starting adapter row of each section by key, used by the letter bar to jump.
	 */
	public Map<String, Integer> countryFirstNamePosition = new HashMap<String, Integer>();
	/**
	 * The same starting rows indexed by section number; they are built in ascending order, which
	 * getSectionForPosition's binary search depends on.
	 */
	public List<Integer> countryPosition = new ArrayList<Integer>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_select_country);
		country = getResources().getStringArray(R.array.country_codes);
		
		initWidget();
		// countryAdapter stays null until this task's onPostExecute; the search box lives in the
		// header, which stays hidden until then, so the text watcher cannot run first.
		new InitDataTask().execute();
	}

	// 初始化组件
	private void initWidget() {
		findTitleView();
		country_letter = (MyLetterListView) findViewById(R.id.country_letter);
		listview = (ListView) findViewById(R.id.listview);
		head = LayoutInflater.from(this).inflate(R.layout.include_select_country_head, null);
		select_ll = (LinearLayout) findViewById(R.id.select_ll);
		search_edittext = (MyEditText) head.findViewById(R.id.search_edittext);
		
		title_left_tv.setText(R.string.close);
		title_left_tv.setCompoundDrawables(null, null, null, null);
		title_tv.setText(R.string.country_select);
		title_right_tv.setVisibility(View.GONE);
		
		search_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				search_edittext.setEditTextDrawable();
				
				if (search_edittext.getText().length()>0) {
					// Flat mode makes rows index the given list directly and hides letter headers,
					// so any filtered list can be shown.
					countryAdapter.setAll(true);
					// All-digit input matches anywhere in the dialing code, so "86" also finds
					// codes such as "886".
					if (Commtool.isNumeric(search_edittext.getText().toString())) {
						List<CountryCodeInfo> codeInfos = new ArrayList<CountryCodeInfo>();
						for (CountryCodeInfo codeInfo : countryCodeInfos) {
							if (codeInfo.getCountrycode().contains(search_edittext.getText().toString())) {
								codeInfos.add(codeInfo);
							}
						}
						countryAdapter.setCountryCodeInfos(codeInfos);
						countryAdapter.notifyDataSetChanged();
					} 
					else if (search_edittext.getText().toString().matches("^[a-z,A-Z].*$")) {
						String firstname = search_edittext.getText().toString().substring(0, 1).toUpperCase();
						List<CountryCodeInfo> codeInfos = countryGroupByFirstName.get(firstname);
						if (codeInfos==null) {
							codeInfos = new ArrayList<CountryCodeInfo>();
						} else {
							// copy so the grouped lists stay untouched
							codeInfos = new ArrayList<CountryCodeInfo>(codeInfos);
						}
						// Only these exact lowercase single letters prepend one of the first three
						// entries, which otherwise sit only in the "*" section; "A" adds nothing.
						if (search_edittext.getText().toString().equals("a")) {
							codeInfos.add(0, countryCodeInfos.get(2));
						}
						if (search_edittext.getText().toString().equals("x")) {
							codeInfos.add(0, countryCodeInfos.get(1));
						}
						if (search_edittext.getText().toString().equals("z")) {
							codeInfos.add(0, countryCodeInfos.get(0));
						}
						countryAdapter.setCountryCodeInfos(codeInfos);
						countryAdapter.notifyDataSetChanged();
					}
					else {
						// Any other text is matched as a substring of the full entry text.
						List<CountryCodeInfo> codeInfos = new ArrayList<CountryCodeInfo>();
						for (CountryCodeInfo codeInfo : countryCodeInfos) {
							if (codeInfo.getTotalName().contains(search_edittext.getText().toString())) {
								codeInfos.add(codeInfo);
							}
						}
						countryAdapter.setCountryCodeInfos(codeInfos);
						countryAdapter.notifyDataSetChanged();
					}
					
					
				}else {
					// Grouped mode reads rows through the section tables, so it must get the full
					// list whose size equals the sum of all section sizes.
					countryAdapter.setAll(false);
					countryAdapter.setCountryCodeInfos(countryCodeInfos);
					countryAdapter.notifyDataSetChanged();
				}
			}
		});
		
		listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Commtool.closeKeybord(SelectCountryActivity.this, search_edittext);
				// Returning false lets the list still scroll and handle clicks after hiding the
				// keyboard.
				return false;
			}
		});
		
		country_letter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no section are ignored.
				if (countryFirstNamePosition.get(s) != null) {
					listview.setSelection(countryFirstNamePosition.get(s));
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header carries no such tag and was added as non-selectable, so only country
				// rows act.
				if (view.getTag(R.string.app_name) != null) {
					CountryCodeInfo codeInfo = (CountryCodeInfo) view.getTag(R.string.app_name);
					backAction(codeInfo);
				}
			}
		});
		
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backAction(null);
			}
		});

		head.setVisibility(View.GONE);
		country_letter.setVisibility(View.GONE);
		// The header is added here, before onPostExecute calls setAdapter.
		listview.addHeaderView(head,null,false);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For the back key's down event super is skipped, so back always leaves through backAction
		// with no result set.
		if (event.getAction()==KeyEvent.ACTION_DOWN
				&& event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			backAction(null);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * A result is set only when a country is given; closing or back finishes without one, so the
	 * caller gets the Activity's default result.
	 */
	private void backAction(CountryCodeInfo countryCodeInfo){
		if (countryCodeInfo!=null) {
			Intent itIntent = new Intent();
			itIntent.putExtra("country", countryCodeInfo);
			setResult(RequestCode.COUNTRY_SELECTED, itIntent);
		}
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Maps an adapter row in grouped mode to its section. For a miss, binarySearch returns
	 * -(insertionPoint)-1, so -index-2 is the section whose start lies just before the row. For
	 * example, with starts [0,3,8] and row 5 the search returns -3, giving section 1. The range
	 * check uses the activity's full list.
	 */
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= countryCodeInfos.size()) {
			return -1;
		}

		int index = Arrays.binarySearch(countryPosition.toArray(), position);

		return index >= 0 ? index : -index - 2;
	}

	public int getPositionForSection(int section) {
		if (section < 0 || section >= firstName.size()) {
			return -1;
		}

		// Returns the row where the section begins.
		return countryPosition.get(section);
	}

	/**
	 * Cached row subviews, stored as the row's default tag; the chosen country uses a keyed tag,
	 * so the two do not clash.
	 */
	static final class ViewHolder {
		LinearLayout first_name_ll;
		TextView first_name_tv;
		TextView detail_name_tv;
		View line_view1;
		View line_view2;
	}

	class InitDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with setUnloading in onPostExecute.
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			int size = country.length;
			for (int i = 0; i < size; i++) {
				CountryCodeInfo codeInfo = new CountryCodeInfo();
				codeInfo.setTotalName(country[i]);
				codeInfo.setPingYin(Commtool.getStringPinYin(country[i]));
				// The dialing code is everything after the last '+'; an entry ending "+86" gives
				// "86", and with no '+' lastIndexOf is -1, so the whole text is kept.
				codeInfo.setCountrycode(country[i].substring(country[i].lastIndexOf("+")+1, country[i].length()));
				// When the pinyin is not valid, firstName stays unset and the entry falls into "#"
				// below.
				if (Commtool.stringValid(codeInfo.getPingYin()))
					codeInfo.setFirstName(codeInfo.getPingYin().substring(0, 1).toUpperCase());
				countryCodeInfos.add(codeInfo);
				
				// The first three entries form the "*" section whatever their letter; the search
				// branch's get(0..2) refers to the same three.
				if (i<3) {
					if (firstName.contains("*")) {
						countryGroupByFirstName.get("*").add(codeInfo);
					} else {
						firstName.add("*");
						List<CountryCodeInfo> list = new ArrayList<CountryCodeInfo>();
						list.add(codeInfo);
						countryGroupByFirstName.put("*", list);
					}
				} else {
					// Entries whose initial is not a letter are collected under "#".
					if (Commtool.stringValid(codeInfo.getFirstName()) && codeInfo.getFirstName().matches("^[a-z,A-Z].*$")) {
						if (firstName.contains(codeInfo.getFirstName())) {
							countryGroupByFirstName.get(codeInfo.getFirstName()).add(codeInfo);
						} else {
							firstName.add(codeInfo.getFirstName());
							List<CountryCodeInfo> list = new ArrayList<CountryCodeInfo>();
							list.add(codeInfo);
							countryGroupByFirstName.put(codeInfo.getFirstName(), list);
						}
					} else {
						if (firstName.contains("#")) {
							countryGroupByFirstName.get("#").add(codeInfo);
						} else {
							firstName.add("#");
							List<CountryCodeInfo> list = new ArrayList<CountryCodeInfo>();
							list.add(codeInfo);
							countryGroupByFirstName.put("#", list);
						}
					}
				}
				
			}
			
			// Running total of section sizes gives each section's first row. With "*" holding 3
			// and "A" holding 5, "*" starts at 0, "A" at 3 and the next section at 8. Rows follow
			// section order, not resource order.
			int position = 0;
			for (int i = 0; i < firstName.size(); i++) {
				countryFirstNamePosition.put(firstName.get(i), position);
				countryPosition.add(position);
				position += countryGroupByFirstName.get(firstName.get(i)).size();
			}

			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			head.setVisibility(View.VISIBLE);
			setUnloading();
			country_letter.setVisibility(View.VISIBLE);
			// The adapter starts in grouped mode with the full list.
			countryAdapter = new CountryAdapter(countryCodeInfos);
			listview.setAdapter(countryAdapter);
		}

	}

	class CountryAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater = LayoutInflater.from(SelectCountryActivity.this);
		/**
		 * This field shadows the activity's list of the same name; it holds the filtered list
		 * while searching, whereas the section lookups use the activity's full list.
		 */
		List<CountryCodeInfo> countryCodeInfos;
		private boolean all;// 全部显示
		private Resources resources;

		public boolean isAll() {
			return all;
		}

		public void setAll(boolean all) {
			this.all = all;
		}

		public CountryAdapter(List<CountryCodeInfo> countryCodeInfos) {
			this.countryCodeInfos = countryCodeInfos;
			resources = getResources();
		}

		public List<CountryCodeInfo> getCountryCodeInfos() {
			return countryCodeInfos;
		}

		public void setCountryCodeInfos(List<CountryCodeInfo> countryCodeInfos) {
			this.countryCodeInfos = countryCodeInfos;
		}

		@Override
		public int getCount() {
			return countryCodeInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index, not the country; the click handler reads the row's keyed tag
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				contentView = mLayoutInflater.inflate(R.layout.list_item_country, null);
				holder = new ViewHolder();
				holder.first_name_ll = (LinearLayout) contentView.findViewById(R.id.first_name_ll);
				holder.first_name_tv = (TextView) contentView.findViewById(R.id.first_name_tv);
				holder.detail_name_tv = (TextView) contentView.findViewById(R.id.detail_name_tv);
				holder.line_view1 = contentView.findViewById(R.id.line_view1);
				holder.line_view2 = contentView.findViewById(R.id.line_view2);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// 获取当前要显示的数据
			CountryCodeInfo result;
			// Flat mode: the row indexes the current list directly.
			if (all) {
				result = countryCodeInfos.get(position);
				holder.first_name_ll.setVisibility(View.GONE);
			} else {
				// Grouped mode: with starts [0,3,8], row 4 is section 1 and item 4-3=1 in that
				// section's list.
				int section = getSectionForPosition(position);
				result = countryGroupByFirstName.get(firstName.get(section)).get(position - getPositionForSection(section));
				// The letter header shows only on a section's first row and never for "*".
				if (getPositionForSection(section) == position && !firstName.get(section).equals("*")) {
					holder.first_name_ll.setVisibility(View.VISIBLE);
					holder.first_name_tv.setText(firstName.get(section));
				} else {
					holder.first_name_ll.setVisibility(View.GONE);
				}
			}
			// Only the last row of the current list gets the deep color on both divider lines.
			if (position==countryCodeInfos.size()-1) {
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			} else {
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.transparent));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
			}
			holder.detail_name_tv.setText(result.getTotalName());
			// Read back by the list's item click listener.
			contentView.setTag(R.string.app_name, result);
			return contentView;
		}

	}
}
