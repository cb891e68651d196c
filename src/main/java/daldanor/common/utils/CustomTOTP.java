/*
 * Produces time-based one-time codes. The current Unix time divided by the step gives a counter,
 * which is written big-endian into 8 bytes. The HMAC-SHA1 of that counter is truncated to a
 * zero-padded decimal of returnDigits digits, and remainingSeconds reports how long the current
 * counter lasts.
 */
package daldanor.common.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomTOTP {
    private String key;
    private int timeStepSeconds;
    private int returnDigits;

    public CustomTOTP(String secret, int timeStepSeconds,  int returnDigits) {
        this.key = Base64.getEncoder().encodeToString(secret.getBytes());
        this.timeStepSeconds = timeStepSeconds;
        this.returnDigits = returnDigits;
    }

    public String generate() {
        try {
            byte[] keyBytes = Base64.getDecoder().decode(key);
            long t = System.currentTimeMillis() / 1000 / timeStepSeconds;

            byte[] data = new byte[8];
            for (int i = 8; i-- > 0; t >>= 8)
                data[i] = (byte) t;

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keyBytes, "RAW"));

            byte[] hash = mac.doFinal(data);

            // The low four bits pick an offset of 0–15, so the four bytes read stay within the
            // 20-byte SHA-1 hash. The sign bit is cleared before the modulo.
            int offset = hash[hash.length - 1] & 0xF;

            long truncatedHash = 0;
            for (int i = 0; i < 4; ++i) {
                truncatedHash <<= 8;
                truncatedHash |= (hash[offset + i] & 0xFF);
            }

            truncatedHash &= 0x7FFFFFFF;
            truncatedHash %= Math.pow(10, returnDigits);

            return String.format("%0" + returnDigits + "d", truncatedHash);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public long remainingSeconds() {
        long secs = System.currentTimeMillis() / 1000;
        long t = secs / timeStepSeconds;

        // For a 30-second step at second 100, t is 3 and 30+(90−100) gives 20. The result runs
        // from 1 up to the step.
        return timeStepSeconds + ((t * timeStepSeconds) - secs);
    }

}
