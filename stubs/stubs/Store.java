/*
 * Stand-in for the task-report server, written from the app's callers (not the real server):
 * the in-memory state of stubs.TaskServer, loaded from seed.json beside this file.
 */
package stubs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Users are referred to by their short id ("zhangsan") everywhere in the state; files by their
 * path under /taskreport/files/. Public fields, so tests can read and change them.
 */
@JsonIgnoreProperties({"about"})
public class Store {

	public static class User {
		public int id;
		public String userid, password, username, pinyin, email, dept, icon;
	}

	public static class Dept {
		public String id, name, parent = "";
	}

	public static class Doc {
		public String doc_name, file;
	}

	public static class Comment {
		public int id, type;
		public String author, content = "", replyuserid = "", replyusername = "";
		public long inserttime;
	}

	public static class Team {
		public int id, parentId, state = 1;
		public String name, target = "", logo = "";
		public long startTime, endTime;
		public List<String> managers = new ArrayList<>(), partners = new ArrayList<>(), ccs = new ArrayList<>();
		public List<Doc> docs = new ArrayList<>();
	}

	public static class Task {
		public int id, teamId, state = 1, progress;
		public String name, desc = "", author;
		public long starttime, endtime, working_hours;
		public List<String> partners = new ArrayList<>();
		public List<Doc> docs = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}

	public static class Report {
		public int id, teamId, taskId, type = 1, progress, important;
		public String author, content = "", location = "";
		public long createtime, updateTime, working_hours;
		public List<String> ccUsers = new ArrayList<>(), images = new ArrayList<>();
		public List<Doc> docs = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}

	public static class Message {
		public int id, f_id, fk_teamid, fk_taskid, fk_workreportid, is_read, shown;
		public String owner, type, content = "", url = "", msg_title = "", msg_img = "";
		public long insert_time, read_time;
	}

	public static class Version {
		public String id, versionNo, file, updateNote = "";
	}

	public String domain;
	public int nextId;
	public List<User> users = new ArrayList<>();
	public List<Dept> depts = new ArrayList<>();
	public List<Team> teams = new ArrayList<>();
	public List<Task> tasks = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	/** user → switch name (team, task, report, comment) → 0/1; a missing one is 1. */
	public Map<String, Map<String, Integer>> switches = new HashMap<>();
	/** user → followed team ids. */
	public Map<String, List<Integer>> follows = new HashMap<>();
	/** user → team ids whose report messages are turned off. */
	public Map<String, List<Integer>> reportMsgOff = new HashMap<>();
	public Version version;
	/** Seed files: path → a colour "#rrggbb" for a .png, otherwise the file's text. */
	public Map<String, String> files = new HashMap<>();

	/** Served files: path → bytes (seed files and uploads). */
	@JsonIgnore
	public Map<String, byte[]> fileData = new HashMap<>();
	/** Issued tokens → short user id. */
	@JsonIgnore
	public Map<String, String> tokens = new HashMap<>();

	private static final Pattern TIME = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
	private static final Pattern STEP = Pattern.compile("([+-]\\d+)([dhm])");

	/**
	 * A fresh state from seed.json. A text value "now", "now-2d", "now+3h-30m" becomes that
	 * moment in milliseconds, so the seed stays recent.
	 */
	public static Store seed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode tree = mapper.readTree(in);
			resolveTimes(tree, System.currentTimeMillis());
			Store store = mapper.treeToValue(tree, Store.class);
			for (Map.Entry<String, String> f : store.files.entrySet()) {
				store.fileData.put(f.getKey(), f.getKey().endsWith(".png") ? png(f.getValue())
						: f.getValue().getBytes(StandardCharsets.UTF_8));
			}
			return store;
		} catch (IOException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	private static void resolveTimes(JsonNode node, long now) {
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
			Map.Entry<String, JsonNode> e = it.next();
			Matcher m = TIME.matcher(e.getValue().asText());
			if (e.getValue().isTextual() && m.matches()) {
				long t = now;
				for (Matcher s = STEP.matcher(m.group(1)); s.find(); ) {
					long unit = "d".equals(s.group(2)) ? 86400000L : "h".equals(s.group(2)) ? 3600000L : 60000L;
					t += Long.parseLong(s.group(1)) * unit;
				}
				((ObjectNode) node).set(e.getKey(), LongNode.valueOf(t));
			} else {
				resolveTimes(e.getValue(), now);
			}
		}
		if (node instanceof ArrayNode) {
			for (JsonNode child : node) {
				resolveTimes(child, now);
			}
		}
	}

	private static byte[] png(String colour) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The user of a short id, a full id "name@domain" or a numeric db id; null if none. */
	public User user(String anyId) {
		if (anyId == null) {
			return null;
		}
		String id = anyId.contains("@") ? anyId.substring(0, anyId.indexOf('@')) : anyId.trim();
		for (User u : users) {
			if (u.userid.equals(id) || String.valueOf(u.id).equals(id)) {
				return u;
			}
		}
		return null;
	}

	public Dept dept(String id) {
		return depts.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
	}

	public Team team(long id) {
		return teams.stream().filter(t -> t.id == id).findFirst().orElse(null);
	}

	public Task task(long id) {
		return tasks.stream().filter(t -> t.id == id).findFirst().orElse(null);
	}

	public Report report(long id) {
		return reports.stream().filter(r -> r.id == id).findFirst().orElse(null);
	}

	/** 1 manager, 2 partner, 3 cc, 0 none. */
	public int role(Team t, String user) {
		return t.managers.contains(user) ? 1 : t.partners.contains(user) ? 2 : t.ccs.contains(user) ? 3 : 0;
	}

	/** The department's path of names, e.g. "研发部/移动组". */
	public String fullName(Dept d) {
		Dept parent = dept(d.parent);
		return parent == null ? d.name : fullName(parent) + "/" + d.name;
	}

	/** True if d is ancestor or d itself. */
	public boolean within(Dept d, Dept ancestor) {
		return d != null && (d == ancestor || within(dept(d.parent), ancestor));
	}

	public int newId() {
		return nextId++;
	}

	public boolean follows(String user, int teamId) {
		return follows.getOrDefault(user, List.of()).contains(teamId);
	}

	public int switchOf(String user, String name) {
		return switches.getOrDefault(user, Map.of()).getOrDefault(name, 1);
	}

	/** Stores an uploaded file under dir and returns its path. */
	public String saveFile(String dir, String fileName, byte[] bytes) {
		String path = dir + "/" + newId() + "-" + Objects.requireNonNullElse(fileName, "file").replaceAll("[^A-Za-z0-9._-]", "_");
		fileData.put(path, bytes);
		return path;
	}
}
