/*
 * Stand-in for the task-report server, written from the app's callers (not the real server).
 * It serves the app's /taskhelper/... and /version/... calls and the files under /files/,
 * all under the context path /taskreport, from the in-memory Store.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.Store.Comment;
import stubs.Store.Doc;
import stubs.Store.Message;
import stubs.Store.Report;
import stubs.Store.Task;
import stubs.Store.Team;
import stubs.Store.User;

/**
 * Answers are {"success":..,"msg":..,"data":{"resObj"|"resObjs":..}} with exactly the keys the
 * app's result classes read. Requests are handled one at a time on the server's thread.
 */
public class TaskServer {

	public static final String CONTEXT = "/taskreport";
	private static final long DAY = 86400000L;

	private final ObjectMapper mapper = new ObjectMapper();
	private HttpServer server;
	private Store store = Store.seed();

	/** Starts on 127.0.0.1 (0 = a free port) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, this::handle);
		server.start();
		return getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The app's serverURL, e.g. http://127.0.0.1:8080/taskreport. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public Store store() {
		return store;
	}

	/** Back to the seed (issued tokens are dropped too). */
	public void reset() {
		store = Store.seed();
	}

	public static void main(String[] args) throws IOException {
		TaskServer s = new TaskServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("task server at " + s.getUrl());
		for (User u : s.store.users) {
			System.out.println("  " + u.userid + "@" + s.store.domain + " / " + u.password + " (" + u.username + ")");
		}
	}

	// ---------------------------------------------------------------- HTTP

	/** A refused request: answered with success false and this message. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	/** One uploaded file part. */
	record Part(String name, String fileName, byte[] bytes) {
	}

	/** A parsed request: its fields (JSON body or multipart text parts) and its file parts. */
	class Req {
		final ObjectNode p;
		final List<Part> parts = new ArrayList<>();
		final String base;

