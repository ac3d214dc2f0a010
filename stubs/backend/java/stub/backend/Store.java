// Stand-in for the app server's database, which cannot be had here: users, sessions and the
// settings and lists the endpoints serve, all in memory. One Store is shared by every route and by
// the socket server; the servers hold its lock while they handle a request.
package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    public static final class City {
        public final long iCityId;
        public final String vCityName;

        City(long id, String name) {
            this.iCityId = id;
            this.vCityName = name;
        }
    }

    public static final class Country {
        public final long iCountryId;
        public final String vCountryName;
        public final String vISDCode;
        public final transient List<City> cities = new ArrayList<>();

        Country(long id, String name, String isd, Object... cities) {
            this.iCountryId = id;
            this.vCountryName = name;
            this.vISDCode = isd;
            for (int i = 0; i < cities.length; i += 2) this.cities.add(new City((Integer) cities[i], (String) cities[i + 1]));
        }
    }

    public static final class ContentPage {
        public final String vPageName;
        public final String txContent;

        ContentPage(String name, String html) {
            this.vPageName = name;
            this.txContent = html;
        }
    }

    public static final class ContactMessage {
        public final long iUserId;
        public final String vName, vEmailId, vTitle, txMessage;

        ContactMessage(long userId, String name, String email, String title, String message) {
            this.iUserId = userId;
            this.vName = name;
            this.vEmailId = email;
            this.vTitle = title;
            this.txMessage = message;
        }
    }

    /** Vehicle types by iVehicleTypeId: English and Russian name. */
    public static final Map<Integer, String[]> VEHICLE_TYPES = Map.of(
            1, new String[]{"Car", "Легковой автомобиль"},
            2, new String[]{"Motorcycle", "Мотоцикл"},
            3, new String[]{"Truck", "Грузовик"},
            4, new String[]{"Bus", "Автобус"});

    private final SecureRandom random = new SecureRandom();
    private final Outbox outbox = new Outbox();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<Country> countries = List.of(
            new Country(1, "Russia", "+7", 101, "Moscow", 102, "Saint Petersburg", 103, "Kazan", 104, "Novosibirsk"),
            new Country(2, "Belarus", "+375", 201, "Minsk", 202, "Brest", 203, "Gomel"),
            new Country(3, "Germany", "+49", 301, "Berlin", 302, "Munich", 303, "Hamburg"),
            new Country(4, "United Kingdom", "+44", 401, "London", 402, "Manchester"),
            new Country(5, "United States", "+1", 501, "New York", 502, "Los Angeles", 503, "Chicago"));
    private final Map<String, ContentPage> contentPages = new HashMap<>();
    private final List<ContactMessage> contactMessages = new ArrayList<>();
    /** Ads, businesses and offers (market area). */
    private final Market market = new Market();
    private long nextUserId = 1;
    private String latestVersion = "1.0(1)";
    private boolean mandatoryUpdate;
    private final ChatData chat = new ChatData();   // chat: mutes, chat pushes, notification lists
    // garages, friend requests and buddies, ratings, profile photos and videos (for every screen that shows them)
    private final ProfileData profileData = new ProfileData();

    public Store() {
        contentPages.put("terms", new ContentPage("Terms and Conditions",
                "<h3>Terms and Conditions</h3><p>By using the app you agree to share the road safely and to post only what you may share.</p>"));
        contentPages.put("privacy-policy", new ContentPage("Privacy Policy",
                "<h3>Privacy Policy</h3><p>We keep your profile and your last position only to show them to the people you choose.</p>"));
        contentPages.put("help", new ContentPage("Help",
                "<h3>Help</h3><p>Proximity is the distance in km within which you see other drivers and they see you.</p>"));
    }

    public Outbox outbox() {
        return outbox;
    }

    /** Mutes, chat pushes and notification lists (area chat). */
    public ChatData chat() {
        return chat;
    }

    public Market market() {
        return market;
    }

    public ProfileData profileData() {
        return profileData;
    }

    // ---- users and sessions

    /** A new, empty user with the next id (not registered, not verified). */
    public synchronized User addUser() {
        User user = new User(nextUserId++);
        users.put(user.iUserId, user);
        return user;
    }

    /** A registered and verified user that can sign in with this e-mail and password (for tests), with a
     *  gender, city and country as the app's sign-up sends them (gender 3: neither male nor
     *  female); the app's profile page resends them from the sign-in answer (tiGender!!). */
    public synchronized User createUser(String name, String email, String password) {
        User user = addUser();
        user.vName = name;
        user.vEmailId = email;
        user.password = password;
        user.tiGender = 3;
        user.vCity = "Moscow";
        user.vCountry = "Russia";
        user.registered = true;
        user.verified = true;
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userById(long id) {
        return users.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.vEmailId != null && user.vEmailId.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.vMobileNumber != null && user.vMobileNumber.equals(mobile)) return user;
        }
        return null;
    }

    /** The user of an access token, or null for an unknown one. */
    public synchronized User userByToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    /** Starts a session and returns its access token (the app's "Bearer" token). */
    public synchronized String newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.iUserId);
        return token;
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** Gives the user a new 4-digit verification code and sends it by e-mail or SMS. */
    public synchronized String sendVerificationCode(User user, boolean bySms) {
        user.otp = String.valueOf(1000 + random.nextInt(9000));
        user.tiIsMobile = bySms ? 1 : 0;
        outbox.send(bySms ? user.phone() : user.vEmailId, user.otp, "Your Jallavia verification code is " + user.otp);
        return user.otp;
    }

    /** Sets a new random password and mails it to the user. */
    public synchronized String resetPassword(User user) {
        String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) password.append(letters.charAt(random.nextInt(letters.length())));
        user.password = password.toString();
        outbox.send(user.vEmailId, user.password, "Your Jallavia password has been reset. Your new password is " + user.password);
        return user.password;
    }

    // ---- settings and lists

    /** The latest app version as "name(code)", e.g. "1.2(5)". */
    public synchronized String latestVersion() {
        return latestVersion;
    }

    public synchronized void setLatestVersion(String nameAndCode) {
        latestVersion = nameAndCode;
    }

    public synchronized boolean mandatoryUpdate() {
        return mandatoryUpdate;
    }

    public synchronized void setMandatoryUpdate(boolean mandatory) {
        mandatoryUpdate = mandatory;
    }

    public List<Country> countries() {
        return countries;
    }

    public synchronized ContentPage contentPage(String slug) {
        return contentPages.get(slug);
    }

    public synchronized void putContentPage(String slug, String name, String html) {
        contentPages.put(slug, new ContentPage(name, html));
    }

    public synchronized void addContactMessage(ContactMessage message) {
        contactMessages.add(message);
    }

    public synchronized List<ContactMessage> contactMessages() {
        return new ArrayList<>(contactMessages);
    }

    // ---- social: posts, comments, groups

    private final SocialData social = new SocialData();

    public SocialData social() {
        return social;
    }

    // ---- the main screen's tables (subscriptions, invitations, the location switch)

    private final HomeData home = new HomeData();

    public HomeData home() {
        return home;
    }
}
