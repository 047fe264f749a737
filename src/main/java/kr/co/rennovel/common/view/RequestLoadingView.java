/*
 * Compound view that inflates three stacked panels (loading, no data, failure), fills their
 * messages from string resources, and starts the loading image's frame animation once the
 * constructor has posted it. showState shows exactly one panel or hides the whole view.
 * destroyDrawingCache is overridden so that tearing the view down also stops the animation.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AnimationStarter;

import kr.co.rennovel.skku.R;

import app.event.ActivityCallback;

/**
 * 로딩 / 데이터 없음 / 실패 상태를 보여주는 커스텀뷰
 * 
 */
public class RequestLoadingView extends LinearLayout{

	public final View rootView;
	
	public final LinearLayout loadingLayout;
	public final LinearLayout nodataLayout;
	public final LinearLayout failLayout;
	public final ImageView loadImg;
	public final AnimationDrawable animation;
	
	/**
	 * 로딩 이미지 출력 전 데이터 관련 메시지 출력<br>
	 * 이후 데이터에 따라 애니메이션 등 화면구성
	 * 
	 */
	public RequestLoadingView(Context context, AttributeSet attr){
		super(context,attr);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Because the layout is attached to this view, rootView is this view, and showState's
		// changes to its visibility show or hide the whole component.
		rootView = inflater.inflate(R.layout.request_loading, this,true);
		
		loadingLayout  = (LinearLayout)rootView.findViewById(R.id.loadingLayout);
		nodataLayout   = (LinearLayout)rootView.findViewById(R.id.nodataLayout);
		failLayout     = (LinearLayout)rootView.findViewById(R.id.failLayout);
		
		TextView loadMsg =(TextView)loadingLayout.findViewById(R.id.loading_text);
		TextView nodataMsg =(TextView)nodataLayout.findViewById(R.id.nodata_text);
		TextView failMsg =(TextView)failLayout.findViewById(R.id.fail_text);
		
		ActivityCallback strings = AppConfig.strings;
		
		loadMsg.setText(strings.getString("text_loading01"));
		nodataMsg.setText(strings.getString("text_loading02"));
		// Only the failure text has a fallback; an exception from the two lookups above escapes
		// the constructor.
		try{
			failMsg.setText(strings.getString("text_loading03"));
		}catch(Exception e){
			failMsg.setText("정보를 가져오는데 실패했습니다. 다시 시도해 주세요.");
		}
		
		loadImg = (ImageView)loadingLayout.findViewById(R.id.loadImg);
		// The loadImg background in the layout must be an AnimationDrawable, or this cast throws
		// ClassCastException. The same drawable is kept so destroyDrawingCache can stop it.
		animation = (AnimationDrawable)loadImg.getBackground();
		
		// 화면 그려진 다음 이미지 회전 애니메이션 시작.
		AnimationStarter starter = new AnimationStarter(0);
		starter.animation = animation;
		// post defers the starter to the UI thread's queue, so it runs after construction has
		// finished rather than inside it.
		loadImg.post(starter);
		
	}
	
	/**
	 * 로딩 애니메이션을 중지한다.
	 */
	@Override
	public final void destroyDrawingCache() {
		// The frame animation is stopped first, then any view animation is cleared, and only then
		// is the base cache released.
		animation.stop();
		loadImg.clearAnimation();  
		super.destroyDrawingCache();
	}
	
	/**
	 * 상태 표시 변경<br>
	 * 1: 로딩, 2: 데이터 없음, 3: 실패, 그 외: 숨김
	 */
	public final void showState(int loadState){
		// Example: showState(2) leaves only the no-data panel visible, and showState(0) or
		// showState(4) fall to the last branch and hide everything, including this view.
		if(loadState == 1){
			loadingLayout.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);
		}else if(loadState == 2){
			loadingLayout.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);
		}else if(loadState == 3){
			loadingLayout.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
		}else{
			loadingLayout.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
			rootView.setVisibility(View.GONE);
		}
	}

}
