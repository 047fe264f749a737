/*
 * Builds a shared header bar by inflating a layout into itself, painting it with colours read from
 * preferences, and wiring the back, settings and timetable image buttons to HeaderActionListener
 * instances told apart by the indexes 0, 1 and 2. The display methods then switch which of the
 * icon, the title text and the buttons are shown. showTitle and showBackTitle show the title text
 * and hide the icon, while setHeaderIcon shows the icon and hides the text. All view fields are
 * public, so callers can also change them directly.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.beldenix.web.ButtonImageHelper;

import app.ui.HeaderActionListener;

import kr.co.rennovel.skku.R;

import app.event.CallbackHandler;

/**
 * 공통 헤더 뷰
 * 
 */
public class HeaderView extends RelativeLayout {

	/**
	 * Only stored and returned through its getter and setter; nothing in this class reads it.
	 */
	public String beldenixGbn;
	
	public final Context context;
	
	/** 현재 공통 화면의 ROOT View */
	public View rootView;
	
	public final ImageView headerIcon;
	public final TextView headerIconText;
	public final ImageView headerBack;
	public final ImageView headerSetting;
	public final ImageView headerTimetable;
	
	/**
	 * 헤더 초기화 작업
	 * 
	 */
	public HeaderView(Context context, AttributeSet attr) {
		super(context, attr, 0);
		
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root and attachToRoot true, inflate returns the root itself, so rootView is this
		// HeaderView, and the lookups below search its new children.
		rootView = inflater.inflate(R.layout.header_view, this,true);
		
		RelativeLayout headerLayout = (RelativeLayout)rootView.findViewById(R.id.headerLayout);
		CallbackHandler prefs = AppConfig.prefs;
		final String bgcolor = prefs.getText("bgcolor_header");
		final String fgcolor = prefs.getText("fgcolor_header");
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything else, so both preference values must use such a
		// form or construction fails.
		headerLayout.setBackgroundColor(Color.parseColor(bgcolor));
		
		headerIcon     = (ImageView)rootView.findViewById(R.id.headerIcon);
		headerIconText = (TextView)rootView.findViewById(R.id.headerIconText);
		headerIconText.setTextColor(Color.parseColor(fgcolor));
		headerBack     = (ImageView)rootView.findViewById(R.id.headerBack);
		headerSetting  = (ImageView)rootView.findViewById(R.id.headerSetting);
		headerTimetable = (ImageView)rootView.findViewById(R.id.headerTimetable);
		
		ButtonImageHelper.applyDrawable(context, headerBack, "btn_bak");
		ButtonImageHelper.applyDrawable(context, headerSetting, "btn_set");
		ButtonImageHelper.applyDrawable(context, headerTimetable, "btn_timetable");

		
		// Each button gets its own listener, and the index tells the listener which button was
		// pressed: 0 back, 1 settings, 2 timetable.
		headerBack.setOnClickListener(new HeaderActionListener(this,0));
		headerSetting.setOnClickListener(new HeaderActionListener(this,1));
		headerTimetable.setOnClickListener(new HeaderActionListener(this,2));

		
	}

	
	/**
	 * 현재 ROOT VIEW를 변경할 때 사용하는 메서드<br>
	 * @param layoutId XML에 정의된 레이아웃 리소스 ID
	 */
	@Deprecated
	public void setChangeLayout(int layoutId){
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The new layout is added as further children of this view, and the header children
		// already inflated are not removed; rootView again ends up as this view.
		rootView = inflater.inflate(layoutId, this,true);
		
	}
	
	public final void showTitle(String title, boolean isBack, boolean isSetting){
		headerIconText.setVisibility(View.VISIBLE);
		headerIconText.setText(title);
		// The icon is always hidden here, so the title text and the icon are never shown together.
		setButtonsVisible(false, isBack, isSetting);
	}
	
	public final void showBackTitle(String title){
		headerIconText.setVisibility(View.VISIBLE);
		headerIconText.setText(title);
		// The size is in scaled pixels and stays on the TextView, because showTitle does not reset
		// it.
		headerIconText.setTextSize(14);
		setButtonsVisible(false, true, false);
	}
	
	/**
	 * Each flag maps to VISIBLE or GONE, and GONE frees the space in the layout. The timetable
	 * button is not touched here.
	 */
	public final void setButtonsVisible(boolean isIcon, boolean isBack, boolean isSetting){
		if(isIcon){
			headerIcon.setVisibility(View.VISIBLE);
		}else{
			headerIcon.setVisibility(View.GONE);
		}
		
		if(isBack){
			headerBack.setVisibility(View.VISIBLE);
		}else{
			headerBack.setVisibility(View.GONE);
		}
		
		if(isSetting){
			headerSetting.setVisibility(View.VISIBLE);
		}else{
			headerSetting.setVisibility(View.GONE);
		}
	}
	
	public ImageView getHeaderBack() {
		return headerBack;
	}
	
	public ImageView getHeaderIcon() {
		return headerIcon;
	}

	public TextView getHeaderIconText() {
		return headerIconText;
	}
	
	public ImageView getHeaderSetting() {
		return headerSetting;
	}
	
	public ImageView getHeaderTimetable() {
		return headerTimetable;
	}

	public String getBeldenixGbn() {
		return beldenixGbn;
	}

	public void setBeldenixGbn(String beldenixGbn) {
		this.beldenixGbn = beldenixGbn;
	}

	/**
	 * This is the reverse of the title methods: it shows the image and removes the title text.
	 * Button visibility is left as it was.
	 */
	public void setHeaderIcon(int resout) {
		headerIcon.setImageResource(resout);
		headerIcon.setVisibility(View.VISIBLE);
		headerIconText.setVisibility(View.GONE);
	}
	
}
