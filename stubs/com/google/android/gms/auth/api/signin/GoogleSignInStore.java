// Part of the Google Sign-In stand-in: the device's one Google account (derived from a random per-install seed,
// kept in SharedPreferences) and the app's last signed-in account. The ID token is a JWT whose claims follow Google's
// (iss, aud = server client id, sub = account id, email, iat, exp), signed with HS256 under the per-install seed,
// since no Google key is available here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs in with no screen or network: the id, email and token all follow from the stored seed, so
 * repeated sign-ins on one install return the same id, while clearing the app's data yields a
 * different account, unlike a real device account.
 */
public final class GoogleSignInStore {

    private static final String PREFS = "gms_auth_standin";

    private GoogleSignInStore() {
    }

    /** Signs the device's account in for the given options, records it as last signed in and returns it. */
    public static synchronized GoogleSignInAccount signIn(Context context, boolean requestEmail, String serverClientId) {
        SharedPreferences prefs = prefs(context);
        String seed = seed(prefs);
        String id = accountId(seed);
        // The email is built from the seed's first eight hex digits rather than a real address,
        // and the returned account does not hold it; it appears only in the ID token's claims.
        String email = requestEmail ? "user" + seed.substring(0, 8) + "@gmail.com" : null;
        String idToken = serverClientId == null ? null : idToken(seed, id, email, serverClientId);
        prefs.edit()
                .putString("last_id", id)
                .putString("last_id_token", idToken)
                .apply();
        return new GoogleSignInAccount(id, idToken);
    }

    static synchronized GoogleSignInAccount lastSignedIn(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("last_id", null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("last_id_token", null));
    }

    static synchronized void clearLastSignedIn(Context context) {
        prefs(context).edit().remove("last_id").remove("last_id_token").apply();
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String seed(SharedPreferences prefs) {
        String seed = prefs.getString("device_account_seed", null);
        if (seed == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            seed = String.format("%032x", new BigInteger(1, bytes));
            prefs.edit().putString("device_account_seed", seed).apply();
        }
        return seed;
    }

    /** A 21-digit numeric id, as Google account ids are. */
    private static String accountId(String seed) {
        BigInteger n = new BigInteger(1, sha256(("account:" + seed).getBytes(StandardCharsets.UTF_8)));
        String digits = n.mod(BigInteger.TEN.pow(20)).toString();
        StringBuilder sb = new StringBuilder("1");
        for (int i = digits.length(); i < 20; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    private static String idToken(String seed, String id, String email, String audience) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", id)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (email != null) {
                claims.put("email", email).put("email_verified", true);
            }
            String signingInput = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signingInput + "." + b64(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
        } catch (JSONException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sha256(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
