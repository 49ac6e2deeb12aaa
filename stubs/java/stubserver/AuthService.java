// Part of the stand-in for the maker's servers (see StubServer): the endpoints of accounts.
// Users and their social bindings live in memory. Every request is a POST of a protobuf message
// (com.zenratra.auth.r.Auth) with an X-AppKey header; answers are protobuf messages.
package stubserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.auth.r.Auth;

import java.util.HashMap;
import java.util.Map;

class AuthService {
    private static final String BASE = "/auth/v1/";
    private static final Object lock = new Object();
    private static final Map<String, User> users = new HashMap<>();
    /** "type account" -> user id. */
    private static final Map<String, String> bindings = new HashMap<>();
    private static long nextId = 10000001L;

    private static class User {
        final String id;
        String name = "";
        String icon = "";
        String country = "";

        User(String id) {
            this.id = id;
        }

        Auth.AuthUserInfo info() {
            return Auth.AuthUserInfo.newBuilder().setUserId(id).setUserName(name)
                    .setUserIcon(icon).setCountryCode(country).build();
        }
    }

    static void register(HttpServer server) {
        StubServer.route(server, "auth register", BASE + "register", lock, AuthService::register);
        StubServer.route(server, "auth login", BASE + "login", lock, AuthService::login);
        StubServer.route(server, "auth social", BASE + "social", lock, AuthService::social);
        StubServer.route(server, "auth bind", BASE + "bind", lock, AuthService::bind);
        StubServer.route(server, "auth unbind", BASE + "unbind", lock, AuthService::unbind);
        StubServer.route(server, "auth update", BASE + "update", lock, AuthService::update);
        StubServer.route(server, "auth fetch", BASE + "fetch", lock, AuthService::fetch);
    }

    private static User newUser(String country) {
        User user = new User(String.valueOf(nextId++));
        user.country = country;
        users.put(user.id, user);
        return user;
    }

    private static User known(String userId) throws StubServer.Refused {
        User user = users.get(userId);
        if (user == null) {
            throw new StubServer.Refused(404, "unknown user " + userId);
        }
        return user;
    }

    private static byte[] register(byte[] body) throws InvalidProtocolBufferException {
        Auth.AuthRegRequest request = Auth.AuthRegRequest.parseFrom(body);
        User user = newUser(request.getCountryCode());
        StubServer.log("auth register " + request.getBundleId() + " -> user " + user.id);
        return Auth.AuthRegResponse.newBuilder().setUserId(user.id).build().toByteArray();
    }

    private static byte[] login(byte[] body) throws InvalidProtocolBufferException, StubServer.Refused {
        Auth.AuthLoginRequest request = Auth.AuthLoginRequest.parseFrom(body);
        User user = known(request.getUserId());
        StubServer.log("auth login user " + user.id);
        return user.info().toByteArray();
    }

    /**
     * The user bound to (type, account); when there is none, the account is bound to the requesting
     * user if that user exists and has no account of this type, and otherwise to a new user.
     */
    private static byte[] social(byte[] body) throws InvalidProtocolBufferException {
        Auth.AuthSocialRequest request = Auth.AuthSocialRequest.parseFrom(body);
        String key = request.getSocialType() + " " + request.getSocialAccount();
        User user = users.get(bindings.get(key));
        String how = "found";
        if (user == null) {
            user = users.get(request.getUserId());
            how = "bound to the requesting user";
            if (user == null || boundAccount(user.id, request.getSocialType()) != null) {
                user = newUser(request.getCountryCode());
                how = "new";
            }
            bindings.put(key, user.id);
        }
        StubServer.log("auth social " + key + " -> user " + user.id + " (" + how + ")");
        return user.info().toByteArray();
    }

    private static String boundAccount(String userId, String type) {
        for (Map.Entry<String, String> binding : bindings.entrySet()) {
            if (binding.getValue().equals(userId) && binding.getKey().startsWith(type + " ")) {
                return binding.getKey();
            }
        }
        return null;
    }

    /** Binds the account to the user, replacing the user's account of that type. */
    private static byte[] bind(byte[] body) throws InvalidProtocolBufferException, StubServer.Refused {
        Auth.AuthBindRequest request = Auth.AuthBindRequest.parseFrom(body);
        User user = known(request.getUserId());
        String key = request.getSocialType() + " " + request.getSocialAccount();
        String owner = bindings.get(key);
        if (owner != null && !owner.equals(user.id)) {
            throw new StubServer.Refused(409, key + " is bound to another user");
        }
        String old = boundAccount(user.id, request.getSocialType());
        if (old != null) {
            bindings.remove(old);
        }
        bindings.put(key, user.id);
        StubServer.log("auth bind " + key + " -> user " + user.id);
        return new byte[0];
    }

    private static byte[] unbind(byte[] body) throws InvalidProtocolBufferException, StubServer.Refused {
        Auth.AuthSocialLogoutRequest request = Auth.AuthSocialLogoutRequest.parseFrom(body);
        String key = request.getSocialType() + " " + request.getSocialAccount();
        String owner = bindings.remove(key);
        if (owner == null) {
            throw new StubServer.Refused(404, key + " is not bound");
        }
        StubServer.log("auth unbind " + key + " from user " + owner);
        return new byte[0];
    }

    /** Empty fields keep the stored values. */
    private static byte[] update(byte[] body) throws InvalidProtocolBufferException, StubServer.Refused {
        Auth.AuthUpdateRequest request = Auth.AuthUpdateRequest.parseFrom(body);
        User user = known(request.getUserId());
        if (!request.getUserName().isEmpty()) {
            user.name = request.getUserName();
        }
        if (!request.getUserIcon().isEmpty()) {
            user.icon = request.getUserIcon();
        }
        if (!request.getCountryCode().isEmpty()) {
            user.country = request.getCountryCode();
        }
        StubServer.log("auth update user " + user.id);
        return new byte[0];
    }

    /** The known users among the ids asked for; unknown ids are left out. */
    private static byte[] fetch(byte[] body) throws InvalidProtocolBufferException {
        Auth.AuthFetchRequest request = Auth.AuthFetchRequest.parseFrom(body);
        Auth.AuthFetchResponse.Builder response = Auth.AuthFetchResponse.newBuilder();
        for (String userId : request.getUserIdsList()) {
            User user = users.get(userId);
            if (user != null) {
                response.addUserInfos(user.info());
            }
        }
        StubServer.log("auth fetch " + request.getUserIdsList() + " -> " + response.getUserInfosCount() + " users");
        return response.build().toByteArray();
    }
}
