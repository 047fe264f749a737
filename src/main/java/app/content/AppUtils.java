/*
 * Static helpers for an Android client: they compare version strings and read config, image and
 * message XML tables into shared singleton maps, optionally through an AES-decrypting stream. They
 * also turn '@'-separated style strings into text spans and button backgrounds, and rewrite URL
 * query strings with encrypted values. Other helpers download and unzip archives, fetch a course
 * list, and fill reply objects from XML attributes by reflection. The decryption key comes from
 * the univCode of AppState's session store, so encrypted parsing needs that session value set
 * first. The only instance member is fetchAsync, which hands this object to an ApiThread, and the
 * subclass supplies send.
 */
package app.content;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;

import app.dispatch.ApiClient;
import app.dispatch.ApiThread;
import app.dispatch.ResponseListener;
import app.dispatch.ResultTask;

import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.event.ItemData;
import app.event.LocalizedPair;
import app.event.LocalizedStrings;
import app.event.LocalizedText;

import app.model.ApiResponse;
import app.model.CourseGroup;
import app.model.LectureIndex;
import app.model.LectureItem;
import app.model.TextRecord;
import app.model.ServerConfig;

import app.ui.SearchType;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kr.co.rennovel.lib.util.SecretAES;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member except fetchAsync and send is static, so a concrete subclass is needed only to make
 * asynchronous requests.
 */
public abstract class AppUtils {

    public void fetchAsync(String url, ResponseListener dialogListener) {
        // The thread is started at once and the method returns without waiting; the listener gets
        // its result through the ResultTask, not through this method.
        new ApiThread(this, url, new ResultTask(dialogListener, 0)).start();
    }

