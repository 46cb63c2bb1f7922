/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State shared by all areas: the user accounts, the uploaded files and the catalogue data.
 * Each area keeps the rest of its state itself.
 */
public class Store {

    /** One account. */
    public static class User {
        public final int id;
        public final String mobile;
        public String password;
        public String secrettoken;
        public String name;
        public String icon = "";
        public String signature = "";
        public int sex;

        User(int id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.name = mobile;
        }
    }

    /** A cloud album: a catalogue album (ownerId 0) or a user's own. */
    public static class Album {
        public final int id;
        public final int ownerId;
        public String name;
        /** 1 public, 2 private. */
        public int role = 1;
        public List<Integer> labels = new ArrayList<>();
        public String cover = "";
        public String createTime;
        public final List<Photo> photos = new ArrayList<>();

        public Album(int id, int ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    /** A photo in an album; image is the name it is served under. */
    public static class Photo {
        public final int id;
        public final int albumId;
        public final String image;

        public Photo(int id, int albumId, String image) {
            this.id = id;
            this.albumId = albumId;
            this.image = image;
        }
    }

    /** A comment or a like by a user on a photo; read is whether the photo's owner has seen it. */
    public static class Reaction {
        public final int id;
        public final int userId;
        public final int albumId;
        public final int imageId;
        public final String content;
        public final String createTime;
        public boolean read;

        public Reaction(int id, int userId, int albumId, int imageId, String content, String createTime) {
            this.id = id;
            this.userId = userId;
            this.albumId = albumId;
            this.imageId = imageId;
            this.content = content;
            this.createTime = createTime;
        }
    }

    /** Albums by id, users' and the catalogue's, with their photos. Lock the store to use them. */
    public final Map<Integer, Album> albums = new LinkedHashMap<>();
    /** Comments and likes on photos, oldest first. Lock the store to use them. */
    public final List<Reaction> comments = new ArrayList<>();
    public final List<Reaction> likes = new ArrayList<>();

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> byMobile = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private final Path uploads;
    private final Path data;

    Store(Path uploads, Path data) throws IOException {
        this.uploads = uploads;
        this.data = data;
        Files.createDirectories(uploads);
    }

    /** The time now as the app shows it: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The photo with this id, or null. Lock the store to call it. */
    public Photo photo(int imageId) {
        for (Album a : albums.values()) {
            for (Photo p : a.photos) {
                if (p.id == imageId) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A new id, unique over the run. */
    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User userByMobile(String mobile) {
        return byMobile.get(mobile);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized Collection<User> users() {
        return users.values();
    }

    /** Creates an account; null when the phone is taken. */
    public synchronized User createUser(String mobile, String password) {
        if (byMobile.containsKey(mobile)) {
            return null;
        }
        User u = new User(nextId(), mobile, password);
        users.put(u.id, u);
        byMobile.put(mobile, u);
        newToken(u);
        return u;
    }

    /** Gives the user a new secrettoken and returns it. */
    public synchronized String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        u.secrettoken = sb.toString();
        return u.secrettoken;
    }

    /** The user with this id and token, or null. */
    public synchronized User authenticate(int id, String token) {
        User u = users.get(id);
        return u != null && token != null && token.equals(u.secrettoken) ? u : null;
    }

    /** Stores an uploaded file and returns the name it is served under. */
    public String saveUpload(String originalName, byte[] bytes) throws IOException {
        String ext = originalName != null && originalName.contains(".")
                ? originalName.substring(originalName.lastIndexOf('.')) : ".jpg";
        String name = "u" + nextId() + ext;
        Files.write(uploads.resolve(name), bytes);
        return name;
    }

    /** An uploaded file or a catalogue image by name, or null. */
    public Path image(String name) {
        if (name.contains("..") || name.contains("/")) {
            return null;
        }
        Path p = uploads.resolve(name);
        if (Files.isRegularFile(p)) {
            return p;
        }
        p = data.resolve("images").resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }

    /** A catalogue file from the data folder, parsed. */
    public JsonElement data(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(file), StandardCharsets.UTF_8));
    }
}
