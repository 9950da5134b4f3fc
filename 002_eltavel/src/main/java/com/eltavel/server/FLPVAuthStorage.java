/*
 * Handles server-side password login: a credentials map persisted as JSON and looked up by
 * trimmed, lowercased username, plus a concurrent set of UUIDs marked authenticated. init must run
 * first, since save does nothing until it sets the file path. handlePlayerJoin either marks a
 * player unauthenticated and reports whether the name is registered, or authenticates at once;
 * handleAuthRequest then registers or checks the password, restores a game mode saved in
 * FLPVServerEvents.preAuthGameModes and triggers a user data sync.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.loading.FMLPaths;

public final class FLPVAuthStorage {

    // Username -> PasswordHash
    private static final Map<String, String> credentials = new ConcurrentHashMap<>();
    
    // UUIDs of authenticated players
    private static final java.util.Set<java.util.UUID> authenticatedPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String PBKDF2_PREFIX = "pbkdf2$";
    /**
     * Each stored hash records its own count, so changing this affects only new hashes; older ones
     * still verify with the count they carry.
     */
    private static final int PBKDF2_ITERATIONS = 120000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Path credentialsFile;
    /**
     * Set only after a complete load; save refuses to write while false, so a failed read never
     * overwrites the file with a partial map.
     */
    private static boolean loaded = false;

    public static synchronized void init() {
        try {
            // A missing credentials file leaves the map empty and still counts as loaded.
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            credentialsFile = configDir.resolve("auth_credentials.json");
            if (Files.exists(credentialsFile)) {
                try (Reader reader = Files.newBufferedReader(credentialsFile, StandardCharsets.UTF_8)) {
                    Map<String, String> loadedMap = GSON.fromJson(reader, new TypeToken<Map<String, String>>(){}.getType());
                    // Gson gives null for an empty file, which is treated as no entries.
                    if (loadedMap != null) {
                        credentials.putAll(loadedMap);
                    }
                }
            }
            loaded = true;
        } catch (Exception e) {
            // Any failure, malformed JSON included, leaves loaded false so later saves are
            // skipped.
            FLPV.LOGGER.error("Failed to load FLPV auth credentials", e);
            loaded = false;
        }
    }

    public static synchronized void save() {
        if (credentialsFile == null) {
            return;
        }
        if (!loaded) {
            FLPV.LOGGER.warn("Skipped saving auth credentials because loading failed or was not initialized. This prevents database corruption!");
            return;
        }
        
        // The whole map goes to a sibling temp file first; if anything fails, the temp file is
        // removed and the old file stays.
        Path tempFile = credentialsFile.getParent().resolve("auth_credentials.json.tmp");
        try {
            try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                GSON.toJson(credentials, writer);
            }
            // Atomic replace to prevent corruption if crash during write
            Files.move(tempFile, credentialsFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to save FLPV auth credentials", e);
            try {
                Files.deleteIfExists(tempFile);
            } catch (Exception ignored) { }
        }
    }

    public static synchronized boolean isRegistered(String username) {
        if (username == null) return false;
        // Keys are trimmed and lowercased, so " Name " and "name" refer to one account.
        return credentials.containsKey(username.trim().toLowerCase());
    }

    public static synchronized boolean checkPassword(String username, String password) {
        if (username == null || password == null) return false;
        String key = username.trim().toLowerCase();
        String storedHash = credentials.get(key);
        if (storedHash == null) return false;
        if (!verifyPassword(password, storedHash)) return false;
        // A hash without the pbkdf2$ prefix is the legacy unsalted SHA-256 hex form; once it
        // verifies, it is replaced by a fresh PBKDF2 hash and saved, so each account moves to the
        // new form on its next correct login.
        if (!storedHash.startsWith(PBKDF2_PREFIX)) {
            credentials.put(key, hashPassword(password));
            save();
        }
        return true;
    }

    public static synchronized void register(String username, String password) {
        if (username == null || password == null) return;
        credentials.put(username.trim().toLowerCase(), hashPassword(password));
        save();
    }

    public static boolean isAuthenticated(java.util.UUID uuid) {
        // Not synchronized; these calls rely on the concurrent key set alone.
        return authenticatedPlayers.contains(uuid);
    }

    public static void setAuthenticated(java.util.UUID uuid, boolean auth) {
        if (auth) {
            authenticatedPlayers.add(uuid);
        } else {
            authenticatedPlayers.remove(uuid);
        }
    }

    public static synchronized void handlePlayerJoin(net.minecraft.server.level.ServerPlayer player) {
        // If the first check gives null or the second gives true, the player must send a password;
        // otherwise the player is authenticated immediately.
        if (player.m_20194_() == null || player.m_20194_().m_6982_()) {
            setAuthenticated(player.m_20148_(), false);
            // The status packet carries whether the name already has stored credentials.
            boolean registered = isRegistered(player.m_36316_().getName());
            com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), 
                new com.eltavel.network.FLPVAuthStatusPacket(registered));
        } else {
            setAuthenticated(player.m_20148_(), true);
            com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), 
                new com.eltavel.network.FLPVAuthResponsePacket(true, "Успешный вход!"));
        }
    }

    public static void handlePlayerLeave(java.util.UUID uuid) {
        // Removing the UUID on leave means each rejoin starts again from handlePlayerJoin.
        setAuthenticated(uuid, false);
    }

    public static synchronized void handleAuthRequest(net.minecraft.server.level.ServerPlayer player, String password) {
        String username = player.m_36316_().getName();
        boolean registered = isRegistered(username);
        
        if (registered) {
            if (checkPassword(username, password)) {
                setAuthenticated(player.m_20148_(), true);
                // The saved mode is removed whatever happens next; the mode is changed only when
                // the permission check passes or the saved mode was CREATIVE, falling back to
                // SURVIVAL when none was saved.
                GameType originalMode = FLPVServerEvents.preAuthGameModes.remove(player.m_20148_());
                if (player.m_20310_(2) || originalMode == GameType.CREATIVE) {
                    player.m_143403_(originalMode != null ? originalMode : GameType.SURVIVAL);
                }
                
                com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), 
                    new com.eltavel.network.FLPVAuthResponsePacket(true, "Успешный вход!"));
                FLPV.LOGGER.info("Player {} successfully logged in.", username);
                
                com.eltavel.server.FLPVUserDataManager.triggerSync(player);
            } else {
                // A wrong password leaves the player unauthenticated and keeps the saved game mode
                // for a later attempt.
                com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), 
                    new com.eltavel.network.FLPVAuthResponsePacket(false, "Неверный пароль!"));
            }
        } else {
            // An unknown name is registered with the password just sent, then treated like a
            // successful login.
            register(username, password);
            setAuthenticated(player.m_20148_(), true);

            GameType originalMode = FLPVServerEvents.preAuthGameModes.remove(player.m_20148_());
            if (player.m_20310_(2) || originalMode == GameType.CREATIVE) {
                player.m_143403_(originalMode != null ? originalMode : GameType.SURVIVAL);
            }

            com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), 
                new com.eltavel.network.FLPVAuthResponsePacket(true, "Регистрация успешна!"));
            FLPV.LOGGER.info("Player {} successfully registered and logged in.", username);
            
            com.eltavel.server.FLPVUserDataManager.triggerSync(player);
        }
    }

    private static String hashPassword(String password) {
        // Result looks like pbkdf2$120000$ followed by 24 Base64 characters for the 16-byte salt,
        // a $, and 44 for the 32-byte key; Base64 uses no $, so verifyPassword can split on it.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        byte[] derived = pbkdf2(password, salt, PBKDF2_ITERATIONS);
        return PBKDF2_PREFIX + PBKDF2_ITERATIONS + "$"
                + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(derived);
    }

    private static boolean verifyPassword(String password, String stored) {
        if (stored.startsWith(PBKDF2_PREFIX)) {
            // A well-formed entry splits into exactly four parts: prefix word, count, salt and
            // key.
            String[] parts = stored.split("\\$");
            if (parts.length != 4) return false;
            try {
                int iterations = Integer.parseInt(parts[1]);
                byte[] salt = Base64.getDecoder().decode(parts[2]);
                byte[] expected = Base64.getDecoder().decode(parts[3]);
                return MessageDigest.isEqual(expected, pbkdf2(password, salt, iterations));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        // Legacy entries are compared as hex text against an unsalted SHA-256 of the password.
        return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                hash(password).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } finally {
            // The spec's copy of the password characters is cleared whether or not derivation
            // succeeded.
            spec.clearPassword();
        }
    }

    private static String hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Single-digit values are padded so each byte gives two characters: 0x0a yields
                // "a", stored as "0a", making every digest 64 characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
