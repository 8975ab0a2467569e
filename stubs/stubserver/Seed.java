package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stand-in server's data, read from the seed file (stubs/seed.xml): users, tracks, groups and
 * comments, who follows whom, favourites, and which user is the account that signs in.
 */
class Seed {

	static class User {
		String id, username, fullName, city, country, website, myspace, discogs, description;
		boolean online;
		List<String> follows, favorites;
		Set<String> played;
	}

	static class Track {
		String id, userId, title, genre, createdAt, sharing, secretToken, format, license, purchaseUrl, description;
		int duration, playbacks, downloads;
		boolean downloadable;
	}

	static class Group {
		String id, name, creatorId, createdAt, description;
		List<String> members, contributors, tracks;
	}

	static class Comment {
		String id, trackId, userId, timestamp, createdAt, body;
	}

	String accountId, consumerKey, consumerSecret;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Track> tracks = new LinkedHashMap<String, Track>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final List<Comment> comments = new ArrayList<Comment>();

	static Seed read(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		Seed seed = new Seed();
		seed.accountId = root.getAttribute("account");
		seed.consumerKey = root.getAttribute("consumer-key");
		seed.consumerSecret = root.getAttribute("consumer-secret");
		for (Element e : elements(root, "user")) {
			User u = new User();
			u.id = e.getAttribute("id");
			u.username = e.getAttribute("username");
			u.fullName = e.getAttribute("full-name");
			u.city = e.getAttribute("city");
			u.country = e.getAttribute("country");
			u.website = e.getAttribute("website");
			u.myspace = e.getAttribute("myspace-name");
			u.discogs = e.getAttribute("discogs-name");
			u.online = Boolean.parseBoolean(e.getAttribute("online"));
			u.description = e.getTextContent().trim();
			u.follows = ids(e.getAttribute("follows"));
			u.favorites = ids(e.getAttribute("favorites"));
			u.played = new LinkedHashSet<String>(ids(e.getAttribute("played")));
			seed.users.put(u.id, u);
		}
		for (Element e : elements(root, "track")) {
			Track t = new Track();
			t.id = e.getAttribute("id");
			t.userId = e.getAttribute("user");
			t.title = e.getAttribute("title");
			t.genre = e.getAttribute("genre");
			t.createdAt = e.getAttribute("created-at");
			t.sharing = e.getAttribute("sharing");
			t.secretToken = e.getAttribute("secret-token");
			t.format = e.getAttribute("format");
			t.license = e.getAttribute("license");
			t.purchaseUrl = e.getAttribute("purchase-url");
			t.description = e.getTextContent().trim();
			t.duration = Integer.parseInt(e.getAttribute("duration"));
			t.playbacks = Integer.parseInt(e.getAttribute("playbacks"));
			t.downloads = Integer.parseInt(e.getAttribute("downloads"));
			t.downloadable = Boolean.parseBoolean(e.getAttribute("downloadable"));
			seed.tracks.put(t.id, t);
		}
		for (Element e : elements(root, "group")) {
			Group g = new Group();
			g.id = e.getAttribute("id");
			g.name = e.getAttribute("name");
			g.creatorId = e.getAttribute("creator");
			g.createdAt = e.getAttribute("created-at");
			g.description = e.getTextContent().trim();
			g.members = ids(e.getAttribute("members"));
			g.contributors = ids(e.getAttribute("contributors"));
			g.tracks = ids(e.getAttribute("tracks"));
			seed.groups.put(g.id, g);
		}
		for (Element e : elements(root, "comment")) {
			Comment c = new Comment();
			c.id = Integer.toString(seed.comments.size() + 1);
			c.trackId = e.getAttribute("track");
			c.userId = e.getAttribute("user");
			c.timestamp = e.getAttribute("timestamp");
			c.createdAt = e.getAttribute("created-at");
			c.body = e.getTextContent().trim();
			seed.comments.add(c);
		}
		return seed;
	}

	User account() {
		return users.get(accountId);
	}

	/** The users that follow the given one. */
	List<User> followers(User user) {
		List<User> result = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.follows.contains(user.id)) {
				result.add(u);
			}
		}
		return result;
	}

	/** The user's tracks, the private ones only when the asker is that user. */
	List<Track> tracksBy(User user, User asker) {
		List<Track> result = new ArrayList<Track>();
		for (Track t : tracks.values()) {
			if (t.userId.equals(user.id) && (isPublic(t) || user == asker)) {
				result.add(t);
			}
		}
		return result;
	}

	List<Comment> commentsOn(Track track) {
		List<Comment> result = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.trackId.equals(track.id)) {
				result.add(c);
			}
		}
		return result;
	}

	int favoritings(Track track) {
		int count = 0;
		for (User u : users.values()) {
			if (u.favorites.contains(track.id)) {
				count++;
			}
		}
		return count;
	}

	/** The genres of a user's public tracks, the Echo Nest stand-in's measure of likeness. */
	Set<String> genresOf(User user) {
		Set<String> genres = new LinkedHashSet<String>();
		for (Track t : tracksBy(user, null)) {
			genres.add(t.genre.toLowerCase());
		}
		return genres;
	}

	static boolean isPublic(Track track) {
		return !"private".equals(track.sharing);
	}

	<T> List<T> lookup(Map<String, T> map, List<String> ids) {
		List<T> result = new ArrayList<T>();
		for (String id : ids) {
			if (map.containsKey(id)) {
				result.add(map.get(id));
			}
		}
		return result;
	}

	private static List<String> ids(String list) {
		List<String> result = new ArrayList<String>();
		for (String id : list.trim().split("\\s+")) {
			if (id.length() != 0) {
				result.add(id);
			}
		}
		return result;
	}

	private static List<Element> elements(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		Element[] result = new Element[nodes.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Element) nodes.item(i);
		}
		return Arrays.asList(result);
	}
}
