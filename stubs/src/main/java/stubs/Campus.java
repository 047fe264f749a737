package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The stub's data: universities, their users, departments, professors, courses and sections, and
 *  each user's basket and registrations (all in memory), plus the course database it serves. */
final class Campus {
    static final String[] DAYS_KO = {"월", "화", "수", "목", "금"};
    static final String[] DAYS_EN = {"Mon", "Tue", "Wed", "Thu", "Fri"};

    static final class Dept {
        final String code, ko, en, fg, bg;
        Dept(String code, String ko, String en, String fg, String bg) {
            this.code = code; this.ko = ko; this.en = en; this.fg = fg; this.bg = bg;
        }
    }

    static final class Prof {
        final String code, ko, en, dept;
        Prof(String code, String ko, String en, String dept) {
            this.code = code; this.ko = ko; this.en = en; this.dept = dept;
        }
    }

    static final class Course {
        final String code, ko, en, dept, prof, color;
        final int credit;
        final boolean plan;
        final List<Section> sections = new ArrayList<>();
        Course(String code, String ko, String en, String dept, String prof, int credit, boolean plan, String color) {
            this.code = code; this.ko = ko; this.en = en; this.dept = dept; this.prof = prof;
            this.credit = credit; this.plan = plan; this.color = color;
        }
        String name(boolean en) { return en ? this.en : ko; }
        Section section(String bunban) {
            for (Section s : sections) if (s.bunban.equals(bunban)) return s;
            return null;
        }
    }

    /** One section ("bunban") of a course; slots hold {start, end}, each day*100+period (day 0 = MON). */
    static final class Section {
        final Course course;
        final String bunban;
        final int[][] slots;
        final int others; // seats taken by students the stub does not model
        int capacity;
        Section(Course course, String bunban, int capacity, int others, int[][] slots) {
            this.course = course; this.bunban = bunban; this.capacity = capacity; this.others = others; this.slots = slots;
        }
        String times(boolean en) {
            StringBuilder b = new StringBuilder();
            for (int[] s : slots) {
                if (b.length() > 0) b.append(", ");
                b.append((en ? DAYS_EN : DAYS_KO)[s[0] / 100]).append(en ? " " : "").append(s[0] % 100);
                if (s[1] != s[0]) b.append('-').append(s[1] % 100);
            }
            return b.toString();
        }
        boolean clashes(Section o) {
            for (int[] a : slots) for (int[] b : o.slots)
                if (a[0] / 100 == b[0] / 100 && a[0] <= b[1] && b[0] <= a[1]) return true;
            return false;
        }
    }

    static final class User {
        final String id, pwd, ko, en, email, dept, prof;
        final boolean oldPassword; // password unchanged for long: login answers 201 with a reminder
        final Map<String, String> history = new LinkedHashMap<>(); // course code -> grade (retake page)
        int fails;
        User(String id, String pwd, String ko, String en, String email, String dept, String prof, boolean oldPassword) {
            this.id = id; this.pwd = pwd; this.ko = ko; this.en = en; this.email = email;
            this.dept = dept; this.prof = prof; this.oldPassword = oldPassword;
        }
    }

    static final class Univ {
        final String code, ko, en, campus, color, engYN, resVersion, dbDate;
        String queueOn; // "Y": the queue is on (list flag and nfYN in the served config.xml)
        boolean open = true, dbClosed;
        // the menu checks' periods by request (<area>/beldenixCheck, core/spareCheck): {order, ko, en};
        // none: open (200)
        final Map<String, String[]> periods = new HashMap<>();
        final Map<String, Dept> depts = new LinkedHashMap<>();
        final Map<String, Prof> profs = new LinkedHashMap<>();
        final Map<String, Course> courses = new LinkedHashMap<>();
        final Map<String, User> users = new LinkedHashMap<>();
        final List<String[]> notices = new ArrayList<>(); // {date, ko, en}
        final Map<String, List<Section>> basket = new HashMap<>(), regs = new HashMap<>();
        byte[] sqliteZip;
        Univ(String code, String ko, String en, String campus, String color, String engYN, String queueOn,
             String resVersion, String dbDate) {
            this.code = code; this.ko = ko; this.en = en; this.campus = campus; this.color = color;
            this.engYN = engYN; this.queueOn = queueOn; this.resVersion = resVersion; this.dbDate = dbDate;
        }
        String name(boolean en) { return en ? this.en : ko; }
        List<Section> basket(User u) { return basket.computeIfAbsent(u.id, k -> new ArrayList<>()); }
        List<Section> regs(User u) { return regs.computeIfAbsent(u.id, k -> new ArrayList<>()); }
        int taken(Section s) {
            int n = s.others;
            for (List<Section> l : regs.values()) if (l.contains(s)) n++;
            return n;
        }
        boolean full(Section s) { return taken(s) >= s.capacity; }
    }

