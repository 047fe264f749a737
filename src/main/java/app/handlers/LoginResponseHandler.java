/*
 * Handles the login server reply for one attempt, holding the entered university code, id,
 * password, campus and the two save flags. A null record offers a reconnect dialog, and order 999
 * shows the message, then finishes the activity when it is confirmed. Any other record is treated
 * as an ApiResponse: it is filled in on status 200 or 201 and stored as the app's session. After a
 * successful login, the user's choices and the chosen server's settings go into two
 * SharedPreferences files. The version check then runs, at once for 200 or after the notice for
 * 201.
 */
package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppConfig;
import app.AppState;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ResponseListener;
import app.model.ApiResponse;
import app.model.LectureIndex;
import app.model.ServerConfig;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.util.SecretAES;

public final class LoginResponseHandler implements ResponseListener {

    public final LoginActivity activity;

    /**
     * Serves as the SecretAES key for the password and the id, and as the key for finding the
     * ServerConfig.
     */
    public final String univCode;

    public final String userId;

    public final String password;

    /**
     * Compared with "1"; any other value stores an empty id and saveId false.
     */
    public final String saveIdFlag;

    /**
     * Compared with "1"; consulted only when activity.savePwdEnabled is true.
     */
    public final String savePwdFlag;

    public final String campus;

    public LoginResponseHandler(
            LoginActivity activity,
            String univCode,
            String id,
            String campus,
            String pwd,
            String saveId,
            String savePwd) {
        this.activity = activity;
        this.univCode = univCode;
        this.userId = id;
        this.campus = campus;
        this.password = pwd;
        this.saveIdFlag = saveId;
        this.savePwdFlag = savePwd;
    }

