/*
 * Serves three kinds of path from one loopback HttpServer. /files/ gives the stored bytes or a
 * 404. /page/ renders a notice and marks a school notice read. The service path decodes form
 * fields from a POST body or the query string, runs call, and wraps the answer as text in an XML
 * string element. call and the notice renderer both lock the service, so changes to the in-memory
 * lists happen one at a time. Paged lists give ten rows for a 1-based page number, and any
 * exception becomes a 500 reply carrying its text.
 */
package teacherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the TeacherService web service that the app calls through WebApi, which
 * cannot be had here. It answers in the service's wire format (JSON inside an ASMX XML string),
 * keeps its data in memory (seeded at start: one teacher and her class, changed by the calls)
 * and serves every picture, voice, page and apk that its answers name.
 *
 * Run: mvn -q test-compile exec:java -Dexec.args=PORT, then point the app at the printed URL with
 * -Dainuo.serverUrl=URL. The tests start it themselves on a free loopback port.
 */
public class TeacherService {
	private static final int PAGE_SIZE = 10;
	private static final String SERVICE = "/TeacherService.asmx/";
	private final HttpServer server;
	private final String base;

	// the teacher
	public final Map<String, String> teacher = new LinkedHashMap<String, String>();
	String password = "123456";
	boolean passwordChanged = false;
	/** The newest build of the app: a client below it must update. */
	public int newestBuild = 1;
	// the class
	public final List<Map<String, String>> babys = new ArrayList<Map<String, String>>();
	/** Sign-ins: date (yyyy-MM-dd) to the ids of the babies arrived that day. */
	public final Map<String, Set<String>> signIns = new HashMap<String, Set<String>>();
	final Map<String, List<Map<String, String>>> lessions = new HashMap<String, List<Map<String, String>>>();
	public final List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
	/** The menu of each weekday, 1 (Monday) to 7. */
	final Map<String, Map<String, String>> cookbooks = new HashMap<String, Map<String, String>>();
	final List<Map<String, String>> schoolNotices = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> classNotices = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> activities = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	public final List<Map<String, Object>> moments = new ArrayList<Map<String, Object>>();
	final List<Map<String, String>> knowledge = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	/** The course tree: themes, their software, its topics, and each topic's picture. */
	final JSONArray themes = new JSONArray();
	final Map<String, JSONArray> softwares = new HashMap<String, JSONArray>();
	final Map<String, JSONArray> topics = new HashMap<String, JSONArray>();
	/** Files served under files/: pictures, uploads, voices, apks. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The address of each call, as it came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** So many next file chunks are refused with tag -1, as a server that failed to store them. */
	public int refusedChunks;

	public static void main(String[] args) throws IOException {
		TeacherService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("TeacherService stand-in at " + service.url());
	}

