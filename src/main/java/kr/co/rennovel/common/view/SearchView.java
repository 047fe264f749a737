/*
 * Search bar with four tab buttons and a text field. setSearchSeq configures the tabs from a
 * sequence string and preference values, giving each shown button a SearchType tag and a
 * state-dependent rounded background, then selects the first tab. selectTab marks one button as
 * selected, stores its tag as searchType, shows or hides the field from the matching character of
 * searchTextYN, and sets the hint. submitSearch passes the type and the trimmed text to the
 * registered SelectionCallback and empties the field. Button clicks go to one shared
 * ClickDispatcher, and editor actions and text changes go to listeners that receive this view.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import app.basket.callbacks.ClickDispatcher;

import app.content.AppUtils;

import app.ui.SearchEditorListener;
import app.ui.SelectionCallback;
import app.ui.SearchType;

import app.handlers.SearchTextWatcher;

import java.io.IOException;
import java.io.InputStream;

import kr.co.rennovel.skku.R;

import app.event.CallbackHandler;
import app.event.ActivityCallback;

public class SearchView extends RelativeLayout {

	public final Context context;
	
	/**
	 * Button i corresponds to character i of searchSeq after every 'X' is removed.
	 */
	public final Button[] buttons = new Button[4];
	
	public final View rootView;
	public final EditText searchText;
	
	public SelectionCallback selectionCallback;
	
	public SearchType searchType = null;
	
	/**
	 * Stays empty until setSearchSeq is called.
	 */
	public String searchSeq = "";
	public String hint;
	/**
	 * Read once at construction and indexed per tab by selectTab, so it needs at least as many
	 * characters as the highest tab index selected plus one.
	 */
	public final String searchTextYN;
	
	public final String hintText01;
	public final String hintText02;
	public final String hintText03;
	
	/**
	 * All four buttons share this single dispatcher instance, which is built with the value 10.
	 */
	public final ClickDispatcher clickDispatcher = new ClickDispatcher(this,10);
	
	public SearchView(Context context, AttributeSet attr) {
		super(context, attr, 0);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.search_view, this,true);
		TableLayout searchLayer = (TableLayout)rootView.findViewById(R.id.searchLayer);
		
		buttons[0] = (Button) rootView.findViewById(R.id.search0);
		buttons[1] = (Button) rootView.findViewById(R.id.search1);
		buttons[2] = (Button) rootView.findViewById(R.id.search2);
		buttons[3] = (Button) rootView.findViewById(R.id.search3);
		
		
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		AssetManager am = context.getAssets();
		InputStream is = null;
		
		// If the asset cannot be opened, is stays null; the close below sits in a catch-all block,
		// so a null stream does not stop construction.
		try {
			is = am.open("image/icon_find.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (Exception e) {
		}
		Drawable iconDrawable = new BitmapDrawable(context.getResources(), bm);
		// setCompoundDrawables draws a drawable at its own bounds, so without this call the icon
		// would have zero size. 38 is in pixels, not dp.
		iconDrawable.setBounds(0, 0, 38, 38);
		searchText.setCompoundDrawables(iconDrawable, null, null, null);
		
		// Every tab starts hidden and unselected; setSearchSeq decides which ones are shown.
		buttons[0].setVisibility(View.GONE);
		buttons[1].setVisibility(View.GONE);
		buttons[2].setVisibility(View.GONE);
		buttons[3].setVisibility(View.GONE);

		buttons[0].setSelected(false);
		buttons[1].setSelected(false);
		buttons[2].setSelected(false);
		buttons[3].setSelected(false);
		
		
		buttons[0].setOnClickListener(clickDispatcher);
		buttons[1].setOnClickListener(clickDispatcher);
		buttons[2].setOnClickListener(clickDispatcher);
		buttons[3].setOnClickListener(clickDispatcher);
		
		this.searchTextYN = AppConfig.prefs.getText("searchTextYN");

		ActivityCallback strings = AppConfig.strings;
		this.hintText01 = strings.getString("hint_text01");
		this.hintText02 = strings.getString("hint_text02");
		this.hintText03 = strings.getString("hint_text03");
		
		searchText.setOnEditorActionListener(new SearchEditorListener(this));
		searchText.addTextChangedListener(new SearchTextWatcher(this,1));
		
	}

	

	/**
	 * 탭선택시
	 */
	public final void selectTab(int index){
		// Exactly one button ends up selected. For example, index 2 selects button 2 and clears
		// buttons 0, 1 and 3.
		for (int i = 0; i < this.buttons.length; ++i) {
			this.buttons[i].setSelected(i == index);
		}
		// The tag is only set by setSearchSeq, so a tab it never configured yields null here.
		this.searchType = (SearchType) this.buttons[index].getTag();
		char[] chars = this.searchSeq.toCharArray();
		// For example, with searchTextYN "YNY" and index 1 the character is "N", so the field
		// becomes INVISIBLE, which hides it but keeps its space in the layout.
		String searchSeqYYn = this.searchTextYN.substring(index, index+1);
		if("Y".equals(searchSeqYYn)==true){
			this.setSearchMode(View.VISIBLE);
		}else{
			this.setSearchMode(View.INVISIBLE);
		}

		// Index 3 has no case, so that tab keeps whatever hint was set last.
		switch(index){
		case 0: this.hint = this.hintText01; break;
		case 1: this.hint = this.hintText02; break;
		case 2: this.hint = this.hintText03; break;
		}

		this.searchText.setHint(this.hint);
	}

	/**
	 * Selects the first tab and runs its search with the empty text.
	 */
	public final void initSearch(){
		selectTab(0);
		submitSearch();
	}

	/**
	 * Empties the search field.
	 */
	public final void clear(){
		// TextView treats a null text as empty, so this leaves an empty field.
		this.searchText.setText(null);
	}

	/**
	 * 키보드 Hide
	 */
	public final void hideKeyboard(){

		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token identifies the window whose soft keyboard is closed.
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
	public final void submitSearch(){
		// selectTab sets searchType; before any tab is selected it is resolved from the buttons.
		if(this.searchType==null){
			try{
				for(int i=0; i<this.buttons.length; ++i){
					// If several buttons were selected, the last one wins. Any exception while
					// reading the tags is ignored, and COURSE is used when no type is found.
					if(this.buttons[i].isSelected()==false) continue;
					this.searchType = (SearchType)this.buttons[i].getTag();
				}
			}catch(Exception ex) {}
			if(this.searchType==null) this.searchType = SearchType.COURSE;
		}
		if(this.selectionCallback!=null) {
			// For example, "  math " is passed as "math". When no callback is registered, the text
			// is still cleared below.
			this.selectionCallback.onSelected(this.searchType, this.searchText.getText().toString().trim());
		}
		this.searchText.setText(null);
	}
	

	
	
	/**
	 * 검색 액션을 넣는다. 이 설정이 되면 검색시 자동으로 callback를 호출한다.
	 * @param listener
	 */
	public void setSearchActionListener(SelectionCallback listener){
		this.selectionCallback = listener;
	}
	
	/**
	 * <p>검색 창의 표시 여부를 설정한다.
	 * @param mode View.VISIBLE 또는 View.INVISIBLE 등
	 */
	public void setSearchMode(int mode){
		// The mode goes straight to setVisibility, so GONE also works here and removes the field
		// from the layout.
		this.searchText.setVisibility(mode);
	}
	
	
	/**
	 * <p>검색시퀀스 설정. 검색 가능한 탭만 보여지게 된다.
	 * <p>각 문자 값 ('X'는 제거된다) : 0: 과목, 1: 전공 ,2: 교수, 3: 재수강 
	 * @param inSearchSeq 검색 시퀀스 문자열
	 */
	public void setSearchSeq(String inSearchSeq){
		CallbackHandler prefs = AppConfig.prefs;
		final String searchSeqOnColor = prefs.getText("searchSeq_bgcolor_on");
		final String searchSeqOffColor = prefs.getText("searchSeq_bgcolor_off");
		// Removing every 'X' moves the remaining tabs to the front. For example, "0X2X" becomes
		// "02", so button 0 gets COURSE and button 1 gets PROF.
		this.searchSeq = inSearchSeq.replaceAll("X", "");
		String tabs = prefs.getText("searchSeq_text");
		final int searchSeqFontSize = AppUtils.parseIntSafe(prefs.getText("searchSeq_fontsize"));

		final int searchSeqFgColor = Color.parseColor(prefs.getText("searchSeq_fgcolor"));

		char[] chars = this.searchSeq.toCharArray();
		// One button per character: more than four characters after removal overrun the buttons
		// array, and buttons past the string's length keep the visibility they already had.
		for (int i = 0; i < chars.length; ++i) {
			char ch = chars[i];
			// The label is looked up by the button's position i, not by the character's value.
			String tab = AppUtils.getToken(tabs, i, "@");
			
			// A character outside '0' to '3' hides its button but still uses up that position.
			if (ch<'0' || ch>'3'){
				this.buttons[i].setVisibility(View.GONE);
				continue;
			}
			
			this.buttons[i].setVisibility(View.VISIBLE);
			if (ch=='0') {
				this.buttons[i].setTag(SearchType.COURSE);
				this.buttons[i].setText(new SpannableStringBuilder(tab));
			} else if(ch=='1') {
				this.buttons[i].setTag(SearchType.MAJOR);
				this.buttons[i].setText(new SpannableStringBuilder(tab));
			} else if (ch=='2') {
				this.buttons[i].setTag(SearchType.PROF);
				this.buttons[i].setText(new SpannableStringBuilder(tab));
			} else if (ch=='3') {
				this.buttons[i].setTag(SearchType.RETAKE);
				this.buttons[i].setText(new SpannableStringBuilder(tab));
			}

			// The size comes from a preference and is applied in dip units.
			this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, searchSeqFontSize);
			this.buttons[i].setTextColor(searchSeqFgColor);
			Button b = this.buttons[i];
			
			// Eight values give the x and y radius of each of the four corners, 12 pixels each.
			float[] outerR = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 }; 
			float[] innerR = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 }; 
			ShapeDrawable offDrawable = new ShapeDrawable(new RoundRectShape(outerR, null,innerR));
			offDrawable.getPaint().setColor(Color.parseColor(searchSeqOffColor));
			
			ShapeDrawable onDrawable = new ShapeDrawable(new RoundRectShape(outerR, null,innerR));
			onDrawable.getPaint().setColor(Color.parseColor(searchSeqOnColor));
			
			// A StateListDrawable uses the first state set that matches, in the order added. So a
			// selected or pressed button shows the on colour, and any other enabled button shows
			// the off colour.
			StateListDrawable stateDrawable = new StateListDrawable();
			int[] selectedAttr = new int[1];
			selectedAttr[0] = android.R.attr.state_selected;
			stateDrawable.addState(selectedAttr, onDrawable);
			int[] pressedAttr = new int[1];
			pressedAttr[0] = android.R.attr.state_pressed;
			stateDrawable.addState(pressedAttr, onDrawable);
			int[] enabledAttr = new int[1];
			enabledAttr[0] = android.R.attr.state_enabled;
			stateDrawable.addState(enabledAttr, offDrawable);
			b.setBackgroundDrawable(stateDrawable);
		}
		
		// Selecting tab 0 refreshes searchType, the field's visibility and the hint for the new
		// tabs.
		this.selectTab(0);
	
	}
	

}
