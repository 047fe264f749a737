/*
 * Builds each screen of the stub as one HTML string from the request context and the campus data.
 * render picks the page from c.attr, and c.area decides whether the section tables get Add,
 * Register, Delete or Cancel buttons or none. Every page built by page() embeds the act() script.
 * act() sends a GET and reads order and text from the XML reply. On 301 it asks for confirmation
 * and re-sends the request with the extra parameters. On 118 it keeps a ticket that
 * callBackSaveFunction replays. On 300 with no message it moves to the RE re-try page. Otherwise
 * it reports through swit.onSwitCall and reloads after 200 or 100. ended() is a bare page that
 * reports 999 as soon as it loads.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;

import stubs.Campus.Course;
import stubs.Campus.Section;
import stubs.Campus.Univ;
import stubs.CampusServer.Ctx;

import static stubs.CampusServer.esc;

/** The stub's web pages (the app's jsp_* screens, retake, notices, password finder), built from its
 *  data. Buttons send the action to the server and report its reply with swit.onSwitCall(code, msg). */
final class Pages {
    private Pages() {}

    /** act(url): sends an action; 301 asks and re-sends with the extra; 118 keeps the ticket for
     *  callBackSaveFunction (called by the app after its anti-macro check); 300 with no message
     *  opens the re-try page. */
    private static final String JS = "var pend=null,tk=null,lc='';\n"
            + "function act(u,c){pend=u;lc=c||'';var x=new XMLHttpRequest();x.open('GET',u+(tk?'&ticket='+tk:''),true);\n"
            + " x.onload=function(){var d=x.responseXML.documentElement,o=d.getAttribute('order'),t=d.getAttribute('text')||'',p=t.split('@');tk=null;\n"
            + "  if(o=='301'){if(confirm(p[0]))act(u+t.slice(p[0].length+1),lc);return;}\n"
            + "  if(o=='300'&&!p[0]&&typeof RE!='undefined'){location.href=RE+'&lectCd='+encodeURIComponent(lc);return;}\n"
            + "  if(o=='118')tk=t;\n"
            + "  swit.onSwitCall(o,(o=='300')?p[0]:t);\n"
            + "  if(o=='200'||o=='100')setTimeout(function(){location.reload();},300);};\n"
            + " x.send();}\n"
            + "function callBackSaveFunction(){if(pend)act(pend,lc);}\n"
            + "function callBackCancelFunction(){pend=null;tk=null;}\n";

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;font-size:14px}"
                + "table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px}</style>"
                + "<script>" + JS + script + "</script></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String ended(String msg) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>function callBackSaveFunction(){}"
                + "function callBackCancelFunction(){}</script></head><body onload=\"swit.onSwitCall('999','"
                + esc(msg.replace("'", "\\'")) + "')\"><p>" + esc(msg) + "</p></body></html>";
    }

    static String update(String latest) {
        return page("App update", "<p>The latest version is " + esc(latest) + ".</p>", "");
    }

    static String findPassword(Univ u, boolean en) {
        if (u == null) return page(en ? "Find password" : "비밀번호 찾기", "<p>" + (en ? "Unknown university." : "알 수 없는 대학입니다.") + "</p>", "");
        String body = "<p>" + esc(u.name(en)) + "</p><input id=\"sid\" placeholder=\"" + (en ? "Student ID" : "학번") + "\">"
                + "<button onclick=\"act('/find/check?univ=" + u.code + "&amp;lang=" + (en ? "en" : "ko")
                + "&amp;id='+encodeURIComponent(document.getElementById('sid').value))\">" + (en ? "Send" : "보내기") + "</button>";
        return page(en ? "Find password" : "비밀번호 찾기", body, "");
    }

    private static String url(Ctx c, String area, String attr) {
        return "/" + c.u.code + "/" + area + "?attribute=" + attr + "&" + c.sq;
    }

    /** A table of sections; with an action, each row gets a button that sends it for that section. */
    private static String table(Ctx c, List<Section> l, String area, String attr, String label) {
        StringBuilder b = new StringBuilder("<table><tr><th>").append(c.t("과목-분반", "Course"))
                .append("</th><th>").append(c.t("과목명", "Name")).append("</th><th>").append(c.t("교수", "Professor"))
                .append("</th><th>").append(c.t("시간", "Time")).append("</th><th>").append(c.t("학점", "Credits"))
                .append("</th><th>").append(c.t("정원/신청", "Seats/taken")).append("</th>").append(attr == null ? "" : "<th></th>").append("</tr>");
        for (Section s : l) {
            Course k = s.course;
            b.append("<tr style=\"color:").append(k.color).append("\"><td>").append(k.code).append('-').append(s.bunban)
                    .append("</td><td>").append(esc(k.name(c.en))).append("</td><td>")
                    .append(esc(c.en ? c.u.profs.get(k.prof).en : c.u.profs.get(k.prof).ko)).append("</td><td>")
                    .append(esc(s.times(c.en))).append("</td><td>").append(k.credit).append("</td><td>")
                    .append(s.capacity).append('/').append(c.u.taken(s)).append("</td>");
            if (attr != null)
                b.append("<td><button onclick=\"act('").append(esc(url(c, area, attr) + "&lectCd=" + k.code + "&bunban=" + s.bunban))
                        .append("','").append(k.code).append("')\">").append(esc(label)).append("</button></td>");
            b.append("</tr>");
        }
        if (l.isEmpty()) b.append("<tr><td colspan=\"7\">").append(c.t("내역이 없습니다.", "Nothing to show.")).append("</td></tr>");
        return b.append("</table>").toString();
    }

    private static String notices(Ctx c) {
        StringBuilder b = new StringBuilder("<ul>");
        for (String[] n : c.u.notices) b.append("<li>").append(n[0]).append(' ').append(esc(c.en ? n[2] : n[1])).append("</li>");
        return b.append("</ul>").toString();
    }

    private static String timetable(Ctx c, List<Section> l) {
        String[] days = c.en ? Campus.DAYS_EN : Campus.DAYS_KO;
        StringBuilder b = new StringBuilder("<table><tr><th></th>");
        for (String d : days) b.append("<th>").append(d).append("</th>");
        b.append("</tr>");
        for (int p = 1; p <= 10; p++) {
            b.append("<tr><th>").append(p).append("</th>");
            for (int d = 0; d < days.length; d++) {
                String cell = "<td></td>";
                for (Section s : l)
                    for (int[] slot : s.slots)
                        if (slot[0] / 100 == d && slot[0] % 100 <= p && p <= slot[1] % 100)
                            cell = "<td style=\"background:" + s.course.color + ";color:#fff\">" + s.course.code + "</td>";
                b.append(cell);
            }
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    private static List<Section> all(Ctx c, boolean freeOnly) {
        List<Section> l = new ArrayList<>();
        for (Course k : c.u.courses.values()) for (Section s : k.sections) if (!freeOnly || !c.u.full(s)) l.add(s);
        return l;
    }

    /** The page for c.attr in c.area. */
    static String render(CampusServer srv, Ctx c) {
        boolean basket = c.area.equals("basket"), reg = c.area.equals("beldenix");
        String save = reg ? c.t("신청", "Register") : c.t("담기", "Add");
        String saveArea = reg ? "beldenix" : "basket", saveAttr = basket || reg ? "beldenixSave" : null;
        String re = basket || reg ? "var RE='" + url(c, c.area, "jsp_reBeldenix").replace("'", "%27") + "';" : "";
        List<Section> bl = c.u.basket(c.user), rl = c.u.regs(c.user);
        switch (c.attr) {
            case "jsp_lectureDetail":
                return page(c.t("강좌 상세", "Course detail"), table(c, srv.sections(c), saveArea, saveAttr, save), re);
            case "jsp_basketList":
                return page(c.t("장바구니", "Basket"), reg ? table(c, bl, "beldenix", "beldenixSave", save)
                        : basket ? table(c, bl, "basket", "beldenixDelete", c.t("삭제", "Delete")) : table(c, bl, null, null, null), re);
            case "jsp_beldenixList":
                if (basket) return page(c.t("장바구니", "Basket"), table(c, bl, "basket", "beldenixDelete", c.t("삭제", "Delete")), re);
                return page(c.t("수강신청 내역", "Registered courses"),
                        reg ? table(c, rl, "beldenix", "beldenixDelete", c.t("취소", "Cancel")) : table(c, rl, null, null, null), re);
            case "jsp_tempList":
                return page(c.t("임시 저장 과목", "Saved, not registered"), table(c, srv.temp(c), null, null, null), re);
            case "jsp_spareList": {
                String[] p = c.u.periods.get("core/spareCheck");
                if (p != null)
                    return page(c.t("여석 조회", "Free seats"), "<p>" + esc(c.t(p[1], p[2])) + "</p>" + table(c, all(c, true), null, null, null), "");
                return page(c.t("여석 신청", "Free seats"), table(c, all(c, true), "beldenix", "beldenixSave", c.t("신청", "Register")), "");
            }
            case "jsp_mainList": {
                String idx = c.get("search_idx") == null ? "1" : c.get("search_idx");
                switch (idx) {
                    case "2": return page(c.t("개설 강좌", "All courses"), table(c, all(c, false), null, null, null), "");
                    case "3": return page(c.t("장바구니", "Basket"), table(c, bl, null, null, null), "");
                    case "4": return page(c.t("수강신청 내역", "Registered courses"), table(c, rl, null, null, null), "");
                    case "5": return page(c.t("여석", "Free seats"), table(c, all(c, true), null, null, null), "");
                    default: return page(c.t("공지사항", "Notices"), notices(c), "");
                }
            }
            case "jsp_notice":
                return page(c.t("공지사항", "Notices"), notices(c), "");
            case "jsp_timeTable": {
                boolean b = "B".equals(c.get("beldenixGbn")) || !"S".equals(c.get("beldenixGbn")) && basket;
                return page(b ? c.t("장바구니 시간표", "Basket timetable") : c.t("수강신청 시간표", "Registration timetable"),
                        timetable(c, b ? bl : rl), "");
            }
            case "jsp_reBeldenix": {
                Course k = c.get("lectCd") == null ? null : c.u.courses.get(c.get("lectCd"));
                if (k == null) return page(c.t("다시 신청", "Try again"), "<p>" + c.t("과목을 찾을 수 없습니다. 과목코드를 확인하세요.",
                        "No such course. Check the course code.") + "</p>" + direct(c, saveArea), "");
                return page(c.t("분반을 골라 다시 신청", "Choose a section"), table(c, k.sections, saveArea, "beldenixSave", save), "");
            }
            case "jsp_directInput":
                return page(c.t("과목코드 직접 입력", "Enter a course code"), direct(c, saveArea), re);
            case "jsp_modifyBeldenix": {
                Course k = c.get("lectCd") == null ? null : c.u.courses.get(c.get("lectCd"));
                Section cur = k == null ? null : srv.registered(c, k);
                if (cur == null) return page(c.t("분반 변경", "Change section"), "<p>" + c.t("신청 내역이 없습니다.", "Not registered.") + "</p>", "");
                StringBuilder b = new StringBuilder("<p>" + c.t("현재 분반: ", "Current section: ") + k.code + "-" + cur.bunban + "</p><ul>");
                for (Section s : k.sections)
                    if (s != cur)
                        b.append("<li>").append(s.bunban).append(' ').append(esc(s.times(c.en))).append(" <button onclick=\"act('")
                                .append(esc(url(c, "beldenix", "beldenixModify") + "&lectCd=" + k.code + "&bunban=" + cur.bunban + "&newBunban=" + s.bunban))
                                .append("')\">").append(c.t("변경", "Change")).append("</button></li>");
                return page(c.t("분반 변경", "Change section"), b.append("</ul>").toString(), "");
            }
            case "jsp_lecturePlan": {
                Course k = c.get("lectCd") == null ? null : c.u.courses.get(c.get("lectCd"));
                if (k == null) return page(c.t("강의계획서", "Syllabus"), "<p>" + c.t("과목을 찾을 수 없습니다.", "No such course.") + "</p>", "");
                StringBuilder b = new StringBuilder("<p>" + esc(k.name(c.en)) + " (" + k.code + ", " + k.credit + c.t("학점", " credits") + ")</p><ol>");
                for (int w = 1; w <= 15; w++)
                    b.append("<li>").append(w == 1 ? c.t("오리엔테이션", "Introduction") : w == 8 ? c.t("중간고사", "Midterm")
                            : w == 15 ? c.t("기말고사", "Final exam") : esc(k.name(c.en)) + " " + w).append("</li>");
                return page(c.t("강의계획서", "Syllabus"), b.append("</ol>").toString(), "");
            }
            case "retake": {
                String p = c.get("page") == null ? "0" : c.get("page");
                String area = p.equals("1") ? "basket" : p.equals("2") ? "beldenix" : null;
                StringBuilder b = new StringBuilder("<p>" + c.t("재수강 가능 과목 (이전 성적)", "Courses you may retake (past grade)") + "</p><ul>");
                List<Section> l = new ArrayList<>();
                for (var e : c.user.history.entrySet()) {
                    Course k = c.u.courses.get(e.getKey());
                    b.append("<li>").append(k.code).append(' ').append(esc(k.name(c.en))).append(": ").append(e.getValue()).append("</li>");
                    l.addAll(k.sections);
                }
                b.append("</ul>").append(table(c, l, area, area == null ? null : "beldenixSave",
                        p.equals("2") ? c.t("신청", "Register") : c.t("담기", "Add")));
                return page(c.t("재수강", "Retake"), b.toString(), "");
            }
            default:
                return page("404", "<p>" + esc(c.attr) + "</p>", "");
        }
    }

    private static String direct(Ctx c, String area) {
        String u = url(c, area, "beldenixSave").replace("'", "%27");
        return "<input id=\"lc\" placeholder=\"" + c.t("과목코드", "Course code") + "\"> <input id=\"bb\" placeholder=\""
                + c.t("분반", "Section") + "\"> <button onclick=\"var l=document.getElementById('lc').value;act('" + esc(u)
                + "&amp;lectCd='+encodeURIComponent(l)+'&amp;bunban='+encodeURIComponent(document.getElementById('bb').value),l)\">"
                + (area.equals("beldenix") ? c.t("신청", "Register") : c.t("담기", "Add")) + "</button>";
    }
}
