/*
 * Holds one lazily created shared instance whose ready flag starts false and whose session store
 * and server list are each built on first access; BaseActivity.onCreate ends the process while
 * ready is still false.
 */
package app;

import app.model.ApiResponse;
import app.model.LectureIndex;

public final class AppState {

  public static AppState instance = null;

  public ApiResponse sessionStore;
  public LectureIndex serverList;
  public boolean ready;

  public static AppState getInstance() {
    if (instance == null) {
      AppState appState = new AppState();
      appState.ready = false;
      instance = appState;
    }
    return instance;
  }

  public final ApiResponse getSessionStore() {
    if (sessionStore == null) {
      sessionStore = new ApiResponse();
    }
    return sessionStore;
  }

  public final LectureIndex getServerList() {
    if (serverList == null) {
      serverList = new LectureIndex();
    }
    return serverList;
  }
}
