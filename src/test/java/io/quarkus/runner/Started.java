/*
 * Test helper that sets system properties, takes a free HTTP port, and starts the application.
 * Properties are set before start so the application can read them, and are cleared on close or
 * after a failed start so later tests don't see them.
 */
package io.quarkus.runner;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The program started through ApplicationImpl, as Quarkus.run starts it, with the given
 * properties set and the HTTP server on a free port of this machine; closing it stops the program.
 */
class Started implements AutoCloseable {

    final ApplicationImpl application = new ApplicationImpl();
    final int port;
    private final String[] properties;

    Started(String... properties) throws IOException {
        // Port 0 gets a free port from the system; the socket is closed before start so the HTTP
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        this.properties = properties;
        System.setProperty("quarkus.http.port", String.valueOf(port));
        // Arguments are read as key, value pairs: "a","1","b","2" sets a=1 and b=2.
        for (int i = 0; i < properties.length; i += 2) {
            System.setProperty(properties[i], properties[i + 1]);
        }
        try {
            application.start(new String[0]);
        } finally {
            // Properties are cleared here only when start failed, since no Started is returned to
            // close.
            if (!application.isStarted()) {
                clear();
            }
        }
    }

    // Starts with the given properties, expects the start to fail, and gives the root cause.
    static Throwable failedStart(String... properties) {
        Throwable failure = assertThrows(RuntimeException.class, () -> new Started(properties));
        // Follows the cause chain to its innermost throwable.
        while (failure.getCause() != null) {
            failure = failure.getCause();
        }
        return failure;
    }

    @Override
    public void close() {
        application.stop();
        clear();
    }

    private void clear() {
        System.clearProperty("quarkus.http.port");
        for (int i = 0; i < properties.length; i += 2) {
            System.clearProperty(properties[i]);
        }
    }
}
