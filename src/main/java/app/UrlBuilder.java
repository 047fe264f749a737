/*
 * Assembles a request URL in stages. It first picks a base URL by path type, then either
 * substitutes the login placeholders or appends session parameters. The result is passed through
 * AppUtils, keyed by server.encryptedHost, and finally gets language, device, a cache-buster and
 * an encrypted timestamp token. For .zip and .xml paths on a server with a code, the base is built
 * once and cached in AppConfig.staticUrl, and a randomly picked host is written back into the
 * ServerConfig.
 */
package app;

import java.util.Random;

import app.content.AppUtils;
import app.model.ApiResponse;
import app.model.ServerConfig;
import kr.co.rennovel.lib.util.SecretAES;
import lombok.SneakyThrows;

/** Builds server request URLs with session and authentication parameters */
public abstract class UrlBuilder {

	public static final String[] baseUrls = new String[] {
			"http://m1.campus-server.example/university_campus.xml",
			"http://m2.campus-server.example/university_campus.xml",
			"http://m2.campus-server.example/university_campus.xml"
	};

	public static int retryCount = 0;

	public static boolean loggedIn = false;

	public static int connectTimeout = 30;

	public static int readTimeout = 30;

	/** 서버 설정·URL 경로로 baseUrl 빌드 후 인증 파라미터 첨부 */
	@SneakyThrows
	public static String buildUrl(ServerConfig server, String urlPath, Object... params) {

		StringBuffer urlBuf = new StringBuffer();
		String placeholders;

		// Base URL: zip/xml paths use the configured host, others the server's default URL
		if (!urlPath.contains(".zip") && !urlPath.contains(".xml")) {
			// Paths without .zip or .xml always use server.buildUrl(), whatever server.code holds.
			String resolvedBaseUrl = server.buildUrl();
			urlBuf.append(resolvedBaseUrl);
		} else {
			if (server.code == null || "".equals(server.code)) {
				String resolvedBaseUrl = server.buildUrl();
				urlBuf.append(resolvedBaseUrl);
			} else {
				// The cached base is reused on later calls, even for a different server, until
				// AppConfig.staticUrl is set back to null.
				if (AppConfig.staticUrl == null) {
					StringBuffer localBuf = new StringBuffer();

					if (server.scheme != null && server.scheme.equalsIgnoreCase("https")) {
						localBuf.append("https://");
					} else {
						localBuf.append("http://");
					}

					// 호스트 목록에서 무작위 선택
					if (server.hostList != null && !"".equals(server.hostList) && server.host == null) {
						Random localRandom = new Random();
						int hostCount = 0;
						if (server.weightList != null) {
							hostCount = AppUtils.parseIntSafe(server.weightList);
						}

						if (hostCount > 0) {

							// hostIndex lies in [0, hostCount). It indexes the hosts directly,
							// while the port index is clamped to the last port. Example: with
							// hostCount 3, hosts a, b and c, and one port p, index 2 gives host c
							// and port p.
							int hostIndex = localRandom.nextInt(hostCount);

							String[] arrayOfHost = ServerConfig.splitCsv(server.hostList);
							String[] arrayOfPort = ServerConfig.splitCsv(server.portList);

							if (arrayOfHost.length > 0) {
								server.host = arrayOfHost[hostIndex];
							}

							if (arrayOfPort.length > 0) {
								server.port = arrayOfPort[Math.min(hostIndex, arrayOfPort.length - 1)];
							}
						}
					}

					try {
						// The host is decrypted with encryptedHost as the key; if that fails, the
						// raw host string is used instead.
						localBuf.append(SecretAES.decrypt(server.encryptedHost, server.host));
					} catch (Exception e) {
						e.printStackTrace();
						localBuf.append(server.host);
					}

					localBuf.append(":").append(server.port).append("/").append(server.code);
					AppConfig.staticUrl = localBuf.toString();

				}

				urlBuf.append(AppConfig.staticUrl);

			}
		}

		placeholders = null;
		// Only this exact login path gets placeholder substitution, and every other path is
		// handled as a session or file request.
		if (urlPath.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")) {
			placeholders = "$id$,$pwd$";
		}
		// Append URL path and login session parameters
		if (placeholders == null) {
			if (urlPath.contains(".zip") || urlPath.contains(".xml")) {
				// no session parameters for zip/xml
			} else {
				// Non-file requests carry year, term, id, key and pid from the session store,
				// appended with a leading & directly after the path.
				ApiResponse sessionStore = AppState.getInstance().getSessionStore();
				String path = "&year=" + sessionStore.year + "&term=" + sessionStore.term + "&id="
						+ sessionStore.userId + "&key=" + sessionStore.key + "&pid=" + sessionStore.pid;
				urlPath = urlPath + path;
			}
		} else {
			String[] split = placeholders.split(",");
			// 개수체크
			if (split.length == params.length) {
				for (int j = 0; j < split.length; j++) {
					urlPath = urlPath.replace(split[j], String.valueOf(params[j]));
				}
			} else {
				// 개수일치하지않음 오류발생
				throw new Exception(
						"Parameter Not Match Error. [key:" + split.length + "][param:" + params.length + "]");
			}
		}

		urlBuf.append(urlPath);

		String urlStr = urlBuf.toString();
		try {
			if (placeholders != null) {
				// Login URLs go through encryptUrlParams and all others through buildParamUrl, and
				// any exception is rethrown to the caller.
				urlStr = AppUtils.encryptUrlParams(server.encryptedHost, urlBuf.toString());
			} else {
				urlStr = AppUtils.buildParamUrl(server.encryptedHost, urlBuf.toString());
			}
		} catch (Exception e) {
			String str2 = AppConfig.language;
			e.getMessage();
			throw e;
		}

		// Append language, device, cache-buster, and encrypted timestamp token
		StringBuilder urlbuilder = new StringBuilder();
		// The separator depends on whether the transformed URL already contains a query.
		urlbuilder.append(urlStr).append(urlStr.contains("?") ? "&" : "?");
		urlbuilder.append("lang=").append(AppConfig.language).append("&device=android");
		urlbuilder.append("&fake=").append(System.currentTimeMillis());
		// The token pairs a new millisecond timestamp with the device id and is encrypted with the
		// same encryptedHost key; it is read separately from the fake value, so the two times can
		// differ.
		String token = System.currentTimeMillis() + "@" + AppConfig.deviceId;
		String temp = SecretAES.encrypt(server.encryptedHost, token);
		urlbuilder.append("&temp=").append(temp);
		return urlbuilder.toString();
	}
}