		Req(HttpExchange ex, byte[] body) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
			if (type.startsWith("multipart/form-data")) {
				p = mapper.createObjectNode();
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				JsonNode n = body.length > 0 ? mapper.readTree(body) : null;
				p = n instanceof ObjectNode ? (ObjectNode) n : mapper.createObjectNode();
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			// Latin-1 keeps one char per byte, so file parts come back unchanged.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String chunk : all.split(Pattern.quote("--" + boundary))) {
				int headEnd = chunk.indexOf("\r\n\r\n");
				if (headEnd < 0) {
					continue;
				}
				String head = chunk.substring(0, headEnd);
				String content = chunk.substring(headEnd + 4, Math.max(headEnd + 4, chunk.length() - 2));
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (fileName != null) {
					parts.add(new Part(name, fileName, bytes));
				} else if (name != null) {
					p.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private String attr(String head, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		/** The field as text; "" when missing or null. */
		String s(String k) {
			JsonNode n = p.get(k);
			return n == null || n.isNull() ? "" : n.asText();
		}

		/** The field as a number; 0 when missing, blank or not a number. */
		long n(String k) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** A filter value: null when blank, "0", "-1" or "null". */
		String filter(String k) {
			String v = s(k).trim();
			return v.isEmpty() || "0".equals(v) || "-1".equals(v) || "null".equals(v) ? null : v;
		}

		/** A comma list of user ids as known short ids. */
		List<String> ids(String k) {
			return Arrays.stream(s(k).split(",")).map(store::user).filter(Objects::nonNull).map(u -> u.userid)
					.distinct().collect(Collectors.toCollection(ArrayList::new));
		}

		/** The user of the token. */
		User me() {
			User u = store.user(store.tokens.get(s("token")));
			if (u == null) {
				throw new Refused("登录已失效，请重新登录");
			}
			return u;
		}

		String files(String path) {
			return path == null || path.isEmpty() ? "" : CONTEXT + "/files/" + path;
		}

		String icon(User u) {
			return u.icon == null || u.icon.isEmpty() ? "" : base + files(u.icon);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith("/files/")) {
			byte[] file = store.fileData.get(path.substring(7));
			String ext = path.substring(path.lastIndexOf('.') + 1);
			send(ex, file == null ? 404 : 200, "png".equals(ext) ? "image/png" : "txt".equals(ext) ? "text/plain; charset=utf-8"
					: "apk".equals(ext) ? "application/vnd.android.package-archive" : "application/octet-stream",
					file == null ? new byte[0] : file);
			return;
		}
		Object answer;
		try {
			Object data = dispatch(path, new Req(ex, body));
			if (data == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer = m("success", true, "msg", "", "data", data);
		} catch (Refused e) {
			answer = m("success", false, "msg", e.getMessage(), "data", m());
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
	}

	private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The data object of the answer, or null for an unknown path. */
	private Object dispatch(String path, Req r) {
		switch (path) {
		case "/taskhelper/login/go": return login(r);
		case "/taskhelper/login/getUserInfoByToken": return one(userInfo(r.me(), r.s("token"), r));
		case "/version/lastVersionWithPlatform": return version(r);
		case "/taskhelper/treeData/getDataByNodeIdForPhone": return contactTree(r);
		case "/taskhelper/treeData/queryTreeDataByUsernameOrPinyin": return searchContacts(r);
		case "/taskhelper/common/getUserByNameOrPinyin": return teamMembers(r);
		case "/taskhelper/common/getCommonlyUseUser": return commonUsers(r);
		case "/taskhelper/team/getMyTeamWithLevel": return myTeamsWithLevel(r);
		case "/taskhelper/team/getMyTeam": return myTeams(r);
		case "/taskhelper/team/getParentTeams": return parentTeams(r);
		case "/taskhelper/team/getTeamById": return teamDetail(r);
		case "/taskhelper/team/getTeamAndTaskListByTeamId": return teamTasks(r);
		case "/taskhelper/team/createTeam": return saveTeam(r, null);
		case "/taskhelper/team/updateTeam": return saveTeam(r, team(r.n("teamId")));
		case "/taskhelper/team/deleteTeam": return deleteTeam(r);
		case "/taskhelper/team/getReportsByTeamId": return teamReports(r);
		case "/taskhelper/team/getTeamFiles": return teamFiles(r);
		case "/taskhelper/userMsgCfg/turnOnReportMsg": return reportMsg(r, true);
		case "/taskhelper/userMsgCfg/turnOffReportMsg": return reportMsg(r, false);
		case "/taskhelper/jobTemplate/addAttend": return attend(r, true);
		case "/taskhelper/jobTemplate/deleteAttend": return attend(r, false);
		case "/taskhelper/jobTemplate/showMyAttend": return myAttend(r);
		case "/taskhelper/task/getTaskListForTeam": return teamTaskNames(r);
		case "/taskhelper/task/getTaskInfo": return taskInfo(r);
		case "/taskhelper/task/createTask": return saveTask(r, null);
		case "/taskhelper/task/updateTask": return saveTask(r, task(r.n("id")));
		case "/taskhelper/task/deleteTask": return deleteTask(r);
		case "/taskhelper/task/writeComment": return comment(r, task(r.n("taskId")).comments, 1);
		case "/taskhelper/task/deleteTaskComment": return deleteComment(r, r.n("workreportCommentId"));
		case "/taskhelper/workreport/save": return saveReport(r, null);
		case "/taskhelper/workreport/update": return saveReport(r, report(r.n("workreportId")));
		case "/taskhelper/workreport/getReportDetail":
			readFromMessage(r, msg -> msg.fk_workreportid == r.n("workreportId") && msg.type.contains("report"));
			return one(daily(report(r.n("workreportId")), r));
		case "/taskhelper/workreport/writeComment": return comment(r, report(r.n("workreportId")).comments, 1);
		case "/taskhelper/workreport/agreeComment": return comment(r, report(r.n("workreportId")).comments, 2);
		case "/taskhelper/workreport/deleteWorkreportComment": return deleteComment(r, r.n("workreportCommentId"));
		case "/taskhelper/timeline/cancelPraiseOrComment": return deleteComment(r, r.n("id"));
		case "/taskhelper/timeline/deleteWorkreprort": return deleteReport(r);
		case "/taskhelper/timeline/getLastReports": return lastReports(r);
		case "/taskhelper/timeline/showTimelineByTime": return timelineByTime(r);
		case "/taskhelper/timeline/getReportsWithMyComments": return reportsWithMyComments(r);
		case "/taskhelper/message/getMessageList": return messages(r);
		case "/taskhelper/message/updateMessage4AndroidBug": return markRead(r);
		case "/taskhelper/message/deleteMessage4AndroidBug": return deleteMessages(r);
		case "/taskhelper/message/updateToShown": return markShown(r);
		case "/taskhelper/userMsgCfg/getUserMsgCfg": return switches(r);
		case "/taskhelper/userMsgCfg/updateMsgCfg": return updateSwitch(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- JSON helpers

	/** An ordered map from key, value pairs. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static Map<String, Object> one(Object resObj) {
		return m("resObj", resObj);
	}

	static <T> Map<String, Object> many(Stream<T> items, Function<T, Object> shape) {
		return m("resObjs", items.map(shape).collect(Collectors.toList()));
	}

	/** The answer of a write the app does not read: the id written. */
	static Map<String, Object> ack(int id) {
		return one(id);
	}

	private Team team(long id) {
		Team t = store.team(id);
		if (t == null) {
			throw new Refused("该团队不存在或已被删除");
		}
		return t;
	}

	private Task task(long id) {
		Task t = store.task(id);
		if (t == null) {
			throw new Refused("该任务不存在或已被删除");
		}
		return t;
	}

	private Report report(long id) {
		Report rp = store.report(id);
		if (rp == null) {
			throw new Refused("该日志不存在或已被删除");
		}
		return rp;
	}

	private String names(List<String> ids) {
		return ids.stream().map(store::user).filter(Objects::nonNull).map(u -> u.username).collect(Collectors.joining(","));
	}

	private String fileSize(String path) {
		int n = store.fileData.getOrDefault(path, new byte[0]).length;
		return n < 1024 ? n + "B" : String.format("%.1fKB", n / 1024.0);
	}

	private List<Object> docs(List<Doc> docs, int businessType, Req r) {
		return docs.stream().map(d -> (Object) m("doc_name", d.doc_name, "url", r.files(d.file), "fileSize", fileSize(d.file),
				"type", 0, "business_type", businessType)).collect(Collectors.toList());
	}

	private List<Object> comments(List<Comment> comments, Req r) {
		List<Object> list = new ArrayList<>();
		for (Comment c : comments) {
			User a = store.user(c.author);
			list.add(m("id", c.id, "type", c.type, "content", c.content, "authorId", a.id, "authorname", a.username,
					"ldap_authorId", a.userid, "icon", r.icon(a), "inserttime", c.inserttime,
					"replyuserid", c.replyuserid, "replyusername", c.replyusername));
		}
		return list;
	}

	private Map<String, Object> userInfo(User u, String token, Req r) {
		return m("id", u.id, "userDbId", u.id, "userid", u.userid + "@" + store.domain, "username", u.username, "token", token,
				"icon", r.icon(u), "email", u.email, "domainName", store.dept(u.dept).name, "portalUrl", "");
	}

	/** A user inside usersVo / timelineUsers: short id and name. */
	private Object shortUser(String id) {
		User u = store.user(id);
		return m("userid", u.userid, "username", u.username);
	}

	private Object teamUser(String id, int type, Req r) {
		User u = store.user(id);
		return m("userid", u.userid + "@" + store.domain, "username", u.username, "icon", r.icon(u), "type", type);
	}

	// ---------------------------------------------------------------- login, version, contacts

	private Object login(Req r) {
		User u = store.user(r.s("userId"));
		if (u == null || !u.password.equals(r.s("password"))) {
			throw new Refused("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(token, u.userid);
		return one(userInfo(u, token, r));
	}

	private Object version(Req r) {
		Store.Version v = store.version;
		return one(m("id", v.id, "versionNo", v.versionNo, "androidInstallUrl", r.base + r.files(v.file), "iosInstallUrl", "",
				"plistInstallUrl", "", "webappInstallUrl", "", "schemaInfo", "", "updateNote", v.updateNote));
	}

	private Object dept(Store.Dept d) {
		Store.Dept parent = store.dept(d.parent);
		long count = store.users.stream().filter(u -> store.within(store.dept(u.dept), d)).count();
		return m("id", d.id, "name", d.name, "fullName", store.fullName(d), "parentFullName", parent == null ? "" : store.fullName(parent),
				"employee_count", String.valueOf(count));
	}

	private Object contactUser(User u, Req r) {
		Store.Dept d = store.dept(u.dept);
		return m("id", String.valueOf(u.id), "username", u.username, "idPinyin", u.userid, "icon", r.icon(u),
				"userid", u.userid + "@" + store.domain, "domain_fullname", store.fullName(d), "userpinyin", u.pinyin,
				"fk_domainId", d.id, "fk_companyId", "1", "domainName", d.name);
	}

	/** Node "0" gives the whole tree, a department id the departments and people below it. */
	private Object contactTree(Req r) {
		r.me();
		String nodeId = r.s("nodeId");
		Store.Dept node = "0".equals(nodeId) ? null : store.dept(nodeId);
		if (node == null && !"0".equals(nodeId)) {
			throw new Refused("部门不存在");
		}
		return one(m("deptData", store.depts.stream().filter(d -> node == null || d != node && store.within(d, node))
						.map(this::dept).collect(Collectors.toList()),
				"userData", store.users.stream().filter(u -> node == null || store.within(store.dept(u.dept), node))
						.map(u -> contactUser(u, r)).collect(Collectors.toList())));
	}

	/** People whose name, pinyin or id contains conditionVal, from offsetId (an index), at most length. */
	private Object searchContacts(Req r) {
		r.me();
		String key = r.s("conditionVal").trim().toLowerCase();
		long length = r.n("length") > 0 ? r.n("length") : 20;
		return many(store.users.stream().filter(u -> u.username.contains(key) || u.pinyin.toLowerCase().contains(key)
				|| u.userid.contains(key)).skip(r.n("offsetId")).limit(length), u -> contactUser(u, r));
	}

	/** The members of team teamId (managers, partners, ccs). */
	private Object teamMembers(Req r) {
		r.me();
		Team t = team(r.n("teamId"));
		return m("resObjs", members(t, r));
	}

	private List<Object> members(Team t, Req r) {
		List<Object> list = new ArrayList<>();
		t.managers.forEach(id -> list.add(teamUser(id, 1, r)));
		t.partners.forEach(id -> list.add(teamUser(id, 2, r)));
		t.ccs.forEach(id -> list.add(teamUser(id, 3, r)));
		return list;
	}

	/** Everyone but me. */
	private Object commonUsers(Req r) {
		User me = r.me();
		return many(store.users.stream().filter(u -> u != me), u -> teamUser(u.userid, 0, r));
	}

	// ---------------------------------------------------------------- teams

	private Map<String, Object> group(Team t, User me, Req r) {
		Team parent = store.team(t.parentId);
		boolean manager = store.role(t, me.userid) == 1;
		long files = t.docs.size() + store.tasks.stream().filter(k -> k.teamId == t.id).mapToLong(k -> k.docs.size()).sum()
				+ store.reports.stream().filter(k -> k.teamId == t.id).mapToLong(k -> k.docs.size()).sum();
		return m("id", t.id, "name", t.name, "parentId", t.parentId, "parentName", parent == null ? "" : parent.name,
				"target", t.target, "state", t.state, "startTime", t.startTime, "endTime", t.endTime, "logo", r.files(t.logo),
				"authorName", names(t.managers), "isAttend", store.follows(me.userid, t.id) ? 1 : 0, "fileCount", files,
				"canBeDeleted", manager,
				"canBeFinished", manager && store.tasks.stream().noneMatch(k -> k.teamId == t.id && k.state != 2));
	}

	private Stream<Team> myTeams(User me, int role) {
		return store.teams.stream().filter(t -> store.role(t, me.userid) == role);
	}

	/** Managed teams as a tree (children[] of managed child teams); partner and cc flat. */
	private Object myTeamsWithLevel(Req r) {
		User me = r.me();
		return one(m("manager", myTeams(me, 1).filter(t -> store.team(t.parentId) == null || store.role(store.team(t.parentId), me.userid) != 1)
						.map(t -> managedTree(t, me, r)).collect(Collectors.toList()),
				"partner", myTeams(me, 2).map(t -> group(t, me, r)).collect(Collectors.toList()),
				"cc", myTeams(me, 3).map(t -> group(t, me, r)).collect(Collectors.toList())));
	}

	private Object managedTree(Team t, User me, Req r) {
		Map<String, Object> g = group(t, me, r);
		g.put("children", myTeams(me, 1).filter(c -> c.parentId == t.id).map(c -> managedTree(c, me, r)).collect(Collectors.toList()));
		return g;
	}

	/** Flat lists; flag "1" (a task's team) leaves out the teams I am only cc of. */
	private Object myTeams(Req r) {
		User me = r.me();
		return one(m("manager", myTeams(me, 1).map(t -> group(t, me, r)).collect(Collectors.toList()),
				"partner", myTeams(me, 2).map(t -> group(t, me, r)).collect(Collectors.toList()),
				"cc", "1".equals(r.s("flag")) ? List.of() : myTeams(me, 3).map(t -> group(t, me, r)).collect(Collectors.toList())));
	}

	private boolean descendsFrom(Team t, long ancestor) {
		return t != null && (t.id == ancestor || descendsFrom(store.team(t.parentId), ancestor));
	}

	/** My teams that may be the parent of teamId: not itself nor below it. */
	private Object parentTeams(Req r) {
		User me = r.me();
		long teamId = r.n("teamId");
		return many(store.teams.stream().filter(t -> store.role(t, me.userid) > 0 && !descendsFrom(t, teamId)), t -> group(t, me, r));
	}

	private Object teamDetail(Req r) {
		User me = r.me();
		Team t = team(r.n("teamId"));
		readFromMessage(r, msg -> msg.type.equals("team") && msg.fk_teamid == t.id);
		Map<String, Object> g = group(t, me, r);
		return one(m("teamVo", g, "teamUser", members(t, r), "isManager", store.role(t, me.userid) == 1, "canBeFinished", g.get("canBeFinished"),
				"teamReportMsg", store.reportMsgOff.getOrDefault(me.userid, List.of()).contains(t.id) ? 0 : 1));
	}

	private Object teamTasks(Req r) {
		User me = r.me();
		Team t = team(r.n("teamId"));
		return one(m("teamVo", group(t, me, r), "taskList", store.tasks.stream().filter(k -> k.teamId == t.id)
				.map(k -> task(k, me, r)).collect(Collectors.toList()), "userType", store.role(t, me.userid)));
	}

	/** createTeam (t null) and updateTeam: the fields, members by role and the logo part. */
	private Object saveTeam(Req r, Team t) {
		User me = r.me();
		if (t == null) {
			t = new Team();
			t.id = store.newId();
			store.teams.add(t);
		} else if (r.n("state") > 0) {
			t.state = (int) r.n("state");
		}
		t.name = r.s("name");
		t.target = r.s("target");
		t.startTime = r.n("startTime");
		t.endTime = r.n("endTime");
		t.parentId = (int) r.n("parentId");
		t.managers = r.ids("author");
		if (t.managers.isEmpty()) {
			t.managers.add(me.userid);
		}
		t.partners = r.ids("partners");
		t.ccs = r.ids("ccs");
		for (Part p : r.parts) {
			if ("logo".equals(p.name())) {
				t.logo = store.saveFile("logos", p.fileName(), p.bytes());
			}
		}
		return ack(t.id);
	}

	/** Deletes the team and its tasks; its child teams move up to its parent. */
	private Object deleteTeam(Req r) {
		r.me();
		Team t = team(r.n("teamId"));
		store.teams.remove(t);
		store.tasks.removeIf(k -> k.teamId == t.id);
		store.teams.stream().filter(c -> c.parentId == t.id).forEach(c -> c.parentId = t.parentId);
		return ack(t.id);
	}

	/** The reports of teamId, or of taskId when teamId is 0; newest first, ids below offsetId. */
	private Object teamReports(Req r) {
		r.me();
		long teamId = r.n("teamId");
		long taskId = r.n("taskId");
		Stream<Report> reports = store.reports.stream().filter(rp -> teamId > 0 ? rp.teamId == teamId : rp.taskId == taskId);
		return many(page(reports, r.n("offsetId"), r.n("length")), rp -> daily(rp, r));
	}

	/** The files of teamId, of its tasks and of its reports; each kind starts with a header row (type -1). */
	private Object teamFiles(Req r) {
		r.me();
		Team t = team(r.n("teamId"));
		List<Object> list = new ArrayList<>();
		addFiles(list, t.docs, 3, r);
		addFiles(list, store.tasks.stream().filter(k -> k.teamId == t.id).flatMap(k -> k.docs.stream()).collect(Collectors.toList()), 2, r);
		addFiles(list, store.reports.stream().filter(k -> k.teamId == t.id).flatMap(k -> k.docs.stream()).collect(Collectors.toList()), 1, r);
		return m("resObjs", list);
	}

	private void addFiles(List<Object> list, List<Doc> docs, int businessType, Req r) {
		if (!docs.isEmpty()) {
			list.add(m("doc_name", "", "url", "", "fileSize", "", "type", -1, "business_type", businessType));
			list.addAll(docs(docs, businessType, r));
		}
	}

	private Object reportMsg(Req r, boolean on) {
		User me = r.me();
		Team t = team(r.n("teamId"));
		List<Integer> off = store.reportMsgOff.computeIfAbsent(me.userid, k -> new ArrayList<>());
		off.remove((Integer) t.id);
		if (!on) {
			off.add(t.id);
		}
		return ack(t.id);
	}

	private Object attend(Req r, boolean follow) {
		User me = r.me();
		Team t = team(r.n("teamId"));
		List<Integer> followed = store.follows.computeIfAbsent(me.userid, k -> new ArrayList<>());
		followed.remove((Integer) t.id);
		if (follow) {
			followed.add(t.id);
		}
		return ack(t.id);
	}

	/** The followed teams (or teamIds) with their tasks; showFinish 0 leaves out finished tasks. */
	private Object myAttend(Req r) {
		User me = r.me();
		String teamIds = r.filter("teamIds");
		List<Integer> ids = teamIds == null ? store.follows.getOrDefault(me.userid, List.of())
				: Arrays.stream(teamIds.split(",")).map(String::trim).map(Integer::valueOf).collect(Collectors.toList());
		boolean showFinish = r.n("showFinish") != 0;
		return many(ids.stream().map(store::team).filter(Objects::nonNull), t -> {
			Map<String, Object> g = group(t, me, r);
			g.put("teamTask", store.tasks.stream().filter(k -> k.teamId == t.id && (showFinish || k.state != 2))
					.map(k -> task(k, me, r)).collect(Collectors.toList()));
			return g;
		});
	}

	// ---------------------------------------------------------------- tasks

	/** State 1 past its end shows as 3 (overdue); days are the days left, or overdue. */
	private Object task(Task k, User me, Req r) {
		long now = System.currentTimeMillis();
		int state = k.state == 1 && k.endtime < now ? 3 : k.state;
		long days = state == 1 ? (k.endtime - now + DAY - 1) / DAY : state == 3 ? (now - k.endtime + DAY - 1) / DAY : 0;
		User a = store.user(k.author);
		Team t = store.team(k.teamId);
		return m("id", k.id, "name", k.name, "desc", k.desc, "state", state, "days", days, "starttime", k.starttime,
				"endtime", k.endtime, "working_hours", k.working_hours, "progress", k.progress, "fkteamid", k.teamId,
				"teamName", t == null ? "" : t.name, "author", m("userDbId", a.id, "username", a.username),
				"users", names(k.partners),
				"partners", k.partners.stream().map(store::user).map(u -> m("id", u.userid, "name", u.username, "icon", r.icon(u)))
						.collect(Collectors.toList()),
				"commentCount", k.comments.stream().filter(c -> c.type == 1).count(),
				"isMine", k.author.equals(me.userid) || k.partners.contains(me.userid) ? 1 : 0,
				"docs", docs(k.docs, 2, r), "taskComments", comments(k.comments, r));
	}

	private Object teamTaskNames(Req r) {
		r.me();
		Team t = team(r.n("teamId"));
		return many(store.tasks.stream().filter(k -> k.teamId == t.id), k -> m("id", k.id, "name", k.name));
	}

	private Object taskInfo(Req r) {
		User me = r.me();
		Task k = task(r.n("taskId"));
		readFromMessage(r, msg -> msg.type.startsWith("task") && msg.fk_taskid == k.id);
		return m("resObjs", m("creater", k.author.equals(me.userid), "value", task(k, me, r)));
	}

	/** createTask (k null; partners) and updateTask (usersIds, state). */
	private Object saveTask(Req r, Task k) {
		User me = r.me();
		Team t = r.n("teamId") > 0 ? team(r.n("teamId")) : null;
		if (k == null) {
			k = new Task();
			k.id = store.newId();
			k.author = me.userid;
			k.partners = r.ids("partners");
			store.tasks.add(k);
		} else {
			k.partners = r.ids("usersIds");
			// 3 (overdue) is only shown, from the end time: it is stored as 1.
			if (r.n("state") > 0) {
				k.state = r.n("state") == 3 ? 1 : (int) r.n("state");
			}
		}
		if (t != null) {
			k.teamId = t.id;
		}
		k.name = r.s("name");
		k.desc = r.s("content");
		k.starttime = r.n("startTime");
		k.endtime = r.n("endTime");
		k.working_hours = r.n("working_hours");
		k.progress = (int) r.n("progress");
		return ack(k.id);
	}

	private Object deleteTask(Req r) {
		r.me();
		Task k = task(r.n("taskId"));
		store.tasks.remove(k);
		return ack(k.id);
	}

	/** Adds my comment (type 1) or my like (type 2, at most one) and answers its id. */
	private Object comment(Req r, List<Comment> comments, int type) {
		User me = r.me();
		if (type == 2) {
			for (Comment c : comments) {
				if (c.type == 2 && c.author.equals(me.userid)) {
					return ack(c.id);
				}
			}
		}
		Comment c = new Comment();
		c.id = store.newId();
		c.type = type;
		c.author = me.userid;
		c.content = r.s("content");
		c.replyuserid = r.s("replyuserid");
		c.replyusername = r.s("replyusername");
		c.inserttime = System.currentTimeMillis();
		comments.add(c);
		return ack(c.id);
	}

	/** Deletes my comment or like with that id, on a report or a task. */
	private Object deleteComment(Req r, long id) {
		User me = r.me();
		for (List<Comment> comments : Stream.concat(store.reports.stream().map(rp -> rp.comments), store.tasks.stream().map(k -> k.comments))
				.collect(Collectors.toList())) {
			for (Comment c : comments) {
				if (c.id == id) {
					if (!c.author.equals(me.userid)) {
						throw new Refused("只能删除自己的评论");
					}
					comments.remove(c);
					return ack(c.id);
				}
			}
		}
		throw new Refused("该评论不存在或已被删除");
	}

	// ---------------------------------------------------------------- reports and timeline

	/** save (rp null) and update (mine only; category "2" = no team); image parts "file" are added. */
	private Object saveReport(Req r, Report rp) {
		User me = r.me();
		if (rp == null) {
			rp = new Report();
			rp.id = store.newId();
			rp.author = me.userid;
			rp.createtime = System.currentTimeMillis();
			store.reports.add(rp);
		} else if (!rp.author.equals(me.userid)) {
			throw new Refused("只能修改自己的日志");
		}
		rp.teamId = "2".equals(r.s("category")) ? 0 : (int) r.n("teamId");
		rp.taskId = "2".equals(r.s("category")) ? 0 : (int) r.n("taskId");
		if (rp.taskId > 0 && rp.teamId == 0) {
			rp.teamId = task(rp.taskId).teamId;
		}
		rp.type = (int) r.n("type");
		rp.updateTime = r.n("updateTime") > 0 ? r.n("updateTime") : System.currentTimeMillis();
		rp.content = r.s("content");
		rp.ccUsers = r.ids("ccUsers");
		rp.working_hours = r.n("working_hours");
		rp.progress = (int) r.n("progress");
		rp.important = (int) r.n("important");
		rp.location = r.s("location");
		for (Part p : r.parts) {
			if ("file".equals(p.name())) {
				rp.images.add(store.saveFile("reports", p.fileName(), p.bytes()));
			}
		}
		return ack(rp.id);
	}

	private Object deleteReport(Req r) {
		User me = r.me();
		Report rp = report(r.n("workreportId"));
		if (!rp.author.equals(me.userid)) {
			throw new Refused("只能删除自己的日志");
		}
		store.reports.remove(rp);
		return ack(rp.id);
	}

	/** A report as DailyDetail (exactly its keys). */
	private Object daily(Report rp, Req r) {
		User me = r.me();
		User a = store.user(rp.author);
		Task k = store.task(rp.taskId);
		Team t = store.team(rp.teamId);
		boolean mine = a == me;
		return m("docs", docs(rp.docs, 1, r), "createtime", rp.createtime, "working_hours", rp.working_hours, "progress", rp.progress,
				"important", rp.important, "allowToDelete", mine, "allowToUpdate", mine, "author_head_img", r.icon(a), "id", rp.id,
				"taskVo", k == null ? null : m("id", k.id, "name", k.name), "teamVo", t == null ? null : m("id", t.id, "name", t.name),
				"name", t == null ? "" : t.name, "content", rp.content, "category", t == null ? "2" : "1", "type", rp.type,
				"location", rp.location, "usersVo", rp.ccUsers.stream().map(this::shortUser).collect(Collectors.toList()),
				"author", a.id, "authorname", a.username, "updateTime", rp.updateTime,
				"workreportComments", comments(rp.comments, r),
				"workreportImgs", rp.images.stream().map(i -> m("imgUrl", r.files(i))).collect(Collectors.toList()));
	}

	/** A report as a TimeLine entry; timelineId is the report id. */
	private Object timeline(Report rp, Req r) {
		User a = store.user(rp.author);
		Task k = store.task(rp.taskId);
		Team t = store.team(rp.teamId);
		return m("timelineId", rp.id, "timelineContentId", rp.id, "fkWorkreportId", rp.id, "fkTaskId", rp.taskId, "fkTemaId", rp.teamId,
				"author", a.id, "authorname", a.username, "userid", a.userid, "icon", r.icon(a),
				"title", t == null ? "" : t.name, "title2", k == null ? "" : k.name, "content", rp.content,
				"workreportType", rp.type, "important", rp.important, "working_hours", rp.working_hours, "progress", rp.progress,
				"report_createtime", rp.createtime, "inserttime", rp.updateTime, "type", 3, "click_to", 3,
				"docs", docs(rp.docs, 1, r),
				"workreportImgs", rp.images.stream().map(i -> m("imgUrl", r.files(i))).collect(Collectors.toList()),
				"workreportComments", comments(rp.comments, r), "timelineComments", List.of(), "taskComments", List.of(),
				"timelineUsers", rp.ccUsers.stream().map(this::shortUser).collect(Collectors.toList()));
	}

	/** Mine, sent to me, or of a team I belong to. */
	private boolean visible(Report rp, User me) {
		Team t = store.team(rp.teamId);
		return rp.author.equals(me.userid) || rp.ccUsers.contains(me.userid) || t != null && store.role(t, me.userid) > 0;
	}

	/** Newest first; ids below offsetId when it is above 0; at most length when above 0. */
	private Stream<Report> page(Stream<Report> reports, long offsetId, long length) {
		Stream<Report> s = reports.filter(rp -> offsetId <= 0 || rp.id < offsetId).sorted(Comparator.comparingInt((Report rp) -> rp.id).reversed());
		return length > 0 ? s.limit(length) : s;
	}

	/** The reports of userIds or teamIds ("-1" = none); everything I see when both are none. */
	private Object lastReports(Req r) {
		User me = r.me();
		String users = r.filter("userIds");
		String teams = r.filter("teamIds");
		List<String> userIds = r.ids("userIds");
		List<String> teamIds = Arrays.asList(r.s("teamIds").split(","));
		return many(page(store.reports.stream().filter(rp -> users == null && teams == null ? visible(rp, me)
				: userIds.contains(rp.author) || teamIds.contains(String.valueOf(rp.teamId))), 0, 0), rp -> timeline(rp, r));
	}

	/**
	 * The reports I see, filtered by authorUserLdapId, team (type "team" + id), taskId,
	 * workreportType, important, the report date between startTime and endTime (days), and
	 * showComment 1 (only reports with comments); paged by offsetId and length.
	 */
	private Object timelineByTime(Req r) {
		User me = r.me();
		String authorIds = r.filter("authorUserLdapId");
		List<String> authors = r.ids("authorUserLdapId");
		String team = "team".equals(r.s("type")) ? r.filter("id") : null;
		String taskId = r.filter("taskId");
		String type = r.filter("workreportType");
		String important = r.s("important").trim();
		long start = r.n("startTime");
		long end = r.n("endTime");
		Stream<Report> s = store.reports.stream().filter(rp -> visible(rp, me)
				&& (authorIds == null || authors.contains(rp.author))
				&& (team == null || team.equals(String.valueOf(rp.teamId)))
				&& (taskId == null || taskId.equals(String.valueOf(rp.taskId)))
				&& (type == null || type.equals(String.valueOf(rp.type)))
				&& (important.isEmpty() || "null".equals(important) || important.equals(String.valueOf(rp.important)))
				&& (start <= 0 || !day(rp.updateTime).isBefore(day(start)))
				&& (end <= 0 || !day(rp.updateTime).isAfter(day(end)))
				&& (r.n("showComment") != 1 || rp.comments.stream().anyMatch(c -> c.type == 1)));
		return many(page(s, r.n("offsetId"), r.n("length")), rp -> timeline(rp, r));
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The reports with a comment of mine, paged like showTimelineByTime. */
	private Object reportsWithMyComments(Req r) {
		User me = r.me();
		return many(page(store.reports.stream().filter(rp -> rp.comments.stream().anyMatch(c -> c.type == 1 && c.author.equals(me.userid))),
				r.n("offsetId"), r.n("length")), rp -> timeline(rp, r));
	}

	// ---------------------------------------------------------------- messages and switches

	private Stream<Message> myMessages(User me) {
		return store.messages.stream().filter(msg -> msg.owner.equals(me.userid));
	}

	/** My messages, newest first, ids below offsetId, at most dataSize. */
	private Object messages(Req r) {
		User me = r.me();
		long offsetId = r.n("offsetId");
		long size = r.n("dataSize") > 0 ? r.n("dataSize") : 20;
		List<Object> list = myMessages(me).filter(msg -> offsetId <= 0 || msg.id < offsetId)
				.sorted(Comparator.comparingInt((Message msg) -> msg.id).reversed()).limit(size).map(msg -> {
					Team t = store.team(msg.fk_teamid);
					return (Object) m("id", msg.id, "type", msg.type, "f_id", msg.f_id, "fk_teamid", msg.fk_teamid, "fk_taskid", msg.fk_taskid,
							"fk_workreportid", msg.fk_workreportid, "content", msg.content, "url", msg.url, "insert_time", msg.insert_time,
							"is_read", msg.is_read, "shown", msg.shown, "owner_id", me.id, "read_time", msg.read_time,
							"msg_title", msg.msg_title, "msg_img", msg.msg_img.startsWith("http") ? msg.msg_img : r.files(msg.msg_img),
							"is_team_manager", "team".equals(msg.type) && t != null && store.role(t, me.userid) == 1);
				}).collect(Collectors.toList());
		return one(m("unread", myMessages(me).filter(msg -> msg.is_read == 0).count(), "size", myMessages(me).count(), "dataList", list));
	}

	/** My messages of (type, fid), or all of them when neither is given. */
	private Stream<Message> matching(Req r) {
		User me = r.me();
		String type = r.s("type");
		long fid = r.n("fid");
		return myMessages(me).filter(msg -> type.isEmpty() && fid == 0 || msg.type.equals(type) && msg.f_id == fid);
	}

	private Object markRead(Req r) {
		read(matching(r));
		return ack(0);
	}

	/** A detail opened from a message (msgFlag 1) marks my messages about it read. */
	private void readFromMessage(Req r, Predicate<Message> about) {
		if ("1".equals(r.s("msgFlag"))) {
			read(myMessages(r.me()).filter(about));
		}
	}

	private void read(Stream<Message> messages) {
		messages.forEach(msg -> {
			msg.is_read = 1;
			msg.read_time = System.currentTimeMillis();
		});
	}

	private Object deleteMessages(Req r) {
		store.messages.removeAll(matching(r).collect(Collectors.toList()));
		return ack(0);
	}

	private Object markShown(Req r) {
		User me = r.me();
		List<String> ids = Arrays.asList(r.s("ids").split(","));
		myMessages(me).filter(msg -> ids.contains(String.valueOf(msg.id))).forEach(msg -> msg.shown = 1);
		return ack(0);
	}

	private Object switches(Req r) {
		User me = r.me();
		return one(m("id", me.id, "user_dbid", me.id, "userid", me.userid + "@" + store.domain,
				"team_switch", store.switchOf(me.userid, "team"), "task_switch", store.switchOf(me.userid, "task"),
				"report_switch", store.switchOf(me.userid, "report"), "comment_switch", store.switchOf(me.userid, "comment")));
	}

	/** type team / task / report / comment, value 0 or 1. */
	private Object updateSwitch(Req r) {
		User me = r.me();
		if (!List.of("team", "task", "report", "comment").contains(r.s("type"))) {
			throw new Refused("未知的消息类型");
		}
		store.switches.computeIfAbsent(me.userid, k -> new LinkedHashMap<>()).put(r.s("type"), (int) r.n("value"));
		return ack(me.id);
	}
}