	public static TeacherService start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new TeacherService(port);
	}

	private TeacherService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		seed();
		server.createContext("/", this::handle);
		server.start();
	}

	/** The URL the app's serverUrl must take. */
	public String url() {
		return base + SERVICE.substring(1);
	}

	public void stop() {
		server.stop(0);
	}

	// ---- seed data ----

	private static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private String picture(String name, Color color, int width, int height) {
		try {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			files.put(name, out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return fileUrl(name);
	}

	private String fileUrl(String name) {
		return base + "files/" + name;
	}

	private void seed() {
		teacher.putAll(row("userid", "1", "personId", "p1", "username", "teacher", "teacherName", "王老师",
				"sex", "女", "birthday", "1990-05-01", "headImg", picture("head_1.png", Color.PINK, 96, 96),
				"signature", "快乐每一天", "schoolName", "青松幼儿园", "classid", "c1", "className", "大一班",
				"Integral", "120"));
		teacher.put("photo", teacher.get("headImg"));
		String[][] kids = { { "11", "小明", "1", "2020/3/5 0:00:00", "汉族" }, { "12", "小红", "0", "2020/7/9 0:00:00", "汉族" },
				{ "13", "小刚", "1", "2019/11/2 0:00:00", "回族" }, { "14", "小丽", "0", "2020/1/20 0:00:00", "汉族" } };
		for (String[] kid : kids) {
			babys.add(row("id", kid[0], "name", kid[1], "sex", kid[2], "birthday", kid[3], "national", kid[4],
					"photo", picture("baby_" + kid[0] + ".png", Color.ORANGE, 64, 64)));
		}
		String today = day(new Date());
		signIns.put(today, new LinkedHashSet<String>(List.of("11")));
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		signIns.computeIfAbsent(day(month.getTime()), k -> new LinkedHashSet<String>()).add("12");
		courses.add(row("courseid", "c1", "coursename", "语言", "teachername", "王老师", "teacherid", "1"));
		courses.add(row("courseid", "c2", "coursename", "美术", "teachername", "李老师", "teacherid", "2"));
		courses.add(row("courseid", "c3", "coursename", "音乐", "teachername", "张老师", "teacherid", "3"));
		String[] lunches = { "鱼", "鸡腿", "牛肉", "虾仁", "排骨", "豆腐", "鸡蛋羹" };
		for (int week = 1; week <= 7; week++) {
			List<Map<String, String>> day = new ArrayList<Map<String, String>>();
			day.add(lession(week * 10 + 1, courses.get(0), "08:30", "09:10"));
			day.add(lession(week * 10 + 2, courses.get(1), "09:30", "10:10"));
			lessions.put(String.valueOf(week), day);
			cookbooks.put(String.valueOf(week), row("早餐", "牛奶、鸡蛋", "午餐", "米饭、青菜、" + lunches[week - 1], "晚餐", "面条"));
		}
		for (int i = 1; i <= 12; i++) {
			schoolNotices.add(row("ID", "s" + i, "title", "校园公告" + i, "createTime", "2026-12-" + String.format("%02d", i) + " 08:00",
					"content", "第" + i + "条公告", "result", i <= 2 ? "1" : "0"));
		}
		classNotices.add(row("articleID", "1", "title", "家长会通知", "createTime", "2026/12/1 9:00:00", "summary", "周五下午开家长会"));
		for (int i = 1; i <= 12; i++) {
			activities.add(row("id", String.valueOf(i), "title", "活动" + i, "address", "操场", "peoples", "全班",
					"inDate", "2026/11/" + i + " 9:00:00", "createTime", "2026/11/" + i + " 8:00:00",
					"process", "先热身，再游戏", "significance", "锻炼身体 (体能)", "evaluation", "很好"));
		}
		records.add(row("baby_GrownRecord_ID", "1", "babyid", "11", "name", "小明", "photo", babys.get(0).get("photo"),
				"createTime", "2026/12/1 10:00:00", "textWord", "今天学会了系鞋带", "voice", ""));
		files.put("voice_1.amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		records.add(0, row("baby_GrownRecord_ID", "2", "babyid", "12", "name", "小红", "photo", babys.get(1).get("photo"),
				"createTime", "2026/12/3 10:00:00", "textWord", "", "voice", fileUrl("voice_1.amr")));
		for (int i = 1; i <= 11; i++) {
			Map<String, Object> moment = new LinkedHashMap<String, Object>();
			moment.put("id", String.valueOf(i));
			moment.put("babyNames", "小明,小红");
			moment.put("createTime", "2026/12/" + i + " 15:00:00");
			List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
			String photo = picture("moment_" + i + ".png", Color.CYAN, 200, 100);
			// moment 10's photo comes without its size
			photos.add(row("photo", photo, "width", i == 10 ? "" : "200", "height", i == 10 ? "" : "100"));
			moment.put("photos", photos);
			moments.add(0, moment);
		}
		contacts.add(row("personId", "p1", "personType", "1", "groupName", "老师", "personName", "王老师", "mobile", "13800000001"));
		contacts.add(row("personId", "p2", "personType", "1", "groupName", "老师", "personName", "李老师", "mobile", "13800000002"));
		contacts.add(row("personId", "p3", "personType", "2", "groupName", "家长", "personName", "小明妈妈", "mobile", "13800000003"));
		contacts.add(row("personId", "p4", "personType", "2", "groupName", "家长", "personName", "小红爸爸", "mobile", "13800000004"));
		contacts.add(row("personId", "p5", "personType", "2", "groupName", "家长", "personName", "小刚妈妈", "mobile", "13800000005"));
		contacts.add(row("personId", "p6", "personType", "3", "groupName", "园长", "personName", "赵园长", "mobile", "13800000006"));
		for (Map<String, String> contact : contacts) {
			contact.put("personImg", picture("person_" + contact.get("personId") + ".png", Color.GREEN, 48, 48));
			contact.put("signature", contact.get("personName") + "的签名");
		}
		themes.put(new JSONObject(row("ID", "t1", "courseName", "科学探索")));
		softwares.put("t1", new JSONArray().put(new JSONObject(row("ID", "w1", "CourseName", "动物世界"))));
		topics.put("w1", new JSONArray().put(new JSONObject(row("ID", "k1", "CourseTitle", "认识小猫")))
				.put(new JSONObject(row("ID", "k2", "CourseTitle", "认识小狗"))));
		String course = picture("ainuoCourse/k1.png", Color.YELLOW, 300, 200);
		for (int i = 1; i <= 11; i++) {
			knowledge.add(0, row("id", String.valueOf(i), "ainuocourseType", i == 11 ? "1" : "3", "title", "知道" + i,
					"course", "第" + i + "条知道", "coursePhoto", i == 11 ? course : "", "summary", "",
					"Creater", teacher.get("teacherName"), "createrTime", "2026-11-" + String.format("%02d", i) + " 10:00",
					"PraisedCount", String.valueOf(i)));
		}
		picture("ainuoCourse/k2.png", Color.BLUE, 300, 200);
	}

	private static Map<String, String> lession(int id, Map<String, String> course, String begin, String end) {
		return row("id", String.valueOf(id), "courseID", course.get("courseid"), "name", course.get("coursename"),
				"beginTime", begin, "endTime", end, "courseTeacher", course.get("teachername"),
				"courseTeacherid", course.get("teacherid"));
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("/files/")) {
				byte[] file = files.get(path.substring("/files/".length()));
				reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
			} else if (path.startsWith("/page/")) {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				reply(exchange, 200, page(path.substring("/page/".length()), query.get("id"))
						.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			} else if (path.startsWith(SERVICE)) {
				String method = path.substring(SERVICE.length());
				requests.add(exchange.getRequestURI().toString());
				Map<String, String> params = form(exchange.getRequestMethod().equals("POST")
						? new String(body, StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
				Object answer = call(method, params);
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
						+ answer + "</string>";
				reply(exchange, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
			} else {
				reply(exchange, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// ---- the calls ----

	synchronized Object call(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "loginTeacher":
			return login(p);
		case "integAttend":
			return new JSONObject().put("integral", teacher.get("Integral")).put("Attendance", attendance(day(new Date())));
		case "ArticleSchool_Unread":
			return schoolNotices.stream().filter(n -> n.get("result").equals("0")).count();
		case "VersionInfo":
			return Integer.parseInt(p.get("version")) < newestBuild ? newestVersion() : new JSONObject();
		case "DayCourse_List":
			return new JSONArray(lessions.getOrDefault(p.get("weekDayNum"), new ArrayList<Map<String, String>>()));
		case "CourseAndTeacher_List":
			return new JSONArray(courses);
		case "DayCourse_Update":
			return updateLession(p);
		case "UpdatePassword":
			if (!p.get("oldpass").equals(password)) {
				return "false";
			}
			password = p.get("newpass");
			passwordChanged = true;
			return "true";
		case "PersonInfo_Update":
			// "" leaves the photo or birthday as it is; a new photo takes a new name, so no picture
			// cache keeps showing the old one
			if (!p.get("img").isEmpty()) {
				String head = "head_1_" + files.size() + ".png";
				files.put(head, Base64.getMimeDecoder().decode(p.get("img")));
				teacher.put("headImg", fileUrl(head));
				teacher.put("photo", fileUrl(head));
			}
			if (!p.get("birthday").isEmpty()) {
				teacher.put("birthday", p.get("birthday"));
			}
			teacher.put("signature", p.get("signature"));
			return "true";
		case "CookBook_Day":
			return new JSONObject(cookbooks.getOrDefault(p.get("weekDayNum"), new LinkedHashMap<String, String>()));
		case "MyClass_Home":
			return myClass();
		case "ArticleSchool_List":
			return page(schoolNotices, p.get("curPage"), n -> new JSONObject(n).put("url", pageUrl("school", n.get("ID"))));
		case "ArticleSchool_Detils":
			return detail(schoolNotices, "ID", p.get("id"), n -> new JSONObject().put("createTime", n.get("createTime"))
					.put("title", n.get("title")).put("content", Escape.escape(n.get("content"))));
		case "ArticleClass_List":
			return page(classNotices, p.get("page"), n -> new JSONObject(row("articleID", n.get("articleID"),
					"createTime", n.get("createTime"), "title", n.get("title"), "url", pageUrl("class", n.get("articleID")))));
		case "ArticleClass_Detils":
			return detail(classNotices, "articleID", p.get("articleid"), n -> new JSONObject()
					.put("createTime", n.get("createTime")).put("title", n.get("title")).put("summany", n.get("summary")));
		case "ArticleClass_Add":
			classNotices.add(0, row("articleID", String.valueOf(classNotices.size() + 1), "title", p.get("title"),
					"createTime", now("yyyy/M/d H:mm:ss"), "summary", p.get("summary")));
			return "true";
		case "WeeklyActivities_List":
			return page(activities, p.get("curPage"), a -> new JSONObject(row("id", a.get("id"), "title", a.get("title"),
					"address", a.get("address"), "peoples", a.get("peoples"), "inDate", a.get("inDate"),
					"createTime", a.get("createTime"))));
		case "WeeklyActivities_Details":
			return detail(activities, "id", p.get("id"), a -> {
				JSONObject o = new JSONObject(a);
				for (String key : new String[] { "process", "significance", "evaluation" }) {
					o.put(key, Escape.escape(a.get(key)));
				}
				return o;
			});
		case "WeeklyActivities_Add":
			return addActivity(p);
		case "ClassSignIN_Time":
			return signInSummary(p.get("createTime"));
		case "BabySignIN_Time":
			return babyMonth(p.get("babyid"), p.get("time"));
		case "ClassSignIN_Details":
			return signInDetails(p.get("curDate"));
		case "ClassSignIN_Add":
			Set<String> arrived = signIns.computeIfAbsent(day(new Date()), k -> new LinkedHashSet<String>());
			for (String id : p.get("noBaby_ids").split(",")) {
				arrived.remove(id);
			}
			for (String id : p.get("baby_IDs").split(",")) {
				if (!id.isEmpty()) {
					arrived.add(id);
				}
			}
			return "true";
		case "WonderfulMoment_Baby":
			JSONArray all = new JSONArray();
			for (Map<String, String> baby : babys) {
				all.put(new JSONObject(row("babyID", baby.get("id"), "baby_Name", baby.get("name"), "head", baby.get("photo"))));
			}
			return all;
		case "WonderfulMoment_List_s":
			return page(moments, p.get("curPage"), this::momentRow);
		case "WonderfulMoment_Details":
			for (Map<String, Object> m : moments) {
				if (m.get("id").equals(p.get("wonDerfulMoment_ID"))) {
					return new JSONObject().put("baby_Names", m.get("babyNames")).put("photos", new JSONArray((List<?>) m.get("photos")));
				}
			}
			return new JSONObject();
		case "WonderfulMoment_Add":
			return addMoment(p);
		case "Baby_GrownRecord_List":
			return page(records, p.get("curPage"), r -> new JSONObject(r));
		case "Baby_GrownRecord_Add":
			Map<String, String> baby = baby(p.get("baby_id"));
			if (baby == null) {
				return "false";
			}
			String voice = p.get("voiceName");
			records.add(0, row("baby_GrownRecord_ID", String.valueOf(records.size() + 1), "babyid", baby.get("id"),
					"name", baby.get("name"), "photo", baby.get("photo"), "createTime", now("yyyy/M/d H:mm:ss"),
					"textWord", p.get("textWord"), "voice", voice.isEmpty() ? "" : fileUrl(voice)));
			return "true";
		case "UploadFile":
			return upload(p);
		case "AinuoCourseTheme":
			return themes;
		case "AinuoCourseSoftware":
			return softwares.getOrDefault(p.get("ThemeID"), new JSONArray());
		case "AinuoCourseTopic":
			return topics.getOrDefault(p.get("SoftwareID"), new JSONArray());
		case "AinuoCourse":
			return new JSONObject().put("CourseContent", fileUrl("ainuoCourse/" + p.get("topicID") + ".png"));
		case "AinuoCourseRelease":
			String photo = p.get("coursePhoto");
			String folder = p.get("CourseType").equals("1") ? "ainuoCourse/" : "";
			knowledge.add(0, row("id", String.valueOf(knowledge.size() + 1), "ainuocourseType", p.get("CourseType"),
					"title", p.get("courseName"), "course", p.get("course"),
					"coursePhoto", photo.isEmpty() ? "" : fileUrl(folder + photo), "summary", p.get("summary"),
					"Creater", teacher.get("teacherName"), "createrTime", now("yyyy-MM-dd HH:mm"), "PraisedCount", "0"));
			return new JSONObject().put("result", "true");
		case "TeacherAinuo_List":
			return page(knowledge, p.get("curPage"), k -> new JSONObject(row("id", k.get("id"), "title", k.get("title"),
					"Creater_Time", k.get("createrTime"), "PraisedCount", k.get("PraisedCount"))));
		case "TeacherAinuo_Details":
			return detail(knowledge, "id", p.get("id"), k -> new JSONObject(k));
		case "contactsList":
			JSONArray rows = new JSONArray();
			for (Map<String, String> c : contacts) {
				rows.put(new JSONObject(row("personId", c.get("personId"), "personType", c.get("personType"),
						"groupName", c.get("groupName"), "personName", c.get("personName"), "personImg", c.get("personImg"),
						"signature", c.get("signature"), "personMobile", c.get("mobile"))));
			}
			return rows;
		case "personBaseInfo":
			return detail(contacts, "personId", p.get("personId"), c -> new JSONObject(row("personName", c.get("personName"),
					"personImg", c.get("personImg"), "mobile", c.get("mobile"))));
		default:
			throw new IllegalArgumentException("no such method " + method);
		}
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		if (!p.get("username").equals(teacher.get("username"))) {
			return new JSONObject().put("errorcode", "0x0201");
		}
		if (!p.get("password").equals(password)) {
			return new JSONObject().put("errorcode", "0x0202");
		}
		JSONObject answer = new JSONObject(teacher).put("errorcode", "0x0200")
				.put("class_Attendance", attendance(day(new Date())))
				.put("isUpdate", passwordChanged ? "True" : "False")
				.put("resultBuild", Integer.parseInt(p.get("clientVersion")) < newestBuild ? "True" : "False");
		answer.remove("username");
		return answer;
	}

	private JSONObject newestVersion() throws JSONException {
		String apk = "ainuo_" + newestBuild + ".apk";
		files.computeIfAbsent(apk, k -> new byte[300000]);
		return new JSONObject().put("app", fileUrl(apk)).put("info", "修复了已知问题")
				.put("publicVersion", "1." + newestBuild);
	}

	/** "falseone" when the new times overlap another lesson of that day. */
	private String updateLession(Map<String, String> p) {
		List<Map<String, String>> day = lessions.getOrDefault(p.get("week"), new ArrayList<Map<String, String>>());
		Map<String, String> target = null;
		for (Map<String, String> l : day) {
			if (l.get("id").equals(p.get("scheduleID"))) {
				target = l;
			} else if (p.get("begintime").compareTo(l.get("endTime")) < 0
					&& l.get("beginTime").compareTo(p.get("endTime")) < 0) {
				return "falseone";
			}
		}
		Map<String, String> course = null;
		for (Map<String, String> c : courses) {
			if (c.get("courseid").equals(p.get("courseID"))) {
				course = c;
			}
		}
		if (target == null || course == null) {
			return "false";
		}
		target.putAll(lession(Integer.parseInt(target.get("id")), course, p.get("begintime"), p.get("endTime")));
		return "true";
	}

	private JSONObject myClass() throws JSONException {
		JSONArray list = new JSONArray();
		int boys = 0;
		for (Map<String, String> b : babys) {
			boys += b.get("sex").equals("1") ? 1 : 0;
			list.put(new JSONObject(row("name", b.get("name"), "birthday", b.get("birthday"), "headImg", b.get("photo"),
					"sex", b.get("sex"), "national", b.get("national"))));
		}
		return new JSONObject().put("babyCount", String.valueOf(babys.size())).put("boysCount", String.valueOf(boys))
				.put("grilsCount", String.valueOf(babys.size() - boys)).put("className", teacher.get("className"))
				.put("headTeacher", teacher.get("teacherName")).put("otherTeacher", "李老师,张老师").put("babys", list);
	}

	private Set<String> arrivedOn(String date) {
		return signIns.getOrDefault(date, new LinkedHashSet<String>());
	}

	private String attendance(String date) {
		return arrivedOn(date).size() * 100 / babys.size() + "%";
	}

	private JSONObject signInSummary(String date) throws JSONException {
		List<String> absent = new ArrayList<String>();
		for (Map<String, String> b : babys) {
			if (!arrivedOn(date).contains(b.get("id"))) {
				absent.add(b.get("name"));
			}
		}
		return new JSONObject().put("attendance", attendance(date)).put("unReachNames", String.join(",", absent));
	}

	private JSONObject signInDetails(String date) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map<String, String> b : babys) {
			list.put(new JSONObject(row("ID", b.get("id"), "Name", b.get("name"), "photo", b.get("photo"),
					"result", arrivedOn(date).contains(b.get("id")) ? "1" : "0")));
		}
		int arrived = arrivedOn(date).size();
		return new JSONObject().put("ShouldCount", String.valueOf(babys.size())).put("arriveCount", String.valueOf(arrived))
				.put("noArriveCount", String.valueOf(babys.size() - arrived)).put("babys", list);
	}

	/** time is "yyyy-M-d": the days of that month the baby arrived. */
	private JSONObject babyMonth(String babyId, String time) throws JSONException {
		String[] ymd = time.split("-");
		String month = String.format("%s-%02d-", ymd[0], Integer.parseInt(ymd[1]));
		List<String> days = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : signIns.entrySet()) {
			if (e.getKey().startsWith(month) && e.getValue().contains(babyId)) {
				days.add(String.valueOf(Integer.parseInt(e.getKey().substring(8))));
			}
		}
		days.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
		return new JSONObject().put("countTime", "本月出勤" + days.size() + "天").put("signINTime", String.join(",", days));
	}

	private String addActivity(Map<String, String> p) {
		Date inDate;
		try {
			inDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.get("inDate"));
		} catch (java.text.ParseException e) {
			return "false";
		}
		activities.add(0, row("id", String.valueOf(activities.size() + 1), "title", p.get("title"), "address", p.get("address"),
				"peoples", p.get("peoples"), "inDate", new SimpleDateFormat("yyyy/M/d H:mm:ss").format(inDate),
				"createTime", now("yyyy/M/d H:mm:ss"), "process", p.get("process"),
				"significance", p.get("significance"), "evaluation", p.get("evaluation")));
		return "true";
	}

	private Map<String, String> baby(String id) {
		for (Map<String, String> b : babys) {
			if (b.get("id").equals(id)) {
				return b;
			}
		}
		return null;
	}

	private JSONObject momentRow(Map<String, Object> m) throws JSONException {
		List<Map<String, String>> photos = (List<Map<String, String>>) m.get("photos");
		Map<String, String> first = photos.get(0);
		return new JSONObject(row("wonDerfulMoment_ID", (String) m.get("id"), "photo", first.get("photo"),
				"baby_Names", (String) m.get("babyNames"), "createTime", (String) m.get("createTime"),
				"photoCount", String.valueOf(photos.size()), "width", first.get("width"), "height", first.get("height")));
	}

	private String addMoment(Map<String, String> p) {
		List<String> names = new ArrayList<String>();
		for (String id : p.get("baby_IDs").split(",")) {
			if (baby(id) == null) {
				return "false";
			}
			names.add(baby(id).get("name"));
		}
		List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
		for (String name : p.get("wonDerfulMoment_Photos").split(",")) {
			if (!files.containsKey(name)) {
				return "false";
			}
			String width = "";
			String height = "";
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(files.get(name)));
				width = String.valueOf(image.getWidth());
				height = String.valueOf(image.getHeight());
			} catch (Exception e) {
				// not a picture ImageIO reads: its size stays unknown
			}
			photos.add(row("photo", fileUrl(name), "width", width, "height", height));
		}
		Map<String, Object> moment = new LinkedHashMap<String, Object>();
		moment.put("id", String.valueOf(moments.size() + 1));
		moment.put("babyNames", String.join(",", names));
		moment.put("createTime", now("yyyy/M/d H:mm:ss"));
		moment.put("photos", photos);
		moment.put("textWord", p.get("textWord"));
		moments.add(0, moment);
		return "true";
	}

	/** Chunk tag of a file: tag 0 starts it, each next tag is appended. */
	private JSONObject upload(Map<String, String> p) throws JSONException {
		int tag = Integer.parseInt(p.get("tag"));
		if (refusedChunks > 0) {
			refusedChunks--;
			return new JSONObject().put("tag", -1);
		}
		String name = p.get("filename");
		byte[] chunk;
		try {
			chunk = Base64.getMimeDecoder().decode(p.get("filestr"));
		} catch (IllegalArgumentException e) {
			return new JSONObject().put("tag", -1);
		}
		byte[] before = tag == 0 ? new byte[0] : files.getOrDefault(name, new byte[0]);
		byte[] joined = new byte[before.length + chunk.length];
		System.arraycopy(before, 0, joined, 0, before.length);
		System.arraycopy(chunk, 0, joined, before.length, chunk.length);
		files.put(name, joined);
		return new JSONObject().put("tag", tag);
	}

	private String pageUrl(String kind, String id) {
		return base + "page/" + kind + "?id=" + id + "+userid=" + teacher.get("userid");
	}

	/** A notice's page; opening a school notice marks it read. */
	private synchronized String page(String kind, String id) {
		List<Map<String, String>> notices = kind.equals("school") ? schoolNotices : classNotices;
		for (Map<String, String> n : notices) {
			if (id != null && id.equals(n.get(kind.equals("school") ? "ID" : "articleID"))) {
				if (kind.equals("school")) {
					n.put("result", "1");
				}
				return "<html><body><h3>" + n.get("title") + "</h3><p>"
						+ n.getOrDefault("content", n.get("summary")) + "</p></body></html>";
			}
		}
		return "<html><body>没有这条通知</body></html>";
	}

	interface ToJson<T> {
		JSONObject apply(T item) throws JSONException;
	}

	private static <T> JSONArray page(List<T> items, String curPage, ToJson<T> toJson) throws JSONException {
		JSONArray page = new JSONArray();
		int from = (Integer.parseInt(curPage) - 1) * PAGE_SIZE;
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, items.size()); i++) {
			page.put(toJson.apply(items.get(i)));
		}
		return page;
	}

	private static JSONObject detail(List<Map<String, String>> items, String key, String id,
			ToJson<Map<String, String>> toJson) throws JSONException {
		for (Map<String, String> item : items) {
			if (item.get(key).equals(id)) {
				return toJson.apply(item);
			}
		}
		return new JSONObject();
	}
}