    /** Builds the two universities of the stub. */
    static Map<String, Univ> seed() {
        Map<String, Univ> m = new LinkedHashMap<>();
        Univ a = catalog(new Univ("SKKU", "성균관대학교", "Sungkyunkwan University", "1", "#1b5e20", "Y", "N",
                "20260301", "20260302"));
        a.periods.put("core/spareCheck", new String[] {"201", "여석 신청 기간이 아닙니다. 여석 조회만 할 수 있습니다.",
                "It is not the spare-seat period. You can only look up free seats."});
        User u = new User("2026001", "pass1234", "홍길동", "Gildong Hong", "gildong@mail.example", "D02", "P02", false);
        u.history.put("GEDH002", "C+");
        u.history.put("GEDC003", "D0");
        a.users.put(u.id, u);
        m.put(a.code, a);

        Univ b = catalog(new Univ("HNBT", "한빛대학교", "Hanbit University", "2", "#0d47a1", "N", "N",
                "20260215", "20260216"));
        b.periods.put("basket/beldenixCheck", new String[] {"201", "장바구니는 2월 20일까지 담을 수 있습니다.", "The basket is open until 20 February."});
        b.periods.put("beldenix/beldenixCheck", new String[] {"300", "수강신청 기간이 아닙니다. 2월 23일에 시작합니다.",
                "It is not the registration period. It starts on 23 February."});
        u = new User("2026101", "hanbit99", "김하나", "Hana Kim", "hana@mail.example", "D01", "P01", true);
        u.history.put("GEDB001", "D+");
        b.users.put(u.id, u);
        m.put(b.code, b);
        return m;
    }

    private static Univ catalog(Univ u) {
        dept(u, "D01", "국어국문학과", "Korean Language and Literature", "#3e2723", "#f3e5f5");
        dept(u, "D02", "컴퓨터공학과", "Computer Engineering", "#0d47a1", "#e3f2fd");
        dept(u, "D03", "경영학과", "Business Administration", "#4e342e", "#fff8e1");
        u.profs.put("P01", new Prof("P01", "김민수", "Minsu Kim", "D01"));
        u.profs.put("P02", new Prof("P02", "이지현", "Jihyun Lee", "D02"));
        u.profs.put("P03", new Prof("P03", "박정호", "Jungho Park", "D03"));
        Course c = course(u, "GEDH001", "글쓰기와 소통", "Writing and Communication", "D01", "P01", 3, true, "#8e24aa");
        sec(c, "01", 30, 12, 1, 2, 201, 201);
        sec(c, "02", 30, 25, 103, 104, 303, 303);
        c = course(u, "GEDH002", "한국문학의 이해", "Understanding Korean Literature", "D01", "P01", 2, true, "#6a1b9a");
        sec(c, "01", 40, 18, 401, 402);
        c = course(u, "GEDC001", "컴퓨팅 사고", "Computational Thinking", "D02", "P02", 3, true, "#1565c0");
        sec(c, "01", 30, 10, 1, 3);
        sec(c, "02", 30, 29, 205, 207);
        c = course(u, "GEDC002", "파이썬 프로그래밍", "Python Programming", "D02", "P02", 3, true, "#0277bd");
        sec(c, "01", 25, 5, 101, 102, 301, 301);
        sec(c, "02", 25, 20, 105, 106, 305, 305);
        sec(c, "03", 25, 8, 403, 405);
        c = course(u, "GEDC003", "인공지능 개론", "Introduction to AI", "D02", "P02", 2, false, "#00838f");
        sec(c, "01", 50, 30, 307, 308);
        c = course(u, "GEDB001", "경영학원론", "Principles of Management", "D03", "P03", 3, true, "#ef6c00");
        sec(c, "01", 40, 15, 5, 6, 206, 206);
        sec(c, "02", 40, 22, 107, 109);
        c = course(u, "GEDB002", "회계원리", "Principles of Accounting", "D03", "P03", 3, true, "#d84315");
        sec(c, "01", 35, 14, 201, 202, 406, 406);
        c = course(u, "GEDB003", "마케팅 입문", "Introduction to Marketing", "D03", "P03", 2, true, "#c62828");
        sec(c, "01", 20, 20, 309, 310); // full from the start
        u.notices.add(new String[] {"2026-02-20", "2026학년도 1학기 수강신청 일정 안내", "Course registration schedule, spring 2026"});
        u.notices.add(new String[] {"2026-02-25", "장바구니 담기는 최대 24학점까지 가능합니다", "The basket holds at most 24 credits"});
        return u;
    }

