/* Part of the API stand-in (see ApiServer): the shared plumbing's endpoints (images). */
package com.cybetec.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Images live in the table "images": rows {id, user_id, bytes (base64, when uploaded)}. Other areas'
 * upload endpoints store them with saveImage. ImageUrl builds /image/{small|middle|large}/{id}.
 */
public final class CoreEndpoints {
    public static void register(ApiServer server) {
        Db db = server.db;
        // An uploaded image as it was sent; a seeded one (no bytes) as a plain PNG of the size asked.
        server.on("/image/*", call -> {
            String[] parts = call.path.split("/");
            if (parts.length != 4) throw new Call.Refused(404, "no_image");
            JsonObject image = db.get("images", parseId(parts[3]));
            if (image == null) throw new Call.Refused(404, "no_image");
            if (image.has("bytes") && !image.get("bytes").isJsonNull()) {
                return Base64.getDecoder().decode(image.get("bytes").getAsString());
            }
            int side = parts[2].equals("small") ? 64 : parts[2].equals("large") ? 512 : 256;
            return png(side, image.get("id").getAsLong());
        });
        // ImageUrl.deleteImage: the signed-in user removes an image (one someone else uploaded stays).
        server.on("/api/deleteImage", call -> {
            JsonObject user = call.user();
            JsonObject image = db.get("images", call.paramLong("image_id"));
            if (image == null) throw new Call.Refused(404, "no_image");
            if (image.has("user_id") && !image.get("user_id").getAsString().equals(user.get("id").getAsString())) {
                throw new Call.Refused(403, "not_owner");
            }
            db.delete("images", image.get("id").getAsLong());
            return reply(true, "deleted", image.get("id").getAsLong());
        });
    }

    private static Long parseId(String id) {
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Stores uploaded image bytes for the user; returns the new image id. */
    public static long saveImage(Db db, byte[] bytes, JsonObject user) {
        JsonObject image = new JsonObject();
        image.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
        if (user != null) image.add("user_id", user.get("id"));
        return db.insert("images", image).get("id").getAsLong();
    }

    /** The envelope com.cybetec.client.Response reads: {"success","message","data"}. */
    public static JsonObject reply(boolean success, String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        reply.add("data", ApiServer.GSON.toJsonTree(data));
        return reply;
    }

    /** A solid square PNG whose colour follows the id, so different images look different. */
    static byte[] png(int side, long id) throws IOException {
        int rgb = Long.hashCode(id * 0x9E3779B97F4A7C15L) & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + side * 3];
            for (int x = 0; x < side; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < side; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(side);
        h.writeInt(side);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
