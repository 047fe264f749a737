/*
 * Shows a modal check dialog with a random string the user must type back, along with a count of
 * remaining attempts. The constructor reads the fail limit text and the session's fail count.
 * onCreate removes the title bar and calls showDialog(1). onCreateDialog builds a non-cancelable
 * AlertDialog around the macro layout. onPrepareDialog runs before each showing: it recomputes the
 * notice, draws a new string, resets the input field and replaces both buttons' click handlers
 * with ClickDispatcher and MacroSubmitListener, which receives the three alert messages.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.basket.callbacks.ClickDispatcher;
import app.event.ActivityCallback;
import app.content.AppUtils;
import app.handlers.DialogSelectListener;
import app.beldenix.web.MacroSubmitListener;
import app.beldenix.web.NoOpDialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

import kr.co.rennovel.skku.R;

public class BeldenixMacro extends Activity {

	public BeldenixMacro activity;

	public View macroView;
	public String macroText	= "";
	public String noticeText	= "";
	public EditText inputField;
	public AlertDialog dialog;

	/**
	 * Kept as text and parsed in onPrepareDialog to work out how many attempts remain.
	 */
	public final String failLimit;
	public int failCount;

	public final AppState appState = AppState.getInstance();

	public BeldenixMacro() {
		super();

		appState.getServerList().findServer(appState.getSessionStore().univCode);

		failLimit	= AppConfig.strings.getString("macro_init_fail_cnt");
		failCount	= AppUtils.parseIntSafe(appState.getSessionStore().failCount);
	}
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Called before any content is set, since a window feature must be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		activity = this;
		// The id is not checked by onCreateDialog, which builds the same dialog for any id.
		showDialog(1);
	}

	@Override
	public final Dialog onCreateDialog(int id) {
		String title = AppConfig.strings.getString("macro_title");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// activity is assigned in onCreate before showDialog, so it is non-null here.
		LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		this.macroView = inflater.inflate(R.layout.macro, null);
		builder.setView(this.macroView);
		builder.setTitle(title)
        		.setIcon(R.drawable.prevention)
        		.setMessage(noticeText)
        		.setCancelable(false)
        		.setPositiveButton("확인", new NoOpDialogClickListener())
        		.setNegativeButton("닫기", new DialogSelectListener(this, 2));

		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	public final void onPrepareDialog(int id, Dialog dialogs) {
		super.onPrepareDialog(id, dialogs);

		ActivityCallback strings = AppConfig.strings;
		String inputCheckMessage = strings.getString("macro_alert_input_check");
		String retryMessage = strings.getString("macro_alert_input_error");
		String logoutMessage = strings.getString("macro_alert_input_logout");

		final String str0 = failLimit;
		int initCount = AppUtils.parseIntSafe(str0);
		// For example, a limit of "5" and a failCount of 2 give 3, which replaces [INIT_FAIL_CNT]
		// in the notice.
		int needCount = initCount - failCount;

		final String str1 = strings.getString("macro_notice");
		noticeText = str1.replace("[INIT_FAIL_CNT]", needCount+"");

		// Reset on every prepare, so each showing gets a new string.
		macroText = "";
		String macroWord = strings.getString("macro_str_seed");
		String macroWordLen = strings.getString("macro_str_size");
		char[] seedArr = macroWord.toCharArray();
		int nsize = 0;

		SecureRandom rn = new SecureRandom();

		// A null or empty size leaves nsize at 0, which gives an empty string and a length filter
		// that accepts no characters.
		if (macroWordLen != null && !"".equals(macroWordLen)) {
			nsize = AppUtils.parseIntSafe(macroWordLen);
		}

		for (int i = 0; i < nsize; i++){
			// Each character is drawn independently from the seed with SecureRandom, so repeats
			// can occur. For example, a 10-character seed and size 6 make six picks from indices 0
			// to 9.
			macroText = macroText + seedArr[rn.nextInt(macroWord.length())];
		}

		TextView textView = (TextView) this.macroView.findViewById(R.id.txtMacro);
		textView.setText(macroText);

		inputField = (EditText) this.macroView.findViewById(R.id.inputText);
		inputField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The input cannot be longer than the generated string.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nsize) });
		// The visible-password variation with no suggestions stops the keyboard from
		// autocorrecting or predicting the typed characters.
		inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
		inputField.requestFocus();
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open, because the dialog is shown right after focus is
        // requested.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		this.dialog = ((AlertDialog)dialogs);
		// The first prepare runs before show(): create() builds the message view and buttons
		// looked up below.
		this.dialog.create();
		this.dialog.setIcon(R.drawable.prevention);
		// The builder captured noticeText before it was computed, so the fresh message is set
		// here.
		this.dialog.setMessage(noticeText);

		((TextView)this.dialog.findViewById(android.R.id.message)).setTextSize(14.0F);
		// Replacing the button's own listener takes over from the DialogSelectListener given to
		// the builder.
		this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ClickDispatcher(this, 9));
		// The submit listener gets the three messages and this activity, which holds macroText and
		// inputField for comparison.
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MacroSubmitListener(this, inputCheckMessage, logoutMessage, retryMessage));
	}
}
