/*
 * Part of the backend stand-in (see BackendServer): the file host. Chunked video upload
 * (request parts, upload each, merge), picture upload, and the files it serves: uploads, plus
 * pictures, music tracks and videos of the seed data made on request (a solid-colour PNG, a silent
 * WAV, an MP4 header of the video's length).
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.BackendServer.ApiError;
import backend.BackendServer.Part;
import backend.BackendServer.Reply;

final class FileApi {

    static final int PART_SIZE = 512 * 1024;

    private FileApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.api("/file/requestUploadFile", r -> {
            r.requireUser();
            String md5 = r.str("fileMd5");
            long size = r.num("fileSize", 0);
            if (md5 == null || size <= 0) {
                throw new ApiError(40006, "fileMd5 and fileSize are required");
            }
            return Json.of("fileParts", Json.array(store.startUpload(md5, size, PART_SIZE)));
        });
        server.api("/file/uploadPart", r -> {
            Part file = r.files.get("file");
            if (file == null || !store.receivePart(r.str("fileMd5"), r.num("partId", 0), file.content)) {
                throw new ApiError(40006, "unknown part");
            }
            JsonObject result = new JsonObject();
            result.addProperty("partId", r.num("partId", 0));
            result.addProperty("status", 1);
            return result;
        });
        server.api("/file/requestMerge", r -> {
            r.requireUser();
            long videoId = store.merge(r.str("fileMd5"));
            if (videoId < 0) {
                throw new ApiError(40006, "parts missing or MD5 mismatch");
            }
            JsonObject result = new JsonObject();
            result.addProperty("videoId", videoId);
            return result;
        });
        server.api("/file/uploadPicture", r -> {
            Part file = r.files.get("file");
            if (file == null || file.content.length == 0) {
                throw new ApiError(40006, "no file");
            }
            JsonObject result = new JsonObject();
            result.addProperty("resId", store.saveResource("image/jpeg", file.content));
            return result;
        });

        server.handle("GET", "/files/*", r -> {
            Store.StoredFile file = store.file(r.path);
            return file == null ? Reply.status(404) : Reply.bytes(file.contentType, file.content);
        });
        server.handle("GET", "/img/*", r -> Reply.bytes("image/png", png(r.path.hashCode(), 64, 64)));
        server.handle("GET", "/media/*", r -> {
            if (r.path.endsWith(".wav")) {
                return Reply.bytes("audio/wav", silentWav(8000));
            }
            long duration = r.path.endsWith(".mp4") ? store.mediaDuration(r.path) : -1;
            return duration < 0 ? Reply.status(404) : Reply.bytes("video/mp4", mp4(duration));
        });
    }

    /**
     * A PNG of one colour (from the seed value), width x height.
     */
    static byte[] png(int seed, int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(0x40 | (seed >> 16) & 0x7f);
                raw.write(0x40 | (seed >> 8) & 0x7f);
                raw.write(0x40 | seed & 0x7f);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * An MP4 header of the given length in ms: a file type box and a movie box with its movie
     * header (time scale 1000), no tracks.
     */
    static byte[] mp4(long durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(mvhd);
        header.writeInt(0);
        header.writeInt(0);
        header.writeInt(0);
        header.writeInt(1000);
        header.writeInt((int) durationMs);
        header.writeInt(0x00010000);
        header.writeShort(0x0100);
        header.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            header.writeInt(value);
        }
        header.write(new byte[24]);
        header.writeInt(2);

        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mp4);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(16 + mvhd.size());
        out.writeBytes("moov");
        out.writeInt(8 + mvhd.size());
        out.writeBytes("mvhd");
        out.write(mvhd.toByteArray());
        return mp4.toByteArray();
    }

    /**
     * One second of silence: 16-bit mono PCM in a RIFF/WAVE file.
     */
    static byte[] silentWav(int sampleRate) throws IOException {
        int dataSize = sampleRate * 2;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wav);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(sampleRate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
        out.write(new byte[dataSize]);
        return wav.toByteArray();
    }
}