    @Override
    public void onResponse(TextRecord textRecord) {
        // Progress is dismissed before any branch, so every outcome, including a failed
        // connection, clears it.
        activity.dismissProgress();
        // A null record means no usable reply; RetryDialogCallback action 0 calls login() again on
        // button 1.
        if (textRecord == null) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_login_connect_error"));
            dialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
            dialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
            dialog.listener = new RetryDialogCallback(this, 0);
            dialog.show();
        } else if (textRecord.order == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
            dialog.show();
            dialog.listener = new FinishDialogCallback(this, 0);
        } else {
            AppState appState = AppState.getInstance();
            // Every non-null record whose order is not 999 must be an ApiResponse, or this cast
            // throws ClassCastException.
            ApiResponse apiResponse = ((ApiResponse) textRecord);

            int statusCode = apiResponse.order;
            switch (statusCode) {
                case 200:      // 로그인 성공 시
                case 201:      // 로그인 성공(안내 메시지 표시 후 진행)
                    // These fields are what later goes into SaveUserInfo; the fail count is reset
                    // to "0" on success.
                    apiResponse.univCode = univCode;   // 대학코드저장
                    apiResponse.loggedIn = true;
                    apiResponse.userId = userId;
                    apiResponse.campus = campus;
                    apiResponse.failCount = "0";

                    // savePwdFlag is true only when campus is non-empty and differs from
                    // activity.filler. For example, campus "A" with filler "A" gives false.
                    if (campus == null || "".equals(campus)) {           // 필러정보가 오지 않은 경우
                        apiResponse.savePwdFlag = false;
                    } else {
                        if (campus.equals(activity.filler)) {  // 필러정보로 설정값 비교
                            apiResponse.savePwdFlag = false;
                        } else {
                            apiResponse.savePwdFlag = true;
                        }
                    }

                    try {
                        // Only the encrypted form, keyed by the university code, is kept. If
                        // encryption throws, encryptedPwd is not set by this step and the login
                        // still goes on.
                        apiResponse.encryptedPwd = SecretAES.encrypt(univCode, this.password);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                // Inside the switch, 999 shows the server text, and RetryDialogCallback action 1
                // finishes on button 1. loggedIn is not touched, so the value the response already
                // carries decides the branch below.
                case 999:
                    AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
                    dialog.show();
                    dialog.listener = new RetryDialogCallback(this, 1);
                    break;

                // Any other status marks the session as logged out, which leads to the plain
                // message dialog at the end.
                default:
                    apiResponse.loggedIn = false;
                    break;
            }

            // The session is replaced for every record that gets this far, failed logins included.
            appState.sessionStore = apiResponse;

            if (appState.getSessionStore().loggedIn == true) {

                // 개인화 정보 처리
                SharedPreferences sp = activity.getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
                if (sp != null) {
                    SharedPreferences.Editor ed = sp.edit();
                    String id = appState.getSessionStore().userId;
                    String pwd = "";
                    try {
                        id = SecretAES.encrypt(appState.getSessionStore().univCode, appState.getSessionStore().userId);
                    } catch (Exception ex) {
                        // 암호화 실패 시 원래 아이디를 사용
                    }

                    try {
                        pwd = appState.getSessionStore().encryptedPwd;
                    } catch (Exception ex) {
                        // 실패 시 빈 비밀번호를 사용
                    }

                    ed.putString("univ", appState.getSessionStore().univCode);
                    // When saveIdFlag is not "1", the id is overwritten with "" rather than
                    // removed.
                    ed.putString("id", saveIdFlag.equals("1") ? id : "");
                    ed.putBoolean("saveId", saveIdFlag.equals("1"));

                    // When the activity disables password saving, the pwd and savePwd keys keep
                    // whatever was stored earlier.
                    if (activity.savePwdEnabled == true) {
                        ed.putString("pwd", savePwdFlag.equals("1") ? pwd : "");
                        ed.putBoolean("savePwd", savePwdFlag.equals("1"));
                    }

                    ed.putString("choiceLanguage", AppConfig.language);
                    ed.putString("filler", appState.getSessionStore().campus);  // 필러정보 저장
                    ed.putString("failCnt", appState.getSessionStore().failCount); // 실패카운트 저장
                    // commit writes synchronously, so these values are stored before the version
                    // check runs.
                    ed.commit();
                }


                // 로그인한 학교정보를 로컬에 저장을 한다
                LectureIndex serverList = AppState.getInstance().getServerList();
                // univCode must match an entry in the server list, since server is dereferenced
                // below without a check.
                ServerConfig server = serverList.findServer(univCode);
                SharedPreferences sp1 = activity.activity.getSharedPreferences("SaveUnivInfo", Context.MODE_PRIVATE);
                if (sp1 != null) {
                    SharedPreferences.Editor ed = sp1.edit();
                    // These key names form the stored format of SaveUnivInfo; renaming one changes
                    // what later reads of the file find.
                    ed.putString("univCode", server.encryptedHost);                // 대학코드저장
                    ed.putString("univeNm", server.name);                          // 대학명저장
                    ed.putString("serviceProtocol", server.scheme);                // 연결프로토콜저장
                    ed.putString("serviceURL", server.host);                       // 서비스 URL저장
                    ed.putString("servicePort", server.port);                      // 서비스 포트저장
                    ed.putString("contextRoot", server.path);                      // 서비스 ContextRoot
                    ed.putString("contextRootStatic", server.code);                // 서비스 contextRootStatic
                    ed.putString("logo", server.description);                      // 대학로고이미지명
                    ed.putString("univColor", server.region);                      // 대학색상 구분값
                    ed.putString("openYN", server.building);                       // 오픈여부(Y/N)
                    ed.putString("openMsg", server.room);                          // 오픈 메시지
                    ed.putString("engYN", server.teacher);                         // 영문서비스여부(Y/N)
                    ed.putString("univNm_en", server.title);                       // 대학명영문저장
                    ed.putString("fastYN", server.semester);
                    ed.putInt("nfCnt", server.sessionCount);
                    ed.putString("nfURL", server.category);
                    ed.putString("nfYN", server.year);
                    ed.putString("nfPage", server.location);
                    ed.putString("nfSid", server.time);
                    ed.putString("nfAid", server.day);
                    ed.putString("appImage", server.grade);
                    ed.putString("filler", server.campus);

                    // 공통영역의 추가정보 저장
                    ed.putString("ReleaseUrl", serverList.sessionKey);
                    ed.putString("ReleaseVersion", serverList.filterMode);
                    ed.putString("ReleaseAppUpdate", serverList.answer);
                    ed.putString("ReleaseUrlLog", serverList.campus);
                    ed.putString("ReleaseUnivSelectYN", serverList.major);
                    ed.commit();
                }

                // Status 201 defers the version check until the notice is acknowledged;
                // FinishDialogCallback action 1 runs it for any button.
                if (statusCode == 201) {
                    AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
                    dialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
                    dialog.listener = new FinishDialogCallback(this, 1);
                    dialog.show();
                } else {
                    activity.checkVersionFor(activity.selectedUniv);
                }

            } else {
                // A failed login shows the server text with no retry listener attached.
                AlertDialogBuilder.create(activity, textRecord.getText()).show();
            }
        }
    }
}
