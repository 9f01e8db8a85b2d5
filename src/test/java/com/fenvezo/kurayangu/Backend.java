package com.fenvezo.kurayangu;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs the backend stand-in (stubs/backend) in its own process on this machine and points the
 * app's base URL at it. The port is chosen once, before Utility is loaded.
 */
final class Backend {

    private static final String BASE_URL = "kurayangu.base_url";
    private static Process process;

    private Backend() {
    }

    static synchronized void start() {
        try {
            if (System.getProperty(BASE_URL) == null) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    System.setProperty(BASE_URL, "http://localhost:" + socket.getLocalPort() + "/");
                }
            }
            if (process != null && process.isAlive()) {
                return;
            }
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/backend/KuraYanguBackend.java", String.valueOf(port()))
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/backend.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int attempt = 0; ; attempt++) {
                try (Socket ignored = new Socket("localhost", port())) {
                    return;
                } catch (Exception notYet) {
                    if (attempt == 300 || !process.isAlive()) {
                        throw new IllegalStateException("backend stand-in did not start, see target/backend.log");
                    }
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    private static int port() {
        String url = System.getProperty(BASE_URL);
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
    }
}
