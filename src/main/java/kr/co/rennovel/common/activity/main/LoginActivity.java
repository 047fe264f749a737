/*
 * Drives the login screen. onCreate builds the form from the server list in AppState, restores the
 * saved university, ID and password from the SaveUserInfo preferences, wires the view listeners
 * and may raise an update dialog; setupContent then colours and sizes the layout from an
 * @-separated style string. login() finds the ServerConfig that matches the selected university
 * and campus, then sends a login request whose LoginResponseHandler receives the credentials and
 * save flags. checkVersionFor either runs a version-check request or goes straight to
 * initNotification, which loads the helper's settings from preferences and starts it. Shared state
 * lives in AppConfig and AppState statics and in selectedUniv, which login() needs to be set.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.DatabaseHelper;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.handlers.LoginResponseHandler;
import app.handlers.LoginViewListener;
import app.handlers.SearchTextWatcher;
import app.handlers.UrlDialogCallback;
import app.beldenix.web.ButtonImageHelper;
import app.model.LectureIndex;
import app.model.ServerConfig;
import app.listener.NetFunnel;
import app.content.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.rennovel.lib.util.SecretAES;
import kr.co.rennovel.skku.R;

public class LoginActivity extends BaseActivity
{
	/**
	 * View references filled once in onCreate by findViewById; setupContent and login() read them,
	 * so those must run only after onCreate has assigned them.
	 */
	public EditText univSearchInput;
	public ImageView univSearchButton;
	public TextView univButton;
	public EditText idInput;
	public EditText passwordInput;
	public CheckBox saveIdCheckBox;
	public TextView saveIdText;
	public Button loginButton;

	public TextView copyrightText;
	/**
	 * Campus value restored from the "filler" preference in onCreate; it is null when that key is
	 * absent, because the preference default is null.
	 */
	public String filler="";

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public RelativeLayout langLayout;

	public LoginActivity activity;
	public ImageView koreanFlag, englishFlag;
	public TextView pwdFindText;
	/**
	 * Chosen university, set in onCreate from the stored host or, in single-university mode, the
	 * first server; login() reads its encryptedHost and campus without a null check.
	 */
	public ServerConfig selectedUniv;
	public ArrayList univs;
	/**
	 * Created in onCreate; onBackPressed asks it whether the app may exit, and initNotification
	 * configures and starts it.
	 */
	public NetFunnel helper;
	/**
	 * Holds the stored ID only after it has been decrypted successfully in onCreate.
	 */
	public String decryptedId;
	/**
	 * True unless the server list's savePasswordText is "N"; a saved password is restored only
	 * when this flag is true.
	 */
	public boolean savePwdEnabled = false;
	public CheckBox savePwdCheckBox;
	public TextView savePwdText;

	public static final int NONE = 0;

	/**
	 * One LoginViewListener class serves every clickable view; the integer passed with each
	 * instance tells the views apart.
	 */
	public final LoginViewListener langListener = new LoginViewListener(this, 1);
	public final LoginViewListener pwdFindListener = new LoginViewListener(this, 0);

	/**
	 * Copies .xml and .png assets from the asset folder name into directory path, recursing into a
	 * child folder called "image". Because file names are appended directly, path must end with a
	 * separator; for example path "/data/x/" and name "" copy "a.png" to "/data/x/a.png".
	 */
	public final void copyAssets(String path, String name) {
		AssetManager assetManager = getAssets();
		String[] files;
		try {
			// If the folder cannot be listed, an empty array is used, so nothing is copied and no
			// exception reaches the caller.
			files = assetManager.list(name);
		} catch (IOException e) {
			e.getMessage();
			files = new String[0];
		}
		for (int i = 0; i < files.length; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileName = "";
				// An empty name means the asset root, where entries are opened without a folder
				// prefix.
				if ("".equals(name)) {
					fileName = files[i];
				} else {
					fileName = name + "/" + files[i];
				}
				if (files[i].endsWith("xml") || files[i].endsWith("png")) {
					in = assetManager.open(fileName);
					out = new FileOutputStream(path + files[i]);
					// Streams the asset in 1024-byte chunks until read returns -1, so files of any
					// size are copied without loading them whole.
					byte[] buffer = new byte[1024];
					while (true) {
						int read = in.read(buffer);
						if (read == -1) {
							break;
						}
						out.write(buffer, 0, read);
					}
				}
				// Only a child folder named exactly "image" is copied; it is created if missing
				// and filled by a recursive call with that folder as the new asset name.
				if ("image".equals(files[i])) {
					String subDir = path + files[i] + "/";
					File subDirFile = new File(subDir);
					if (!subDirFile.exists()) {
						subDirFile.mkdir();
					}
					// Exceptions are caught per entry, so one failed file leaves the rest of the
					// loop running, and the finally block closes whichever streams were opened.
					copyAssets(subDir, files[i]);
				}
			} catch (Exception e3) {
				e3.getMessage();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e4) {
						e4.toString();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e5) {
						e5.toString();
					}
				}
			}
		}
	}

	/**
	 * Runs the login: shows progress, hides the keyboard, resolves the server and sends the
	 * request; every early exit dismisses the progress it showed.
	 */
	public final void login() {
		showProgress();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), NONE);
		ServerConfig server = null;
		// Clears the global URLs before the request, so nothing reads the previous server's
		// addresses while this login is pending.
		AppConfig.serverUrl = null;
		AppConfig.staticUrl = null;
		String univCode = selectedUniv.encryptedHost;
		String userId = idInput.getText().toString();
		String userPwd = passwordInput.getText().toString();
		// Checkbox states are passed on as "1" or "0" strings to the response handler.
		String saveId = this.saveIdCheckBox.isChecked() ? "1" : "0";
		String savePwd = this.savePwdCheckBox.isChecked() ? "1" : "0";
		String campus = selectedUniv.campus;
		int size = AppState.getInstance().getServerList().servers.size();
		int i;
		for (i = 0; i < size; i++) {
			ServerConfig univ = (ServerConfig) AppState.getInstance().getServerList().servers.get(i);
			// With no campus, the first server whose encryptedHost matches is used; with a campus,
			// both host and campus must match.
			if (campus == null || "".equals(campus)) {
				if (univ.encryptedHost.equals(univCode)) {
					server = univ;
					break;
				}
			} else if (univ.encryptedHost.equals(univCode) && univ.campus.equals(campus)) {
				server = univ;
				break;
			} else {
				continue;
			}
		}
		// A missing server, or one whose building is "N", stops the login with an alert: the
		// generic alert_msg_23 text when none matched, otherwise the server's own room text.
		if (server == null || server.building.equals("N")) {
			dismissProgress();
			AlertDialogBuilder builder2 = AlertDialogBuilder.create(this, server == null ? AppConfig.strings.getString("alert_msg_23") : server.room);
			builder2.listener = new app.core.ActivityCallback(this, 4);
			builder2.show();
			return;
		}

		LoginResponseHandler handler;
		try {
			// The $id$ and $pwd$ placeholders are filled from the form; only the password is
			// URL-encoded as UTF-8 here.
			String loginUrl = UrlBuilder.buildUrl(server, "/login?attribute=loginCheck&id=$id$&pwd=$pwd$", userId, URLEncoder.encode(userPwd, "utf-8"));
			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
			// The campus and the installed version name are appended as extra query parameters, so
			// an empty campus is sent as "filler=".
			loginUrl = loginUrl + "&filler=" + campus;
			loginUrl = loginUrl + "&version=" + dbHelper.getVersionName();
			ApiClient client = new ApiClient(1);
			// The handler receives the raw password and both save flags so it can act on them when
			// the server replies.
			handler = new LoginResponseHandler(this, univCode, userId, campus, userPwd, saveId, savePwd);
			client.send(loginUrl, handler);
		} catch (Exception e) {
			// Building the URL or sending can throw; the progress indicator is then dismissed and
			// no request is made.
			e.printStackTrace();
			dismissProgress();
		}
		return;
	}

	/**
	 * Copies the queue settings stored under the nf* preference keys into the helper's static
	 * fields, then starts the helper with callback code 27.
	 */
	public final void initNotification() {
		CallbackHandler appPrefs = AppConfig.prefs;
		NetFunnel.notificationUrl = appPrefs.getText("nfURL");
		NetFunnel.notificationCount = AppUtils.parseIntSafe(appPrefs.getText("nfCnt"));
		NetFunnel.enabled = appPrefs.getText("nfYN").equals("Y");
		NetFunnel.sid = appPrefs.getText("nfSidLogin");
		NetFunnel.aid = appPrefs.getText("nfAidLogin");
		NetFunnel.bid = appPrefs.getText("nfBidLogin");
		NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;
		String str = appPrefs.getText("nfPageLogin");
		if (NetFunnel.enabled) {
			// The page flag is set only when the feature is enabled: a value starting with 'N'
			// turns it off, and anything else, including an empty string, turns it on.
			if (str.length() > 0 && str.charAt(0) == 'N') {
				helper.pageEnabled = false;
			} else {
				helper.pageEnabled = true;
			}
		}
		NetFunnel dataHelper = helper;
		dataHelper.language = AppConfig.language;
		ActivityCallback callback = new ActivityCallback(this, 27);
		dataHelper.start(callback);
	}

	/**
	 * When grade is "Y", a version-check request goes to the session's versionCheckPath with a
	 * DatabaseHelper in mode 2 as the handler; otherwise the check is skipped.
	 */
	public final void checkVersionFor(ServerConfig univ) {
		if (univ.grade != null && univ.grade.equals("Y")) {
			try {
				String urlStr = UrlBuilder.buildUrl(univ, AppState.getInstance().getSessionStore().versionCheckPath);
				HttpRequest request = new HttpRequest(0);
				DatabaseHelper handler = new DatabaseHelper(this, univ, 2);
				request.send(urlStr, handler);
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgress();
			}
		} else {
			// Skipping the check sets settings.code to 1 and moves straight on to
			// initNotification.
			AppConfig.settings.code = 1;
			initNotification();
		}
	}

	@Override
	public final void onBackPressed() {
		// Back is ignored while the helper refuses exit; otherwise the static MainActivity
		// instance is cleared and finished before the process ends.
		if (!helper.canExit()) {
			return;
		}
		System.gc();
		Activity mainInstance = MainActivity.instance;
		if (mainInstance != null) {
			MainActivity.instance = null;
			mainInstance.finish();
		}
		// Ends the whole process rather than only this activity.
		System.exit(0);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		// The background drawable is applied to the inflated view before it becomes the content
		// view.
		View view = getLayoutInflater().inflate(R.layout.login, null);
		ButtonImageHelper.applyDrawable(this, view, "bg_login");
		setContentView(view);
		super.onCreate(bundle);

		this.activity = this;

		helper = new NetFunnel(this);

		ServerConfig storedServer;

		AppState storeManager = AppState.getInstance();
		LectureIndex serverList = storeManager.getServerList();

		this.univSearchInput = (EditText) findViewById(R.id.txtUnivFind);
		this.univSearchButton = (ImageView) findViewById(R.id.btnUnivFind);
		this.univButton = (TextView) findViewById(R.id.univBtn);

		this.idInput = (EditText) findViewById(R.id.txtId);
		this.passwordInput = (EditText) findViewById(R.id.txtPasswd);
		this.saveIdCheckBox = (CheckBox) findViewById(R.id.checkSaveid);
		this.saveIdText = (TextView) findViewById(R.id.txtSaveid);

		this.loginButton = (Button) findViewById(R.id.btnLogin);
		AppUtils.applyButtonStyle(loginButton, serverList.buttonStyle);

		this.copyrightText = (TextView) findViewById(R.id.copyright);
		this.pwdFindText = (TextView) findViewById(R.id.txtPwdFind);
		this.loginButton.setContentDescription("login");

		this.langLayout = (RelativeLayout) findViewById(R.id.layoutLang);
		this.koreanFlag = (ImageView) this.langLayout.findViewById(R.id.lang_ko);
		this.englishFlag = (ImageView) this.langLayout.findViewById(R.id.lang_en);

		ImageView title_language = (ImageView) this.langLayout.findViewById(R.id.title_language_top);
		ButtonImageHelper.applyDrawable(this.activity, title_language, "title_language_top");

		this.koreanFlag.setOnClickListener(this.langListener);
		this.englishFlag.setOnClickListener(this.langListener);

		this.idInput.setHint(serverList.idHint);
		this.idInput.setTextSize(15.0f);
		// The visible-password variation with no suggestions keeps the ID readable while stopping
		// the keyboard from offering suggestions for it.
		this.idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		this.passwordInput.setHint(serverList.passwordHint);
		this.passwordInput.setTextSize(15.0f);
		this.savePwdCheckBox = (CheckBox) findViewById(R.id.checkSavepwd);
		this.savePwdText = (TextView) findViewById(R.id.txtSavepwd);
		if("N".equals(serverList.savePasswordText)) {
			this.savePwdEnabled = false;
			this.savePwdText.setVisibility(View.GONE);
			this.savePwdCheckBox.setVisibility(View.GONE);
		} else {
			this.savePwdEnabled = true;
			this.savePwdText.setText(serverList.savePasswordText);
		}

		String copyrightStyle = serverList.copyrightStyle;
		String copyright = AppUtils.getToken(copyrightStyle, 0, "@");
		String copyrightSize = AppUtils.getToken(copyrightStyle, 2, "@");
		String copyrightColor = AppUtils.getToken(copyrightStyle, 3, "@");

		this.copyrightText.setText(copyright);
		// If the colour does not parse, the size on the next line is not applied either, because
		// both sit in the same try block.
		try {
			this.copyrightText.setTextColor(Color.parseColor(copyrightColor));
			this.copyrightText.setTextSize(AppUtils.parseIntSafe(copyrightSize));
		} catch (Exception e) {
			e.getMessage();
		}

		// The pattern matches a literal backslash followed by n, so an escaped "\n" in the server
		// text becomes a real line break.
		this.pwdFindText.setText(serverList.passwordFindText.replaceAll("\\\\n", "\r\n"));
		// The find-password link responds to clicks only when the server list has a unit value.
		if (serverList.unit != null) {
			this.pwdFindText.setOnClickListener(this.pwdFindListener);
		}

		String storedFiller = "";

		SharedPreferences nmPref = getSharedPreferences("SaveUserInfo", NONE);
		String storedUniv = "";
		String storedId = "";
		String storedPw = "";
		boolean savePwd = false;
		boolean saveId = false;

		if (nmPref != null) {
			storedUniv = nmPref.getString("univ", "");
			storedId = nmPref.getString("id", "");
			storedPw = nmPref.getString("pwd", "");
			// Saving the ID defaults to on when the preference is missing, and saving the password
			// defaults to off.
			saveId = nmPref.getBoolean("saveId", true);
			savePwd = nmPref.getBoolean("savePwd", false);
			storedFiller = nmPref.getString("filler", null);
			this.filler = storedFiller;
		}

		// A server counts as the stored one when its encryptedHost equals the stored host and
		// either it has no campus or its campus equals the stored campus; a later match overwrites
		// an earlier one.
		int storedSiteCount = serverList.servers == null ? 0 : serverList.servers.size();
		for (int logIndex = 0; logIndex < storedSiteCount; logIndex++) {
			ServerConfig server = null;
			if (serverList.servers.size() > logIndex) {
				server = (ServerConfig) serverList.servers.get(logIndex);
			}
			if (storedUniv != null && !storedUniv.equals("null") && !storedUniv.equals("") && server.encryptedHost.equals(storedUniv)) {
				if (server.campus == null) {
					storedServer = server;
					this.selectedUniv = storedServer;
					if (AppConfig.language.equals("en")) {
						this.univSearchInput.setText(storedServer.title);
						this.univButton.setText(storedServer.title);
					} else {
						this.univSearchInput.setText(storedServer.name);
						this.univButton.setText(storedServer.name);
					}
				} else if (server.campus.equals(storedFiller)) {
					// A host match whose campus differs is not selected, yet the search button
					// below is still hidden for it.
					storedServer = server;
					this.selectedUniv = storedServer;
					if (AppConfig.language.equals("en")) {
						this.univSearchInput.setText(storedServer.title);
						this.univButton.setText(storedServer.title);
					} else {
						this.univSearchInput.setText(storedServer.name);
						this.univButton.setText(storedServer.name);
					}
				}
				this.univSearchButton.setVisibility(View.GONE);
			}
		}


		// Decryption is attempted only when both an ID and a host were stored; the stored host
		// string is the key for both the ID and the password.
		if (!"".equals(storedId) && !"".equals(storedUniv)) {
			try {
				String decId = SecretAES.decrypt(storedUniv, storedId);
				storedId = decId;
				this.decryptedId = storedId;
			} catch (Exception e2) {
			}
			if (this.savePwdEnabled) {
				String decPwd = "";
				try {
					decPwd = SecretAES.decrypt(storedUniv, storedPw);
				} catch (Exception e3) {
				}
				// The password field and its checkbox are filled only when saving is enabled and
				// the saved flag is true; if decryption fails the field is set to an empty string.
				if (savePwd) {
					this.passwordInput.setText(decPwd);
					this.savePwdCheckBox.setChecked(true);
				}
			}
		}

		if (saveId) {
			this.idInput.setText(storedId);
			this.saveIdCheckBox.setChecked(true);
		}

		// When major is "Y", the search field is replaced by a plain button, and with no stored
		// host the first server becomes the default, shown by its title in English or its name
		// otherwise.
		if (serverList.major != null && serverList.major.equals("Y")) {
			this.univSearchInput.setVisibility(View.GONE);
			this.univSearchButton.setVisibility(View.GONE);
			this.univButton.setVisibility(View.VISIBLE);
			if (storedUniv == null || storedUniv.equals("null") || storedUniv.equals("")) {
				ServerConfig defaultServer;
				if (serverList.servers.size() > 0) {
					defaultServer = (ServerConfig) serverList.servers.get(NONE);
				} else {
					defaultServer = null;
				}
				this.selectedUniv = defaultServer;
				this.univSearchInput.setFocusable(false);
				if (AppConfig.language.equals("en")) {
					this.univSearchInput.setText(defaultServer.title);
					this.univButton.setText(defaultServer.title);
				} else {
					this.univSearchInput.setText(defaultServer.name);
					this.univButton.setText(defaultServer.name);
				}
			}
		} else {
			this.univSearchInput.setVisibility(View.VISIBLE);
			this.univSearchButton.setVisibility(View.VISIBLE);
			this.univButton.setVisibility(View.GONE);
		}
		// Listener codes 2 to 7 cover the background, search button, university button, both
		// checkboxes and the login button; the text watcher reacts to edits in the search field.
		findViewById(R.id.mainbg).setOnClickListener(new LoginViewListener(this, 2));
		SearchTextWatcher watch = new SearchTextWatcher(this, 0);
		this.univSearchInput.addTextChangedListener(watch);
		this.univSearchButton.setOnClickListener(new LoginViewListener(this, 3));
		this.univButton.setOnClickListener(new LoginViewListener(this, 4));
		this.saveIdCheckBox.setOnClickListener(new LoginViewListener(this, 5));
		this.savePwdCheckBox.setOnClickListener(new LoginViewListener(this, 6));
		this.loginButton.setOnClickListener(new LoginViewListener(this, 7));
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		AppState appState = AppState.getInstance();
		String appVersion = dbHelper.getVersionName();
		// The server list gives the latest version in filterMode ("none" turns the prompt off),
		// the forced version in answer and the update address in sessionKey.
		String latestVersion = appState.getServerList().filterMode;
		// The update dialog appears only when compareVersions returns 1 for the latest version
		// against the installed one.
		if (!latestVersion.equals("none") && AppUtils.compareVersions(latestVersion, appVersion) == 1) {
			String forcedVersion = appState.getServerList().answer;
			String updateUrl = appState.getServerList().sessionKey;
			ActivityCallback strings = AppConfig.strings;
			AlertDialogBuilder builder23 = AlertDialogBuilder.create(this, strings.format("alert_msg_19_an", latestVersion));
			builder23.setPositiveButton(strings.getString("text_update"));
			// without a cancel button unless the forced version is newer than the installed one
			if (forcedVersion == null || forcedVersion.equals("N") || AppUtils.compareVersions(forcedVersion, appVersion) < 0) {
				// The cancel button and listener mode 1 go together; mode 0 is used for the dialog
				// without cancel.
				builder23.setNegativeButton(strings.getString("text_cancel"));
				builder23.listener = new UrlDialogCallback(this, updateUrl, 1);
			} else {
				builder23.listener = new UrlDialogCallback(this, updateUrl, 0);
			}
			builder23.show();
		}
	}

	/**
	 * Colours and sizes the login layout from the server list's prefix style string, falling back
	 * to a built-in default when that string is null or empty.
	 */
	@Override
	public final void setupContent() {
		String style = AppState.getInstance().getServerList().prefix;
		if (style == null || "".equals(style)) {
			style = "#0000ff@0.3@#ffffff@0.05@25@30@92@#ffffff";
		}
		// tokens: background color@alpha, logo area color@alpha, layout weights, text color
		String mainbg = AppUtils.getToken(style, 0, "@");
		// With the default string, the background alpha is 0.3 and the logo area alpha is 0.05,
		// tokens 4 to 6 are 25, 30 and 92, and the text colour is "#ffffff".
		String mainbgAlpha = AppUtils.getToken(style, 1, "@");
		String temp2 = AppUtils.getToken(style, 2, "@");
		String temp2Alpha = AppUtils.getToken(style, 3, "@");
		String loginImg = AppUtils.getToken(style, 4, "@");
		String temp1 = AppUtils.getToken(style, 5, "@");
		String temp3 = AppUtils.getToken(style, 6, "@");
		String textColor = AppUtils.getToken(style, 7, "@");
		// A white text colour, or a missing one, leaves every text colour as it is, so the
		// recolouring and the grey 3-pixel strokes apply only to a non-white colour.
		if (textColor == null || "".equals(textColor)) {
			textColor = "#ffffff";
		}
		if (!"#ffffff".equals(textColor)) {
			this.univButton.setTextColor(Color.parseColor(textColor));
			this.idInput.setTextColor(Color.parseColor(textColor));
			this.idInput.setHintTextColor(Color.parseColor(textColor));
			((GradientDrawable) this.idInput.getBackground()).setStroke(3, Color.parseColor("#999999"));
			this.passwordInput.setTextColor(Color.parseColor(textColor));
			this.passwordInput.setHintTextColor(Color.parseColor(textColor));
			((GradientDrawable) this.passwordInput.getBackground()).setStroke(3, Color.parseColor("#999999"));
			this.saveIdText.setTextColor(Color.parseColor(textColor));
			this.saveIdText.setHintTextColor(Color.parseColor(textColor));
			this.savePwdText.setTextColor(Color.parseColor(textColor));
			this.savePwdText.setHintTextColor(Color.parseColor(textColor));
			this.pwdFindText.setTextColor(Color.parseColor(textColor));
			this.pwdFindText.setHintTextColor(Color.parseColor(textColor));
		}
		ImageView imgTitle = (ImageView) findViewById(R.id.bg_title);
		ButtonImageHelper.applyDrawable(this.activity, imgTitle, "bg_title");
		View mainbg2 = findViewById(R.id.mainbg);
		mainbg2.setBackgroundColor(Color.parseColor(mainbg));
		Drawable maindraw = mainbg2.getBackground();
		// An alpha that does not parse stays 0, which makes the background fully transparent.
		float mainAlpha = 0.0f;
		try {
			mainAlpha = Float.parseFloat(mainbgAlpha);
		} catch (NumberFormatException e) {
		}
		// Scales the 0 to 1 alpha to 0 to 255 and rounds it; with the default 0.3 this gives 77,
		// and 0.05 for the logo area gives 13.
		maindraw.setAlpha(Math.round(((float) 255) * mainAlpha));
		View logoBg = findViewById(R.id.temp2);
		logoBg.setBackgroundColor(Color.parseColor(temp2));
		Drawable logoDraw = logoBg.getBackground();
		float logoAlpha = 0.0f;
		try {
			logoAlpha = Float.parseFloat(temp2Alpha);
		} catch (NumberFormatException e2) {
		}
		logoDraw.setAlpha(Math.round(((float) 255) * logoAlpha));
		View vImgLogin = findViewById(R.id.loginImg);
		LinearLayout.LayoutParams paramLogin = (LinearLayout.LayoutParams) vImgLogin.getLayoutParams();
		// The image and form weights always add up to 100; with the default 25, the form gets 75.
		paramLogin.weight = (float) AppUtils.parseIntSafe(loginImg);
		vImgLogin.setLayoutParams(paramLogin);
		View vLoginForm = findViewById(R.id.loginForm);
		LinearLayout.LayoutParams paramForm = (LinearLayout.LayoutParams) vLoginForm.getLayoutParams();
		paramForm.weight = (float) (100 - AppUtils.parseIntSafe(loginImg));
		vLoginForm.setLayoutParams(paramForm);
		View vTemp1 = findViewById(R.id.temp1);
		LinearLayout.LayoutParams paramTemp1 = (LinearLayout.LayoutParams) vTemp1.getLayoutParams();
		paramTemp1.weight = (float) AppUtils.parseIntSafe(temp1);
		vTemp1.setLayoutParams(paramTemp1);
		View vTemp2 = findViewById(R.id.temp2);
		LinearLayout.LayoutParams paramTemp2 = (LinearLayout.LayoutParams) vTemp2.getLayoutParams();
		// Token 6 is a running boundary, so temp2 takes the span between tokens 5 and 6; the
		// defaults 30 and 92 give temp1 30, temp2 62 and temp3 8, which again add up to 100.
		paramTemp2.weight = (float) (AppUtils.parseIntSafe(temp3) - AppUtils.parseIntSafe(temp1));
		vTemp2.setLayoutParams(paramTemp2);
		View vTemp3 = findViewById(R.id.temp3);
		LinearLayout.LayoutParams paramTemp3 = (LinearLayout.LayoutParams) vTemp3.getLayoutParams();
		paramTemp3.weight = (float) (100 - AppUtils.parseIntSafe(temp3));
		vTemp3.setLayoutParams(paramTemp3);
	}
}