    private static void dept(Univ u, String code, String ko, String en, String fg, String bg) {
        u.depts.put(code, new Dept(code, ko, en, fg, bg));
    }

    private static Course course(Univ u, String code, String ko, String en, String dept, String prof, int credit,
                                 boolean plan, String color) {
        Course c = new Course(code, ko, en, dept, prof, credit, plan, color);
        u.courses.put(code, c);
        return c;
    }

    private static void sec(Course c, String bunban, int capacity, int others, int... se) {
        int[][] slots = new int[se.length / 2][];
        for (int i = 0; i < slots.length; i++) slots[i] = new int[] {se[2 * i], se[2 * i + 1]};
        c.sections.add(new Section(c, bunban, capacity, others, slots));
    }

    /** A zip holding sqlite.db, written with sqlite-jdbc from the university's course data. */
    static byte[] sqliteZip(Univ u) throws Exception {
        File f = File.createTempFile("campus-" + u.code, ".db");
        f.delete();
        try {
            try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f.getAbsolutePath(), new Properties())) {
                try (Statement st = c.createStatement()) {
                    st.execute("CREATE TABLE sbjt (code TEXT, code_disp TEXT, name TEXT, hakgwa TEXT, prof TEXT, fgcolor TEXT, bgcolor TEXT, skip_subject TEXT)");
                    st.execute("CREATE TABLE hakgwa (code TEXT, code_disp TEXT, name TEXT, fgcolor TEXT, bgcolor TEXT, skip_subject TEXT)");
                    st.execute("CREATE TABLE prof (code TEXT, code_disp TEXT, name TEXT, fgcolor TEXT, bgcolor TEXT, skip_subject TEXT)");
                }
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO sbjt VALUES (?,?,?,?,?,?,?,?)")) {
                    for (Course k : u.courses.values()) {
                        Dept d = u.depts.get(k.dept);
                        bind(ps, k.code, k.code, k.ko, k.dept, k.prof, d.fg, d.bg, "N");
                    }
                }
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO hakgwa VALUES (?,?,?,?,?,?)")) {
                    for (Dept d : u.depts.values()) bind(ps, d.code, d.code, d.ko, d.fg, d.bg, "N");
                }
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO prof VALUES (?,?,?,?,?,?)")) {
                    for (Prof p : u.profs.values()) {
                        Dept d = u.depts.get(p.dept);
                        bind(ps, p.code, p.code, p.ko, d.fg, d.bg, "N");
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("sqlite.db"));
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
            }
            return out.toByteArray();
        } finally {
            f.delete();
        }
    }

    private static void bind(PreparedStatement ps, String... values) throws Exception {
        for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
        ps.executeUpdate();
    }
}
