/*
 * Fetches a player's coin balance as JSON over HTTPS from the configured base URL. fetchCoins
 * blocks, and it returns empty when the API is disabled, the name is blank, the base URL fails
 * validation, the status is not 200, the body lacks a true success or a user object with coins, or
 * anything throws. refreshCoinsAsync queues that call on a single worker thread and invokes the
 * callback only when a value came back.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.OptionalInt;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches player balance (coins) from the profile API. */
public final class FLPVProfileApi {
  /**
   * The connect timeout is 5 s, and each request also sets an 8 s overall timeout. No redirect
   * policy is set, so HttpClient's default of not following redirects applies, and a 3xx counts as
   * a non-200 failure.
   */
  private static final HttpClient CLIENT =
      HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

  /**
   * With one thread, requests run one at a time in the order they were submitted. As a daemon
   * thread it does not keep the JVM alive.
   */
  private static final ExecutorService ASYNC =
      Executors.newFixedThreadPool(1, r -> {
        Thread t = new Thread(r, "flpv-profile-api");
        t.setDaemon(true);
        return t;
      });

  private FLPVProfileApi() {}

  private static boolean isAllowedBase(String base) {
    if (base == null || base.isBlank()) return false;
    try {
      URI uri = URI.create(base.replaceAll("/+$", ""));
      return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isBlank();
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public static OptionalInt fetchCoins(String username) {
    if (!FLPVConfig.PROFILE_API_ENABLED.get()) return OptionalInt.empty();
    if (username == null || username.isBlank()) return OptionalInt.empty();
    String base = FLPVConfig.PROFILE_API_BASE.get();
    if (!isAllowedBase(base)) {
      FLPV.LOGGER.warn("Profile API base URL is invalid or not HTTPS: {}", base);
      return OptionalInt.empty();
    }
    try {
      // The name is trimmed and form-encoded, e.g. "a b" becomes "a+b", then appended to base +
      // "/api/user/profile/".
      String encoded = URLEncoder.encode(username.trim(), StandardCharsets.UTF_8);
      URI uri = URI.create(base.replaceAll("/+$", "") + "/api/user/profile/" + encoded);
      HttpRequest request = HttpRequest.newBuilder(uri)
          .timeout(Duration.ofSeconds(8))
          .header("Accept", "application/json")
          .GET()
          .build();
      HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() != 200) {
        FLPV.LOGGER.warn("Profile API HTTP {} for {}", response.statusCode(), username);
        return OptionalInt.empty();
      }
      // The expected shape is {"success":true,"user":{"coins":N}}. A body that is not a JSON
      // object throws, which is caught below.
      JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
      if (!root.has("success") || !root.get("success").getAsBoolean()) {
        return OptionalInt.empty();
      }
      if (!root.has("user") || !root.get("user").isJsonObject()) {
        return OptionalInt.empty();
      }
      JsonObject user = root.getAsJsonObject("user");
      if (!user.has("coins")) return OptionalInt.empty();
      // A negative balance is reported as 0. A non-numeric coins value throws and is caught below.
      return OptionalInt.of(Math.max(0, user.get("coins").getAsInt()));
    } catch (Exception e) {
      FLPV.LOGGER.warn("Failed to fetch profile coins for {}", username, e);
      return OptionalInt.empty();
    }
  }

  /** Async fetch; callback runs on the profile API thread once coins were fetched. */
  public static void refreshCoinsAsync(String username, java.util.function.IntConsumer onCoins) {
    // A null callback, or a null or blank name, queues nothing.
    if (onCoins == null || username == null || username.isBlank()) return;
    ASYNC.execute(() -> {
      OptionalInt coins = fetchCoins(username);
      coins.ifPresent(onCoins::accept);
    });
  }
}