    /**
     * Returns 1, -1 or 0 like a comparator. A null, blank or literal "null" side counts as
     * "1.0.0", and any exception yields 1. For example "1.2" against "1.10" compares 2 with 10
     * numerically and gives -1.
     */
    public static int compareVersions(String version, String otherVersion) {
        try {
            if (version == null || version.trim().equals("null") || version.trim().equals("")) {
                version = "1.0.0";
            }
            if (otherVersion == null || otherVersion.trim().equals("null") || otherVersion.trim().equals("")) {
                otherVersion = "1.0.0";
            }
            String[] parts = version.split("\\.");
            String[] otherParts = otherVersion.split("\\.");
            // compareVersionParts walks only the first array and treats positions missing from the
            // second as larger, so the longer array goes first and the sign is flipped. For "1.0"
            // against "1.0.0", the swapped call reaches index 2, finds no third part in ["1","0"]
            // and returns 1, which flips to -1.
            if (parts.length < otherParts.length) {
                return compareVersionParts(otherParts, parts) * -1;
            }
            return compareVersionParts(parts, otherParts);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Only the first differing position decides the result, because later iterations run only
     * while result is still 0. Non-numeric parts count as 0 through parseIntSafe. Extra trailing
     * parts in the first array give 1 even when they are "0".
     */
    public static int compareVersionParts(String[] parts, String[] otherParts) {
        int result = 0;
        for (int i = 0; i < parts.length; i++) {
            if (result == 0) {
                // && binds tighter than ||, so the length test is checked first and short-circuits
                // before otherParts[i] is indexed past its end.
                if (result == 0 && i + 1 > otherParts.length || AppUtils.parseIntSafe(parts[i]) > AppUtils.parseIntSafe(otherParts[i])) {
                    result = 1;
                } else if (AppUtils.parseIntSafe(parts[i]) < AppUtils.parseIntSafe(otherParts[i])) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * StateListDrawable picks the first entry whose states match, so selected and pressed are
     * listed before enabled to win over the normal look. A disabled view matches no entry.
     */
    public static StateListDrawable createSelectorDrawable(Drawable drawable, Drawable selectedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
        return stateListDrawable;
    }

    /**
     * Decrypts with AES/ECB/PKCS5 padding, using the bytes of SecretAES.withCompanyKey(univCode)
     * as the key. getBytes uses the platform default charset. The key must be 16, 24 or 32 bytes
     * long. Any setup failure returns null instead of throwing.
     */
    public static CipherInputStream decryptStream(InputStream inputStream) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(SecretAES.withCompanyKey(AppState.getInstance().getSessionStore().univCode).getBytes(), "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new CipherInputStream(inputStream, instance);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Children are deleted depth-first before their directory because File.delete does not remove
     * a non-empty directory. A null file is a no-op.
     */
    public static void deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    if (child != null) {
                        AppUtils.deleteRecursively(child);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * indexing_yn holds at least three Y/N characters. Index 1 governs MAJOR, index 2 governs
     * PROF, and index 0 governs every other search type. For "YNY", MAJOR gives View.GONE and PROF
     * gives View.VISIBLE. A value shorter than three characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static int getIndexingFlag(SearchType searchType) {
        CallbackHandler callbackHandler = AppConfig.prefs;
        String substring = callbackHandler.getText("indexing_yn").substring(0, 1);
        String substring2 = callbackHandler.getText("indexing_yn").substring(1, 2);
        String substring3 = callbackHandler.getText("indexing_yn").substring(2, 3);
        if (searchType == SearchType.MAJOR) {
            if ("N".equals(substring2)) {
                return View.GONE;
            }
        } else if (searchType == SearchType.PROF) {
            if ("N".equals(substring3)) {
                return View.GONE;
            }
        } else if ("N".equals(substring)) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Each <config id ko en> element becomes a LocalizedText stored in the handler's target map
     * under its id, and a later duplicate id replaces an earlier one. A null handler falls back to
     * the singleton. Parse and I/O errors end parsing quietly, and entries read before the error
     * stay in the map. The stream is always closed, so callers must not reuse it.
     */
    public static void parseConfigXml(InputStream inputStream, CallbackHandler callbackHandler, boolean encrypted) {
        if (callbackHandler == null) {
            callbackHandler = CallbackHandler.getInstance();
        }
        InputStream decryptStream = inputStream;
        if (encrypted) {
            // Wrapping means the finally block closes the CipherInputStream, which also closes the
            // original stream beneath it.
            decryptStream = AppUtils.decryptStream(inputStream);
        }
        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names, and attributes are looked
            // up with a null namespace.
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            newPullParser.setInput(decryptStream, "utf-8");
            for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (newPullParser.getName().equals("config")) {
                            LocalizedText localizedText = new LocalizedText();
                            localizedText.key = newPullParser.getAttributeValue(null, "id");
                            localizedText.textKo = newPullParser.getAttributeValue(null, "ko");
                            String textEn;
                            // Only a missing en attribute falls back to ko; an explicit empty
                            // en="" is kept as an empty string.
                            if (newPullParser.getAttributeValue(null, "en") == null) {
                                textEn = newPullParser.getAttributeValue(null, "ko");
                            } else {
                                textEn = newPullParser.getAttributeValue(null, "en");
                            }
                            localizedText.textEn = textEn;
                            ((HashMap) callbackHandler.target).put(localizedText.key, localizedText);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        newPullParser.getName();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.toString();
        } catch (XmlPullParserException e) {
            e.toString();
        } finally {
            if (decryptStream != null) {
                try {
                    decryptStream.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Each <img> element becomes an ItemData keyed by id in the items map. ko and en go into the
     * name fields, voice_ko and voice_en go into the extra fields, and each English value falls
     * back to its Korean one when absent. Null handling, error handling and stream closing work as
     * in parseConfigXml.
     */
    public static void parseImageXml(InputStream inputStream, LocalizedStrings localizedStrings, boolean encrypted) {
        if (localizedStrings == null) {
            localizedStrings = LocalizedStrings.getInstance();
        }
        InputStream decryptStream = inputStream;
        if (encrypted) {
            decryptStream = AppUtils.decryptStream(inputStream);
        }
        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            newPullParser.setInput(decryptStream, "utf-8");
            for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (newPullParser.getName().equals("img")) {
                            ItemData itemData = new ItemData();
                            itemData.code = newPullParser.getAttributeValue(null, "id");
                            itemData.nameKo = newPullParser.getAttributeValue(null, "ko");
                            String textEn;
                            if (newPullParser.getAttributeValue(null, "en") == null) {
                                textEn = newPullParser.getAttributeValue(null, "ko");
                            } else {
                                textEn = newPullParser.getAttributeValue(null, "en");
                            }
                            itemData.nameEn = textEn;
                            try {
                                // parseIntSafe turns a missing or non-numeric type attribute into
                                // 0.
                                itemData.type = AppUtils.parseIntSafe(newPullParser.getAttributeValue(null, "type"));
                            } catch (NumberFormatException e) {
                            }
                            itemData.extraKo = newPullParser.getAttributeValue(null, "voice_ko");
                            if (newPullParser.getAttributeValue(null, "voice_en") == null) {
                                textEn = newPullParser.getAttributeValue(null, "voice_ko");
                            } else {
                                textEn = newPullParser.getAttributeValue(null, "voice_en");
                            }
                            itemData.extraEn = textEn;
                            ((HashMap) localizedStrings.items).put(itemData.code, itemData);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        newPullParser.getName();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.toString();
        } catch (XmlPullParserException e) {
            e.toString();
        } finally {
            if (decryptStream != null) {
                try {
                    decryptStream.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Each <message> element becomes a LocalizedPair stored under its id with only the ko text and
     * the en text, which falls back to ko. Null handling, error handling and stream closing work
     * as in parseConfigXml.
     */
    public static void parseMessageXml(InputStream inputStream, ActivityCallback activityCallback, boolean encrypted) {
        if (activityCallback == null) {
            activityCallback = ActivityCallback.getInstance();
        }
        InputStream decryptStream = inputStream;
        if (encrypted) {
            decryptStream = AppUtils.decryptStream(inputStream);
        }
        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            newPullParser.setInput(decryptStream, "utf-8");
            for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (newPullParser.getName().equals("message")) {
                            LocalizedPair localizedPair = new LocalizedPair();
                            localizedPair.key = newPullParser.getAttributeValue(null, "id");
                            localizedPair.textKo = newPullParser.getAttributeValue(null, "ko");
                            String textEn;
                            if (newPullParser.getAttributeValue(null, "en") == null) {
                                textEn = newPullParser.getAttributeValue(null, "ko");
                            } else {
                                textEn = newPullParser.getAttributeValue(null, "en");
                            }
                            localizedPair.textEn = textEn;
                            newPullParser.getAttributeValue(null, "voice_ko");
                            if (newPullParser.getAttributeValue(null, "voice_en") == null) {
                                newPullParser.getAttributeValue(null, "voice_ko");
                            } else {
                                newPullParser.getAttributeValue(null, "voice_en");
                            }
                            ((HashMap) activityCallback.target).put(localizedPair.key, localizedPair);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        newPullParser.getName();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.toString();
        } catch (XmlPullParserException e) {
            e.toString();
        } finally {
            if (decryptStream != null) {
                try {
                    decryptStream.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Splits with a regex delimiter, so characters such as "." or "|" would need escaping. Returns
     * "" for null or empty text and for an index past the last token. String.split drops trailing
     * empty tokens, so getToken("a@b@@", 2, "@") gives "" and getToken("x@bold@14", 2, "@") gives
     * "14".
     */
    public static String getToken(String text, int index, String delimiter) {
        String result = "";
        if (text != null && !"".equals(text)) {
            String[] split = text.split(delimiter);
            for (int i = 0; i < split.length; i++) {
                if (i == index) {
                    return split[i];
                }
            }
            return result;
        }
        return result;
    }

    /**
     * A missing attribute reaches parseIntSafe as null and becomes 0, just as a non-numeric value
     * does.
     */
    public static int getIntAttribute(XmlPullParser xmlPullParser, String name) {
        try {
            return AppUtils.parseIntSafe(xmlPullParser.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Treats an empty attribute the same as a missing one, so both give defaultValue.
     */
    public static String getAttributeOrDefault(XmlPullParser xmlPullParser, String name, String defaultValue) {
        String attributeValue = xmlPullParser.getAttributeValue(null, name);
        return (attributeValue == null || "".equals(attributeValue)) ? defaultValue : attributeValue;
    }

    public static String getAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue(null, name);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, "", "12.5" or values beyond the int
     * range, and every one of those gives 0.
     */
    public static int parseIntSafe(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * The style string is '@'-separated, with field 1 as weight, 2 as size and 3 as hex color;
     * only those three fields affect the result. For "x@bold@16@#FF0000", the text gets bold, a
     * 16dp size and a red foreground. Fields beyond the number of '@' signs stay null and add no
     * span. A color field that is present must be accepted by Color.parseColor, which otherwise
     * throws.
     */
    public static SpannableStringBuilder buildSpannableText(String style, String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Counts the '@' characters by comparing lengths before and after removing them. "a@b@c"
        // gives 5 - 3 = 2, so the loop visits tokens 0 to 2.
        int length = style.length() - style.replaceAll("@", "").length();
        String colorToken = null;
        String sizeToken = null;
        String weightToken = null;
        for (int i = 0; i <= length; i++) {
            switch (i) {
                case 0:
                    AppUtils.getToken(style, i, "@");
                    break;
                case 1:
                    weightToken = AppUtils.getToken(style, i, "@");
                    break;
                case 2:
                    sizeToken = AppUtils.getToken(style, i, "@");
                    break;
                case 3:
                    colorToken = AppUtils.getToken(style, i, "@");
                    break;
                case 4:
                    AppUtils.getToken(style, i, "@");
                    break;
                default:
                    break;
            }
        }
        // The spans cover the whole text with EXCLUSIVE_EXCLUSIVE, so text inserted later at
        // either edge is not styled.
        if (weightToken != null && weightToken.toLowerCase().contains("bold")) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (sizeToken != null) {
            // The second argument true makes the size count in dip rather than pixels, and a
            // non-numeric size gives 0.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(AppUtils.parseIntSafe(sizeToken), true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colorToken != null) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorToken)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    // style is "text@weight@size@textColor@normalColor@pressedColor"
    public static void applyButtonStyle(Button button, String style) {
        // Missing trailing fields come back from getToken as "", and Color.parseColor rejects "".
        // All three color fields are therefore required, while a bad size only falls back to 0.
        String text = AppUtils.getToken(style, 0, "@");
        String weight = AppUtils.getToken(style, 1, "@");
        String size = AppUtils.getToken(style, 2, "@");
        String textColor = AppUtils.getToken(style, 3, "@");
        String normalColor = AppUtils.getToken(style, 4, "@");
        String pressedColor = AppUtils.getToken(style, 5, "@");
        // Eight values give each of the four corners an x and a y radius of 12 pixels.
        float[] outerRadii = {12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f};
        float[] innerRadii = {12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f};
        ShapeDrawable normalDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, innerRadii));
        normalDrawable.getPaint().setColor(Color.parseColor(normalColor));
        ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, innerRadii));
        pressedDrawable.getPaint().setColor(Color.parseColor(pressedColor));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (weight != null && weight.toLowerCase().contains("bold")) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        button.setText(spannableStringBuilder);
        float textSize = 0.0f;
        try {
            textSize = Float.parseFloat(size);
        } catch (NumberFormatException e) {
        }
        // Button.setTextSize(float) interprets the value in scaled pixels (sp).
        button.setTextSize(textSize);
        button.setTextColor(Color.parseColor(textColor));
        // The pressed color shows while the button is pressed or selected, and the normal color
        // shows while it is enabled.
        button.setBackground(AppUtils.createSelectorDrawable(normalDrawable, pressedDrawable));
    }

    /**
     * A URL without '?', or with '?' as its first character, is returned unchanged. The base up to
     * and including '?' and the first parameter are kept verbatim. Each later parameter is rebuilt
     * with its value passed through URLEncoder. A pwd value is first URL-decoded, then encrypted
     * with SecretAES.encrypt(key, ...), then encoded. For "h?a=1&id=x y&pwd=p" the result is
     * "h?a=1&id=x+y&pwd=" followed by the encoded ciphertext. Non-pwd values are encoded as given,
     * so an existing '%' becomes %25. Every parameter after the first must contain '=', or pair[1]
     * throws.
     */
    public static String encryptUrlParams(String key, String url) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (url.indexOf("?") <= 0) {
            return url;
        }
        String substring = url.substring(0, url.indexOf("?") + 1);
        String query = url.substring(url.indexOf("?") + 1);
        StringBuffer append = new StringBuffer().append(substring);
        String[] split = query.split("&");
        StringBuffer append2 = append.append(split[0]).append("&");
        String params = "";
        for (int i = 1; i < split.length; i++) {
            String[] pair = split[i].split("=", 2);
            String param = params + pair[0];
            if ("pwd".equals(pair[0])) {
                params = param + "=" + URLEncoder.encode(SecretAES.encrypt(key, URLDecoder.decode(pair[1], "utf-8")), "utf-8");
            } else {
                params = param + "=" + URLEncoder.encode(pair[1], "utf-8");
            }
            if (i < split.length - 1) {
                params = params + "&";
            }
        }
        return append2.append(params).toString();
    }

    /**
     * Keeps the base and first parameter. It drops the names of all later parameters and joins
     * their raw values with '@' in URL order. That string is encrypted and sent as a single param
     * value, so "h?a=1&b=2&c=3" becomes "h?a=1&param=" followed by the encoded encryption of
     * "2@3". Every later parameter needs an '='.
     */
    public static String buildParamUrl(String key, String url) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (url.indexOf("?") <= 0) {
            return url;
        }
        String substring = url.substring(0, url.indexOf("?") + 1);
        String query = url.substring(url.indexOf("?") + 1);
        StringBuffer append = new StringBuffer().append(substring);
        String[] split = query.split("&");
        StringBuffer append2 = append.append(split[0]).append("&param=");
        String values = "";
        for (int i = 1; i < split.length; i++) {
            values = values + split[i].split("=", 2)[1];
            if (i < split.length - 1) {
                values = values + "@";
            }
        }
        return append2.append(URLEncoder.encode(SecretAES.encrypt(key, values), "utf-8")).toString();
    }

    /**
     * The response body must be a zip archive, because it is streamed straight into unzip under
     * targetDir. getInputStream throws IOException for connection failures and HTTP error codes
     * before the directory is created.
     */
    public static void downloadFile(String url, String targetDir) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        InputStream inputStream = httpURLConnection.getInputStream();
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        AppUtils.unzip(inputStream, targetDir);
        try {
            inputStream.close();
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            httpURLConnection.disconnect();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Looks up the server for the session's univCode and sends the course query through a new
     * ApiClient(0). Each returned item becomes a map with the keys code, code_disp, name, fgcolor,
     * bgcolor and skip_subject, in reply order. A null equalsValue is sent as an empty string. Any
     * exception is caught, so failures give an empty list, or the items mapped before the failure.
     */
    public static ArrayList fetchCourseList(String equalsValue, int mode, String page) {
        if (equalsValue == null) {
            equalsValue = "";
        }
        LectureIndex serverList = AppState.getInstance().getServerList();
        ApiResponse sessionStore = AppState.getInstance().getSessionStore();
        ServerConfig server = serverList.findServer(sessionStore.univCode);
        String studHakgwa = sessionStore.studHakgwa;
        String studProf = sessionStore.studProf;
        String sbjtType = sessionStore.sbjtType;
        String hakgwaType = sessionStore.hakgwaType;
        String profType = sessionStore.profType;
        ArrayList arrayList = new ArrayList();
        try {
            // Only equals is URL-encoded; the page, mode and session fields are appended exactly
            // as they are.
            String url = new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(UrlBuilder.buildUrl(server, "/core?attribute=outerDBMSCall") + "&page=" + page).append("&mode=" + mode).toString()).append("&equals=" + URLEncoder.encode(equalsValue, "utf-8")).toString()).append("&stud_hakgwa=" + studHakgwa).toString()).append("&stud_prof=" + studProf).toString()).append("&sbjt_type=" + sbjtType).toString()).append("&hakgwa_type=" + hakgwaType).toString()).append("&prof_type=" + profType).toString();
            // A reply that is not a CourseGroup throws ClassCastException, and a null reply causes
            // an exception at getCount. Both are caught below and leave the list empty.
            CourseGroup courseGroup = (CourseGroup) new ApiClient(0).send(url);
            int i;
            if (courseGroup.getCount() > 0) {
                for (i = 0; i < courseGroup.getCount(); i++) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("code", courseGroup.getItem(i).code);
                    hashMap.put("code_disp", courseGroup.getItem(i).codeDisp);
                    hashMap.put("name", courseGroup.getItem(i).name);
                    hashMap.put("fgcolor", courseGroup.getItem(i).textColor);
                    hashMap.put("bgcolor", courseGroup.getItem(i).backgroundColor);
                    hashMap.put("skip_subject", courseGroup.getItem(i).skipSubject);
                    arrayList.add(hashMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Unlike buildSpannableText, this style has no leading text field: token 0 is weight, 1 is
     * size and 2 is color. A non-null color argument replaces the style's color. Each span is
     * applied in its own try block, so an invalid color leaves the bold and size spans already set
     * in place.
     */
    public static SpannableStringBuilder buildSpannableFromHtml(String style, Spanned spanned, String color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        int length = style.length() - style.replaceAll("@", "").length();
        String weightToken = null;
        String sizeToken = null;
        String colorToken = null;
        for (int i = 0; i <= length; i++) {
            switch (i) {
                case 0:
                    weightToken = AppUtils.getToken(style, i, "@");
                    break;
                case 1:
                    sizeToken = AppUtils.getToken(style, i, "@");
                    break;
                case 2:
                    colorToken = AppUtils.getToken(style, i, "@");
                    break;
                default:
                    break;
            }
        }
        // For example, the style "bold@18@#000000" with color "#3366CC" produces bold, an 18dp
        // size and a #3366CC foreground.
        if (color != null) {
            colorToken = color;
        }
        if (weightToken != null && weightToken.toLowerCase().contains("bold")) {
            try {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (sizeToken != null) {
            try {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(AppUtils.parseIntSafe(sizeToken), true), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (colorToken != null) {
            try {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorToken)), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Builds "display title\ncontents" from the lecture item. Each part is parsed as HTML and
     * styled from the style_viewer_disp, style_viewer_name and style_viewer_contents preferences.
     * Only the title takes the item's color.
     */
    public static Spanned buildStyledMessage(LectureItem lectureItem) {
        String display = lectureItem.display;
        String title = lectureItem.title;
        // The regex matches a literal backslash followed by n, the two characters, not a newline.
        // The text a\nb therefore becomes "a<br>b" and renders as a line break after
        // Html.fromHtml.
        String contents = lectureItem.contents.replaceAll("\\\\n", "<br>");
        String color = lectureItem.color;
        // A bare hex color such as "FF0000" gets its '#' added so Color.parseColor accepts it, and
        // an already-prefixed value is left alone.
        if (color != null && !color.startsWith("#")) {
            color = "#" + color;
        }
        SpannableStringBuilder spannableStringBuilder = null;
        SpannableStringBuilder displayText;
        try {
            displayText = AppUtils.buildSpannableFromHtml(AppConfig.prefs.getText("style_viewer_disp"), Html.fromHtml(display), null);
        } catch (Exception e) {
            e.getMessage();
            displayText = null;
        }

        SpannableStringBuilder titleText;
        try {
            titleText = AppUtils.buildSpannableFromHtml(AppConfig.prefs.getText("style_viewer_name"), Html.fromHtml(title), color);
        } catch (Exception e) {
            e.getMessage();
            titleText = null;
        }

        try {
            spannableStringBuilder = AppUtils.buildSpannableFromHtml(AppConfig.prefs.getText("style_viewer_contents"), Html.fromHtml(contents), null);
        } catch (Exception e) {
            e.getMessage();
        }

        spannableStringBuilder.replace(0, Html.fromHtml(contents).length(), Html.fromHtml(contents));
        // TextUtils.concat keeps each part's spans, so the joining space and newline carry no
        // styling of their own.
        return (Spanned) TextUtils.concat(displayText, " ", titleText, "\n", spannableStringBuilder);
    }

    /**
     * Entries are extracted in archive order. An entry whose path resolves outside targetDir ends
     * the loop without an error, and entries already written remain. Directory entries are
     * created, and file entries are copied in 4096-byte chunks. I/O errors are rethrown after both
     * streams are closed. Closing the ZipInputStream also closes the stream passed in.
     */
    public static void unzip(InputStream inputStream, String targetDir) throws IOException {
        ZipInputStream zipInputStream = null;
        // the output stream of the entry being written; closed at the end if a failure left it open
        BufferedOutputStream bufferedOutputStream = null;
        String separator = File.separator;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                File file = new File(targetDir + separator + nextEntry.getName());
                try {
                    // The check runs before anything is created. An entry such as "../a.txt"
                    // resolves above targetDir, so it stops the extraction there.
                    AppUtils.validateZipPath(file, targetDir + separator);
                } catch (Exception e) {
                    e.getMessage();
                    break;
                }
                if (nextEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may list a file without a separate entry for its directory, so the
                // parent is created here when missing.
                File parent = new File(file.getParent());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.isDirectory()) {
                    byte[] buffer = new byte[4096];
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 4096);
                    bufferedOutputStream = outputStream;
                    int read;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies one file at a time.
                    while ((read = zipInputStream.read(buffer, 0, 4096)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
            throw e;
        } catch (IOException e) {
            e.getMessage();
            throw e;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.toString();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * getCanonicalPath resolves ".", ".." and symlinks before the comparison. The appended
     * separator stops "/out" from accepting "/outside/x", and it also rejects a path equal to the
     * base directory itself.
     */
    public static void validateZipPath(File file, String baseDir) throws Exception {
        String canonicalPath = new File(baseDir).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(canonicalPath + File.separator)) {
            throw new Exception("Found Zip Path Traversal Vulnerability");
        }
    }

    /**
     * GETs url and reads its reply, {@code <response order=".." text=".." ...><item .../>...</response>}:
     * the root's attributes go into the reply's fields of the same names, and each item's into a
     * new itemType added to items. Null when there is no reply.
     */
    public static TextRecord readReply(String url, TextRecord reply, ArrayList items, Class itemType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The UrlBuilder timeouts are in seconds; multiplying by 1000 gives the milliseconds
            // HttpURLConnection expects.
            connection.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
            connection.setReadTimeout(UrlBuilder.readTimeout * 1000);
            // This parser is not made namespace-aware, unlike the table parsers above, so getName
            // returns the tag name as written.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(connection.getInputStream(), "utf-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                // Each <response> element found overwrites the reply's matching fields, so the
                // last one wins.
                if ("response".equals(parser.getName())) {
                    AppUtils.setFields(parser, reply);
                } else if ("item".equals(parser.getName()) && items != null) {
                    // itemType must have an accessible no-argument constructor, or
                    // Class.newInstance throws and the method returns null. With a null items
                    // list, item tags are skipped.
                    Object item = itemType.newInstance();
                    AppUtils.setFields(parser, item);
                    items.add(item);
                }
            }
            // Returns the same reply object that was passed in, now filled from the response
            // attributes.
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts, HTTP errors, parse errors and reflection failures all return null. A
            // partially filled reply and any items already added are left as they are.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Class.getField finds only public fields, including inherited ones, whose name exactly
     * matches the attribute; other attributes are ignored. int fields go through parseIntSafe, so
     * a bad value becomes 0. boolean fields are true only for "Y" or "true", case-sensitively, so
     * flag="y" gives false. String fields get the raw value, and fields of any other type are left
     * unchanged.
     */
    static void setFields(XmlPullParser parser, Object target) throws IllegalAccessException {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            java.lang.reflect.Field field;
            try {
                field = target.getClass().getField(parser.getAttributeName(i));
            } catch (NoSuchFieldException e) {
                continue;
            }
            String value = parser.getAttributeValue(i);
            if (field.getType() == int.class) {
                field.setInt(target, AppUtils.parseIntSafe(value));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(target, "Y".equals(value) || "true".equals(value));
            } else if (field.getType() == String.class) {
                field.set(target, value);
            }
        }
    }

    /**
     * The only abstract member: the subclass decides how a URL is requested and which TextRecord
     * comes back.
     */
    public abstract TextRecord send(String url);
}
