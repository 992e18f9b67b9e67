// Stand-in for the app's server (stub server): the catalogue read from catalogue.txt beside this file.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The fixed data: categories, albums with episodes, series, topics, banners, the ad, hot keys, VIP kinds. */
final class Catalogue {
    record Category(int id, String name) { }
    record Episode(int id, int albumId, String title, int seconds) { }
    record Series(int id, String name, List<Integer> albumIds) { }
    record Topic(int id, String title, String description, List<Integer> albumIds) { }
    record Ad(int type, int urlId, String name, String hrefUrl, String image) { }
    record Vip(int id, String name, String money, String description) { }

    /** An album ("store"); plays grows with play records. */
    static final class Album {
        final int id, categoryId, isFree;
        final String title, author, money, description;
        final List<Episode> episodes = new ArrayList<>();
        int plays;

        Album(String[] f) {
            id = Integer.parseInt(f[1]);
            categoryId = Integer.parseInt(f[2]);
            title = f[3];
            author = f[4];
            isFree = Integer.parseInt(f[5]);
            money = f[6];
            plays = Integer.parseInt(f[7]);
            description = f[8];
        }
    }

    final List<Category> categories = new ArrayList<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Integer, Series> series = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final List<String> pictures = new ArrayList<>();
    final List<String> hotKeys = new ArrayList<>();
    final Map<Integer, Vip> vips = new LinkedHashMap<>();
    Ad ad;
    String welcomeTitle = "欢迎", welcomeContent = "";

    /** Reads catalogue.txt: one record a line, fields split by '|', '#' starts a comment line. */
    static Catalogue load() {
        Catalogue c = new Catalogue();
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.txt")) {
            if (in == null) throw new IllegalStateException("stubserver/catalogue.txt is not on the class path");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                c.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "category" -> categories.add(new Category(Integer.parseInt(f[1]), f[2]));
            case "album" -> albums.put(Integer.parseInt(f[1]), new Album(f));
            case "episode" -> {
                Episode e = new Episode(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4]));
                albums.get(e.albumId()).episodes.add(e);
            }
            case "series" -> series.put(Integer.parseInt(f[1]), new Series(Integer.parseInt(f[1]), f[2], ids(f[3])));
            case "topic" -> topics.put(Integer.parseInt(f[1]), new Topic(Integer.parseInt(f[1]), f[2], f[3], ids(f[4])));
            case "picture" -> pictures.add(f[1]);
            case "ad" -> ad = new Ad(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5]);
            case "hot" -> hotKeys.add(f[1]);
            case "vip" -> vips.put(Integer.parseInt(f[1]), new Vip(Integer.parseInt(f[1]), f[2], f[3], f[4]));
            case "welcome" -> {
                welcomeTitle = f[1];
                welcomeContent = f[2];
            }
            default -> throw new IllegalStateException("unknown catalogue record: " + f[0]);
        }
    }

    private static List<Integer> ids(String s) {
        List<Integer> list = new ArrayList<>();
        for (String p : s.split(",")) {
            if (!p.isBlank()) list.add(Integer.parseInt(p.trim()));
        }
        return list;
    }

    /** Albums for a list of ids, skipping unknown ones. */
    List<Album> albums(List<Integer> ids) {
        List<Album> list = new ArrayList<>();
        for (Integer id : ids) {
            if (albums.containsKey(id)) list.add(albums.get(id));
        }
        return list;
    }

    /** The episode with this id, or null. */
    Episode episode(int id) {
        for (Album a : albums.values()) {
            for (Episode e : a.episodes) {
                if (e.id() == id) return e;
            }
        }
        return null;
    }
}
