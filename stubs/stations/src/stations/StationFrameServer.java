// Stand-in for the inspection station's TCP frame server (AnCheSocket's other end), written from the
// app's frames: cmd(1) | total length (2 bytes, 4 for 0x14 and 0xEE) | payload | sum of the bytes before.
// Waiting vehicles are what the tester enters; each check result (0x09) and photo upload (0x14) is
// stored, and a checked vehicle leaves the waiting list. The app's list request is one of the frames
// the app leaves blank, so the tester sends the list with the admin request POST /push.
//
//   --port P (frames)  --admin A (HTTP: GET|POST /admin/vehicles, GET /admin/results, GET /admin/photos,
//   POST /push)  --dir D (vehicles.json, results.json, photos.json, photos/<plate or VIN>/, log.txt)
package stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationFrameServer {
    final State state;
    final ServerSocket frames;
    final HttpServer admin;
    private final List<Socket> apps = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        StationFrameServer server = start(args);
        System.out.println("station frames on " + server.frames.getLocalPort() + ", admin on " + server.admin.getAddress().getPort());
    }

    public static StationFrameServer start(String... args) throws IOException {
        Map<String, String> options = State.options(args);
        return new StationFrameServer(Integer.parseInt(options.get("port")), Integer.parseInt(options.getOrDefault("admin", "0")),
                new File(options.get("dir")));
    }

    StationFrameServer(int port, int adminPort, File dir) throws IOException {
        state = new State(dir);
        frames = new ServerSocket(port);
        admin = state.http(adminPort, exchange -> {
            if (exchange.getRequestURI().getPath().equals("/push")) {
                State.answer(exchange, 200, "text/plain", String.valueOf(pushWaitingList()));
            } else {
                state.log("admin: not served " + exchange.getRequestURI());
                State.answer(exchange, 404, "text/plain", "not served");
            }
        });
        Thread accept = new Thread(() -> {
            while (!frames.isClosed()) {
                try {
                    Socket app = frames.accept();
                    apps.add(app);
                    new Thread(() -> serve(app)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return frames.getLocalPort();
    }

    public int adminPort() {
        return admin.getAddress().getPort();
    }

    public void stop() throws IOException {
        admin.stop(0);
        frames.close();
        for (Socket app : apps) {
            app.close();
        }
    }

    private void serve(Socket app) {
        try (DataInputStream in = new DataInputStream(app.getInputStream())) {
            int cmd;
            while ((cmd = in.read()) >= 0) {
                int lengthBytes = cmd == 0x14 || cmd == 0xEE ? 4 : 2;
                byte[] frame = new byte[1 + lengthBytes];
                frame[0] = (byte) cmd;
                in.readFully(frame, 1, lengthBytes);
                int total = 0;
                for (int i = 1; i <= lengthBytes; i++) {
                    total = total << 8 | frame[i] & 0xFF;
                }
                byte[] whole = new byte[total];
                System.arraycopy(frame, 0, whole, 0, frame.length);
                in.readFully(whole, frame.length, total - frame.length);
                if ((sum(whole, total - 1) & 0xFF) != (whole[total - 1] & 0xFF)) {
                    state.log("frame with a wrong checksum: " + hex(whole));
                } else if (cmd == 0x09) {
                    send(app, 0x0A, new byte[]{0x09, result(new String(whole, 3, total - 4, StandardCharsets.UTF_8))});
                } else if (cmd == 0x14) {
                    send(app, 0x14, new byte[]{photos(whole)});
                } else {
                    state.log("frame not served: " + hex(whole));
                }
            }
        } catch (IOException e) {
            state.log("app gone: " + e.getMessage());
        } finally {
            apps.remove(app);
        }
    }

    /** Stores the check result; 0 stored, 1 unreadable JSON. */
    private byte result(String json) throws IOException {
        JsonObject result;
        try {
            result = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            state.log("result not JSON: " + json);
            return 1;
        }
        state.add("results", result);
        // The checked vehicle leaves the waiting list: by its serial number, else its plate or VIN.
        if (!state.remove("vehicles", "cylsh", State.text(result, "cylsh"))
                && !state.remove("vehicles", "plateNum", State.text(result, "hphm"))) {
            state.remove("vehicles", "VIN", State.text(result, "vin"));
        }
        return 0;
    }

    /** total(4) count(1) jsonLen(2) json {nameLen(2) name imgLen(4) img}*: files under photos/. */
    private byte photos(byte[] frame) throws IOException {
        int jsonLength = (frame[6] & 0xFF) << 8 | frame[7] & 0xFF;
        JsonObject check = JsonParser.parseString(new String(frame, 8, jsonLength, StandardCharsets.UTF_8)).getAsJsonObject();
        String key = State.text(check, "hphm").isEmpty() ? State.text(check, "vin") : State.text(check, "hphm");
        File folder = new File(state.dir, "photos" + File.separator + key);
        folder.mkdirs();
        JsonArray names = new JsonArray();
        int at = 8 + jsonLength;
        for (int i = 0; i < (frame[5] & 0xFF); i++) {
            int nameLength = (frame[at] & 0xFF) << 8 | frame[at + 1] & 0xFF;
            String name = new String(frame, at + 2, nameLength, StandardCharsets.UTF_8);
            at += 2 + nameLength;
            int imageLength = (frame[at] & 0xFF) << 24 | (frame[at + 1] & 0xFF) << 16 | (frame[at + 2] & 0xFF) << 8 | frame[at + 3] & 0xFF;
            Files.write(new File(folder, name).toPath(), Arrays.copyOfRange(frame, at + 4, at + 4 + imageLength));
            names.add(name);
            at += 4 + imageLength;
        }
        check.add("photos", names);
        state.add("photos", check);
        return 0;
    }

    /** Sends the waiting list (0x07, JSON array) to every connected app; the number of apps reached. */
    int pushWaitingList() throws IOException {
        byte[] list = State.GSON.toJson(state.list("vehicles")).getBytes(StandardCharsets.UTF_8);
        for (Socket app : apps) {
            send(app, 0x07, list);
        }
        return apps.size();
    }

    private static void send(Socket app, int cmd, byte[] payload) throws IOException {
        int total = payload.length + 4;
        byte[] frame = new byte[total];
        frame[0] = (byte) cmd;
        frame[1] = (byte) (total >> 8);
        frame[2] = (byte) total;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[total - 1] = (byte) sum(frame, total - 1);
        OutputStream out = app.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private static int sum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }
}
