/*
 * Supplies the UtilEnv environment hooks: Base64 conversion between UTF-8 text or raw bytes and
 * encoded strings, plus access to the email service through EmailCore.
 */
package daldanor.util;

import daldanor.common.utils.UtilEnv;
import daldanor.email.DaldanorEmail;
import daldanor.email.EmailCore;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

/**
 * Implementações dos inteface do UtilEnv
 *
 * @see UtilEnv.IUtilEnv
 */
public class UtilEnvImpl implements UtilEnv.IUtilEnv {


    @Override
    public String base64Decode(String encoded) {
        byte[] bytes = DatatypeConverter.parseBase64Binary(encoded);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String base64Encode(String plain) {
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        // The MIME encoder breaks output into lines of at most 76 characters separated by CRLF, so
        // long payloads are not a single line.
        return java.util.Base64.getMimeEncoder().encodeToString(bytes);
    }

    @Override
    public String base64Decode(byte[] encoded) {
        byte[] bytes = DatatypeConverter.parseBase64Binary(new String(encoded));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String base64Encode(byte[] plain) {
        return java.util.Base64.getMimeEncoder().encodeToString(plain);
    }

    @Override
    public DaldanorEmail getEmailInstance() {
        return EmailCore.getInstance();
    }

    @Override
    public byte[] base64DecodeByte(String base64) {
        // Only the segment after the first comma, as in a data URI, is decoded, up to any next
        // comma. Input without a comma throws ArrayIndexOutOfBoundsException.
        String encodedImg = base64.split(",")[1];
        return Base64.getMimeDecoder().decode(encodedImg.getBytes());
    }

}
